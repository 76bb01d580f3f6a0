package app.layout2;

/**
 * What the HTML writer needs to know about a numbered paragraph: its list, the list level it uses
 * and the numbers its label shows for the levels (as computed by the last list label update).
 */
final class ListNumberInfo {
    private final StyledBox paragraph;
    private final ParagraphFormat format;

    private ListNumberInfo(StyledBox paragraph) {
        this.paragraph = paragraph;
        this.format = paragraph.getListLabel().getListParagraph();
    }

    static ListNumberInfo of(StyledBox paragraph) {
        return new ListNumberInfo(paragraph);
    }

    /**
     * Whether the paragraph is numbered with a list level.
     */
    final boolean isList() {
        return this.paragraph.isListItem() && this.format != null;
    }

    /**
     * The list level the paragraph is numbered with.
     */
    final ParagraphFormat getFormat() {
        return this.format;
    }

    /**
     * The list the paragraph is numbered with.
     */
    final Element getElement() {
        return this.paragraph.getListFormat().getElement();
    }

    /**
     * The number text of each level placeholder in the level's format, in order.
     */
    final String[] getIndices() {
        return this.paragraph.getListLabel().getLabelNumbers();
    }

    /**
     * The label text the paragraph's list label shows.
     */
    final String getText() {
        return this.paragraph.getListLabel().getLabelText();
    }

    /**
     * Whether the paragraph is a list item whose label shows numbers (a bullet shows none).
     */
    final boolean isNumbered() {
        String[] numbers = isList() ? getIndices() : null;
        return numbers != null && numbers.length > 0;
    }
}
