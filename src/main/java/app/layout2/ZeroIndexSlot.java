package app.layout2;

/**
 * Sparse array of BinaryBlob2 whose base constructor receives 0.
 */
final class ZeroIndexSlot extends TypedSparseArray<BinaryBlob2> {
    ZeroIndexSlot() {
        super(0);
    }
}
