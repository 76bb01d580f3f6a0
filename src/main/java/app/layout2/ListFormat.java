package app.layout2;

/**
 * The list formatting of one paragraph: the list it is numbered with (the list id in paragraph
 * property 1120, 0 for none) and its level in that list (property 1110). Reads count what the
 * paragraph's style sets; writes go to the paragraph's own properties.
 */
final class ListFormat {
    private final StyledBox paragraph;

    ListFormat(StyledBox paragraph) {
        this.paragraph = paragraph;
    }

    /**
     * The list level the paragraph is numbered with, or null when it is no list item.
     */
    final ParagraphFormat getCurrentFormat() {
        Element list = getElement();
        return list != null ? list.getItemValue(getLevel()) : null;
    }

    /**
     * The list the paragraph is numbered with, or null when it is no list item.
     */
    final Element getElement() {
        Object listId = this.paragraph.getPropertyOrDefault(1120, 1);
        if (!(listId instanceof Integer) || (Integer) listId == 0) {
            return null;
        }
        return this.paragraph.getDocument().getNodeMap().resolveList((Integer) listId);
    }

    /**
     * The id of the list the paragraph is numbered with (property 1120, its style's value when the
     * paragraph sets none), 0 when it is no list item.
     */
    final int getListId() {
        Object listId = this.paragraph.getPropertyOrDefault(1120, 1);
        return listId instanceof Integer ? (Integer) listId : 0;
    }

    /**
     * The level in the list, 0 for the first.
     */
    final int getLevel() {
        return this.paragraph.resolveProperty(1110, 1);
    }

    /**
     * Numbers the paragraph with the given list; null removes the numbering.
     */
    final void setElement(Element list) {
        setNumberingId(list == null ? 0 : list.getPosition());
    }

    final void setNumberingId(int listId) {
        this.paragraph.getProps().setValue2(1120, listId);
    }

    final void setNumberingLevel(int level) {
        this.paragraph.getProps().setValue2(1110, level);
    }

    final void setLevel(int level) {
        setNumberingLevel(level);
    }
}
