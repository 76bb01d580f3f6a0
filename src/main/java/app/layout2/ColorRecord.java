/*
 * Holds one color byte of a fixed-size record, read from or written to a stream, and seeks past
 * the rest of the record.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class ColorRecord implements Visitor2 {
    int value;

    ColorRecord(int value) {
        this.value = value;
    }

    ColorRecord(DataReader reader, int wordVersion) {
        int skipLength = FileInformationBlock.isWord95(wordVersion) ? 6 : 12;
        // Masking with 255 keeps the byte unsigned, so value is 0..255 and never negative.
        this.value = reader.readByte() & 255;
        // Skip the rest of the record.
        reader.getStream().seek(skipLength, 1);
    }

    @Override
    public final void visit(PrimitiveWriter writer) {
        writer.writeByte((byte) this.value);
        writer.getStream().seek(12L, 1);
    }
}
