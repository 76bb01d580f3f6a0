package app.layout;

/**
 * The character style of a run of text as ScoreLayoutBuilder hands it to the shape text layout
 * (RunLine): the style code of the run, bold, italic and underline, small-caps (variant), the
 * upper / lower case conversion and the alpha (opacity) of its colour.
 */
class RunStyle {

    private int styleCode;

    private boolean bold;

    private boolean italic;

    private boolean underlined;

    /** Small capitals (the run's font variant 1). */
    private boolean variant;

    private boolean upperCase;

    private boolean lowerCase;

    /** The alpha of the run's colour, 0 (clear) to 255 (opaque). */
    private int alpha = 255;

    RunStyle() {
    }

    int getStyleCode() {
        return this.styleCode;
    }

    void setStyleCode(int styleCode) {
        this.styleCode = styleCode;
    }

    boolean isBold() {
        return this.bold;
    }

    void setBold(boolean bold) {
        this.bold = bold;
    }

    boolean isItalic() {
        return this.italic;
    }

    void setItalic(boolean italic) {
        this.italic = italic;
    }

    boolean isUnderlined() {
        return this.underlined;
    }

    void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    boolean isVariant() {
        return this.variant;
    }

    void setVariant(boolean variant) {
        this.variant = variant;
    }

    boolean isUpperCase() {
        return this.upperCase;
    }

    void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
    }

    boolean isLowerCase() {
        return this.lowerCase;
    }

    void setLowerCase(boolean lowerCase) {
        this.lowerCase = lowerCase;
    }

    int getAlpha() {
        return this.alpha;
    }

    void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** Whether other has the same style. */
    boolean sameAs(RunStyle other) {
        return other != null && this.styleCode == other.styleCode && this.bold == other.bold
                && this.italic == other.italic && this.underlined == other.underlined
                && this.variant == other.variant && this.upperCase == other.upperCase
                && this.lowerCase == other.lowerCase && this.alpha == other.alpha;
    }
}
