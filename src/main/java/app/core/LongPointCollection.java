/*
 * Typed ObjectList of LongPoint, built empty or with a starting capacity.
 */
package app.core;

public final class LongPointCollection
    extends ObjectList<LongPoint> {
    public LongPointCollection() {
        super();
    }

    public LongPointCollection(int initialCapacity) {
        super(initialCapacity);
    }
}
