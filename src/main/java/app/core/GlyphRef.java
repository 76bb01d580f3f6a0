/*
 * Pairs a font with a glyph index; both are set in the constructor and only read afterwards
 * through the getters.
 */
package app.core;

final class GlyphRef
{
    private Measurable font;
    private int index;

    public GlyphRef(Measurable font, int glyphIndex)
    {
        this.font = font;
        this.index = glyphIndex;
    }

    public final int getIndex()
    {
        return index;
    }

    public final Measurable getFont()
    {
        return font;
    }
}
