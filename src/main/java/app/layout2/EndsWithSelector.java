/*
 * Tests whether an element's attribute value ends with the selector's raw value. A namespaced
 * attribute, an empty raw value, a missing attribute or a value shorter than the raw value all
 * fail. Otherwise the tail of equal length is compared.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

final class EndsWithSelector
extends AttributeSelector {
    EndsWithSelector(KeyProvider keys, String attrName, String value) {
        super(keys, attrName, "$=", value);
    }

    @Override
    final boolean matches(NamedNode element, int position) {
        boolean res;
        // An attribute in a namespace of its own (not none, not any) never matches.
        if (this.getNamespace().isDefined() && !this.getNamespace().isAny()) {
            res = false;
        }
        else if (this.getRawValue().length() == 0) {
            res = false;
        }
        else {
            String value = element.format(this.getAttrName());
            if (value == null) {
                res = false;
            }
            else if (value.length() < this.getRawValue().length()) {
                res = false;
            }
            else {
                // Takes the last rawLength characters, because the end index reduces to
                // value.length(): for value photo.png and raw .png, actual is .png.
                String actual = value.substring(value.length() - this.getRawValue().length(), value.length() - this.getRawValue().length() + this.getRawValue().length());
                // Attributes that PathFactory2 flags compare the tail through
                // StringUtils3.startsWith; the rest need exact null-safe equality.
                if (PathFactory2.isCaseInsensitive(this.getAttrName())) {
                    res = StringUtils3.startsWith(actual, this.getRawValue());
                }
                else {
                    res = StringUtils2.equalsNullSafe(actual, this.getRawValue());
                }
            }
        }
        return res;
    }
}
