package app.layout2;

/**
 * Packing of a shape's z-order (property 4154). The order is an int whose sign tells whether the
 * shape lies behind the text: shapes behind the text get Integer.MIN_VALUE plus their order, so
 * they sort below every shape in front of the text and keep their order among themselves, as a
 * negative VML z-index does.
 */
final class Bits {
    private Bits() {
    }

    /**
     * The z-order for the given order number, moved below the text when behindText is set.
     */
    static int of(int index, boolean behindText) {
        return behindText ? Integer.MIN_VALUE + index : index;
    }

    /**
     * A VML z-index clamped to the int range.
     */
    static int toMask(long zIndex) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, zIndex));
    }

    /**
     * Moves a non-negative z-order below the text for a shape that lies behind it; a negative one
     * already does.
     */
    static int applyAnchoredFlag(int order, boolean behindText) {
        return behindText && order >= 0 ? of(order, true) : order;
    }

    /**
     * The z-order from a DrawingML relativeHeight, an unsigned 32-bit number: values above the int
     * range are clamped, and the order is moved below the text when behindText is set.
     */
    static int toRelativeHeight(int relativeHeight, boolean behindText) {
        int order = relativeHeight < 0 ? Integer.MAX_VALUE : relativeHeight;
        return applyAnchoredFlag(order, behindText);
    }
}
