package app.layout;

import app.core.Color2;

/**
 * The format of one of a chart's two panels, the chart area (kind 0) or the plot area (kind 1), as
 * PageView keeps them: the panel's size in pixels, its background colour and font group, its
 * border (a line format) and its fill.
 */
class PanelFormat {

    private final PageView owner;

    /** The chart element the panel formats (the PageView itself for both panels). */
    private final Object parent;

    /** 0 the chart area, 1 the plot area. */
    private final int kind;

    private final int index;

    private int width;

    private int height;

    /** The background colour; transparent until set. */
    private Color2 color = Color2.TRANSPARENT;

    private DrawingFont group;

    private ConnectorShape border;

    private Renderer fill;

    private boolean disposed;

    PanelFormat(PageView owner, Object parent, int kind, int index) {
        this.owner = owner;
        this.parent = parent;
        this.kind = kind;
        this.index = index;
    }

    PageView getOwner() {
        return this.owner;
    }

    Object getParent() {
        return this.parent;
    }

    int getKind() {
        return this.kind;
    }

    int getIndex() {
        return this.index;
    }

    int getWidth() {
        return this.width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    int getHeight() {
        return this.height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    Color2 getColor() {
        return this.color;
    }

    void setColor(Color2 color) {
        this.color = color;
    }

    DrawingFont getGroup() {
        return this.group;
    }

    void setGroup(DrawingFont group) {
        this.group = group;
    }

    /** The panel's border line, made on first use. */
    ConnectorShape getBorder() {
        if (this.border == null) {
            this.border = new ConnectorShape(this.owner, 6);
        }
        return this.border;
    }

    /**
     * The panel's zoom: its scale and whether it is locked (the display flags of a LabelFormat).
     * Shapes on a chart whose zoom is not locked are laid out again on every render
     * (ShapeCollection). Unlocked, scale 0, until set.
     */
    private final LabelFormat zoomFactor = new LabelFormat();

    LabelFormat getZoomFactor() {
        return this.zoomFactor;
    }

    /** The panel's fill, made on first use. */
    Renderer getFill() {
        if (this.fill == null) {
            this.fill = new Renderer(this.owner, this, 4);
        }
        return this.fill;
    }

    /**
     * Drops the border and fill so that they are made again, with their defaults, on next use;
     * size, colour and font group are kept.
     */
    void reset() {
        this.border = null;
        this.fill = null;
    }

    void dispose() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        this.border = null;
        this.fill = null;
    }
}
