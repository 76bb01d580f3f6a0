/*
 * Holds the state of one drawn sheet item: visibility and lock flags, its row and column, a color
 * kept in options, a lazily made picture, a text body, and the settings of a data table. dispose()
 * releases the picture and each text body entry once, then calls ViewUtil.suppressFinalize.
 * finalize only calls dispose(false), which marks the object disposed without releasing anything.
 * The first getPicture call and every refresh call replace options, so a color set earlier with
 * setOptions does not survive them.
 */
package app.layout;

import app.core.Color2;


class SheetObject implements SheetItem {
    private DrawingFont picture;
    private IntSize style = IntSize.zero();
    private int rowIndex = 0;
    private int colIndex = 0;
    private boolean disposed = false;
    private ImageChartBuilder owner;
    private Color2 options;
    private SeriesNode layout;
    private boolean enabled;
    private boolean visible;
    private boolean showing;
    private boolean locked;
    Rect2 units = Rect2.zero();
    private SeriesList textBody;

    SheetObject(ImageChartBuilder sheetView2) {
        this.owner = sheetView2;
        // New items start transparent, enabled, visible, showing and locked.
        this.options = Color2.TRANSPARENT;
        this.layout = new SeriesNode(sheetView2);
        this.enabled = true;
        this.visible = true;
        this.showing = true;
        this.locked = true;
        this.textBody = new SeriesList(sheetView2);
    }

    SeriesList getTextBody() {
        return this.textBody;
    }

    @Override
    public void dispose() {
        // dispose(true) sets disposed, so a later finalize call finds nothing left to do.
        dispose(true);
        ViewUtil.suppressFinalize(this);
    }

    IntSize getStyle() {
        return this.style;
    }

    void setStyle(IntSize size) {
        this.style = size;
    }

    int getColIndex() {
        return this.colIndex;
    }

    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isShowing() {
        return this.showing;
    }

    @Override
    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    @Override
    public MotionBody getBody() {
        return this.layout;
    }

    void refresh() {
        getLayout().invalidate();
        // Invalidates the layout and replaces the current color with its grayscale form; each call
        // converts whatever color it finds.
        setOptions(LayoutUtils.toGrayscale(getOptions()));
    }

    void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    @Override
    protected void finalize() {
        dispose(false);
    }

    SeriesNode getLayout() {
        return this.layout;
    }

    int getRowIndex() {
        return this.rowIndex;
    }

    @Override
    public void setOptions(Color2 color2) {
        this.options = color2;
    }

    ImageChartBuilder getOwner() {
        return this.owner;
    }

    public DrawingFont getPicture() {
        // The first call creates the picture from the owner's default grid and also sets options
        // to the owner's model ref, replacing any color set before.
        if (this.picture == null) {
            this.picture = GroupUtil.create(this.owner.getDefaultGrid());
            setOptions(this.owner.getModelRef());
        }
        return this.picture;
    }

    @Override
    public void setPicture(DrawingFont group) {
        this.picture = group;
    }

    public Color2 getOptions() {
        return this.options;
    }

    protected void dispose(boolean releaseResources) {
        // Guarded by disposed, so repeated calls do nothing. Release work runs only when releaseResources is
        // true.
        if (!this.disposed) {
            if (releaseResources) {
                if (this.picture != null) {
                    this.picture.dispose();
                }
                if (this.textBody != null) {
                    // Each text body entry is disposed; the body itself stays referenced.
                    for (CachedPaintSource point : (Iterable<CachedPaintSource>) this.textBody) {
                        point.dispose();
                    }
                }
            }
            this.disposed = true;
        }
    }

    /** Drops the laid-out area of the data table, so the next paint lays it out again. */
    void reset() {
        this.units = Rect2.zero();
    }

    /** The line the table's borders and grid lines are drawn with. */
    private CssIdentCheck pen;

    /** The height of the column header row, as the layout measured it (measureHeaderHeight). */
    private int columnHeaderHeight;

    /** The table's options: legend keys, outline border, horizontal and vertical lines (all shown by default). */
    private boolean legendShown = true;

    private boolean borderDrawn = true;

    private boolean rowLinesDrawn = true;

    private boolean columnLinesDrawn = true;

    /**
     * Defaults to black.
     */
    private Color2 textColor = Color2.BLACK;

    CssIdentCheck getPen() {
        // Created on first use with a black color.
        if (this.pen == null) {
            this.pen = new CssIdentCheck(this.owner);
            this.pen.setColor(Color2.BLACK);
        }
        return this.pen;
    }

    int getColumnHeaderHeight() {
        return this.columnHeaderHeight;
    }

    void setColumnHeaderHeight(int columnHeaderHeight) {
        this.columnHeaderHeight = columnHeaderHeight;
    }

    /** The height of the table's header: its column header row. */
    int getHeaderHeight() {
        return this.columnHeaderHeight;
    }

    boolean showsLegend() {
        return this.legendShown;
    }

    boolean drawsBorder() {
        return this.borderDrawn;
    }

    boolean drawsRowLines() {
        return this.rowLinesDrawn;
    }

    boolean drawsColumnLines() {
        return this.columnLinesDrawn;
    }

    Color2 getTextColor() {
        return this.textColor;
    }
}
