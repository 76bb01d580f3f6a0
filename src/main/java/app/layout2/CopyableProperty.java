/*
 * Base for countable list-holding properties that can be copied and applied to a NodeVisitor7.
 * copy casts the result of clone() back, with CloneNotSupportedException rethrown as
 * IllegalStateException.
 */
package app.layout2;

abstract class CopyableProperty extends ListHolder implements Cloneable
{
    abstract int getCount();

    protected Object cloneCopy()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            // This should never happen if Cloneable is implemented
            throw new IllegalStateException(e);
        }
    }

    abstract void applyValue(final NodeVisitor7 visitor);

    CopyableProperty copy()
    {
        return (CopyableProperty) this.cloneCopy();
    }
}
