/*
 * Value holder for a cell's visible, enabled and selected flags, its style number and its width,
 * with equality and hashing over all five fields. As a Navigable it is a one-step sequence:
 * hasNext is always false, and next returns a clone rather than this instance.
 */
package app.layout2;

import app.core.NumberFormatter;

final class CellFormat implements Navigable, Cloneable
{
    private boolean enabled;
    private boolean selected;
    private boolean visible;
    private int style = 0;
    private int width;

    private Object copyObject()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private boolean sameAs(CellFormat other)
    {
        // All five fields must match; a field added later has to go here and into hashCode
        // together.
        return this.visible == other.visible && this.enabled == other.enabled && this.selected == other.selected && this.style == other.style && this.width == other.width;
    }

    final void setWidth(int value)
    {
        this.width = value;
    }

    final void setStyle(int value)
    {
        this.style = value;
    }

    final void setSelected(boolean value)
    {
        this.selected = value;
    }

    final void setEnabled(boolean value)
    {
        this.enabled = value;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj != null)
        {
            Class otherType = obj.getClass();
            // An exact class test, so an object of any other class is never equal.
            if (CellFormat.class == otherType)
            {
                return this.sameAs((CellFormat)obj);
            }
        }

        return false;
    }

    final void setVisible(boolean value)
    {
        this.visible = value;
    }

    @Override
    public final int hashCode()
    {
        // Each step multiplies the running value by 397 and XORs in the next field, so the same
        // values placed in other fields give a different hash.
        int result = NumberFormatter.hashBoolean(this.visible);
        result = result * 397 ^ NumberFormatter.hashBoolean(this.enabled);
        result = result * 397 ^ this.style;
        result = result * 397 ^ NumberFormatter.hashBoolean(this.selected);
        result = result * 397 ^ this.width;
        return result;
    }

    final int getWidth()
    {
        return this.width;
    }

    final boolean isSelected()
    {
        return this.selected;
    }

    final int getStyle()
    {
        return this.style;
    }

    final boolean isEnabled()
    {
        return this.enabled;
    }

    final boolean isVisible()
    {
        return this.visible;
    }

    @Override
    public final boolean hasNext()
    {
        return false;
    }

    @Override
    public final Navigable next()
    {
        // Each call yields a new clone, so callers can change it without touching this format.
        return (CellFormat)this.copyObject();
    }
}
