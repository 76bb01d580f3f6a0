package app.layout;

/**
 * A key of TextMeasurer's caches: the font a text is measured in (face name, style bits and size;
 * two runs with the same three measure alike), the text and, for the split cache, the width the
 * text is split to (-1 for the width cache). A null font stands for the measurer's default font.
 */
final class CacheKey {

    private final String fontName;
    private final int fontStyle;
    private final double size;
    private final boolean defaultFont;
    private final String text;
    private final int width;

    CacheKey(TextRun font, String text) {
        this(font, text, -1);
    }

    CacheKey(TextRun font, String text, int width) {
        this.defaultFont = font == null;
        this.fontName = font == null ? null : font.getFontName();
        this.fontStyle = font == null ? 0 : font.getFontStyle();
        this.size = font == null ? 0 : font.getSize();
        this.text = text;
        this.width = width;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) obj;
        return this.defaultFont == other.defaultFont
                && this.fontStyle == other.fontStyle
                && this.size == other.size
                && this.width == other.width
                && StringUtil.areEqual(this.fontName, other.fontName)
                && StringUtil.areEqual(this.text, other.text);
    }

    @Override
    public int hashCode() {
        int h = this.defaultFont ? 1 : 0;
        h = 31 * h + (this.fontName == null ? 0 : this.fontName.hashCode());
        h = 31 * h + this.fontStyle;
        h = 31 * h + Double.hashCode(this.size);
        h = 31 * h + (this.text == null ? 0 : this.text.hashCode());
        h = 31 * h + this.width;
        return h;
    }
}
