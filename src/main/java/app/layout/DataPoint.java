package app.layout;

import java.util.Iterator;

/**
 * A chart element of a sheet view (ImageChartBuilder's DataPointList): the element node of the
 * chart (ElementNode2's parts and settings, made without a PageView) together with what the sheet
 * view places it by -- the group it belongs to (group index and group id), its order among the
 * nodes (NodeOrder sorts by it), whether it sits on the secondary axis group, its entries (the
 * legend entries of its series), its data label and its minimum width.
 */
class DataPoint extends ElementNode2 {

    private ImageChartBuilder builder;

    private DataPointList owner;

    /** The group the node belongs to (setIndex) and its id in that group (setId). */
    private int groupIndex;

    private int groupId;

    /** The drawing order; NodeOrder sorts by it. */
    private int order;

    /** Whether the node belongs to the secondary axis group. */
    private boolean secondary;

    private int minWidth;

    private final SeriesList entries;

    private LabelGraphic dataLabel;

    /** The element's line, area fill and marker, and the styles of its points. */
    private final CssIdentCheck outline;

    private final ChartSeriesBase fill;

    private final SymbolSpec marker;

    private final BaseStream pointStyles = new BaseStream();

    /** The series of the element that is selected (select), and the element's own series index. */
    private int selectedSeries = -1;

    private int seriesIndex;

    /** Whether the points take different colours, and which legend key the element draws. */
    private boolean variedColors;

    private boolean boxKey;

    private boolean lineKey;

    DataPoint(ImageChartBuilder builder, DataPointList owner, int type) {
        super(null, owner, type);
        this.builder = builder;
        this.owner = owner;
        this.entries = new SeriesList(builder);
        this.outline = new CssIdentCheck(builder);
        this.fill = new ChartSeriesBase(builder);
        this.marker = new SymbolSpec(builder);
    }

    ImageChartBuilder getBuilder() {
        return this.builder;
    }

    void setBuilder(ImageChartBuilder builder) {
        this.builder = builder;
    }

    DataPointList getOwner() {
        return this.owner;
    }

    void setOwner(DataPointList owner) {
        this.owner = owner;
    }

    int getGroupIndex() {
        return this.groupIndex;
    }

    void setIndex(int index) {
        this.groupIndex = index;
    }

    int getGroupId() {
        return this.groupId;
    }

    void setId(int id) {
        this.groupId = id;
    }

    boolean hasGroupId(int id) {
        return this.groupId == id;
    }

    /** Whether the node's group id is one of ids. */
    boolean hasAnyGroupId(int[] ids) {
        for (int id : ids) {
            if (this.groupId == id) {
                return true;
            }
        }
        return false;
    }

    int getOrder() {
        return this.order;
    }

    void setPosition(int position) {
        this.order = position;
    }

    boolean isSecondary() {
        return this.secondary;
    }

    void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    /** A node without entries of its own. */
    boolean isLeaf() {
        return this.entries.getCount() == 0;
    }

    /** Whether the node is drawn: it is not hidden. */
    boolean isShown() {
        return !this.isHidden();
    }

    int getMinWidth() {
        return this.minWidth;
    }

    void setMinWidth(int width) {
        this.minWidth = width;
    }

    /** The legend entries of the node's series. */
    SeriesList getEntries() {
        return this.entries;
    }

    /** The node's format: the area fill and the border line its entries are drawn with. */
    ItemStyle getFormat() {
        final DataPoint node = this;
        return new ItemStyle() {
            @Override
            public ConnectorShape getBorder() {
                return node.getBodyRef();
            }

            @Override
            public Renderer getFill() {
                return node.getMarkersRef();
            }
        };
    }

    /** The data label of the node, made on first use. */
    LabelGraphic getDataLabel() {
        if (this.dataLabel == null) {
            this.dataLabel = new LabelGraphic(null, this, this.groupIndex, this.getType());
        }
        return this.dataLabel;
    }

    /** Drops the layout of the node and of its entries so that the next paint lays them out again. */
    void reset() {
        this.resetAll();
        if (this.dataLabel != null) {
            this.dataLabel.clear();
        }
        for (Iterator it = this.entries.iterator(); it.hasNext();) {
            ((CachedPaintSource) it.next()).setGeometry(null);
        }
    }

    CssIdentCheck getOutline() {
        return this.outline;
    }

    ChartSeriesBase getFill() {
        return this.fill;
    }

    SymbolSpec getMarker() {
        return this.marker;
    }

    BaseStream getPointStyles() {
        return this.pointStyles;
    }

    /** The style of a point without one of its own: the element's fill, outline and marker. */
    PointStyle getDefaultStyle() {
        return new PointStyle(this, this.fill, this.outline, this.marker);
    }

    int getSeriesIndex() {
        return this.seriesIndex;
    }

    /** Selects the series at index among the element's series (the legend reads its style next). */
    void select(int index) {
        this.selectedSeries = index;
    }

    int getSelectedSeries() {
        return this.selectedSeries;
    }

    boolean hasVariedColors() {
        return this.variedColors;
    }

    /** Whether the element's legend key is a filled box (with a border) rather than a line with a marker. */
    boolean usesBoxKey() {
        return this.boxKey;
    }

    boolean usesLineKey() {
        return this.lineKey;
    }

    /** The element's name as the legend and the data table show it: its label, or "" without one. */
    String getName() {
        String label = this.getLabel();
        return label == null ? "" : label;
    }

    /** Whether the element stacks its series (stacked chart types), and whether its categories are pivoted. */
    private boolean stacked;

    private boolean pivoted;

    boolean isStacked() {
        return this.stacked;
    }

    boolean isPivoted() {
        return this.pivoted;
    }

    /** Whether the element has series to show (legend entries). */
    boolean hasData() {
        return this.entries.getCount() > 0;
    }
}
