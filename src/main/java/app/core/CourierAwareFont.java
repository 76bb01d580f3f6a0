/*
 * Glyph metrics whose advance is the left-side bearing of the code, either scaled to fixed units
 * or unscaled by font size depending on isAdjusted. For codes in CodeRangeSet, when the font's
 * PostScript name starts with the checked prefix, the advance is zero.
 */
package app.core;

final class CourierAwareFont extends AbstractGlyphMetrics {

    /**
     * This initializer runs after the super constructor returns, so the font it reads has already
     * been passed to the base class.
     */
    private boolean courierNew = StringUtils3.startsWith(
        this.getFont().getPsName(),
        "Courier New"
    );

    CourierAwareFont(
        FontProgram font, float fontSize, boolean embedded,
        boolean forceWidthsOutput, boolean subset
    ) {
        super(font, fontSize, embedded, forceWidthsOutput, subset);
    }

    @Override
    protected final float glyphAdvance(int code, float fontSize) {
        if (!this.courierNew || !CodeRangeSet.contains(code)) {
            int lsb = this.getFont().leftSideBearing(code);
            return this.isAdjusted()
                ? scaleToFixed(lsb, this.getFont().getUnitsPerEm(), fontSize)
                : this.getFont().unscaleToUnits(lsb, fontSize);
        } else {
            return (float)0;
        }
    }

}
