/*
 * List of values stored by slot, with a space-joined text of its string values and an optional
 * observer notified on every add. copy gives an independent list and drops the observer.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.StringUtils2;
import java.util.ArrayList;

abstract class ValueListNode extends NumericValue2 implements Cloneable
{
    private ArrayList<Object> children = new ArrayList<Object>();
    private ShapeList2 observer;
    private String text;

    protected ValueListNode(int leftOffset, int topOffset)
    {
        super(leftOffset, topOffset);
    }

    final void addValue(Object value, int revision)
    {
        // A non-negative revision is a slot index: the list is padded with nulls up to it and that
        // slot is overwritten, so with two values and revision 4, slots 2 and 3 stay null. A
        // negative revision appends.
        if (revision >= 0)
        {
            while (children.size() <= revision)
                Lists.addAndGetIndex(children, null);

            children.set(revision, value);
        }
        else
        {
            Lists.addAndGetIndex(children, value);
        }

        String addedValue = Casts.cast(value, String.class);
        // Non-empty strings are prepended, so the text lists the newest first.
        if (!StringUtils2.isEmpty(addedValue))
            text = StringUtils2.concat(addedValue, ControlChars.charSpace, text);

        if (observer != null)
            observer.incrementRevision();
    }

    @Override
    protected final Object cloneSafely()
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

    final void setObserver(ShapeList2 observer)
    {
        this.observer = observer;
    }

    final ArrayList<Object> getValues()
    {
        return children;
    }

    @Override
    final int slotCount()
    {
        return children.size();
    }

    @Override
    final NumericValue2 copy()
    {
        // The clone is shallow, so a new list with the same elements is built and the observer
        // removed, leaving changes to the copy unreported.
        ValueListNode copy = (ValueListNode)cloneSafely();
        copy.children = new ArrayList<Object>();

        for (Object child : children)
            Lists.addAndGetIndex(copy.children, child);

        copy.observer = null;
        return copy;
    }

    @Override
    String toText()
    {
        return text;
    }
}
