/*
 * Attribute selector for the "~=" operator. An element matches when its attribute value, split
 * into tokens by CssConverter.splitTokens, contains a token equal to the selector's value. The
 * namespace, attribute name and raw value are held by AttributeSelector.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

final class IncludesMatchSelector extends AttributeSelector {

    IncludesMatchSelector(KeyProvider namespace, String attrName, String value) {
        super(namespace, attrName, "~=", value);
    }

    @Override
    final boolean matches(NamedNode element, int position) {
        // Only a selector with no defined namespace, or one that accepts any namespace, can match.
        // A specific namespace returns false before the attribute is read.
        if (getNamespace().isDefined() && !getNamespace().isAny()) {
            return false;
        } else {
            String attrValue = element.format(getAttrName());
            if (attrValue == null) {
                return false;
            } else {
                // For an attribute "red big box" and value "big", the loop returns true on the
                // second token. A missing attribute, or one with no equal token, gives false.
                String[] tokens = CssConverter.splitTokens(attrValue);
                int tokenCount = tokens.length;

                for(int index = 0; index < tokenCount; ++index) {
                    String value = tokens[index];
                    // Attribute names flagged by PathFactory2.isCaseInsensitive use a
                    // case-insensitive comparison; all others need exact equality.
                    if (PathFactory2.isCaseInsensitive(getAttrName())) {
                        if (value.equalsIgnoreCase(getRawValue())) {
                            return true;
                        }
                    } else if (StringUtils2.equalsNullSafe(getRawValue(), value)) {
                        return true;
                    }
                }

                return false;
            }
        }
    }
}
