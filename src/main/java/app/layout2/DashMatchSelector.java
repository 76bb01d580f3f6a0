/*
 * Implements the '|=' attribute selector. A node matches when the attribute equals the raw value,
 * or starts with the raw value followed by a hyphen, so raw "en" accepts "en" and "en-US" but not
 * "english".
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

/// <summary>
    /// Represents the '|=' attribute selector.
    /// </summary>
    final class DashMatchSelector extends AttributeSelector {
        DashMatchSelector(KeyProvider keyProvider, String attrName, String rawValue) {
            super(keyProvider, attrName, "|=", rawValue);
        }

        @Override
        final boolean matches(NamedNode node, int index) {
            // A namespace that is defined and is not the wildcard never matches.
            if (getNamespace().isDefined() && !getNamespace().isAny()) {
                return false;
            }

            String value = node.format(getAttrName());
            if (value == null) {
                return false;
            }

            // For case-insensitive attribute names, equal length plus a prefix test stands for a
            // whole-value comparison.
            if (PathFactory2.isCaseInsensitive(getAttrName())) {
                if (value.length() == getRawValue().length() && StringUtils3.startsWith(value, getRawValue()))
                    return true;
            } else {
                if (StringUtils2.equalsNullSafe(value, getRawValue()))
                    return true;
            }

            String test = getRawValue() + "-";
            if (value.length() < test.length())
                return false;

            String sub = value.substring(0, 0 + test.length());
            if (PathFactory2.isCaseInsensitive(getAttrName()))
                return StringUtils3.startsWith(sub, test);
            else
                return StringUtils2.equalsNullSafe(sub, test);
        }
    }
