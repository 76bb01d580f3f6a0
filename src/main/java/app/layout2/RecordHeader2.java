/*
 * Reads and writes a four-byte record header: a 16-bit type and a word holding 13 flag bits and a
 * compression bit.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class RecordHeader2 {
    int type;
    int flags;
    boolean compressed;

    RecordHeader2() {
    }

    RecordHeader2(DataReader reader) {
        this.type = reader.readShort() & 65535;
        int typeAndFlags = reader.readShort() & 65535;
        // Example: 0x6005 gives flags 5 and compressed true; bits 13 and 15 are ignored on read.
        this.flags = typeAndFlags & 8191;
        this.compressed = (typeAndFlags & 16384) != 0;
    }

    final void write(PrimitiveWriter writer) {
        writer.writeShort((short) this.type);
        // Bit 13 is always set; bit 14 marks compressed data, bit 15 uncompressed.
        writer.writeShort((short) (0 | this.flags | (this.compressed ? 16384 : 0) | 8192 | (this.compressed ? 0 : 32768)));
    }
}
