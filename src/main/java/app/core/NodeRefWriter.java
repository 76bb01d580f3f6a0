package app.core;

final class NodeRefWriter extends TaggedNode {

    private PdfStreamObject target;

    /**
     * Binds to whichever page is current in the registry's cache at construction.
     */
    NodeRefWriter(ComponentRegistry registry, PdfStreamObject target) {
        super(registry.getPageCache().current());
        this.target = target;
    }

    @Override
    final void writeBody(PclXlWriter writer) {
        ByteCodeWriter codeWriter = new ByteCodeWriter(getWriter());
        codeWriter.write(target);
        super.writeBody (writer);
    }
}
