/*
 * Glyph metrics whose advance for a glyph is the font's advance width passed through
 * unscaleToUnits with the given value.
 */
package app.core;

final class Interpolator1 extends AbstractGlyphMetrics {
    Interpolator1(FontProgram font, float size, boolean bold, boolean italic) {
        super(font, size, bold, italic, false);
    }

    @Override
    protected final float glyphAdvance(int index, float value) {
        return getFont().unscaleToUnits(getFont().advanceWidth(index), value);
    }
}
