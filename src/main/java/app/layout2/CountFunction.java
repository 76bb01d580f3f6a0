package app.layout2;

import java.util.ArrayList;

/**
 * The "maxDepth" function of a diagram layout (dgm:if func="maxDepth"): the deepest level of the
 * data model reached by the first selected data point and the nodes below it.
 */
final class CountFunction extends ItemCollector {
    public CountFunction(TransitionNavigator navigator, StyleBox box, TableGridData grid) {
        super(navigator, box, grid);
    }

    @Override
    public final int getId() {
        ArrayList<StyleBox> items = collectItems();
        if (items.isEmpty()) {
            return 0;
        }
        StyleBox point = items.get(0);
        int max = ProductFunction.depthOf(this.collector, point);
        // The des axis filtered to nodes (point type filter 3).
        for (StyleBox descendant : this.collector.evaluateSequence(ProductFunction.step(3, 3), point)) {
            max = Math.max(max, ProductFunction.depthOf(this.collector, descendant));
        }
        return max;
    }
}
