package app.core;

final class TransformStack implements CharStringCallbacks {
    private PathBuilder2 pathBuilder = new PathBuilder2();
    private CubicSegment segment;
    private Path2 path;

    public TransformStack() {
    }

    @Override
    public final void hint(int hintId) {
    }

    @Override
    public final PathBuilder2 getPathBuilder() {
        return this.pathBuilder;
    }

    @Override
    public final void callSubroutine(int subrIndex) {
    }

    @Override
    public final void setSegment(CubicSegment t) {
        this.segment = t;
    }

    // Builds the path and flips it vertically.
    @Override
    public final void finish() {
        this.path = this.pathBuilder.build();
        // (1, 0, 0, -1, 0, 0) negates y: (3, 5) becomes (3, -5).
        this.path.transform(new FloatMatrix(1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F));
    }

    /**
     * null until finish has run.
     */
    public final Path2 getPath() {
        return this.path;
    }

    public final CubicSegment getSegment() {
        return this.segment;
    }

    public final boolean hasSegment() {
        return this.segment != null;
    }
}
