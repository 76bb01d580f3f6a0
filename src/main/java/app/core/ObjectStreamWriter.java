/*
 * Collects indirect objects into one PDF object stream. configure must run before each object's
 * body is written through the writer from build. It passes the object id, this stream's id and the
 * running count to the xref table, and writes the id with its offset, which is the buffer position
 * at that moment. writeHeaderExtras then emits a line break, records the contents position as
 * /First and copies the buffered bodies after it.
 */
package app.core;

final class ObjectStreamWriter extends PdfStreamObject2 implements PageWriter {

    private Buffer2 buffer;
    private PdfWriter dictWriter;
    private int firstOffset;
    private int objectCount;

    public ObjectStreamWriter(PdfDocument document) {
        super(document);
        buffer = new Buffer2();
        dictWriter = new PdfWriter(buffer);
    }

    @Override
    protected final void writeHeaderExtras() {
        getWriter().writeRaw("\r\n");
        firstOffset = (int) getContents().position();
        getWriter().writeBytesRange(buffer.toByteArray(), 0, (int) buffer.length());
    }

    public final int getObjectCount() {
        return objectCount;
    }

    @Override
    public final PdfWriter build() {
        return dictWriter;
    }

    @Override
    public final void configure(PdfIndirectObject pdfIndirectObject) {
        getDocument().getXrefTable().setRange(pdfIndirectObject.getObjectId(), getObjectId(), objectCount);
        getWriter().writeInt(pdfIndirectObject.getObjectId());
        getWriter().writeRaw(" ");
        getWriter().writeInt((int) buffer.position());
        getWriter().writeRaw(" ");
        objectCount++;
    }

    @Override
    public final void reset() {
        // Puts a line break after each object body in the buffer.
        dictWriter.writeRaw("\r\n");
    }

    @Override
    public final void emit(ContentEvent v) {
    }

    @Override
    final void writeDictionaryEntries(PdfWriter writer) {
        writer.writeEntry("/Type", "/ObjStm");
        writer.writeIntEntry("/N", objectCount);
        writer.writeIntEntry("/First", firstOffset);
    }
}
