package app.core;

/**
 * Two regions combined by a region mode: 1 intersect, 2 union, 3 xor, 4 exclude (first without
 * second), 5 complement (second without first).
 */
public final class CombinedShape extends IdList {
    private final int mode;
    private final IdList first;
    private final IdList second;

    public CombinedShape(int mode, IdList first, IdList second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    public final int getMode() {
        return this.mode;
    }

    public final IdList getFirst() {
        return this.first;
    }

    public final IdList getSecond() {
        return this.second;
    }

    @Override
    public final IdList transform(FloatMatrix transform) {
        return new CombinedShape(this.mode, this.first.transform(transform), this.second.transform(transform));
    }

    @Override
    public final void accept(PathVisitor2 visitor) {
        visitor.visitCombined(this);
    }

    /**
     * The combined region as rectangles; empty when it cannot be resolved.
     */
    @Override
    public final PathSegments getExtentShape() {
        PathSegments shape = RegionConverter2.convert(this);
        return shape == null ? new PathSegments() : shape;
    }
}
