/*
 * A cloneable value with type id 12 that carries a nested LayoutBox3 and an int of flags. Equality
 * and hashing combine the superclass result with both fields.
 */
package app.layout2;

import app.core.ObjectUtils;

final class PropertyCollection extends CloneableValue implements Cloneable
{
    private LayoutBox3 nested;
    private int flags;

    @Override
    final int typeId()
    {
        return 12;
    }

    @Override
    protected final Object copyShallow()
    {
        // The class implements Cloneable, so clone() succeeds and the catch only turns the checked
        // exception into an unchecked one.
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts from a field-by-field clone, then replaces nested with nested.getContainer(); a null
     * nested stays null.
     */
    @Override
    final CloneableValue copy()
    {
        PropertyCollection tp = (PropertyCollection)this.copyShallow();

        if (nested != null)
        {
            tp.nested = nested.getContainer();
        }

        return tp;
    }

    final LayoutBox3 getNested()
    {
        return nested;
    }

    final void setNested(LayoutBox3 list)
    {
        nested = list;
    }

    @Override
    public final boolean equals(Object o)
    {
        // The cast below relies on super.equals returning false for objects of another type.
        if (!super.equals(o))
        {
            return false;
        }

        PropertyCollection other = (PropertyCollection)o;
        return ObjectUtils.equalsNullSafe(other.nested, nested) && other.flags == flags;
    }

    final void setFlags(int tabStopList)
    {
        flags = tabStopList;
    }

    final int getFlags()
    {
        return flags;
    }

    @Override
    public final int hashCode()
    {
        return super.hashCode() ^ (nested != null ? nested.hashCode() : 0) ^ flags;
    }
}
