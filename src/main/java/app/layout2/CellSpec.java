/*
 * Describes one table cell for layout: its column span, preferred width, a Dimensions4 style box
 * and a header flag. Every constructor passes the width through normalizeWidth, so the stored
 * value fits a short and an absolute width is never zero. The PropertyElement constructor takes
 * all of these from the cell's properties and stores a measured width in the style. equals and
 * hashCode compare width, span and style together.
 */
package app.layout2;

import java.util.Objects;
import app.core.ObjectUtils;

final class CellSpec
{
    private int colSpan;
    private PreferredWidth width;
    private Dimensions4 style;
    private boolean header;

    /**
     * A positive stored width with a zero span raises the span to 1, so (0, width 500) ends with
     * span 1. A negative span has already thrown in setColSpan before that test.
     */
    CellSpec(int colSpan, PreferredWidth width)
    {
        Objects.requireNonNull(width, "width");

        this.width = normalizeWidth(width);
        setColSpan(colSpan);

        if (width.getStoredValue() > 0 && colSpan <= 0)
        {
            setColSpan(1);
        }
    }

    CellSpec(int colSpan, PreferredWidth preferredWidth,
            Dimensions4 style)
    {
        this(colSpan, preferredWidth);
        this.style = new Dimensions4(style);
    }

    CellSpec(PropertyElement cell)
    {
        Objects.requireNonNull(cell, "cell");

        style = new Dimensions4();
        // Merge state 2 (w:hMerge continue) marks the cell as a header.
        header = cell.getProperties().getHorizontalMerge() == 2;
        width = normalizeWidth(cell.getProperties().getFill());

        // The style width is the measured range plus 20, and getPadding returns that number.
        int cellWidth = computeCellWidth(cell);
        style.setWidth(cellWidth);

        // Unlike the first constructor, this one leaves a zero grid span at 0.
        setColSpan(cell.getProperties().getGridSpan());
    }

    private static int computeCellWidth(PropertyElement cell)
    {
        return RangeCounter.measure(cell) + 20;
    }

    /**
     * Casts the stored value to short, lifts a negative result to 0 and an absolute 0 to 1, and
     * returns the same instance when nothing changed. For example, an absolute -5 becomes 0 and
     * then 1, so a new width of 1 is created.
     */
    private static PreferredWidth normalizeWidth(PreferredWidth w)
    {
        int value = w.getStoredValue();
        short shortValue = (short) value;
        if (shortValue < 0)
        {
            shortValue = 0;
        }
        if (w.isAbsolute() && shortValue == 0)
            shortValue = 1;

        if (shortValue == value)
            return w;

        return PreferredWidth.create(w.getType(), shortValue);
    }

    private boolean matches(CellSpec other)
    {
        return ObjectUtils.equalsNullSafe(width, other.width)
                && colSpan == other.colSpan
                && style.equals(other.style);
    }

    final PreferredWidth getWidth()
    {
        return width;
    }

    final void setWidth(PreferredWidth width)
    {
        this.width = width;
    }

    final boolean isHeader()
    {
        return header;
    }

    final Dimensions4 getStyle()
    {
        return style;
    }

    final int getPadding()
    {
        return style.getWidth();
    }


    /**
     * Only an object whose class is exactly CellSpec can match, and equalsNullSafe lets either
     * width be null.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (ObjectUtils.isSameObject(null, obj))
            return false;

        if (ObjectUtils.isSameObject(this, obj))
            return true;

        if (obj.getClass() != CellSpec.class)
            return false;

        return matches((CellSpec) obj);
    }

    final int getMarginLeft()
    {
        // A relative width gives no left margin, while an absolute width gives its stored value.
        if (width.isAbsolute())
        {
            return width.getStoredValue();
        }
        else
        {
            return 0;
        }
    }

    final int getColSpan()
    {
        return colSpan;
    }

    final int getBorderWidth()
    {
        return style.getMaxExtent();
    }

    @Override
    public final int hashCode()
    {
        // A null width contributes 0, and each step multiplies by 397 and then XORs. For example,
        // width hash 1 and span 2 give 397 ^ 2 = 399 before the style hash is mixed in.
        int hash = 0;

        if (width != null)
        {
            hash = width.hashCode();
        }

        hash = hash * 397 ^ colSpan;
        return hash * 397 ^ style.hashCode();
    }

    final int getBorderStyle()
    {
        return style.getHeight();
    }

    final void setColSpan(int colSpan)
    {
        // Zero is accepted; only a negative span throws.
        if (colSpan < 0)
            throw new IllegalArgumentException("Specified argument was out of "
                    + "the range of valid values.\r\n"
                    + "Parameter name: value");

        this.colSpan = colSpan;
    }

    final void setHeader(boolean header)
    {
        this.header = header;
    }
}
