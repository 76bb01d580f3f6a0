package app.core;

/**
 * Visitor of a 3-D shape ({@link PathInfo} / {@link DrawCommand} / {@link ToggleList} /
 * {@link Point3}). Every hook does nothing here; subclasses override the ones they need.
 */
public abstract class ShapeVisitor {

    protected ShapeVisitor() {
    }

    /** Before the draw commands of a shape. */
    public void beginLayout(PathInfo pathInfo) {
    }

    /** After the draw commands of a shape. */
    public void finishLayout() {
    }

    /** Before the point lists of a draw command. */
    public void beginChildren(DrawCommand drawCommand) {
    }

    /** After the point lists of a draw command. */
    public void addGlyph(DrawCommand drawCommand) {
    }

    /** Before the points of a point list. */
    public void beginChild(ToggleList list) {
    }

    /** After the points of a point list. */
    public void endChild(ToggleList list) {
    }

    public void addPoint(Point3 point) {
    }
}
