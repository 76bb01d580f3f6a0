package app.layout;

import app.core.Color2;

/**
 * A run of a drawing object's text as the shape layout hands it to the text renderer
 * (ShapeLayout.getRuns; ScoreLayoutBuilder makes one per word, label or font piece): its text and
 * font (the base ShapeChild keeps them as a StyleFont), the DrawingFont and colour to draw it
 * with, its character style, its kind (2 for text body runs), its paragraph alignment code, its
 * hyperlink, its baseline shift, its decorations, the paragraph spacing, the font choices of its
 * run, its list numbering (for a numbering label) and the inline object it stands for, if any.
 */
class RunLine extends ShapeChild {

    private final DrawingFont drawingFont;
    private final Color2 color;
    private final RunStyle style;
    private final int kind;
    private final int alignment;

    /** The run's hyperlink; null when none. */
    LinkRef link;

    /** The id of the list numbering the run's paragraph counts in (RunSpan.getParagraph().numberingId). */
    int numberingId;

    /** Whether the run shows a field's text. */
    boolean isField;

    private TypeRecord2 inlineObject;
    private int baseline;
    private final Decoration underline = new Decoration();
    private final Decoration strike = new Decoration();
    private final Decoration highlight = new Decoration();
    private float spacingBefore;
    private float spacingAfter;
    private FontList fontInfo;
    private boolean numbered;
    private final NumberingItem numbering = new NumberingItem();

    RunLine(String text, DrawingFont font, Color2 color, RunStyle style, int kind, int alignment) {
        super(text, toStyleFont(font, color, style));
        this.drawingFont = font;
        this.color = color;
        this.style = style;
        this.kind = kind;
        this.alignment = alignment;
    }

    /** The StyleFont of the base run: name, size, bold/italic/underline/strikeout from the font and style, and the colour. */
    private static StyleFont toStyleFont(DrawingFont font, Color2 color, RunStyle style) {
        StyleFont result = new StyleFont();
        if (font != null) {
            result.setName(font.getName());
            result.setSize(Math.round(font.getSize()));
            result.setBold((font.getStyle() & 1) != 0);
            result.setItalic((font.getStyle() & 2) != 0);
            result.setUnderline((font.getStyle() & 4) != 0 ? 1 : 0);
            result.setStrikeout((font.getStyle() & 8) != 0);
        }
        if (style != null) {
            if (style.isBold()) {
                result.setBold(true);
            }
            if (style.isItalic()) {
                result.setItalic(true);
            }
            if (style.isUnderlined()) {
                result.setUnderline(1);
            }
        }
        result.setColor(color);
        return result;
    }

    DrawingFont getDrawingFont() {
        return this.drawingFont;
    }

    Color2 getColor() {
        return this.color;
    }

    RunStyle getStyle() {
        return this.style;
    }

    int getKind() {
        return this.kind;
    }

    int getAlignment() {
        return this.alignment;
    }

    TypeRecord2 getInlineObject() {
        return this.inlineObject;
    }

    void setInlineObject(TypeRecord2 inlineObject) {
        this.inlineObject = inlineObject;
    }

    int getBaseline() {
        return this.baseline;
    }

    void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    Decoration getUnderline() {
        return this.underline;
    }

    Decoration getStrike() {
        return this.strike;
    }

    Decoration getHighlight() {
        return this.highlight;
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

    /** The font choices (latin, east asian, complex script, symbol) of the run's font; null when it has none. */
    FontList getFontInfo() {
        return this.fontInfo;
    }

    void setFontInfo(FontList fontInfo) {
        this.fontInfo = fontInfo;
    }

    boolean isNumbered() {
        return this.numbered;
    }

    void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

    /** The numbering a label run shows (meaningful when isNumbered). */
    NumberingItem getNumbering() {
        return this.numbering;
    }
}
