/*
 * A two-byte record made of a row index and a flag byte, read from a DataReader or built from two
 * ints, and written back as two bytes by visit. The setters change one bit each through FlagMerger
 * and keep the flag value within 0 to 255.
 */
package app.layout2;

import app.core.DataReader;
import app.core.FlagMerger;
import app.core.PrimitiveWriter;

final class TextFlags implements Visitor2
{
    private int rowIndex;
    private int flags;
    
    @Override
    public final void visit(final PrimitiveWriter primitiveWriter) {
        // Each value is cut to its low eight bits, so a row index of 300 is written as 44.
        primitiveWriter.writeByte((byte)this.rowIndex);
        primitiveWriter.writeByte((byte)this.flags);
    }
    
    /**
     * For a field begin (row index 19) the second byte is the field type (flt), which the
     * renderer inserts the field with.
     */
    final int getLevel() {
        return this.flags & 0xFF;
    }
    
    final void setFlag4(final boolean b) {
        // The result is cast to byte and masked with 0xFF, which keeps flags between 0 and 255
        // even when bit 128 is set.
        this.flags = (byte)FlagMerger.setBit(this.flags, 4, b) & 0xFF;
    }
    
    final boolean hasFlag4() {
        return (this.flags & 0x4) != 0x0;
    }
    
    final void setFlag16(final boolean b) {
        this.flags = (byte)FlagMerger.setBit(this.flags, 16, b) & 0xFF;
    }
    
    final boolean hasFlag16() {
        return (this.flags & 0x10) != 0x0;
    }
    
    final boolean hasFlag32() {
        return (this.flags & 0x20) != 0x0;
    }
    
    final void setFlag128(final boolean b) {
        this.flags = (byte)FlagMerger.setBit(this.flags, 128, b) & 0xFF;
    }
    
    final void setFlag8() {
        this.flags = (byte)FlagMerger.setBit(this.flags, 8, true) & 0xFF;
    }
    
    TextFlags(final int rowIndex, final int flags) {
        this.rowIndex = rowIndex;
        // The int constructor stores the flags unmasked; getLevel and the hasFlag checks mask them
        // when reading.
        this.flags = flags;
    }
    
    TextFlags(final DataReader dataReader) {
        // Each byte is masked with 0xFF so a value such as 0x80 reads as 128 rather than negative.
        this.rowIndex = (dataReader.readByte() & 0xFF);
        this.flags = (dataReader.readByte() & 0xFF);
    }
}
