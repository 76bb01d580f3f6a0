package app.layout2;

import java.util.ArrayList;

/**
 * The "depth" function of a diagram layout (dgm:if func="depth"): how deep the first selected
 * data point lies in the data model. The document point is 0, its nodes 1, their children 2.
 */
final class ProductFunction extends ItemCollector {
    public ProductFunction(TransitionNavigator navigator, StyleBox box, TableGridData grid) {
        super(navigator, box, grid);
    }

    @Override
    public final int getId() {
        ArrayList<StyleBox> items = collectItems();
        return items.isEmpty() ? 0 : depthOf(this.collector, items.get(0));
    }

    /**
     * The number of node-type ancestors of the point (the ancst axis filtered to nodes), plus one
     * for the point itself unless it is the document point (mode 1).
     */
    static int depthOf(NodeSequenceFilter filter, StyleBox point) {
        if (point.getMode() == 1) {
            return 0;
        }
        return filter.evaluateSequence(step(0, 3), point).size() + 1;
    }

    /** One forEach step: the axis (ancst 0, des 3, ...) and the point type filter, all points counted. */
    static TableGridData step(int axis, int pointType) {
        TableGridData grid = new TableGridData();
        grid.setWidths(new int[] { axis });
        grid.setFlags(new boolean[] { false });
        grid.setRightBorders(new int[] { pointType });
        grid.setLeftBorders(new int[] { 1 });
        grid.setColumnSpans(new int[] { 1 });
        grid.setRowSpans(new int[] { 0 });
        return grid;
    }
}
