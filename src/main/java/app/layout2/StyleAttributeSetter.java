/*
 * Gives a style its name and identifiers before it joins a collection. The name is matched to a
 * style id; an id already in use is either freed by removing its holder or given up for 0xFFE. A
 * normalized id is then derived and set as both the id value and the next style id.
 */
package app.layout2;

import app.core.Preconditions;

final class StyleAttributeSetter {
    static void applyStyle(String name, StyleCollection collection, boolean preserveDuplicateName, boolean allowLowerCaseLookup, boolean resetExisting, ElementNode style) {
        Preconditions.requireNonEmpty(name, "name");
        Preconditions.requireNonNull(collection, "styles");
        Preconditions.requireNonNull(style, "style");

        // 0xFFE is the id kept when no lookup applies; preserveDuplicateName skips the name lookup
        // entirely.
        int styleId = 0xFFE;
        int lookedUpId;
        if (!preserveDuplicateName) {
            lookedUpId = HashUtil.parseStyleId(name);
            if (allowLowerCaseLookup && (lookedUpId == 0xFFE)) {
                lookedUpId = HashUtil.parseStyleId(name.toLowerCase());
            }
        } else {
            lookedUpId = 0xFFE;
        }

        // Only a name that gave an id other than 0xFFE is normalized; others keep their spelling.
        String styleName = (lookedUpId != 0xFFE) ? HashUtil.normalizeName(name) : name;
        // An id already in the collection is taken only with resetExisting, after removing its
        // current holder; otherwise the style keeps 0xFFE.
        if (collection.containsIdentifier(lookedUpId)) {
            if (resetExisting) {
                collection.removeStyle(collection.findStyleByIdentifier(lookedUpId, false));
                styleId = lookedUpId;
            }
        } else {
            styleId = lookedUpId;
        }

        int normalizedId = FieldCodeMapper.mapValue(styleId);
        // A mapped value of 0x2FFF is replaced by the collection's next style identifier.
        if (normalizedId == 0x2FFF) {
            normalizedId = collection.nextStyleIdentifier();
        }

        style.setStyleIdentifier(styleId, false);
        style.setName(styleName, false);
        style.setStyleIdValue(normalizedId, false);
        style.setNextStyleId(normalizedId);
    }
}
