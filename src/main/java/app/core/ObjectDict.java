package app.core;

/**
 * A /ParentTree number-tree entry for one content stream: the key is the stream's
 * /StructParents number, the value an array that lists, for each marked-content id (MCID) the
 * stream uses, the structure element that owns that content.
 */
final class ObjectDict extends SizedNode {
    private SparseArray<StructureElement> owners = new SparseArray<StructureElement>();

    public ObjectDict(int structParents) {
        super(structParents);
    }

    /** Records the element that owns the marked content with the id. */
    public final void put(int mcid, StructureElement owner) {
        this.owners.put(mcid, owner);
    }

    /**
     * Writes the key, then the array indexed by MCID; an id with no owner (never linked into the
     * tree) is written as null so the following ids keep their positions.
     */
    @Override
    public final void write(PdfWriter writer) {
        writer.writeText(IntFormat.intToString(getKind()));
        writer.write("[");
        int count = 0;
        for (int i = 0; i < this.owners.size(); i++) {
            count = Math.max(count, this.owners.keyAt(i) + 1);
        }
        for (int mcid = 0; mcid < count; mcid++) {
            StructureElement owner = this.owners.get(mcid);
            if (mcid > 0) {
                writer.write(" ");
            }
            writer.write(owner != null ? owner.getReference() : "null");
        }
        writer.write("]");
    }
}
