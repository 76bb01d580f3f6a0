package app.core;

/**
 * Tree node that carries the text index of the content it stands for.
 */
public class IndexedElement extends Position {
    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
