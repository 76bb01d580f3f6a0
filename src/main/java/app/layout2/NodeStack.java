package app.layout2;

/**
 * Positions of a shape in the coordinates of its top-level shape, found by climbing the stack of
 * group shapes that hold it: a child's position is in its group's coordinate space (coordinate
 * origin and size) and maps onto the group's own left, top, width and height. Rotation is not
 * taken into account. A top-level shape keeps its own left and top.
 */
final class NodeStack {
    private NodeStack() {
    }

    /** The shape's left in the coordinates of its top-level shape. */
    static double getAbsoluteLeft(ShapeBase shape) {
        return toTopLevel(shape, true);
    }

    /** The shape's top in the coordinates of its top-level shape. */
    static double getAbsoluteTop(ShapeBase shape) {
        return toTopLevel(shape, false);
    }

    /** Same as {@link #getAbsoluteLeft(ShapeBase)}: how far right the shape starts. */
    static double getHorizontalOffset(ShapeBase shape) {
        return getAbsoluteLeft(shape);
    }

    /** Same as {@link #getAbsoluteTop(ShapeBase)}: how far down the shape starts. */
    static double getVerticalOffset(ShapeBase shape) {
        return getAbsoluteTop(shape);
    }

    private static double toTopLevel(ShapeBase shape, boolean horizontal) {
        double value = horizontal ? shape.getLeft() : shape.getTop();
        for (ShapeBase child = shape; !child.isTopLevel(); ) {
            GroupShape group = child.getParentGroup();
            if (group == null) {
                break;
            }
            AbstractCellSettings space = group.getAttributes();
            double origin = horizontal ? space.getOriginX() : space.getOriginY();
            double size = horizontal ? space.getCoordWidth() : space.getCoordHeight();
            double extent = horizontal ? group.getWidth() : group.getHeight();
            double scale = size != 0.0 ? extent / size : 1.0;
            value = (horizontal ? group.getLeft() : group.getTop()) + (value - origin) * scale;
            child = group;
        }
        return value;
    }
}
