/*
 * A ChainLink holding an IntValue. unwrap clones the link and then gives the clone
 * attributes.copy() in place of the shared reference, leaving a null field null.
 */
package app.layout2;

class StateHolder extends ChainLink implements Cloneable
{
    StateHolder()
    {
        this(new IntValue());
    }

    StateHolder(IntValue attr)
    {
        attributes = attr;
    }

    private Object cloneObject()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    final ChainLink unwrap()
    {
        StateHolder link = (StateHolder) cloneObject();
        IntValue attr = attributes;
        if (attr != null)
        {
            link.attributes = attr.copy();
        }
        return link;
    }

    /**
     * The initializer runs before the constructor body, which then overwrites it with attr.
     */
    private IntValue attributes = new IntValue();

    final IntValue getAttributes()
    {
        return attributes;
    }
}
