package app.core;

final class SourceCommand extends SizedNode {
    private StructureElement source;

    public SourceCommand(StructureElement source, int sizeOf) {
        super(sizeOf);
        this.source = source;
    }

    /**
     * Writes the kind number as text, followed by the source element's object.
     */
    @Override
    public final void write(PdfWriter writer) {
        writer.writeText(IntFormat.intToString(getKind()));
        writer.writeObject(source.getObject());
    }
}
