package app.layout;

/**
 * The workbook's cell formats (XF records) in index order: a cell's style index points here.
 */
class StylePool extends AbstractItemList {

    @Override
    public CellStyle2 get(int index) {
        return (CellStyle2) this.items.get(index);
    }

    /**
     * Appends the style and returns its index.
     */
    int add(CellStyle2 style) {
        this.items.add(style);
        return this.items.size() - 1;
    }
}
