package app.core;

/**
 * Object that writes an {@code /A} entry holding an {@code /O /Layout}
 * dictionary with a {@code /BBox}, unless its box is empty.
 */
final class FieldStart extends ObjectRef {
    /**
     * The box written as {@code /BBox}.
     */
    private RectOffset box;

    public FieldStart(PdfDocument document, String id, String name, RectOffset box) {
        super(document, id, name);
        this.box = box;
    }

    @Override
    protected final void writeAction(PdfWriter writer) {
        // An empty box writes nothing, so the object then carries no /A entry at all.
        if (!box.isEmpty()) {
            writer.write("/A ");
            writer.write("<<");
            writer.writeEntry("/O", "/Layout");
            // The offset bounds are written, not the box's raw coordinates.
            writer.writeRect("/BBox", box.getOffsetBounds());
            writer.write(">>");
        }
    }
}
