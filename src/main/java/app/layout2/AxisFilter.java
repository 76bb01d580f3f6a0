package app.layout2;

import java.util.ArrayList;

/**
 * One axis of a diagram layout definition (the axis attribute of forEach, presOf and if) as an
 * object of its own: select gives the points on the axis from a given point. The walking is
 * BaseFilter's (same axis codes: ch 2, des 3, par 8, ...); with hideLastTrans the sibling
 * transition after the last child is left out.
 */
abstract class AxisFilter {
    private final TransitionNavigator navigator;
    private final boolean hideLastTransition;

    protected AxisFilter(TransitionNavigator navigator, boolean hideLastTransition) {
        this.navigator = navigator;
        this.hideLastTransition = hideLastTransition;
    }

    final TransitionNavigator getNavigator() {
        return this.navigator;
    }

    /**
     * The points on the given axis from the point, walked as BaseFilter walks it.
     */
    final ArrayList<StyleBox> selectAxis(int axis, StyleBox point) {
        return BaseFilter.create(this.navigator, axis, this.hideLastTransition).select(point);
    }

    /**
     * The point the given one hangs under (the par axis); null for the document point.
     */
    final StyleBox parentOf(StyleBox point) {
        ArrayList<StyleBox> parents = this.selectAxis(8, point);
        return parents.isEmpty() ? null : parents.get(0);
    }

    /**
     * Appends the points of one parOf connection, as BaseFilter lists a child: its parent
     * transition, its child point and its sibling transition, each where the model has it.
     */
    final void appendConnection(ArrayList<StyleBox> items, ShapeProperties connection) {
        if (connection.getGlow() != null) {
            addIfPresent(items, this.navigator.findPointByRef(connection.getGlow()));
        }
        addIfPresent(items, this.navigator.findPointByRef(connection.getStroke()));
        if (connection.getReflection() != null) {
            addIfPresent(items, this.navigator.findPointByRef(connection.getReflection()));
        }
    }

    /** Appends the parent transition of the connection (its parTrans point), where there is one. */
    final void addDirect(ArrayList<StyleBox> items, ShapeProperties connection) {
        if (connection.getGlow() != null) {
            addIfPresent(items, this.navigator.findPointByRef(connection.getGlow()));
        }
    }

    /** Appends the child point of the connection. */
    final void addFallback(ArrayList<StyleBox> items, ShapeProperties connection) {
        addIfPresent(items, this.navigator.findPointByRef(connection.getStroke()));
    }

    /**
     * Appends the sibling transition of the connection (its sibTrans point), where there is one;
     * for the last connection (last) it is left out when hideLastTrans is set.
     */
    final void addTrailing(ArrayList<StyleBox> items, ShapeProperties connection, boolean last) {
        if (connection.getReflection() != null && !(last && this.hideLastTransition)) {
            addIfPresent(items, this.navigator.findPointByRef(connection.getReflection()));
        }
    }

    private static void addIfPresent(ArrayList<StyleBox> items, StyleBox point) {
        if (point != null) {
            items.add(point);
        }
    }

    /**
     * The points this axis selects from the given point.
     */
    abstract ArrayList<StyleBox> select(StyleBox point);
}
