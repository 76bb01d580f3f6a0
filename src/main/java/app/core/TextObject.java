/*
 * Holds one text item: a rectangle kept by the base class plus its font list, text, font name,
 * style, size, paint and a date field. getCount is always 1. copy builds a new object from the
 * current transform and the same field values, then carries the index over.
 */
package app.core;

public class TextObject extends Transformable
{
    @Override
    public final int getCount()
    {
        return 1;
    }

    @Override
    public final Transformable copy()
    {
        // The new object receives the same references, so the font list, paint and date are shared
        // with the original, not duplicated.
        Transformable transformable = new TextObject(getTransform(), font, text, fontName, fontStyle, fontSize, paint, format);
        // The constructor does not set the index, so it has to be copied separately.
        transformable.setIndex(getIndex());
        return transformable;
    }

    public TextObject(Rectangle rectangle, ElementList3 font, String text, String fontName, String fontStyle, String fontSize, Color2 paint,
                      CalendarDate format)
    {
        super(rectangle);
        this.font = font;
        this.text = text;
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.paint = paint;
        this.format = format;
    }

    public final String getFontStyle()
    {
        return fontStyle;
    }

    /** Replaces the style (ExtendedRenderer applies its owner's default style to each word). */
    public final void setFontStyle(String fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    public final String getFontSize()
    {
        return fontSize;
    }

    public final String getFontName()
    {
        return fontName;
    }

    public final String getText()
    {
        return text;
    }

    public final Color2 getPaint()
    {
        return paint;
    }

    public final ElementList3 getFont()
    {
        return font;
    }

    public final CalendarDate getFormat()
    {
        return format;
    }

    private ElementList3 font;
    private String text;
    private String fontName;
    private String fontStyle;
    private String fontSize;
    private Color2 paint;
    private CalendarDate format;
}
