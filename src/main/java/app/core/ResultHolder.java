/*
 * Reads a rectangle in init, exposes it as a rectangle path, and reports tagged when it is empty;
 * init must run first.
 */
package app.core;

final class ResultHolder extends AbstractFieldNode {
    private Rectangle value;

    @Override
    protected final void init() {
        this.value = this.getReader().readBox();
    }

    @Override
    public final PathSegments getDescriptor() {
        return PathGeometryFactory.rect(this.value);
    }

    @Override
    public final boolean isTagged() {
        return this.value.isEmpty();
    }
}
