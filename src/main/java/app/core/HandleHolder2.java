/*
 * Holds a rectangle read as float values when read() runs; null before that.
 */
package app.core;

final class HandleHolder2 extends ValueNode {
    private Rectangle handle;

    protected final void read() {
        this.handle = this.getReader().readRectFloat();
    }

    public final Rectangle getHandle() {
        return this.handle;
    }
}
