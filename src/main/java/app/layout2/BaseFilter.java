package app.layout2;

import java.util.ArrayList;

/**
 * Walks one axis of a diagram data model from a point (the axis attribute of a layout
 * definition's forEach, presOf and if: ancst 0, ancstOrSelf 1, ch 2, des 3, desOrSelf 4,
 * follow 5, followSib 6, none 7, par 8, preced 9, precedSib 10, root 11, self 12). The children
 * of a point are, for each of its parOf connections in source order, the parent transition, the
 * child point and the sibling transition; with hideLastTrans the sibling transition after the
 * last child is left out. NodeSequenceFilter filters the result by point type and slices it.
 */
final class BaseFilter {
    private final TransitionNavigator model;
    private final int axis;
    private final boolean hideLastTransition;

    private BaseFilter(TransitionNavigator model, int axis, boolean hideLastTransition) {
        this.model = model;
        this.axis = axis;
        this.hideLastTransition = hideLastTransition;
    }

    static BaseFilter create(TransitionNavigator model, int axis, boolean hideLastTransition) {
        return new BaseFilter(model, axis, hideLastTransition);
    }

    /**
     * The points on the axis from the given point, in document order for the downward and
     * following axes and nearest first for the upward and preceding ones.
     */
    final ArrayList<StyleBox> select(StyleBox point) {
        ArrayList<StyleBox> result = new ArrayList<StyleBox>();
        switch (this.axis) {
            case 0:
                this.addAncestors(point, result);
                break;
            case 1:
                result.add(point);
                this.addAncestors(point, result);
                break;
            case 2:
                result.addAll(this.children(point));
                break;
            case 3:
                this.addDescendants(point, result);
                break;
            case 4:
                result.add(point);
                this.addDescendants(point, result);
                break;
            case 5:
            case 9: {
                ArrayList<StyleBox> all = new ArrayList<StyleBox>();
                StyleBox root = this.model.findDocumentPoint();
                all.add(root);
                this.addDescendants(root, all);
                int index = all.indexOf(point);
                if (index >= 0) {
                    if (this.axis == 5) {
                        result.addAll(all.subList(index + 1, all.size()));
                    } else {
                        for (int i = index - 1; i >= 0; i--) {
                            result.add(all.get(i));
                        }
                    }
                }
                break;
            }
            case 6:
            case 10: {
                StyleBox parent = this.parent(point);
                if (parent != null) {
                    ArrayList<StyleBox> siblings = this.children(parent);
                    int index = siblings.indexOf(point);
                    if (index >= 0) {
                        if (this.axis == 6) {
                            result.addAll(siblings.subList(index + 1, siblings.size()));
                        } else {
                            for (int i = index - 1; i >= 0; i--) {
                                result.add(siblings.get(i));
                            }
                        }
                    }
                }
                break;
            }
            case 8: {
                StyleBox parent = this.parent(point);
                if (parent != null) {
                    result.add(parent);
                }
                break;
            }
            case 11:
                result.add(this.model.findDocumentPoint());
                break;
            case 12:
                result.add(point);
                break;
            default:
                // "none" selects nothing.
                break;
        }
        return result;
    }

    /**
     * The point's children: per parOf connection from it (in source order) its parent
     * transition, the child and its sibling transition, where the model has them.
     */
    private ArrayList<StyleBox> children(StyleBox point) {
        ArrayList<StyleBox> list = new ArrayList<StyleBox>();
        if (point.getPrevious() == null) {
            return list;
        }
        boolean lastIsSiblingTransition = false;
        for (ShapeProperties connection : this.model.collectSortedEdges(point.getPrevious())) {
            addIfPresent(list, connection.getGlow() != null ? this.model.findPointByRef(connection.getGlow()) : null);
            addIfPresent(list, this.model.findPointByRef(connection.getStroke()));
            StyleBox siblingTransition = connection.getReflection() != null ? this.model.findPointByRef(connection.getReflection()) : null;
            addIfPresent(list, siblingTransition);
            lastIsSiblingTransition = siblingTransition != null;
        }
        if (this.hideLastTransition && lastIsSiblingTransition) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    private static void addIfPresent(ArrayList<StyleBox> list, StyleBox point) {
        if (point != null) {
            list.add(point);
        }
    }

    /** Children first, each followed by its own descendants (document order). */
    private void addDescendants(StyleBox point, ArrayList<StyleBox> result) {
        for (StyleBox child : this.children(point)) {
            result.add(child);
            this.addDescendants(child, result);
        }
    }

    /** Parent, grandparent and so on up to the document point. */
    private void addAncestors(StyleBox point, ArrayList<StyleBox> result) {
        for (StyleBox parent = this.parent(point); parent != null && !result.contains(parent); parent = this.parent(parent)) {
            result.add(parent);
        }
    }

    /**
     * The point the given one hangs under: for a node, the source of the parOf connection that
     * ends at it; for a transition, the source of the connection it belongs to; none for the
     * document point.
     */
    private StyleBox parent(StyleBox point) {
        ShapeProperties connection;
        switch (point.getMode()) {
            case 3:
            case 5:
                connection = point.getNext() != null ? this.model.findEdgeByRef(point.getNext()) : null;
                break;
            case 1:
                connection = null;
                break;
            default:
                connection = point.getPrevious() != null ? this.model.findRootEdge(point.getPrevious()) : null;
                break;
        }
        return connection != null ? this.model.findPointByRef(connection.getShadow()) : null;
    }
}
