package app.core;

/**
 * The outlines of some glyphs of a font at one size: read from the font's 'glyf' or 'CFF '
 * table once, then scaled from font units to the size and turned y-down, with the origin on the
 * baseline at the glyph's left side.
 */
public final class GlyphOutlineBuilder {
    private final FontProgram font;
    private final IntKeyDictionary<PathSegments> outlines;
    private final float scale;

    /** The outlines of the glyphs glyphIds of font at size (points). */
    public GlyphOutlineBuilder(FontProgram font, float size, IntList glyphIds) {
        this.font = font;
        this.outlines = new TrueTypeSubsetter().getGlyphPaths(font, glyphIds);
        this.scale = size / font.getUnitsPerEm();
    }

    /** The outlines of the glyphs of the characters of text in font at size (points). */
    public GlyphOutlineBuilder(FontProgram font, float size, String text) {
        this(font, size, glyphsOf(font, text));
    }

    private static int glyphOf(FontProgram font, int codePoint) {
        LayoutSlot slot = font.getGlyphs().getGlyphOrNull(codePoint);
        return slot == null ? 0 : slot.getStart();
    }

    private static IntList glyphsOf(FontProgram font, String text) {
        IntList glyphIds = new IntList(text.length());
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            glyphIds.add(glyphOf(font, text.codePointAt(i)));
        }
        return glyphIds;
    }

    /** The outline of glyph glyphId (one of those given), sized; an empty path when it has none. */
    public PathSegments getOutline(int glyphId) {
        PathSegments outline = outlines.get(glyphId);
        if (outline == null) {
            return new PathSegments();
        }
        // a copy, so asking twice does not scale the kept outline twice
        PathSegments path = outline.copy();
        path.transform(new FloatMatrix(scale, 0, 0, -scale, 0, 0));
        return path;
    }

    /** The outline of the glyph of the character codePoint (one of the text given), sized. */
    public PathSegments getGlyphPath(int codePoint) {
        return getOutline(glyphOf(font, codePoint));
    }
}
