package app.layout2;

/**
 * Sparse array of BinaryBlob2 whose base constructor receives 0.
 */
final class ZeroIndexSlot extends TypedSparseArray<BinaryBlob2> {
    ZeroIndexSlot() {
        super(0);
    }

    /**
     * Adds data that covers the positions from start to start + length: the item is put under
     * start and the end becomes the limit of the last item.
     */
    final void addRange(int start, int length, BinaryBlob2 data) {
        put(start, data);
        setLimit(start + length);
    }

    /**
     * Turns the character positions into file offsets of a Unicode text that starts at base: each
     * position counts two bytes (see PlcfStructure.shiftIndices).
     */
    final void setBaseOffset(int base) {
        shiftIndices(base);
    }
}
