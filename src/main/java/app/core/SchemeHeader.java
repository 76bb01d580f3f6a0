package app.core;

/**
 * An EMF+ font object: the em size in its unit, the style flags (bold 1, italic 2, underline 4,
 * strikeout 8) and the family name.
 */
final class SchemeHeader {
    private final float emSize;
    private final int sizeUnit;
    private final int style;
    private final String familyName;

    SchemeHeader(float emSize, int sizeUnit, int style, String familyName) {
        this.emSize = emSize;
        this.sizeUnit = sizeUnit;
        this.style = style;
        this.familyName = familyName;
    }

    /** The em size in the font's own unit. */
    final float getSize() {
        return emSize;
    }

    final int getSizeUnit() {
        return sizeUnit;
    }

    final int getStyle() {
        return style;
    }

    final String getFamilyName() {
        return familyName;
    }

    /** The font laid out at its em size converted to world units, from the settings' font source. */
    final FontLayout createLayout(PlaybackContext ctx) {
        float size = ctx.getUnitConverter().convert(new Rectangle(0f, 0f, emSize, emSize), sizeUnit).getHeight();
        FontProgram program = ctx.getSettings().getBackend().findFont(familyName, style);
        return new FontLayout(size, style, program);
    }
}
