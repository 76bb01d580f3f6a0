package app.layout;

/**
 * A drawn element of a PageView chart (the chart title, an axis title, a data label): the chart it
 * belongs to (its builder), the element it is attached to (its parent: the chart, a series
 * ElementNode2, a data point, or a ContainerGraphic that groups several graphics), its index in
 * that parent and its element kind, its pixel bounds and its visible/enabled states, and the
 * extension object the chart attaches to it (a DateEvaluator carrying the East Asian font its text
 * is drawn with, read by LabelWidget and CellFormat).
 */
abstract class Graphic {
    private final PageView builder;
    private final Object parent;
    private final int index;
    private final int kind;

    /** The rectangle the chart layout places the graphic in, in pixels. */
    int left;
    int top;
    int width;
    int height;

    /** The pixel bounds the graphic is drawn in; made from the layout rectangle by computeBounds. */
    Rect2 bounds = Rect2.empty();

    private Object extensions;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean released;

    Graphic(PageView builder, Object parent, int index, int kind) {
        this.builder = builder;
        this.parent = parent;
        this.index = index;
        this.kind = kind;
    }

    PageView getBuilder() {
        return this.builder;
    }

    /** The element the graphic is attached to. */
    Object getParent() {
        return this.parent;
    }

    /** The element the graphic is attached to (the spelling CellFormat uses; same as getParent). */
    Object getContainer() {
        return this.parent;
    }

    int getIndex() {
        return this.index;
    }

    /** The chart element kind the graphic was made for (10 the chart title, 14 a data label). */
    int getKind() {
        return this.kind;
    }

    /** The extension object attached by the chart (a DateEvaluator for East Asian text), or null. */
    Object getExtensions() {
        return this.extensions;
    }

    void setExtensions(Object extensions) {
        this.extensions = extensions;
    }

    /** The extension object (the spelling CellFormat uses; same as getExtensions). */
    Object getData() {
        return this.extensions;
    }

    boolean isVisible() {
        return this.visible && !this.released;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Makes the drawing bounds from the rectangle the layout placed the graphic in. */
    void computeBounds() {
        this.bounds = new Rect2(this.left, this.top, Math.max(0, this.width), Math.max(0, this.height));
    }

    /** Drops the computed bounds, so that they are made again before the next drawing. */
    void invalidate() {
        this.bounds = Rect2.empty();
    }

    /** Drops the layout state: the placed rectangle and the bounds made from it. */
    void clear() {
        this.left = 0;
        this.top = 0;
        this.width = 0;
        this.height = 0;
        invalidate();
    }

    /** Releases what the graphic holds; a released graphic is no longer visible. */
    void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        this.extensions = null;
        clear();
    }

    boolean isReleased() {
        return this.released;
    }
}
