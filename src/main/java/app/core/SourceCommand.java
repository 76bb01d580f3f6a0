package app.core;

final class SourceCommand extends SizedNode {
    private StructureElement source;

    public SourceCommand(StructureElement source, int sizeOf) {
        super(sizeOf);
        this.source = source;
    }

    /**
     * Writes the kind number as text, followed by a reference to the source element (a
     * /ParentTree number-tree entry: key, then value).
     */
    @Override
    public final void write(PdfWriter writer) {
        writer.writeText(IntFormat.intToString(getKind()));
        writer.writeText(source.getReference());
    }
}
