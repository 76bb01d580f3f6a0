package app.layout2;

import app.core.ChildList;
import app.core.Rectangle;
import java.util.ArrayList;

/**
 * The plot area of a chart (c:plotArea, or cx:plotArea with its plotAreaRegion): the plots
 * (chart groups) in reading order, the axes, the manual layout, the data table, the shape
 * properties and the extension lists.
 */
final class ChartPlotArea {
    private ChartElement owner;

    private ArrayList<Parent> plots = new ArrayList<>();

    private ArrayList<ChartSeries2> axes = new ArrayList<>();

    /** c:layout; null when the plot area is laid out automatically. */
    private Predicate manualLayout;

    /** c:dTable; null when the chart shows no data table. */
    private ChartState dataTable;

    private FormatState2 shapeProperties = new FormatState2();

    private ChildList<DocumentPart> extensions;

    /** cx:plotSurface of the plot area region. */
    private PropertyContainer2 plotSurface;

    private ChildList<DocumentPart> regionExtensions;

    /** Whether the layout of the plot areas is locked: no relayout across several plots. */
    private boolean locked;

    /** Whether the outer category axis shows every tick label, skipping none. */
    private boolean allLabelsShown;

    /** Whether the plot area is raised by the depth spacing of its last (wrapped) plot. */
    private boolean lastChildWrapped;

    ChartPlotArea(ChartElement owner) {
        this.owner = owner;
    }

    final ChartElement getOwner() {
        return owner;
    }

    final void setOwner(ChartElement owner) {
        this.owner = owner;
    }

    /** Adds a plot and makes this plot area its chart. */
    /**
     * Reports a message about the chart (for example a setting its type cannot take) to the chart
     * that owns this plot area; dropped when the plot area has no chart yet.
     */
    final void setOwnerValue(int category, String message) {
        if (owner != null)
            owner.reportError(category, message);
    }

    final void addPlot(Parent plot) {
        plots.add(plot);
        plot.setChart(this);
    }

    /** The plots in reading order; the list itself, so callers may clear it. */
    final ArrayList<Parent> getPlots() {
        return plots;
    }

    final ArrayList<Parent> getChildren() {
        return plots;
    }

    /** The plot added first, or null when there is none. Axes read later belong to it. */
    final Parent firstChild() {
        return plots.isEmpty() ? null : plots.get(0);
    }

    final Parent getFirstChild() {
        return firstChild();
    }

    final Parent getPrimaryPlot() {
        return firstChild();
    }

    /** Adds an axis and makes this plot area its group. */
    final void addAxis(ChartSeries2 axis) {
        axes.add(axis);
        axis.setParent(this);
    }

    /**
     * Puts the axis in place of the axis with the given id, or adds it when there is none; either
     * way this plot area becomes its group.
     */
    final void setAxis(int axisId, ChartSeries2 axis) {
        for (int i = 0; i < axes.size(); i++) {
            if (axes.get(i).getOrder() == axisId) {
                axes.set(i, axis);
                axis.setParent(this);
                return;
            }
        }
        addAxis(axis);
    }

    /** The axes in reading order; the list itself, so callers may clear it. */
    final ArrayList<ChartSeries2> getAxes() {
        return axes;
    }

    /** The axis whose id (getOrder) is the given id, or null. */
    final ChartSeries2 getCell(int axisId) {
        for (ChartSeries2 axis : axes) {
            if (axis.getOrder() == axisId) {
                return axis;
            }
        }
        return null;
    }

    /**
     * The axis with id secondId that crosses the axis with id firstId (the second axis of a plot
     * whose axis ids are firstId and secondId); when none crosses it, the axis with id secondId.
     */
    final ChartSeries2 findCell(int firstId, int secondId) {
        for (ChartSeries2 axis : axes) {
            if (axis.getOrder() == secondId && axis.getSeriesIndex() == firstId) {
                return axis;
            }
        }
        return getCell(secondId);
    }

    /** True when the plot areas keep their layout (CartesianPlot.setOffsets then does no relayout). */
    final boolean isLocked() {
        return locked;
    }

    /** True when the outer axis draws all its tick labels instead of skipping overlapping ones. */
    final boolean showsAllLabels() {
        return allLabelsShown;
    }

    /** True when BlockLayout raises the content bounds by the depth spacing (ColumnLayout.computeSpacing). */
    final boolean hasLastChildWrapped() {
        return lastChildWrapped;
    }

    /** True when c:layout gives the plot area a manual layout. */
    final boolean isFixedLayout() {
        return manualLayout != null;
    }

    final Predicate getTableSettings() {
        return manualLayout;
    }

    final void setTableSettings(Predicate value) {
        manualLayout = value;
    }

    final ChartState getStyleSettings() {
        return dataTable;
    }

    final void setStyleSettings(ChartState value) {
        dataTable = value;
    }

    final FormatState2 getParagraphSettings() {
        return shapeProperties;
    }

    final ChildList<DocumentPart> getExtensionList() {
        return extensions;
    }

    final void addGraphicFrame(ChildList<DocumentPart> value) {
        extensions = value;
    }

    final PropertyContainer2 getLegend() {
        return plotSurface;
    }

    final void setFrameSettings(PropertyContainer2 value) {
        plotSurface = value;
    }

    final ChildList<DocumentPart> getRegionExtensionList() {
        return regionExtensions;
    }

    final void setSectionProps(ChildList<DocumentPart> value) {
        regionExtensions = value;
    }

    /**
     * The inner rectangle of a plot inside the given area: the area less a band on the side of each
     * visible (not deleted) axis of the plot, one line of axis text for its tick labels when
     * withLabels is set and one more for its title. Axis sides are the c:axPos values b, l, r and
     * t (0 to 3). Width and height never go below zero.
     */
    final Rectangle resolveLayout(Parent plot, Rectangle area, RenderContext ctx, boolean withLabels) {
        float left = area.getLeft();
        float top = area.getTop();
        float right = area.getRight();
        float bottom = area.getBottom();
        PropertySet2 settings = plot == null ? null : plot.getSettings();
        for (int slot = 0; slot < 3 && settings != null; slot++) {
            if (!settings.has(slot)) {
                continue;
            }
            ChartSeries2 axis = getCell(((Number) settings.get(slot)).intValue());
            if (axis == null || axis.isDeleted()) {
                continue;
            }
            float band = 0f;
            if (withLabels) {
                band += axis.getDefaultHeight();
            }
            if (axis.getTitle() != null) {
                band += axis.getDefaultHeight();
            }
            switch (axis.getPosition()) {
                case 1:
                    left += band;
                    break;
                case 2:
                    right -= band;
                    break;
                case 3:
                    top += band;
                    break;
                default:
                    bottom -= band;
                    break;
            }
        }
        return new Rectangle(left, top, Math.max(0f, right - left), Math.max(0f, bottom - top));
    }

    /** Same as {@link #resolveLayout}: the plot's inner rectangle within the bounds. */
    final Rectangle computeBounds(Parent plot, Rectangle bounds, RenderContext ctx, boolean withLabels) {
        return resolveLayout(plot, bounds, ctx, withLabels);
    }

    /**
     * Copies the plots and axes; the owner is left for the caller to set. The manual layout,
     * data table and extension lists are shared.
     */
    final ChartPlotArea copy() {
        ChartPlotArea copy = new ChartPlotArea(owner);
        for (Parent plot : plots) {
            copy.addPlot(plot.copy());
        }
        for (ChartSeries2 axis : axes) {
            copy.addAxis(axis.cloneSeries());
        }
        copy.manualLayout = manualLayout;
        copy.dataTable = dataTable;
        copy.shapeProperties = shapeProperties.copy();
        copy.extensions = extensions;
        copy.plotSurface = plotSurface == null ? null : plotSurface.copy();
        copy.regionExtensions = regionExtensions;
        copy.locked = locked;
        copy.allLabelsShown = allLabelsShown;
        copy.lastChildWrapped = lastChildWrapped;
        return copy;
    }
}
