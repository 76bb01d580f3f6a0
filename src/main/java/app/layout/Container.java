package app.layout;

import java.util.ArrayList;

/**
 * The drawing objects of a sheet or of a group (SheetContext: pictures, charts, controls, group
 * shapes ...) in z-order, with the drawing layer they are laid on. A container that shows one
 * chart keeps it as its content.
 */
class Container {
    private final ArrayList<SheetContext> items = new ArrayList<SheetContext>();
    /** The drawing layer the objects are laid on (the owner new shape containers are made for). */
    private Object drawingLayer;
    /** The one object the container shows (a chart); null for a plain container. */
    private Object content;

    Container() {
    }

    Container(Object drawingLayer) {
        this.drawingLayer = drawingLayer;
    }

    /** The number of drawing objects. */
    int getCount() {
        return this.items.size();
    }

    /** The drawing object at index (0 is the bottom-most). */
    SheetContext get(int index) {
        return this.items.get(index);
    }

    /** Adds a drawing object on top of the others. */
    void add(SheetContext item) {
        this.items.add(item);
    }

    /** The drawing layer the objects are laid on. */
    Object getDrawingLayer() {
        return this.drawingLayer;
    }

    /** The owner new shape containers of this container's objects are made for: its drawing layer. */
    Object getOwner() {
        return this.drawingLayer;
    }

    void setDrawingLayer(Object drawingLayer) {
        this.drawingLayer = drawingLayer;
    }

    /** The one object (a chart) the container shows; null for a plain container. */
    Object getContent() {
        return this.content;
    }

    void setContent(Object content) {
        this.content = content;
    }
}
