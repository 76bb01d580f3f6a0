package app.layout;

import app.font.cff.FillStyle;

/**
 * One cut edge of a 3-D pie slice (PieSlice's start or end edge): the face between the slice's
 * centre and its rim on the top surface, and the same two points moved down by the slice's
 * thickness on the bottom surface. EMPTY is the edge of a slice cut without one: it draws nothing.
 */
class SliceEdgeShading {

    /** The edge of no face. */
    static final SliceEdgeShading EMPTY = new SliceEdgeShading(null, null, null, null, false);

    private final Point center;
    private final Point outer;
    private final Point inner;
    private final Point centerOffset;

    /** Whether the face is outlined; a half pie (sweep 180) leaves its straight cut unoutlined. */
    private final boolean outlined;

    /**
     * center and outer are the top face's centre and rim point, inner and centerOffset the same
     * points on the bottom face.
     */
    SliceEdgeShading(Point center, Point outer, Point inner, Point centerOffset, boolean outlined) {
        this.center = center;
        this.outer = outer;
        this.inner = inner;
        this.centerOffset = centerOffset;
        this.outlined = outlined;
    }

    /** The face as a closed polygon: centre, rim, rim below, centre below. */
    Point[] getOutline() {
        return new Point[] {this.center, this.outer, this.inner, this.centerOffset};
    }

    /** Fills the face with brush and, unless it is a half pie's cut, outlines it with pen. */
    void draw(Canvas2 canvas, FillStyle pen, ImageResource brush, ItemStyle owner) {
        if (this.center == null || this.outer == null || this.inner == null || this.centerOffset == null) {
            return;
        }
        Point[] face = getOutline();
        if (brush != null) {
            canvas.fillPolygon(brush, face);
        }
        if (this.outlined && pen != null) {
            canvas.drawPolygon(pen, face);
        }
    }

    /** The edge holds no resources of its own; the brushes belong to the slice. */
    void release() {
    }
}
