package app.core;

/**
 * A child of a structure element that is an indirect object of its own (a nested structure
 * element): the parent's /K array holds its reference, and the object itself is written after the
 * parent.
 */
final class ChildElement extends PathVisitor {

    private PdfIndirectObject element;
    private String tag;

    public ChildElement(PdfIndirectObject element, String tag) {
        this.element = element;
        this.tag = tag;
    }

    /** The structure type the child was added with. */
    final String getTag() {
        return this.tag;
    }

    /**
     * Writes the child object itself, after its parent.
     */
    @Override
    public final void visitTerm(PageWriter writer) {
        this.element.writeObject(writer);
    }

    /**
     * Writes the child's reference ("n 0 R") into the parent's /K array.
     */
    @Override
    public final void visitChild(PdfWriter writer) {
        writer.write(this.element.getReference());
    }
}
