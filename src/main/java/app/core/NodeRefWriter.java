package app.core;

final class NodeRefWriter extends TaggedNode {

    private PdfStreamObject target;

    /**
     * Named with the next free resource name of the registry's cache (I1, I2, ...).
     */
    NodeRefWriter(ComponentRegistry registry, PdfStreamObject target) {
        super(registry.getPageCache().nextResourceName());
        this.target = target;
    }

    @Override
    final void writeBody(PclXlWriter writer) {
        ByteCodeWriter codeWriter = new ByteCodeWriter(getWriter());
        codeWriter.write(target);
        super.writeBody (writer);
    }
}
