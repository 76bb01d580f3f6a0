package app.layout;

/**
 * The drawing objects a group-like drawing object (a group shape, a text box binding ...) holds:
 * a container laid on the same drawing layer as the group, that knows the group it belongs to.
 */
class ShapeContainer extends Container {

    /** The drawing object whose children the container holds. */
    final SheetContext group;

    ShapeContainer(Object drawingLayer, SheetContext group) {
        super(drawingLayer);
        this.group = group;
    }

    SheetContext getGroup() {
        return this.group;
    }
}
