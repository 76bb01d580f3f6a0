/*
 * Builds a list for one node: the node itself comes first, followed by whatever the inherited axis
 * selection returns for axis code 3 and that node.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class ChildNodeCollector extends AxisFilter {
    public ChildNodeCollector(TransitionNavigator navigator, boolean precedingOrder) {
        super(navigator, precedingOrder);
    }

    @Override
    public final ArrayList<StyleBox> select(StyleBox node) {
        ArrayList<StyleBox> result = new ArrayList<StyleBox>();
        // The node is added first so that it stays at index 0, ahead of the axis results.
        Lists.addAndGetIndex(result, node);
        Lists.addAllFrom(result, selectAxis(3, node));
        return result;
    }
}
