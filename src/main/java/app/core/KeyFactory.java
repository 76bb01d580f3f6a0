package app.core;

/**
 * The kinds of primary part an {@link ElementKey} can have besides a {@link PrimaryEnum}: the
 * key of an element of a list or of a map, which names the element's own key in parentheses.
 */
final class KeyFactory {
    private KeyFactory() {
    }

    /** A primary that stands for an element of a list. */
    interface ListKey {
        /** The key of the element. */
        ElementKey getElement();
    }

    /** A primary that stands for an element of a map. */
    interface MapKey {
        /** The key of the element. */
        ElementKey getElement();
    }
}
