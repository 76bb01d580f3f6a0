package app.core;

/**
 * A region of the drawing surface used for metafile clipping: a rectangle, a path, the empty or
 * the unbounded region, or two regions combined. Regions are immutable; combining or moving one
 * returns a new region. A {@link PathVisitor2} turns the tree into a concrete region.
 */
public abstract class IdList {

    protected IdList() {
    }

    /**
     * Whether this is one of the fixed regions that contain no geometry of their own.
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * The region with the transform applied to its geometry.
     */
    public abstract IdList transform(FloatMatrix transform);

    /**
     * Calls the visitor method for the kind of region.
     */
    public abstract void accept(PathVisitor2 visitor);

    /**
     * The outline of the region as paths; empty for the fixed regions.
     */
    protected PathSegments buildSegments() {
        return new PathSegments();
    }

    /**
     * This region as a node of a region tree.
     */
    public IdList asNode() {
        return this;
    }

    /**
     * The region moved by (dx, dy).
     */
    public IdList translate(float dx, float dy) {
        return transform(new FloatMatrix(1f, 0f, 0f, 1f, dx, dy));
    }

    /** The part shared with other (combine mode 1). */
    public final IdList intersect(IdList other) {
        return new CombinedShape(1, this, other);
    }

    /** Both regions together (combine mode 2). */
    public final IdList union(IdList other) {
        return new CombinedShape(2, this, other);
    }

    /** The parts in exactly one of the regions (combine mode 3). */
    public final IdList xor(IdList other) {
        return new CombinedShape(3, this, other);
    }

    /** This region without other (combine mode 4). */
    public final IdList exclude(IdList other) {
        return new CombinedShape(4, this, other);
    }

    /**
     * The region limited to the rectangle.
     */
    public final IdList resolveWith(Rectangle extent) {
        return intersect(new BoundsShape(extent));
    }

    /**
     * The outline of the region; combined regions are resolved into rectangles first.
     */
    public PathSegments getExtentShape() {
        return buildSegments();
    }
}
