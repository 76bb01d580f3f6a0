/*
 * Builds a flat list from axis 2 of a box. Each result is added in order, and a result whose mode
 * is 2 is followed at once by its own axis-3 results, so those stay next to their parent.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Lists;

final class ChildListBuilder extends AxisFilter {
    public ChildListBuilder(TransitionNavigator navigator, boolean flag) {
        super(navigator, flag);
    }

    @Override
    public final ArrayList<StyleBox> select(StyleBox box) {
        ArrayList<StyleBox> level1 = selectAxis(2, box);
        ArrayList<StyleBox> result = new ArrayList<>();

        for (StyleBox child : level1) {
            Lists.addAndGetIndex(result, child);
            if (child.getMode() == 2) {
                Lists.addAllFrom(result, selectAxis(3, child));
            }
        }

        return result;
    }
}
