/*
 * Writes a PdfStreamObject to a PclXlWriter in a fixed order: first the three epilogue bytes, then
 * the trailer, header and data from a StreamWriter that was loaded beforehand with the stream's
 * data, owner and generation. The raw bytes 176, 177 and 178 follow the trailer, header and data
 * in turn.
 */
package app.core;

final class ByteCodeWriter {
    private PclXlWriter out;

    ByteCodeWriter(PclXlWriter writer) {
        out = writer;
    }

    private void writeEpilogue() {
        out.writeRawAttribute((byte) 2);
        out.writeAttributeByte((byte) 3);
        out.writeRawByte((byte) 106);
    }

    final void write(PdfStreamObject stream) {
        StreamWriter streamWriter = new StreamWriter(out);
        streamWriter.setStream(stream.getData(), stream.getOwner(), stream.getGeneration());
        writeEpilogue();
        streamWriter.writeTrailer();
        out.writeRawByte((byte) 176);
        streamWriter.writeHeader();
        out.writeRawByte((byte) 177);
        streamWriter.writeData();
        out.writeRawByte((byte) 178);
    }
}
