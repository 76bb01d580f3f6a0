/*
 * Holds a font description read from a 32-bit record (readFromBuffer) or a 16-bit record
 * (readFromStream) and turns it into a FontLayout through createFont. createFont derives style
 * flags, finds the face in the draw state's settings with two fallbacks, converts the stored size
 * to a point size, and scales it when isScalable holds.
 */
package app.core;

final class FontProperties extends GdiObject implements SizedSlot {
    private int height;
    private int size;
    private int width;
    private float spacing;
    private int weight;
    private boolean italic;
    private boolean underline;
    private boolean strikeout;
    private CharacterSet charset;
    private String faceName;
    private boolean vertical;
    private int styleFlags;
    private boolean scalable;

    FontProperties(boolean scalable) {
        this.scalable = scalable;
        this.size = 0;
        this.spacing = 0;
        this.weight = 0;
        this.styleFlags = 0;
        this.italic = false;
        this.underline = false;
        this.strikeout = false;
        this.charset = CharacterSet.fromId(0);
        this.faceName = "Microsoft Sans Serif";

    }

    /**
     * Computed once: a non-zero styleFlags is returned as is, so later changes to weight or italic
     * don't alter it. Bit 1 is set for weight 700 or more and bit 2 for italic; when neither
     * applies the value stays 0 and is recomputed on the next call.
     */
    private int computeStyleFlags() {
        int flags = this.styleFlags;
        if (flags != 0)
            return flags;

        if (this.weight >= 700)
            this.styleFlags |= 1;

        if (this.italic)
            this.styleFlags |= 2;

        return this.styleFlags;
    }

    private static boolean usesGillSansMetrics(FontLayout provider) {
        return StringUtils2.contains(provider.getFontName(), "Gill Sans MT", SequenceConstants.FIVE);
    }

    static float getAscent(FontLayout provider) {
        int lineSpace = provider.getFont().getHorizontalMetrics().getAscent();

        // Only half of the ascent is used for Gill Sans MT
        if (usesGillSansMetrics(provider))
            lineSpace /= 2;

        return provider.getScaledAdvance(lineSpace);
    }

    static float getDescent(FontLayout provider) {
        int lineSpace = provider.getFont().getHorizontalMetrics().getDescent();

        // Adds back the half of the ascent that getAscent drops: ascent 1855 and descent 400 give
        // 927 and 1327, one unit less in total because of integer division.
        if (usesGillSansMetrics(provider))
            lineSpace += (provider.getFont().getHorizontalMetrics().getAscent() / 2);

        return provider.getScaledAdvance(lineSpace);
    }

    /**
     * Size 0 gives 12, and a negative size is used as its magnitude. A positive size is scaled by
     * unitsPerEm over the metrics height, so 16 with 2048 and 2400 gives about 13.65.
     */
    private float getFontSize(FontProgram font) {
        if (this.size == 0)
            return 12;

        if (this.size < 0)
            return -this.size;

        return (float) (this.size * font.getUnitsPerEm()) / font.getMetricsHeight();
    }

    /**
     * The name passes through stripAfterNul. A name containing '@' loses its leading '@' and marks
     * the font vertical, and nothing here clears vertical again.
     */
    private void parseFaceName(String faceName) {
        faceName = CodePointMath.stripAfterNul(faceName);
        if (StringUtils2.contains(faceName, "@", SequenceConstants.FIVE)) {
            faceName = StringUtils2.stripLeadingChar(faceName, '@');
            this.vertical = true;
        }

        this.faceName = FontMapper.mapLegacyName(faceName);
    }

    public final int getLength() {
        return height;
    }

    public final void setLength(int length) {
        this.height = length;
    }

    public final boolean isUnderline() {
        return underline;
    }

    public final int getWidth() {
        return width;
    }

    public final boolean isStrikeout() {
        return strikeout;
    }

    public final boolean isVertical() {
        return vertical;
    }

    final CharacterSet getCharset() {
        return charset;
    }

    public final int getType() {
        return 6;
    }

    final float getSpacing() {
        return this.spacing;
    }

    public final boolean isScalable() {
        // True only when the constructor argument was false and width is zero; createFont and
        // computeScaleFactor both use it.
        return !this.scalable && this.width == 0;
    }

    final void readFromBuffer(DataReader3 reader) {
        this.height = reader.readInt32();
        this.size = reader.readInt32();
        this.width = reader.readInt32();
        this.spacing = reader.readInt32();
        // The value after spacing is read and discarded, as are the four bytes after the character
        // set, keeping the reader in step with the record.
        reader.readInt32();
        this.weight = reader.readInt32();
        this.italic = reader.readBoolean();
        this.underline = reader.readBoolean();
        this.strikeout = reader.readBoolean();
        int charSetId = reader.readByte();
        this.charset = CharacterSet.fromId(charSetId & 0xff);
        reader.readByte();
        reader.readByte();
        reader.readByte();
        reader.readByte();
        this.parseFaceName(reader.readUtf16String(32));
    }

    /**
     * Width 0 gives 1. Otherwise the rendered stem width is size × stemWidth / unitsPerEm and the
     * result is |width| over it, so size 12, stem 100, 1000 units and width 3 give 3 / 1.2 = 2.5.
     */
    final float getScale(FontLayout fontLayout) {
        float targetStemWidth;
        if (this.width == 0)
            targetStemWidth = 1;
        else {
            float renderedStemWidth = fontLayout.getSize() * fontLayout.getFont().getStemWidth()
                    / fontLayout.getFont().getUnitsPerEm();
            targetStemWidth = Math.abs(width) / renderedStemWidth;
        }

        return targetStemWidth;
    }

    final void readFromStream(StreamReader reader) {
        // The Windows metafile font: readFromBuffer's layout without the leading height, with
        // 16-bit height, width, escapement, orientation and weight.
        this.size = reader.readShort();
        this.width = reader.readShort();
        this.spacing = reader.readShort();
        reader.readShort();
        this.weight = reader.readShort();
        this.italic = reader.readBoolean();
        this.underline = reader.readBoolean();
        this.strikeout = reader.readBoolean();
        int charSetId = reader.readByte();
        this.charset = CharacterSet.fromId(charSetId & 0xff);
        reader.readByte();
        reader.readByte();
        reader.readByte();
        reader.readByte();
        this.parseFaceName(this.charset.decodeText(reader.readBytes(32)));
    }

    public final float computeScaleFactor(DrawState2 state, Metafile metafile) {
        if (!this.isScalable())
            return 1.0f;

        // Both values pack two 32-bit halves; compare their ratios
        float metafileRatio = (float) (int) (metafile.getResolution() >>> 32)
                / (int) metafile.getResolution();
        float scale = (float) (int) (state.getTimestamp() >>> 32) / (int) state.getTimestamp() / metafileRatio;

        // Ratios within 0.05 of 1 snap to exactly 1; a metafile ratio of 96/96 and a state ratio
        // of 120/96 give 1.25, which is kept.
        if (MathUtil.areClose(1, scale, 0.05f))
            return 1;

        return scale;
    }

    final void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    final FontLayout createFont(DrawState2 state, Metafile metafile) {
        int styleFlags = this.computeStyleFlags();
        // Falls back first to the same name with "_GB2312" removed, then to the default face name
        // also set in the constructor.
        FontProgram font = state.getSettings().findFont(this.faceName, styleFlags);

        if (font == null) {
            font = state.getSettings().findFont(faceName.replace("_GB2312", ""), styleFlags);
        }

        if (font == null)
            font = state.getSettings().findFont("Microsoft Sans Serif", styleFlags);

        float fontSize = this.getFontSize(font);

        if (this.isScalable()) {
            float scale = this.computeScaleFactor(state, metafile);
            fontSize *= scale;
        }

        return new FontLayout(fontSize, styleFlags, font, false, false, false);
    }
}
