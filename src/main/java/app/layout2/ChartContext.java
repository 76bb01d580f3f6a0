package app.layout2;

import app.core.ChildList;
import java.util.ArrayList;

/**
 * One series of a chart (c:ser, or cx:series of a chartex chart) as read from the chart part: its
 * values, categories and bubble sizes, its formatting (the default data point), data points, data
 * labels, trend lines, error bars and the ids that tie it to its plot.
 */
final class ChartContext {
    private Parent plot;
    /** The chartex series layout (cx:series layoutId); 0 for a c:ser series. */
    private int layoutId;
    private boolean hidden;
    /** The series this one belongs to (cx:series ownerIdx), or null. */
    private ChartContext owner;
    private String uniqueId;
    private int formatIndex;
    private int dataId = -1;
    private int axisId = -1;
    private int index;
    private int order;
    private boolean smooth;
    /** The bar shape (c:shape), as ChartEnumTags.parseShapeType gives it. */
    private int shape;
    private boolean labelsEnabled;
    private boolean customized;
    private boolean varyColors;
    private TextRun8 text;
    /** The error bars in the y direction (c:errBars with c:errDir y, or without a direction). */
    private ChartAxis errorBars;
    /** The error bars in the x direction (c:errDir x). */
    private ChartAxis xErrorBars;
    private StyledElementList dataLabels;
    private AxisRefs valueColors;
    private ChildList<DocumentPart> extensions;
    private PropertySet3 layoutProperties;
    private RouteHandle values;
    private RouteHandle categories;
    private RouteHandle bubbleSizes;
    /** The formatting of the whole series: the data point every point starts from. */
    private LayerOptions defaultPoint;
    private final ArrayList<LayerOptions> dataPoints = new ArrayList<>();
    private final ArrayList<TrendlineFit> trendlines = new ArrayList<>();
    /** The statistics of a chartex series' data (box plot spans, distinct labels, value range); made on first use. */
    private BoxPlotStats stats;

    ChartContext(Parent plot) {
        this.plot = plot;
    }

    final Parent getPlot() {
        return this.plot;
    }

    final void setParent(Parent value) {
        this.plot = value;
    }

    /** The settings of the plot (chart group) the series belongs to: axis ids, grouping (12), and the like. */
    final PropertySet2 getSettings() {
        return this.plot.getSettings();
    }

    /** A series of a classic chart (c:ser), not of a chartex chart (cx:series). */
    final boolean isLegacyMode() {
        return this.layoutId == 0;
    }

    final void setLayoutId(int value) {
        this.layoutId = value;
    }

    /** The chartex series layout; 0 for a c:ser series. */
    final int getSeriesType() {
        return this.layoutId;
    }

    /** Same as {@link #getSeriesType()}: the chartex series layout (cx:series layoutId). */
    final int getChartExType() {
        return getSeriesType();
    }

    /**
     * How deep the series sits under other series (cx:series ownerIdx): 0 for a series of its own,
     * 1 for a series owned by one (a pareto line under its histogram), and so on. An owned series
     * shares the categories of its owner.
     */
    final int getLevel() {
        int level = 0;
        for (ChartContext o = this.owner; o != null && o != this && level < 64; o = o.owner)
            level++;
        return level;
    }

    /**
     * True when the categories of the series are x values of its own (a scatter plot): they go
     * into the x axis even when another series has filled it already.
     */
    final boolean isForced() {
        return this.plot != null && this.plot.isScatter();
    }

    /**
     * True when the series is laid out on its own rather than against categories it shares with
     * other series: scatter series (their own x values) and chartex series. All of its values then
     * count, not only as many as the shared categories reach.
     */
    final boolean isStandalone() {
        return isForced() || !isLegacyMode();
    }

    final void setHidden(boolean value) {
        this.hidden = value;
    }

    final boolean isHidden() {
        return this.hidden;
    }

    final boolean isVisible() {
        return !this.hidden;
    }

    final ChartContext getOwner() {
        return this.owner;
    }

    final void setOwner(ChartContext value) {
        this.owner = value;
    }

    final String getUniqueId() {
        return this.uniqueId;
    }

    final void setUniqueId(String value) {
        this.uniqueId = value;
    }

    final int getFormatIndex() {
        return this.formatIndex;
    }

    final void setFormatIndex(int value) {
        this.formatIndex = value;
    }

    final int getDataId() {
        return this.dataId;
    }

    final void setDataId(int value) {
        this.dataId = value;
    }

    final int getAxisId() {
        return this.axisId;
    }

    final void setAxisId(int value) {
        this.axisId = value;
    }

    /** The series index (c:idx). */
    final int getIndex() {
        return this.index;
    }

    final void setIndex(int value) {
        this.index = value;
    }

    /** Same as {@link #getIndex()}. */
    final int getSeriesIndex() {
        return this.index;
    }

    /** Same as {@link #setIndex(int)}. */
    final void setSeriesIndex(int value) {
        this.index = value;
    }

    final int getOrder() {
        return this.order;
    }

    final void setOrder(int value) {
        this.order = value;
    }

    final boolean isSmooth() {
        return this.smooth;
    }

    final void setSmooth(boolean value) {
        this.smooth = value;
    }

    final int getShapeType() {
        return this.shape;
    }

    final void setShape(int value) {
        this.shape = value;
    }

    /** Whether the series is part of a plot yet (setParent ran); its points can be addressed only then. */
    final boolean isInitialized() {
        return this.plot != null;
    }

    final boolean isLabelsEnabled() {
        return this.labelsEnabled;
    }

    final void setLabelsEnabled(boolean value) {
        this.labelsEnabled = value;
    }

    /** True once the series was changed after it was read (the writer then writes it in full). */
    final boolean isCustomized() {
        return this.customized;
    }

    final void setCustomized(boolean value) {
        this.customized = value;
    }

    final boolean isVaryColors() {
        return this.varyColors;
    }

    final void setVaryColors(boolean value) {
        this.varyColors = value;
    }

    /** The series name (c:tx). */
    final TextRun8 getText() {
        return this.text;
    }

    final void setText(TextRun8 value) {
        this.text = value;
    }

    /** The series name as text: the text of c:tx, or "" when the series has none. */
    final String getName() {
        return this.text == null ? "" : this.text.getRunText();
    }

    /** Sets the series name to the given literal text (a c:tx holding a plain value). */
    final void setName(String value) {
        TextRun8 name = new TextRun8();
        name.setText(value);
        this.text = name;
    }

    /** The error bars of the series: the y-direction ones when there are, else the x-direction ones. */
    final ChartAxis getErrorBars() {
        return this.errorBars != null ? this.errorBars : this.xErrorBars;
    }

    /** Keeps the error bars by their direction (c:errDir; value source 0 = x, 1 = y). */
    final void setErrorBars(ChartAxis value) {
        if (value != null && value.getValueSource() == 0)
            this.xErrorBars = value;
        else
            this.errorBars = value;
    }

    /** The error bars in the x direction (scatter and bubble series), or null. */
    final ChartAxis getXErrorBars() {
        return this.xErrorBars;
    }

    /** The error bars in the y direction, or null. */
    final ChartAxis getYErrorBars() {
        return this.errorBars;
    }

    final StyledElementList getDataLabels() {
        return this.dataLabels;
    }

    /** Whether the series has data labels (getDataLabels is not null). */
    final boolean hasDataLabels() {
        return this.dataLabels != null;
    }

    /** The series data labels; an empty list is created and kept on first use. */
    final StyledElementList getLabels() {
        if (this.dataLabels == null) {
            this.dataLabels = new StyledElementList(this.plot, this);
        }
        return this.dataLabels;
    }

    final void setDataLabels(StyledElementList value) {
        this.dataLabels = value;
    }

    final AxisRefs getValueColors() {
        return this.valueColors;
    }

    final void setValueColors(AxisRefs value) {
        this.valueColors = value;
    }

    final ChildList<DocumentPart> getExtensions() {
        return this.extensions;
    }

    final void setExtensions(ChildList<DocumentPart> value) {
        this.extensions = value;
    }

    /** The chartex layout properties (cx:layoutPr); made on first use. */
    final PropertySet3 getLayoutProperties() {
        if (this.layoutProperties == null)
            this.layoutProperties = new PropertySet3();
        return this.layoutProperties;
    }

    /** The values (c:val or c:yVal); made on first use. */
    final RouteHandle getValues() {
        if (this.values == null)
            this.values = new RouteHandle(new VersionedValue());
        return this.values;
    }

    /** The categories (c:cat or c:xVal); made on first use. */
    final RouteHandle getCategories() {
        if (this.categories == null)
            this.categories = new RouteHandle(new VersionedValue());
        return this.categories;
    }

    /** Same as {@link #getCategories()}. */
    final RouteHandle getCategoryValues() {
        return getCategories();
    }

    /** The bubble sizes (c:bubbleSize); made on first use. */
    final RouteHandle getBubbleSizes() {
        if (this.bubbleSizes == null)
            this.bubbleSizes = new RouteHandle(new VersionedValue());
        return this.bubbleSizes;
    }

    /** The number of values. */
    final int getPointCount() {
        return getValues().getCount();
    }

    /** The index of the last value; -1 when there is none. */
    final int getLastIndex() {
        return getPointCount() - 1;
    }

    /** Same as {@link #getPointCount()}. */
    final int size() {
        return getPointCount();
    }

    /** The value of the point with the given index. */
    final NumericValue2 getPoint(int index) {
        return getValues().lookup(index);
    }

    /**
     * Finishes a series once all of its children are read: each data point formatted apart from
     * the series (c:dPt) takes what it leaves unset from the series formatting.
     */
    final void complete() {
        for (LayerOptions point : this.dataPoints)
            point.copyPropertiesFrom(getDefaultPoint());
    }

    /** The formatting of the series: the data point every point starts from; made on first use. */
    final LayerOptions getDefaultPoint() {
        if (this.defaultPoint == null)
            this.defaultPoint = new LayerOptions(this.plot);
        return this.defaultPoint;
    }

    /** Same as {@link #getDefaultPoint()}. */
    final LayerOptions getFormatting() {
        return getDefaultPoint();
    }

    /** Same as {@link #getFormatting()}: the series formatting (ChartSeriesWriter). */
    final LayerOptions getSeriesFormat() {
        return getFormatting();
    }

    /** Same as {@link #getCategories()}: the c:cat / c:xVal data reference. */
    final RouteHandle getCategoryRef() {
        return getCategories();
    }

    /** Same as {@link #getValues()}: the c:val / c:yVal data reference. */
    final RouteHandle getValueRef() {
        return getValues();
    }

    /** Same as {@link #getBubbleSizes()}: the c:bubbleSize data reference. */
    final RouteHandle getBubbleSizeRef() {
        return getBubbleSizes();
    }

    /** Same as {@link #getLayoutProperties()}: the chartex layout properties of the series. */
    final PropertySet3 getLayoutProps() {
        return getLayoutProperties();
    }

    /** Same as {@link #getText()}: the series text (c:tx). */
    final TextRun8 getSeriesText() {
        return getText();
    }

    /** The formatting of the point with the given index: its c:dPt, else the series formatting. */
    final LayerOptions getDataPoint(int index) {
        for (LayerOptions point : this.dataPoints) {
            if (point.getOrder() == index)
                return point;
        }
        return getDefaultPoint();
    }

    /** The points formatted apart from the series (c:dPt). */
    final ArrayList<LayerOptions> getDataPoints() {
        return this.dataPoints;
    }

    final ArrayList<TrendlineFit> getTrendlines() {
        return this.trendlines;
    }

    /** The cached statistics of the series' data (chartex layouts); made on first use. */
    final BoxPlotStats getStats() {
        if (this.stats == null)
            this.stats = new BoxPlotStats();
        return this.stats;
    }

    final void setTrendline(TrendlineFit value) {
        value.setSeriesData(new TrendlineData(this));
        this.trendlines.add(value);
    }
}
