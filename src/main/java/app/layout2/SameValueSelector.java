package app.layout2;

import app.core.StringUtils3;

/**
 * The CSS attribute selector {@code [name=value]}: the attribute's value equals the given value,
 * compared without regard to ASCII case for the attributes HTML treats so.
 */
final class SameValueSelector extends AttributeSelector
{
    SameValueSelector(KeyProvider owner, String attrName, String attrValue)
    {
        super(owner, attrName, "=", attrValue);
    }

    /**
     * An attribute in a namespace of its own (not none, not any) or a missing attribute never
     * matches.
     */
    @Override
    final boolean matches(NamedNode element, int attrSet)
    {
        if (this.getNamespace().isDefined() && !this.getNamespace().isAny())
        {
            return false;
        }

        String value = element.format(this.getAttrName());
        if (value == null)
        {
            return false;
        }

        return PathFactory2.isCaseSensitive(this.getAttrName())
                ? value.equals(this.getRawValue())
                : StringUtils3.equalsIgnoreCase(value, this.getRawValue());
    }
}
