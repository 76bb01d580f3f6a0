/*
 * Three integers read from and written to binary data: two shorts taken as unsigned, then a
 * little-endian short.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class BorderRecord implements Visitor2 {
    int row;
    int column;
    int size;

    BorderRecord() {
    }

    BorderRecord(DataReader dataReader) {
        // Masking with 65535 keeps values in 0 to 65535, so a stored -1 reads as 65535; the casts
        // in visit truncate them back to 16 bits.
        this.row = dataReader.readShort() & 65535;
        this.column = dataReader.readShort() & 65535;
        this.size = dataReader.readLittleEndianShort();
    }

    @Override // app.layout2.Visitor2
    public final void visit(PrimitiveWriter primitiveWriter) {
        primitiveWriter.writeShort((short) this.row);
        primitiveWriter.writeShort((short) this.column);
        primitiveWriter.writeLittleEndianShort((short) this.size);
    }
}
