package app.core;

/**
 * The points of one contour, in order.
 */
public final class VfCollection extends ObjectList<LongPoint> {
    public VfCollection() {
    }

    public VfCollection(int capacity) {
        super(capacity);
    }
}
