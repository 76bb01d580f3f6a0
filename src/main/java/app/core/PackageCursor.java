/*
 * Mutable holder for a child stream object, a count, an index and a parent rectangle. Each is
 * exposed through a plain getter and setter with no checks and no defaults beyond Java's.
 */
package app.core;

final class PackageCursor {
    private PdfStreamObject child;
    private int count;
    private int index;
    private Rectangle parent;

    public final void ignoreFlag(boolean flag) {
    }

    public final PdfStreamObject getChild() {
        return this.child;
    }

    public final void setChild(PdfStreamObject child) {
        this.child = child;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final Rectangle getParent() {
        return this.parent;
    }

    public final void setParent(Rectangle parent) {
        this.parent = parent;
    }

    public final void ignoreInt(int value) {
    }
}
