package app.layout2;

import java.util.HashSet;

/**
 * The values of one style:table-cell-properties element, gathered by CellPropertiesWriter2 from a
 * cell's properties (and, in a second pass, from the properties a format revision kept) before the
 * element is written: the padding of each side in twips (Integer.MIN_VALUE while no property set
 * it), the borders of the sides, the background colour, the vertical anchor and the writing mode.
 */
final class CellPropertyBag
{
    private int topMargin = Integer.MIN_VALUE;
    private int leftMargin = Integer.MIN_VALUE;
    private int bottomMargin = Integer.MIN_VALUE;
    private int rightMargin = Integer.MIN_VALUE;
    private final BorderSet borderSet = new BorderSet();
    private String background;
    private String verticalAlign;
    private String writingMode;
    private RevisionAuthor baseHolder;
    /** The property keys already taken, so a later pass does not override them. */
    private final HashSet<Integer> appliedKeys = new HashSet<Integer>();

    final int getTopMargin()
    {
        return topMargin;
    }

    final void setTopMargin(int value)
    {
        topMargin = value;
    }

    final int getLeftMargin()
    {
        return leftMargin;
    }

    final void setLeftMargin(int value)
    {
        leftMargin = value;
    }

    final int getBottomMargin()
    {
        return bottomMargin;
    }

    final void setBottomMargin(int value)
    {
        bottomMargin = value;
    }

    final int getRightMargin()
    {
        return rightMargin;
    }

    final void setRightMargin(int value)
    {
        rightMargin = value;
    }

    /**
     * The padding of a side ("top", "bottom", "left" or "right") in twips; Integer.MIN_VALUE when
     * nothing set it.
     */
    final int getPaddingValue(String side)
    {
        switch (side)
        {
            case "top":
                return topMargin;
            case "bottom":
                return bottomMargin;
            case "left":
                return leftMargin;
            case "right":
                return rightMargin;
            default:
                throw new IllegalArgumentException("Unexpected side value '" + side + "'");
        }
    }

    /** The borders of the four sides (keys 3110 top, 3120 left, 3130 bottom, 3140 right). */
    final BorderSet getBorderSet()
    {
        return borderSet;
    }

    /**
     * Whether the property was already taken from an earlier set: the cell's own properties win
     * over the ones a format revision kept. Marks the key as taken otherwise.
     */
    final boolean isOverridden(int key, Object value)
    {
        return !appliedKeys.add(key);
    }

    /** The background colour (fo:background-color) from the cell shading. */
    final void setBorderCss(String color)
    {
        background = color;
    }

    final String getBackground()
    {
        return background;
    }

    /** The vertical alignment (style:vertical-align) worked out from the alignment and direction. */
    final void setVerticalAnchor(String value)
    {
        verticalAlign = value;
    }

    final String getVerticalAlign()
    {
        return verticalAlign;
    }

    /** The writing mode of the cell text ("tb-rl", "tb-lr-v" ...). */
    final void setTextDirection(String value)
    {
        writingMode = value;
    }

    final String getWritingMode()
    {
        return writingMode;
    }

    /** The format revision of the cell, whose kept properties fill what the cell does not set. */
    final void setRevisionAuthor(RevisionAuthor revision)
    {
        baseHolder = revision;
    }

    final RevisionAuthor getBaseHolder()
    {
        return baseHolder;
    }
}
