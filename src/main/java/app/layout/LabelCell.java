package app.layout;

/**
 * The drawing object of a cell comment (BIFF OBJ type 25): the comment box's position on the
 * sheet (its anchor, in pixels) and, when the box was resized by hand, its width and height in
 * pixels (0: the size the anchor gives). The comment's text is the object's text body.
 */
class LabelCell extends SheetContext {

    private final Rect3 anchor = new Rect3();
    private float widthOverride;
    private float heightOverride;

    LabelCell(Container container) {
        super(container, 25, container);
    }

    /** The comment box's position (x, y) and size, in pixels. */
    Rect3 getAnchor() {
        return this.anchor;
    }

    float getWidthOverride() {
        return this.widthOverride;
    }

    void setWidthOverride(float widthOverride) {
        this.widthOverride = widthOverride;
    }

    float getHeightOverride() {
        return this.heightOverride;
    }

    void setHeightOverride(float heightOverride) {
        this.heightOverride = heightOverride;
    }

    /** The cell the comment belongs to; null until the reader sets it. */
    private Cell cell;

    /**
     * The cell the comment belongs to; while it is not set, the cell under the box's top-left
     * corner (getAnchorCell).
     */
    Cell getCell() {
        return this.cell != null ? this.cell : this.getAnchorCell();
    }

    void setCell(Cell cell) {
        this.cell = cell;
    }
}
