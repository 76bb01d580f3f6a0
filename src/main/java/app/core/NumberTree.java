package app.core;

/**
 * A number tree object.
 */
final class NumberTree extends PdfIndirectObject {
    private SparseArray<SizedNode> entries = new SparseArray<>();
    private int limit;

    /**
     * Constructs a NumberTree object.
     *
     * @param document The document that the object belongs to.
     */
    public NumberTree(PdfDocument document) {
        super(document);
    }

    /**
     * Writes the entries of the number tree.
     *
     * @param writer The document writer to write object output to.
     */
    @Override
    protected final void writeEntries(PdfWriter writer) {
        // The /Nums array holds the pairs written by each node, in the order of the entries.
        writer.write("<</Nums [");

        for (int i = 0; i < this.entries.size(); i++) {
            this.entries.valueAt(i).write(writer);
            // i never equals size inside the loop, so a space follows every entry, including the
            // last.
            if (i != this.entries.size()) {
                writer.write(" ");
            }
        }

        writer.write("]>>");
    }

    /**
     * Sets the limit (the maximum index) of the number tree.
     *
     * @param limit The limit as an integer.
     */
    public final void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Adds an entry to the number tree.
     *
     * @param entry The number tree node entry.
     */
    public final void addEntry(SizedNode entry) {
        this.entries.put(entry.getKind(), entry);
    }

    /**
     * Gets the limit (the maximum index) of the number tree.
     */
    public final int getLimit() {
        return this.limit;
    }

}
