package app.core;

/** Represents the PDF indirect object of cross-reference stream type. */
final class XRefStreamWriter extends PdfIndirectObject {

    /**
     * Constructs a new instance of the XRefStreamWriter class with the specified parameters.
     * 
     * @param document  the PDF document.
     * @param xrefTable  the cross-reference table.
     * @param trailer  the trailer.
     */
    public XRefStreamWriter(PdfDocument document, IndexedRangeMap xrefTable, TrailerWriter trailer) {
        super(document);
        this.xrefTable = xrefTable;
        this.trailer = trailer;
    }

    /**
     * Data under 200 bytes stays unfiltered. Flate is used only under compliance 3.
     */
    private ImageFilter2 chooseFilter(long length) {
        if (length < 200L)
            return new EmptyFilter2();
        if (getDocument().getSaveOptions().getStreamCompression() == 3)
            return new FlateDecodeFilter();
        return new EmptyFilter2();
    }

    /**
     * Seven bytes per entry: type, 4-byte big-endian offset and 2-byte big-endian
     * generation, matching /W [1 4 2]. For example, 10 entries give 70 bytes, which stays
     * unfiltered.
     */
    private Buffer2 buildXRefData() {
        Buffer2 xrefData = new Buffer2();
        ByteWriter writer = new ByteWriter(xrefData);
        for (int i = 0; i < xrefTable.getSegments().size(); i++) {
            IndexedEntry entry = (IndexedEntry) xrefTable.getSegments().get(i);
            writer.writeByte((byte) entry.getType());
            writer.writeInt(entry.getStart());
            writer.writeShort(entry.getEnd());
        }
        return xrefData;
    }

    @Override
    protected final void writeEntries(PdfWriter writer) {
        Buffer2 data = buildXRefData();

        try {
            Buffer2 stream = new Buffer2();

            try {
                ImageFilter2 filter = chooseFilter(data.getLength());
                // Encoding comes first because /Length needs the encoded size.
                filter.encode(data, stream, data.getLength());

                writer.write("<<");
                writer.writeKeyValue("/Type", "/XRef");

                writer.writeKeyValue("/W", "[1 4 2]");
                trailer.writeTrailerDict(writer);
                // The filter adds its own dictionary entries; the empty filter adds none.
                filter.writeSuffix(writer);
                writer.writeIntEntry("/Length", (int) stream.getLength());
                writer.write(">>");

                writer.writeLine("stream");
                writer.writeBytes(stream.getBuffer(), 0, (int) stream.getLength());
                writer.write("\r\n");
                writer.write("endstream");
            } finally {
                // The nested finally blocks close both buffers even when writing throws.
                stream.close();
            }
        } finally {
            data.close();
        }
    }

    private IndexedRangeMap xrefTable;
    private TrailerWriter trailer;

}
