/*
 * Writes the structure tree root dictionary: its type, an IDTree only when one is set and
 * non-empty, the parent tree's next key and reference, a role map filled by StructRoleNames, and
 * the kids. setParentTree must be called before writing, because both writeEntries and afterWrite
 * use the parent tree unconditionally.
 */
package app.core;

final class StructTreeRootWriter extends StructureElement {
    private NumberTree parentTree;
    private NameTree idTree;

    public StructTreeRootWriter(final PdfDocument pdfDocument) {
        super(pdfDocument);
    }

    @Override
    protected final void writeEntries(final PdfWriter pdfWriter) {
        pdfWriter.writeRaw("<<");
        pdfWriter.writeEntry("/Type", "/StructTreeRoot");
        if (this.idTree != null && !this.idTree.isEmpty()) {
            pdfWriter.writeKey("/IDTree");
            this.idTree.writeTo(pdfWriter);
        }
        pdfWriter.writeNumberEntry("/ParentTreeNextKey", this.parentTree.getLimit());
        pdfWriter.writeEntry("/ParentTree", this.parentTree.getReference());
        pdfWriter.writeKey("/RoleMap");
        pdfWriter.writeRaw("<<");
        StructRoleNames.registerRoleAliases(pdfWriter);
        pdfWriter.writeRaw(">>");
        this.writeKids(pdfWriter);
        pdfWriter.writeRaw(">>");
    }

    @Override
    protected final void afterWrite(final PageWriter pageWriter) {
        // The parent tree object is written before the superclass's after-write step runs.
        this.parentTree.writeObject(pageWriter);
        super.afterWrite(pageWriter);
    }

    public final void setParentTree(final NumberTree parentTree) {
        this.parentTree = parentTree;
    }

    public final void setIdTree(final NameTree idTree) {
        this.idTree = idTree;
    }
}
