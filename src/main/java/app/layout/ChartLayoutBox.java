/*
 * Lays out a box of chart entries from a plot area and two ordered item lists, deriving offsets,
 * column and row counts, a size and a wrap decision from entry fonts and the chart's graphics line
 * height. Most measurements go through maxValueWidth, the tallest ceiled line height of data-list
 * fonts but never below the plot area's minimum width. Many also go through largestExtent, the
 * biggest font among the plot area and the data list. needsWrap hands the box to TableLayout to
 * measure it against the chart size. releaseResources disposes the plot area and the items of both
 * lists, guarded by the disposed flag.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

class ChartLayoutBox extends ChartView {
    private int level;
    /**
     * Set by releaseResources so its body runs only once, whichever of release or finalize reaches
     * it first.
     */
    private boolean disposed;
    private boolean attached;
    boolean filled;
    private PlotArea plotArea;
    /**
     * Entries whose fonts and markers drive maxValueWidth, largestExtent and hasVisibleData; each
     * is disposed when the box is released.
     */
    private OrderedItemList dataList;
    /**
     * Handed out as the element collection; its items are disposed on release as well.
     */
    protected OrderedItemList primaryList;
    ArrayList list;

    ChartLayoutBox(PageView mChart, Object obj, int n) {
        list = new ArrayList();
        filled = false;
        attached = false;
        level = 0;
        list = new ArrayList();
        disposed = false;
        plotArea = new PlotArea(mChart, obj, 10, 12);
        viewKind = 4;
        primaryList = new OrderedItemList(mChart);
        dataList = new OrderedItemList(mChart);
        // Backs getStyleHolder, which reaches the workbook through this view's context.
        view = mChart;
    }

    void reset() {
        getPlotArea().reset();
        getDataList().resetAll();
    }

    /**
     * Returns a vertical shift of zero or less, and non-zero only when the plot area has a title
     * and the largest font size is above 6. The factor is size*0.02+0.01, multiplied by
     * maxValueWidth, capped at 10 and negated. Example: size 10 gives 0.21, and with maxValueWidth
     * 20 the result is -4.2.
     */
    float computeOffsetY() {
        float value = (largestExtent().getSize() <= 6.0f) ? 0.0f
                : ((largestExtent().getSize() * 0.0200f) + 0.010f);
        if (getPlotArea().getTitle() != null) {
            float value2 = maxValueWidth() * value;
            // Caps the shift: a width of 60 with factor 0.21 gives 12.6, which is cut to 10, so
            // the method returns -10.
            if (value2 >= 10.0f) {
                value2 = 10.0f;
            }


            return -value2;
        }
        return 0.0f;
    }

    /**
     * Ceils each data entry's font line height from the chart graphics and keeps the largest,
     * starting from 0. An empty list therefore yields the plot area's minimum width. Example:
     * heights 11.2 and 13.7 become 12 and 14, and with a minimum width of 10 the result is 14.
     */
    float maxValueWidth() {
        int i = 0;
        Iterator<SetValue> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            int method = MathUtil2
                    .ceil(getPlotArea().getChart().getGraphics().lineHeight(iterator.next().getFont()));
            if (method > i)
                i = method;
        }
        float f = plotArea.getMinWidth();
        return i > f ? i : f;
    }

    PlotArea getPlotArea() {
        return plotArea;
    }

    /**
     * A quarter of maxValueWidth, at least 2, negated: width 20 gives -5, and width 6 gives 1.5,
     * raised to 2, so -2.
     */
    float computeOffsetX() {
        if (largestExtent() != null) {
            float value = maxValueWidth() * 0.250f;
            return -(value >= 2.0f ? value : 2.0f);
        }
        return 0.0f;
    }

    /**
     * One fifth of maxValueWidth rounded, at least 3, plus 5 for chart type 77: width 24 gives
     * round(4.8)=5, or 10 for type 77.
     */
    int computeColumns() {
        if (largestExtent() != null) {
            int max = Math.max(MathUtil2.round(maxValueWidth() * 0.2f), 3);
            return getPlotArea().getChart()
                    .getChartType() == 77 ? (max + 5) : max;
        }
        return 0;
    }

    /**
     * Pairs computeHeight (36 or 27) with maxValueWidth, passed to Size in that order.
     */
    Size computeSize() {
        return new Size(computeHeight(), maxValueWidth());
    }

    /**
     * Starts from the plot area font and replaces it only with a strictly larger data-list font,
     * so on ties or an empty list the plot area font is returned.
     */
    DrawingFont largestExtent() {
        DrawingFont largest = plotArea.getFont();
        for (SetValue g : (Iterable<SetValue>) this.getDataList()) {
            DrawingFont current = g.getFont();
            if (current.getSize() > largest.getSize())
                largest = current;
        }
        return largest;
    }

    /**
     * Yields 36 when at least one data entry has markers in a non-zero phase, and 27 otherwise.
     */
    int computeHeight() {
        return hasVisibleData() ? 36 : 27;
    }

    @Override
    public OrderedItemList getElementCollection() {
        return primaryList;
    }

    /**
     * Steps the largest font size into rows: up to 1 gives 1, up to 3 gives 2, up to 4 gives 3, up
     * to 6 gives 4, up to 7 gives 5 and up to 8 gives 6. Above 8 it uses 0.465 times the ceiled
     * line height, rounded; for example a height of 14.3 becomes 15, and 15*0.465=6.975 rounds to
     * 7. Chart type 77 adds 2, except when the floor of 3 is returned directly.
     */
    int computeRowCount() {
        DrawingFont largestExtent = this.largestExtent();
        int rows;
        if (largestExtent.getSize() <= 1) {
            rows = 1;
        } else if (largestExtent.getSize() <= 3.0f) {
            rows = 2;
        } else if (largestExtent.getSize() <= 4.0f) {
            rows = 3;
        } else if (largestExtent.getSize() <= 6.0f) {
            rows = 4;
        } else if (largestExtent.getSize() <= 7.0f) {
            rows = 5;
        } else if (largestExtent.getSize() <= 8.0f) {
            rows = 6;
        } else {
            if (largestExtent == null)
                return 0;
            rows = MathUtil2.round(MathUtil2.ceil(
                    this.getPlotArea().getChart().getGraphics().lineHeight(largestExtent))
                    * 0.465f);
            if (rows < 3)
                return 3;
        }
        return getPlotArea().getChart()
                .getChartType() == 77 ? (rows + 2) : rows;
    }

    int labelWidth() {
        if (getPlotArea().getChart()
                .getChartType() == 77)
            return 12;
        return 7;
    }

    OrderedItemList getDataList() {
        return dataList;
    }

    /**
     * Same scaling as computeColumns but with a floor of 2 and no chart-type bonus; needsWrap
     * subtracts twice this value from the chart width.
     */
    int computeMinColumns() {
        if (largestExtent() == null)
            return 0;
        return Math.max(MathUtil2.round(maxValueWidth() * 0.2f), 2);
    }

    @Override
    public ChartComponent getComponent() {
        return getPlotArea();
    }

    /**
     * Positions other than 0, 3 and 5 always wrap, and position 3 also wraps when overlay is set.
     * Otherwise the chart width minus twice computeMinColumns is divided by the ceiled sum of the
     * content width and the total width that TableLayout measures, and the box wraps below a ratio
     * of 2.1. Example: width 400, min columns 4 and widths 120+70 give 392/190≈2.06, so it wraps.
     */
    boolean needsWrap() {
        if (getPosition() != 5 && getPosition() != 0) {
            if (getPosition() != 3)
                return true;
            if (isOverlay())
                return true;
        }
        Size size = TableLayout.getContentSize(
                getPlotArea().getChart().getGraphics(), this);
        IntSize primitiveSize = new IntSize(
                getPlotArea().getChart().getWidth(), getPlotArea().getChart()
                        .getHeight());
        Size point = new Size(primitiveSize.getWidth(), primitiveSize.getHeight());
        Size size3 = TableLayout.measureTotal(
                getPlotArea().getChart().getGraphics(), this, point);
        return (float) (primitiveSize.getWidth() - computeMinColumns() * 2)
                / (float) MathUtil2.ceil(size.getWidth() + size3.getWidth()) < 2.1;
    }

    OrderedItemList getPrimaryList() {
        return primaryList;
    }

    /**
     * Disposes owned objects first; a later finalize then finds disposed set and does nothing.
     */
    @Override
    public void release() {
        releaseResources(true);
        ViewUtil.suppressFinalize(this);
    }

    /**
     * Range type 1 entries are checked through their element node, which must also be visible, and
     * all other entries through their series node. Deleted entries and missing nodes are skipped,
     * and the first non-zero marker phase returns true.
     */
    boolean hasVisibleData() {
        for (SetValue item : (Iterable<SetValue>) this.getDataList()) {
            if (item.getRangeType() == 1) {
                ElementNode2 node = item.getElementNode();
                if (node == null || item.isDeleted() || !node.isVisible())
                    continue;
                if (node.getMarkers().getPhase() != 0)
                    return true;
            } else {
                ElementNode2 elem = item.getSeriesNode();
                if (elem == null || item.isDeleted())
                    continue;
                if (elem.getMarkers().getPhase() != 0)
                    return true;
            }
        }
        return false;
    }

    int getLevel() {
        return level;
    }

    void setLevel(int value) {
        level = value;
    }

    void setAttached(boolean value) {
        attached = value;
    }

    boolean isAttached() {
        return attached;
    }

    /**
     * With isDisposing false, as from finalize, nothing is disposed; the box is only marked
     * released, so the plot area and entries are left untouched.
     */
    protected void releaseResources(boolean isDisposing) {
        if (disposed == false) {
            if (isDisposing) {
                if (plotArea != null) {
                    plotArea.dispose();
                }
                if (dataList != null) {
                    Iterator<SetValue> iterator = dataList
                            .iterator();
                    while (iterator.hasNext()) {
                        iterator.next().dispose();
                    }
                }
                if (primaryList != null) {
                    Iterator<SetValue> iterator2 = this.primaryList
                            .iterator();
                    while (iterator2.hasNext()) {
                        iterator2.next().dispose();
                    }
                }
            }
            disposed = true;
        }
    }

    @Override
    protected void finalize() {
        releaseResources(false);
    }

    private PageView view;
    private int position;
    private boolean overlay;
    private boolean fixedWidth;
    private int textRotation;

    /**
     * The measured entry sizes, one Size per visible entry (TableLayout.measureLabels fills it).
     */
    ArrayList series = new ArrayList();

    /**
     * Where the legend sits: 0 bottom, 1 top-right corner, 2 left, 3 at its own (not docked)
     * position, 4 right, 5 top.
     */
    int getLayoutKind() {
        return position;
    }

    int getPosition() {
        return getLayoutKind();
    }

    /**
     * True when the legend may overlap the plot: it is placed without taking room from the plot
     * bounds.
     */
    boolean isOverlay() {
        return overlay;
    }

    boolean isReadOnly() {
        return isOverlay();
    }

    /**
     * True when a not-docked legend keeps a fixed width and stacks its entries in one column.
     */
    boolean hasFixedWidth() {
        return fixedWidth;
    }

    /**
     * The rotation of the entry texts in degrees; 0 draws them level.
     */
    int getAlignment() {
        return textRotation;
    }

    /**
     * Height of one entry line: the tallest ceiled line height of the entry fonts.
     */
    float getSymbolHeight() {
        // Returns maxValueWidth, so the value is also floored at the plot area's minimum width.
        return maxValueWidth();
    }

    /**
     * Side of a legend key symbol, from the largest entry font.
     */
    float getSymbolWidth() {
        // Returns the integer from computeRowCount widened to float.
        return computeRowCount();
    }

    /**
     * Size of a custom legend key: 36 or 27 wide (with or without visible data) by one line.
     */
    Size getSymbolSize() {
        return computeSize();
    }

    /**
     * The workbook of the chart; its default font is the fallback of the entry texts.
     */
    Workbook2 getStyleHolder() {
        return view.getContext().getWorkbook();
    }

    /**
     * The font the entry texts are split and measured with: the legend's own font.
     */
    DrawingFont getFontRef() {
        return plotArea.getFont();
    }
}
