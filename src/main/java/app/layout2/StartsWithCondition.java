/*
 * Implements the "^=" attribute selector: it matches when the named attribute's value begins with
 * the selector's value. Case sensitivity depends on the attribute name.
 */
package app.layout2;

import app.core.*;

final class StartsWithCondition extends AttributeSelector
{
    StartsWithCondition(KeyProvider owner, String attrName, String attrValue)
    {
        super(owner, attrName, "^=", attrValue);
    }
    
    @Override
    final boolean matches(NamedNode element, int attrSet)
    {
        // A selector with a defined namespace other than "any" never matches.
        if ((this.getNamespace().isDefined()) && (!this.getNamespace().isAny()))
        {
            return false;
        }

        if (this.getRawValue().length() == 0)
        {
            // An empty selector value never matches.
            return false;
        }

        String value = element.format(this.getAttrName());
        // Only the leading part of the value is compared. For example, "foobar" against "FOO"
        // without case sensitivity compares "foo" and matches.
        if (value != null && value.length() >= this.getRawValue().length())
        {
            value = value.substring(0, 0 + this.getRawValue().length());

            return PathFactory2.isCaseSensitive(this.getAttrName()) ? StringUtils3.startsWith(value, this.getRawValue()) :
                value.equalsIgnoreCase(this.getRawValue());
        }

        return false;
    }
}
