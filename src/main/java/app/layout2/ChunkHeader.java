/*
 * Holds a four-field chunk header. One constructor reads tag, size, flags and offset in that
 * order, and visit writes the same fields in the same order, with the shorts written
 * little-endian.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class ChunkHeader implements Visitor2 {
    
    ChunkHeader() {
    }
    
    ChunkHeader(DataReader reader) {
        this.tag = reader.readShort();
        this.size = reader.readInt();
        this.flags = reader.readShort();
        this.offset = reader.readInt();
    }
    
    EncodedSettings payload;
    short tag;
    int size;
    short flags;
    int offset;
    
    @Override
    public final void visit(PrimitiveWriter writer) {
        writer.writeLittleEndianShort(tag);
        writer.writeInt(size);
        writer.writeLittleEndianShort(flags);
        writer.writeInt(offset);
    }
}
