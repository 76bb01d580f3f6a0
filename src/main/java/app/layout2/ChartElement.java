/*
 * Holds the parts of one chart (title, series labels, legend, axis format, frame formats, plot
 * data, gridlines, overlay) and the flags that steer its rendering. Most members are plain
 * accessors. bindTo picks the title text to show, reportError forwards a message to the handler on
 * the owning document, and copy builds a detached duplicate. getContent and reportError reach the
 * document through parentGroup.
 */
package app.layout2;

final class ChartElement extends ListHolder implements Titled, Cloneable {
    private boolean hidden;

    private app.layout2.PropertyContainer2 seriesLabels;

    private app.layout2.PropertyContainer2 legend;

    private DocumentContext2 axis;

    private java.util.ArrayList<PivotFormat> frame;

    private ChartPlotArea chartData;

    private boolean dirty;

    private boolean autoScale;

    private PropertyContainer2 overlay;

    private TextPositions title;

    private ShapeOptions gridlines;

    private ContainerNode5 parentGroup;

    /**
     * Defaults to 2 until setRenderMode changes it.
     */
    private int renderMode = 0x2;

    /**
     * Shallow clone used by copy; the class implements Cloneable, so the catch only turns the
     * checked exception into an unchecked one.
     */
    private java.lang.Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Reports the hidden flag, the same value isHidden returns.
     */
    @Override
    public final boolean isLocked() {
        return this.hidden;
    }

    /**
     * Returns null without a title, the title's own text when it has rich text, and otherwise a
     * plain run built from a fallback string.
     */
    @Override
    public final TextRun8 bindTo(app.layout2.RenderContext context) {
        if (this.getTitle() == null) {
            return null;
        }

        if (this.getTitle().getRichText() != null) {
            return this.getTitle().getText();
        }

        // Without explicit title text, a single series supplies its name as the default title.
        java.lang.String lsTitle = null;
        if (this.chartData.getChildren().size() == 1) {
            app.layout2.Parent m = this.chartData.firstChild();
            // If needsRendering is true, any series count other than 1 gives the placeholder. With
            // several series and needsRendering false, the first series still supplies the name,
            // and a series with null text gives the placeholder.
            if (m.getSeriesCollection().getCount() == 0 ||
                m.getSeriesCollection().getCount() != 1 &&
                m.needsRendering()) {
                lsTitle = "Chart Title";
            } else {
                app.layout2.ChartContext h = m.getSeriesCollection().get(0);
                if (h.getText() != null) {
                    lsTitle = h.getName();
                } else {
                    lsTitle = "Chart Title";
                }
            }
        } else {
            // Reached when the plot area holds zero or several children.
            lsTitle = "Chart Title";
        }

        return app.layout2.ChartTextRuns.plain(lsTitle);
    }

    @Override
    public final void setTitle(TextPositions value) {
        this.title = value;
    }

    final DocumentContext2 getFormat() {
        return this.axis;
    }

    final ChartPlotArea getChartData() {
        return this.chartData;
    }

    final void setRenderMode(int value) {
        this.renderMode = value;
    }

    /**
     * Does nothing when the chart has no parent group or the document has no exporter handler;
     * otherwise wraps type and message in a FormatMapper with a fixed 2 as its middle argument.
     */
    public final void reportError(int type, java.lang.String message) {
        app.layout2.ContainerNode5 lNode = this.parentGroup;
        if (lNode == null) {
            return;
        }
        app.layout2.EventHandler hList = lNode.getDocument().getDocument().getExporterValue();
        if (hList != null) {
            FormatMapper error = new FormatMapper(type, 2, message);
            hList.handle(error);
        }
    }

    final void setOverlay(PropertyContainer2 value) {
        this.overlay = value;
    }

    final void setAutoScale(boolean value) {
        this.autoScale = value;
    }

    final void setDirty(boolean value) {
        this.dirty = value;
    }

    final void setLegend(app.layout2.PropertyContainer2 value) {
        this.legend = value;
    }

    final void setHidden(boolean value) {
        this.hidden = value;
    }

    final void setAxis(app.layout2.DocumentContext2 value) {
        this.axis = value;
    }

    final void setGridlines(app.layout2.ShapeOptions value) {
        this.gridlines = value;
    }

    final void setSeriesLabels(app.layout2.PropertyContainer2 value) {
        this.seriesLabels = value;
    }

    final void setParentGroup(app.layout2.ContainerNode5 value) {
        this.parentGroup = value;
    }

    final void setChartData(app.layout2.ChartPlotArea value) {
        this.chartData = value;
    }

    final void setFrame(java.util.ArrayList<PivotFormat> value) {
        this.frame = value;
    }

    /**
     * Requires parentGroup to be set, since it is dereferenced directly.
     */
    @Override
    public final app.layout2.DocumentNode2 getContent() {
        return this.parentGroup.getDocument().getDocument();
    }

    final app.layout2.ShapeOptions getGridlines() {
        return this.gridlines;
    }

    final java.util.ArrayList<PivotFormat> getFrame() {
        return this.frame;
    }

    final int getRenderMode() {
        return this.renderMode;
    }

    final PropertyContainer2 getOverlay() {
        return this.overlay;
    }

    final app.layout2.PropertyContainer2 getLegend() {
        return this.legend;
    }

    final app.layout2.PropertyContainer2 getSeriesLabels() {
        return this.seriesLabels;
    }

    @Override
    public final TextPositions getTitle() {
        return this.title;
    }

    final boolean isAutoScale() {
        return this.autoScale;
    }

    /**
     * Visible only when not hidden and a title is present, so an untitled chart is never visible.
     */
    @Override
    public final boolean isVisible() {
        return this.hidden == false && this.getTitle() != null;
    }

    final boolean isDirty() {
        return this.dirty;
    }

    final boolean isHidden() {
        return this.hidden;
    }

    final app.layout2.ContainerNode5 getParentGroup() {
        return this.parentGroup;
    }

    /**
     * Starts from a shallow clone and replaces each non-null part with its own copy. The title and
     * plot data are re-owned by the new chart, and the axis copy is built against it. Flags,
     * renderMode and parentGroup carry over unchanged, and the item list is copied last.
     */
    final ChartElement copy() {

        app.layout2.ChartElement result = ((app.layout2.ChartElement)this.cloneObject());
        if (this.title != null) {
            result.title = this.title.copy();
            result.title.setOwner(result);
        }
        if (this.seriesLabels != null) {
            result.seriesLabels = this.seriesLabels.copy();
        }
        if (this.legend != null) {
            result.legend = this.legend.copy();
        }
        if (this.overlay != null) {
            result.overlay = this.overlay.copy();
        }
        if (this.axis != null) {
            result.axis = this.axis.copyWith(result);
        }
        if (this.frame != null) {
            result.frame = new java.util.ArrayList<>();
            for (PivotFormat format : this.frame) {
                result.frame.add(format.copy());
            }
        }
        if (this.chartData != null) {
            app.layout2.ChartPlotArea data = this.chartData.copy();
            data.setOwner(result);
            result.chartData = data;
        }
        if (this.gridlines != null) {
            result.gridlines = this.gridlines.copy();
        }

        result.setItems(this.copyOfItems());
        return result;
    }

    /**
     * Always 0 for a chart.
     */
    @Override
    public final int getIndex() {
        return 0;
    }

    /** Same as getExtensions(): the extension list (c:extLst) of the chart; null when none. */
    final app.core.ChildList<DocumentPart> getExtensionList() {
        return getExtensions();
    }
}
