/*
 * Receives charstring callbacks, collecting drawing into a path builder and keeping the last
 * result passed to applyResult; subroutine callbacks are ignored.
 */
package app.core;

final class TransformStack implements CharStringCallbacks {
    private PathBuilder2 pathBuilder = new PathBuilder2();
    private CharStringResult segment;
    private PathSegments path;

    public TransformStack() {
    }

    @Override
    public final void onLocalSubr(int index) {
    }

    @Override
    public final PathBuilder2 getState() {
        return this.pathBuilder;
    }

    @Override
    public final void onGlobalSubr(int index) {
    }

    @Override
    public final void applyResult(CharStringResult t) {
        this.segment = t;
    }

    // Builds the path and flips it vertically.
    @Override
    public final void onEnd() {
        this.path = this.pathBuilder.getPathElements();
        // Negates every y, so (3, 5) becomes (3, -5); getPath stays null until onEnd runs.
        this.path.transform(new FloatMatrix(1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F));
    }

    public final PathSegments getPath() {
        return this.path;
    }

    public final CharStringResult getSegment() {
        return this.segment;
    }

    public final boolean hasSegment() {
        return this.segment != null;
    }
}
