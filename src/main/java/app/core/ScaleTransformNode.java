/*
 * Holds a scale transform read from the reader's rectangle record when read() runs.
 */
package app.core;

final class ScaleTransformNode extends ValueNode {
    private ScaleTransform transform;

    protected final void read() {
        this.transform = this.getReader().readRect();
    }

    public final ScaleTransform getTransform() {
        return this.transform;
    }

}
