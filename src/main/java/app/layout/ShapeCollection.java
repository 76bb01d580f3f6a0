package app.layout;

import java.util.ArrayList;

class ShapeCollection extends AbstractItemList {
    private Object source;

    ShapeCollection(Object obj) {
        this.source = obj;
    }

    public ShapeLayout getShapeAt(int i) {
        return (ShapeLayout) this.items.get(i);
    }

    public void renderAll(Canvas2 target) {
        PageView pageView;
        Object obj = this.source;
        if (obj instanceof PageView) {
            pageView = (PageView) obj;
        } else {
            pageView = null;
        }
        for (ShapeLayout shape : (ArrayList<ShapeLayout>) this.items) {
            // For a PageView source whose zoom factor is not locked, every shape is laid out
            // again. Other sources keep cached layouts.
            if (!(pageView == null || pageView.getMainPanel().getZoomFactor().isLocked())) {
                shape.layoutValid = false;
            }
            // Saving and restoring around each shape keeps one shape's graphics state from leaking
            // into the next.
            GraphicsState state = target.saveState();
            shape.render(target, false);
            target.restoreState(state);
        }
    }

    public ShapeLayout addShape(int i) {
        ShapeLayout shape = new ShapeLayout(this, i);
        ListUtil.add(this.items, shape);
        return shape;
    }

    @Override
    public Object get(int i) {
        return getShapeAt(i);
    }

    /** Whether the shapes changed since the collection was last laid out. */
    private boolean modified;

    boolean isModified() {
        return this.modified;
    }

    /**
     * Marks the collection changed (or not); a change also drops every shape's cached layout, as
     * renderAll does for an unlocked zoom, so the next render lays them out again.
     */
    void setModified(boolean modified) {
        this.modified = modified;
        if (modified) {
            for (Object shape : this.items) {
                ((ShapeLayout) shape).layoutValid = false;
            }
        }
    }
}
