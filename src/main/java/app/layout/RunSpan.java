package app.layout;

/**
 * A span of a text body's text (Document5) with its formatting: a Token (where it starts, how
 * long it is, its own font -- null: the body's base font), its kind (0 text, 1 field, 2 an inline object),
 * its paragraph's alignment code, its hyperlink, its list numbering, its paragraph, its baseline
 * shift (percent of the font size: positive superscript, negative subscript), its underline,
 * strikethrough and highlight, and the paragraph spacing before and after it in points.
 */
class RunSpan extends Token {

    private int kind;
    private int alignment = 257;
    private String linkInfo;
    private NumberingItem numbering;
    private ParagraphInfo paragraph;
    private int baseline;
    private Decoration underline;
    private Decoration strike;
    private Decoration highlight;
    private float spacingBefore;
    private float spacingAfter;

    RunSpan(int start, int length) {
        super(start, length, null);
    }

    /** The style reference of the span's own font; null while the span takes the body's base font. */
    private Object styleRef;

    /** The span's own font, made when the span has none yet; the span then has its own style (getStyleRef). */
    TextRun getFont() {
        TextRun font = this.getRun();
        this.styleRef = font;
        return font;
    }

    /** Gives the span its own font. */
    @Override
    void setRun(TextRun run) {
        super.setRun(run);
        this.styleRef = run;
    }

    /** The span's own font, or null when it takes the body's base font. */
    Object getStyleRef() {
        return this.styleRef;
    }

    /**
     * The font of the span: its own, else a default one made for it (automatic text colour, black)
     * that does not count as a style of its own.
     */
    @Override
    TextRun getRun() {
        if (this.run == null) {
            this.run = new TextRun(this.owner, null, false);
            this.run.setColor(app.core.Color2.BLACK);
        }
        return this.run;
    }

    int getKind() {
        return this.kind;
    }

    void setKind(int kind) {
        this.kind = kind;
    }

    int getAlignment() {
        return this.alignment;
    }

    void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    String getLinkInfo() {
        return this.linkInfo;
    }

    void setLinkInfo(String linkInfo) {
        this.linkInfo = linkInfo;
    }

    NumberingItem getNumbering() {
        return this.numbering;
    }

    void setNumbering(NumberingItem numbering) {
        this.numbering = numbering;
    }

    /** The paragraph of the span; a span without one is on a level-0 paragraph. */
    ParagraphInfo getParagraph() {
        if (this.paragraph == null) {
            this.paragraph = new ParagraphInfo();
        }
        return this.paragraph;
    }

    void setParagraph(ParagraphInfo paragraph) {
        this.paragraph = paragraph;
    }

    /**
     * The baseline shift in percent of the font size; with fromRun, a span without a shift of its
     * own takes its font's superscript (30) or subscript (-25).
     */
    int getBaseline(boolean fromRun) {
        if (this.baseline == 0 && fromRun && this.run != null) {
            if (this.run.isSuperscript()) {
                return 30;
            }
            if (this.run.isSubscript()) {
                return -25;
            }
        }
        return this.baseline;
    }

    void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    Decoration getUnderline() {
        return this.underline;
    }

    void setUnderline(Decoration underline) {
        this.underline = underline;
    }

    Decoration getStrike() {
        return this.strike;
    }

    void setStrike(Decoration strike) {
        this.strike = strike;
    }

    Decoration getHighlight() {
        return this.highlight;
    }

    void setHighlight(Decoration highlight) {
        this.highlight = highlight;
    }

    float getSpacingBefore() {
        return this.spacingBefore;
    }

    void setSpacingBefore(float spacingBefore) {
        this.spacingBefore = spacingBefore;
    }

    float getSpacingAfter() {
        return this.spacingAfter;
    }

    void setSpacingAfter(float spacingAfter) {
        this.spacingAfter = spacingAfter;
    }
}
