package app.layout;

/**
 * The position and size PlotAreaRecord (record 0x1015) writes, in chart units: x, y, width and
 * height (0 until a writer sets them), whether a zero size takes the default size, whether the
 * layout is custom, whether x and y are placed automatically, and the size-changed flag.
 * PlotAreaRecord's own name for it, ShapeOptions, is the drawing shape's options.
 */
class PlotAreaOptions {

    private int x;

    private int y;

    private int width;

    private int height;

    private boolean defaultSize;

    private boolean customLayout;

    private boolean autoX;

    private boolean autoY;

    private boolean sizeChanged;

    int getX() {
        return this.x;
    }

    int getY() {
        return this.y;
    }

    int getWidth() {
        return this.width;
    }

    int getHeight() {
        return this.height;
    }

    boolean useDefaultSize() {
        return this.defaultSize;
    }

    boolean isCustomLayout() {
        return this.customLayout;
    }

    boolean isAutoX() {
        return this.autoX;
    }

    boolean isAutoY() {
        return this.autoY;
    }

    boolean isSizeChanged() {
        return this.sizeChanged;
    }
}
