package app.layout2;

/**
 * The paragraph properties of one style as ParagraphStyleWriter builds them for
 * style:paragraph-properties: the ODF attribute values worked out so far (null when the attribute
 * is not written) and changeCount, the number of properties applied. Margins (space before and
 * after, left and right indent), the paragraph borders and the tracked change of the properties
 * are kept by BorderSpec4.
 */
final class ParagraphStyleState extends BorderSpec4 {
    /** The number of properties applied; style:paragraph-properties is written when above zero. */
    int changeCount;
    /** Whether an alignment key (1020) was read, and its raw value. */
    boolean alignmentSet;
    int alignment;
    String textAlign;
    String textAlignLast;
    String breakBefore;
    String textIndent;
    String lineHeight;
    /** The line spacing rule; 0 writes the height as a minimum. */
    int lineHeightRule;
    boolean widowControl;
    String keepWithNext;
    String keepTogether;
    String numberLines;
    String lineNumber;
    String snapToGrid;
    String punctuationWrap;
    String hyphenationLadderCount;
    String pageNumber;
    String textAutospace;
    String dropCapLines;
    String dropCapDistance;
    /** Whether space before and after are automatic (keys 1230 and 1210). */
    boolean autoSpaceBefore;
    boolean autoSpaceAfter;
    /** The left indent the tab stop positions are written relative to, in twips. */
    int leftIndent;
    TabList tabStops;
    private String backgroundColor;
    private String writingMode;
    private String verticalAlign;

    /**
     * Takes a property the state keeps itself: a paragraph border side (1350 top, 1360 left, 1370
     * bottom, 1380 right). True when the key was taken and the line is visible, so it counts.
     */
    final boolean handleProperty(int key, Object value) {
        return accepts(key, value);
    }

    final BorderSet getBorders() {
        return getAttributeSet();
    }

    /** The margin of a side in twips ("top", "left", "bottom", "right"); 0 when it was not set. */
    final int getMargin(String side) {
        int margin = getMarginForSide(side);
        return margin == Integer.MIN_VALUE ? 0 : margin;
    }

    /** The margin of a side in twips, or null when it was not set (the attribute is then left out). */
    final Integer getMarginOrNull(String side) {
        int margin = getMarginForSide(side);
        return margin == Integer.MIN_VALUE ? null : Integer.valueOf(margin);
    }

    /** Space before in twips; Integer.MIN_VALUE when there is none. */
    final int getSpaceBefore() {
        return getTopMargin();
    }

    final void setSpaceBefore(int value) {
        setTopMargin(value);
    }

    /** Space after in twips; Integer.MIN_VALUE when there is none. */
    final int getSpaceAfter() {
        return getBottomMargin();
    }

    final void setSpaceAfter(int value) {
        setBottomMargin(value);
    }

    final void setLeftIndent(int value) {
        setLeftMargin(value);
    }

    final void setRightIndent(int value) {
        setRightMargin(value);
    }

    final String getBackgroundColor() {
        return this.backgroundColor;
    }

    final void setBackgroundColor(String value) {
        this.backgroundColor = value;
    }

    final String getWritingMode() {
        return this.writingMode;
    }

    final void setWritingMode(String value) {
        this.writingMode = value;
    }

    final String getVerticalAlign() {
        return this.verticalAlign;
    }

    final void setVerticalAlign(String value) {
        this.verticalAlign = value;
    }

    /** The tracked change of the paragraph properties (key 10010). */
    final void setRevisionAuthor(RevisionAuthor revision) {
        setBorderStyle(revision);
    }

    /**
     * The properties ParagraphStyleWriter applies over the paragraph's own once they are done: the
     * tracked change recorded under key 10010, or null.
     */
    final RevisionAuthor getLinkedStyle() {
        return getBorderStyle();
    }
}
