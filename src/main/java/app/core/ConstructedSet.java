package app.core;

/**
 * A SET in definite-length form that keeps its elements in the order given (no DER sorting).
 */
public final class ConstructedSet extends ItemVector {

    /** An empty set. */
    public ConstructedSet() {
    }

    /** The list's entries in order. */
    public ConstructedSet(ItemList4 list) {
        super(list, false);
    }
}
