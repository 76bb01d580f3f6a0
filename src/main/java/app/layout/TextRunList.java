package app.layout;

/**
 * The workbook's fonts (FONT records) in file order. Font indexes skip 4, as BIFF does, so the
 * font at position p has index p for p &lt; 4 and p + 1 after that.
 */
class TextRunList extends AbstractItemList {

    @Override
    public TextRun get(int index) {
        return (TextRun) this.items.get(index);
    }

    /**
     * Appends the font and returns its position.
     */
    int add(TextRun font) {
        this.items.add(font);
        return this.items.size() - 1;
    }
}
