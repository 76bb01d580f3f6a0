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

    @Override
    public Hyperlink2 get(int index) {
        return (Hyperlink2) this.items.get(index);
    }
}
