package app.layout;

/**
 * A chart: the workbook and sheet it belongs to, its chart type (the type code of its first chart
 * group) and its series.
 */
class ChartModel {
    private final Workbook2 workbook;
    private final Sheet sheet;
    /** The chart type code (for example the bar, line and pie codes of ChartTypes). */
    private int chartType;
    private final SeriesCollection series;
    /** The chart groups: chart types and the series drawn with each. */
    final ChartGroupList groups = new ChartGroupList();

    ChartModel(Workbook2 workbook, Sheet sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
        this.series = new SeriesCollection(this);
        // The groups reach their chart through this back reference (ShapeInfo.getChart).
        this.groups.chart = this;
    }

    /** The view that draws the chart (PageView.setContext links it back); null until one is made. */
    PageView view;

    PageView getView() {
        return this.view;
    }

    /** The shapes the chart's view draws (its ShapeLayouts); made on first use over the view. */
    private ShapeCollection shapeCollection;

    ShapeCollection getShapeCollection() {
        if (this.shapeCollection == null) {
            this.shapeCollection = new ShapeCollection(this.getView());
        }
        return this.shapeCollection;
    }

    Workbook2 getWorkbook() {
        return this.workbook;
    }

    /** The sheet the chart is drawn on (its chart sheet, or the worksheet it floats over). */
    Sheet getSheet() {
        return this.sheet;
    }

    int getChartType() {
        return this.chartType;
    }

    void setChartType(int chartType) {
        this.chartType = chartType;
    }

    /**
     * Whether the chart's series are drawn as connected lines: the line types (37-43) and the
     * scatter types other than markers only (44).
     */
    boolean hasLine() {
        return ChartTypes.isLineType(this.chartType)
                || (ChartTypes.isScatterType(this.chartType) && this.chartType != 44);
    }

    /**
     * The theme colour scheme the chart's theme colours resolve through: the scheme of the
     * workbook's document.
     */
    PaletteLookup getPalette() {
        return this.workbook.getContext().getLookup();
    }

    SeriesCollection getSeries() {
        return this.series;
    }

    /** Whether only the cells that are shown are plotted (the chart's plot-visible-only option; on by default). */
    private boolean plotVisibleOnly = true;

    /** The chart subtype the chart groups agree on (the group's format subtype; 0 standard). */
    private short subtype;

    /** Whether the chart is drawn selected / focused (a layer rendered for a sub-item takes its parent's state). */
    boolean selected;
    boolean focused;

    /** Whether values of hidden rows and columns are read too (the plot-visible-only option off). */
    boolean isHiddenIncluded() {
        return !this.plotVisibleOnly;
    }

    /** Whether only the values of shown cells count (the plot-visible-only option). */
    boolean isValidOnly() {
        return this.plotVisibleOnly;
    }

    void setPlotVisibleOnly(boolean plotVisibleOnly) {
        this.plotVisibleOnly = plotVisibleOnly;
    }

    short getSubtype() {
        return this.subtype;
    }

    void setSubtype(short subtype) {
        this.subtype = subtype;
    }

    /** The primary axes (shown) and the secondary axes (hidden until a group is drawn on them). */
    private final ChartAxis categoryAxis = new ChartAxis(true);
    private final ChartAxis valueAxis = new ChartAxis(true);
    private final ChartAxis secondaryCategoryAxis = new ChartAxis(false);
    private final ChartAxis secondaryValueAxis = new ChartAxis(false);

    ChartAxis getCategoryAxis() {
        return this.categoryAxis;
    }

    ChartAxis getValueAxis() {
        return this.valueAxis;
    }

    ChartAxis getSecondaryCategoryAxis() {
        return this.secondaryCategoryAxis;
    }

    ChartAxis getSecondaryValueAxis() {
        return this.secondaryValueAxis;
    }

    /**
     * Whether series labels are taken only from the cells below the series' name (a series label
     * then needs a value formula with a label); off by default, when every series shows its label.
     */
    private boolean labelScopeBelow;

    boolean isLabelScopeBelow() {
        return this.labelScopeBelow;
    }

    /** Whether the axes' clip-to-range option is honoured when the series are laid out (on by default). */
    private boolean clipEnabled = true;

    boolean isEnabled() {
        return this.clipEnabled;
    }

    /** The legend's text settings: default entry style and per-entry overrides (TableLayout). */
    private final ChartTextModel textModel = new ChartTextModel();

    ChartTextModel getModel() {
        return this.textModel;
    }

    /** The chart's text defaults: its default font over the workbook's (CellValueFormat's chart text format). */
    private ChartStyleSheet styleSheet;

    ChartStyleSheet getStyleSheet() {
        if (this.styleSheet == null) {
            this.styleSheet = new ChartStyleSheet(this.workbook);
        }
        return this.styleSheet;
    }

    /** The data the chart plots: its series; null while it has none (an axis then has no ticks). */
    SeriesCollection getData() {
        return this.series.getCount() == 0 ? null : this.series;
    }

    /** The anchors of the chart's fonts by font index (the font scaling entries read with the chart). */
    private final java.util.HashMap<Integer, Anchor> anchors = new java.util.HashMap<Integer, Anchor>();

    /** The anchor of the font at index; null when the chart has none for it. */
    Anchor getAnchorAt(int index) {
        return this.anchors.get(index);
    }

    /**
     * The chart sheet property bits (BIFF8 ShtProps, 0x1044): 0x01 series allocated by hand
     * (fManSerAlloc), 0x02 only visible cells plotted, 0x04 not sized with the window, 0x08 plot
     * area laid out by hand, 0x10 plot area always laid out automatically. FlagsRecord7 keeps the
     * bits it writes here.
     */
    private byte flags;

    byte getFlags() {
        return this.flags;
    }

    void setFlags(byte flags) {
        this.flags = flags;
    }

    /** How empty cells are plotted (ShtProps mdBlank): 0 as gaps, 1 as zero, 2 interpolated. */
    private int blanksAs;

    int getBlanksAs() {
        return this.blanksAs;
    }

    /** The layout of the plot area: whether its size and position are chosen automatically. */
    static final class PlotLayout {
        private boolean autoSize = true;
        private boolean autoPosition = true;

        boolean isAutoSize() {
            return this.autoSize;
        }

        boolean isAutoPosition() {
            return this.autoPosition;
        }
    }

    private final PlotLayout plotLayout = new PlotLayout();

    PlotLayout getOptions() {
        return this.plotLayout;
    }

    /**
     * The drawing object that shows the chart on its sheet (its left, top, width and height place
     * the chart); null while the chart has none.
     */
    private SheetContext shape;

    SheetContext getShape() {
        return this.shape;
    }

    void setShape(SheetContext shape) {
        this.shape = shape;
    }

    /**
     * The chart's built-in style (c:style / the chart style number, 1 to 48): 41 to 48 are the
     * styles on a dark background, whose texts are drawn in the light default colour. 2, the
     * default style, until one is set.
     */
    private int style = 2;

    int getKind() {
        return this.style;
    }

    /**
     * Whether the chart asks for smoothed (anti-aliased) drawing of its large text (the chart-area
     * frame renderer turns the canvas's smoothing on for fonts above 14 points); off unless set.
     */
    private boolean smooth;

    boolean isSmooth() {
        return this.smooth;
    }

    void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    /** Draws a chart as an image file of the given format into a stream (the chart renderer). */
    interface ImageWriter {
        void write(ChartModel chart, ByteStream stream, int imageFormat);

        /** Draws the chart into stream as the render settings ask (image type, size, quality). */
        void render(ChartModel chart, ByteStream stream, RenderSettings settings);

        /** The chart as a group of vector drawing operations; errors go to handler. */
        app.font.cff.DrawGroup renderImage(ChartModel chart, boolean printing, ErrorHandler handler);
    }

    /**
     * The chart renderer charts are drawn as pictures with (CanvasSnapshot.renderToStream); the
     * renderer sets it once. While none is set, renderTo writes nothing.
     */
    static ImageWriter imageWriter;

    /**
     * Writes the chart as an image file of imageFormat into stream (a chart placed in a drawing
     * group is drawn as a picture); nothing is written when no renderer is set.
     */
    void renderTo(ByteStream stream, int imageFormat) {
        if (imageWriter != null) {
            imageWriter.write(this, stream, imageFormat);
        }
    }

    /** Draws the chart into stream as settings ask; nothing is written when no renderer is set. */
    void render(ByteStream stream, RenderSettings settings) {
        if (imageWriter != null) {
            imageWriter.render(this, stream, settings);
        }
    }

    /**
     * The chart as a group of vector drawing operations (a chart shown by a drawing object);
     * null when no renderer is set.
     */
    app.font.cff.DrawGroup renderImage(boolean printing, ErrorHandler handler) {
        return imageWriter == null ? null : imageWriter.renderImage(this, printing, handler);
    }
}
