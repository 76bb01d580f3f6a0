/*
 * Matches the *= attribute selector: true when the element's attribute value, read through format,
 * contains the selector's value as a substring.
 */
package app.layout2;

import app.core.StringUtils3;

final class ContainsSelector extends AttributeSelector {
    ContainsSelector(KeyProvider doc, String name, String value) {
        super(doc, name, "*=", value);
    }

    @Override
    final boolean matches(NamedNode e, int currentPos) {
        // An attribute in a namespace of its own (not none, not any) never matches.
        if (getNamespace().isDefined() && !getNamespace().isAny()) {
            return false;
        }
        // An empty value never matches, so a selector like [title*=""] selects nothing.
        if (getRawValue().length() == 0) {
            return false;
        }
        String attrValue = e.format(getAttrName());
        if (attrValue == null) {
            return false;
        }
        // Case is ignored only for attribute names that PathFactory2 marks case-insensitive.
        return StringUtils3.contains(attrValue, getRawValue(), PathFactory2.isCaseInsensitive(getAttrName()));
    }
}
