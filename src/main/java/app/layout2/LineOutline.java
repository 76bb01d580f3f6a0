package app.layout2;

/**
 * The outline (a:ln) that a converted WordArt shape gives its text: the line colours, the line
 * style and the width. ShapeConverter5 builds it from the shape's line properties and stores it
 * both in the text body and in the end run's properties (key 840).
 */
final class LineOutline
{
    /** Whether the outline has no fill of its own (a:noFill), so no line is drawn. */
    private final boolean noFill;
    private Color3 foreground;
    private Color3 background;
    /** 0 solid, 1 dashed (a dash array), 2 a preset dash, 3 a compound (double) line. */
    private int style;
    /** The line width in EMU. */
    private double width;

    LineOutline(boolean noFill)
    {
        this.noFill = noFill;
    }

    final boolean isNoFill()
    {
        return this.noFill;
    }

    /** The line colour (for a patterned line, the pattern's foreground). */
    final Color3 getForeground()
    {
        return this.foreground;
    }

    final void setForeground(Color3 value)
    {
        this.foreground = value;
    }

    /** The pattern's background colour; the shape's line colour. */
    final Color3 getBackground()
    {
        return this.background;
    }

    final void setBackground(Color3 value)
    {
        this.background = value;
    }

    final int getStyle()
    {
        return this.style;
    }

    final void setStyle(int value)
    {
        this.style = value;
    }

    final double getWidth()
    {
        return this.width;
    }

    final void setWidth(double value)
    {
        this.width = value;
    }

    /** Whether a line is drawn: it has a fill, a colour and a positive width. */
    final boolean isVisible()
    {
        return !this.noFill && this.foreground != null && this.width > 0;
    }
}
