package app.layout;

/**
 * The hyperlinks of one sheet (Hyperlink2), in the order they were added: the links a sheet holds,
 * or the links its HYPERLINK formulas make during a render pass (RenderEngine). A link reaches its
 * cells through the list's sheet.
 */
class SheetList extends AbstractItemList {

    private final Sheet sheet;

    SheetList(Sheet sheet) {
        this.sheet = sheet;
    }

    /** The sheet the links are on. */
    Sheet getSheet() {
        return this.sheet;
    }

    /** Appends link. */
    void addLink(Hyperlink2 link) {
        ListUtil.add(this.items, link);
    }

    /**
     * Adds a link over the rowCount x columnCount cells from firstRow, firstColumn to address (with
     * addProtocol a missing "http://" is put in front, as Hyperlink2.setAddress does); a nonzero
     * mode also writes the address into the first cell as Hyperlink2.setLocation does (0 only
     * stores the link). Returns the new link's index.
     */
    int add(int firstRow, int firstColumn, int rowCount, int columnCount, String address, boolean addProtocol, int mode) {
        Hyperlink2 link = new Hyperlink2(this, new CellRange(firstRow, firstColumn, firstRow + rowCount - 1,
                firstColumn + columnCount - 1));
        link.setAddress(address, addProtocol);
        addLink(link);
        if (mode != 0) {
            link.setLocation(address, mode);
        }
        return getCount() - 1;
    }

    @Override
    public Hyperlink2 get(int index) {
        return (Hyperlink2) this.items.get(index);
    }
}
