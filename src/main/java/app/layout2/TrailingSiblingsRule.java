/*
 * Axis filter returning the siblings that follow a box, taken from the axis-3 selection of its
 * parent. The list is empty when the box has no parent, is not among those children, or has mode 1
 * or an unlisted mode. Modes 3 and 5 give every child after the box. Mode 2 starts at the child
 * matching the reflection of the root edge of the box's previous box.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class TrailingSiblingsRule extends AxisFilter {
    public TrailingSiblingsRule(final TransitionNavigator transitionNavigator, final boolean flag) {
        super(transitionNavigator, flag);
    }

    @Override
    public final ArrayList<StyleBox> select(final StyleBox box) {
        final StyleBox container = this.parentOf(box);
        if (container == null) {
            return new ArrayList<StyleBox>();
        }
        final ArrayList<StyleBox> children = this.selectAxis(3, container);
        if (!children.contains(box)) {
            return new ArrayList<StyleBox>();
        }
        switch (box.getMode()) {
            default: {
                return new ArrayList<StyleBox>();
            }
            case 1: {
                return new ArrayList<StyleBox>();
            }
            case 5:
            case 3: {
                final ArrayList<StyleBox> list = children;
                // subListCopy takes a start and a count: a box at index 2 of 5 children gives
                // start 3 and count 2.
                return Lists.subListCopy(children, list.indexOf(box) + 1, children.size() - (list.indexOf(box) + 1));
            }
            case 2: {
                // Mode 2 includes the matched child itself, since the count runs from start to the
                // end of the list.
                final int start = children.indexOf(this.getNavigator().findPointByRef(this.getNavigator().findRootEdge(box.getPrevious()).getReflection()));
                return Lists.subListCopy(children, start, children.size() - start);
            }
        }
    }
}
