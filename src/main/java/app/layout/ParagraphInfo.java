package app.layout;

/**
 * A paragraph of a text body (Document5.getParagraphs; RunSpan.getParagraph): its alignment code,
 * its list level (0 the outermost) and the id of the list numbering it continues (0: none).
 */
class ParagraphInfo {

    private int level;

    /** The id of the numbering the paragraph's items count in; 0 for none. */
    int numberingId;

    ParagraphInfo() {
    }

    ParagraphInfo(int level, int numberingId) {
        this.level = level;
        this.numberingId = numberingId;
    }

    /** The paragraph's alignment code (257 left, 259 right, 1802 centre, 1821 justify ...). */
    private int alignment = 257;

    int getAlignment() {
        return this.alignment;
    }

    void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    int getLevel() {
        return this.level;
    }

    void setLevel(int level) {
        this.level = level;
    }
}
