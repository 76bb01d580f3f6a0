/*
 * Filters names against an optional allowed list and renders that list as comma-separated, escaped
 * text.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * A list of allowed string names.
 */
final class StringListFilter {
    private String[] allowedNames;

    StringListFilter(String[] names) {
        allowedNames = names;
    }

    /**
     * Determines whether the given name is allowed. "auto" never is;
     * a null list allows every other name.
     */
    final boolean isAllowed(String name) {
        // The check lower-cases the name first, so "AUTO" and "Auto" are rejected before the list
        // is consulted.
        if ("auto".equals(StringUtils3.toLowerCase(name))) {
            return false;
        }

        if (allowedNames == null) {
            return true;
        }

        String[] arr2 = allowedNames;

        int hi = allowedNames.length;

        for (int i = 0; i < hi; i++) {
            String item = arr2[i];

            // Matching is exact and case-sensitive, apart from the special handling of "auto".
            if (StringUtils2.equalsNullSafe(item, name)) {
                return true;
            }
        }

        return false;
    }

    final String describe() {
        if (allowedNames == null) {
            return "";
        }

        // An empty list rejects every name, and it is described as "auto". A null list allows
        // every name and is described as an empty string.
        if (allowedNames.length == 0) {
            return "auto";
        }

        StringBuilder coll = new StringBuilder();

        for (String s : allowedNames) {
            // The separator goes before every name except the first, so ["a", "b"] becomes "a, b"
            // after escaping.
            if (coll.length() > 0) {
                StringBuilders.appendIfNotNull(coll, ", ");
            }

            StringBuilders.appendIfNotNull(coll,
                RtfEscaper.escapeName(s));
        }

        return coll.toString();
    }
}
