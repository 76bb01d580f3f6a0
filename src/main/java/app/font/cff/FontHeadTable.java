/*
 * Parses a font header record from a StreamReader3 in a fixed field order and can write it out
 * again. The constructor rejects any record whose version, in its low 32 bits, is not 0x10000.
 * Every field but checksum is final, so only the checksum can change after parsing. writeTo emits
 * the fields in the order the constructor reads them, and toBytes runs writeTo against a new
 * ByteBuffer2 and returns that buffer.
 */
package app.font.cff;

import app.layout.ByteBuffer2;

public class FontHeadTable {
    public final long version;
    public final short fontRevision;
    public final short checksumAdjustment;
    public final short magicNumber;
    public final int flags;
    public final short unitsPerEm;
    public final short xMin;
    public final short yMin;
    public final short xMax;
    public final short yMax;
    public final short macStyle;
    public final short lowestRecPpem;
    public final short fontDirectionHint;
    public final short indexToLocFormat;
    public final short glyphDataFormat;
    public final short reserved;
    /**
     * The only field that can change after construction, through setChecksum.
     */
    private int checksum;

    public FontHeadTable(StreamReader3 streamReader3) {
        super();
        // The read order below fixes the record layout, and moving any read shifts every later
        // field.
        this.version = streamReader3.readLong();
        // Only the low 32 bits are compared: 0x10000 passes, 0x100010000L also passes, and 0x20000
        // throws.
        if((this.version & 0xFFFFFFFFL) != 0x10000L) {
            throw new UnsupportedOperationException("Unsupported font head version.");
        }
        this.fontRevision = streamReader3.readShort();
        this.checksumAdjustment = streamReader3.readShort();
        this.magicNumber = streamReader3.readShort();
        this.flags = streamReader3.readUnsignedInt();
        this.unitsPerEm = streamReader3.readShort();
        this.xMin = streamReader3.readShort();
        this.yMin = streamReader3.readShort();
        this.xMax = streamReader3.readShort();
        this.yMax = streamReader3.readShort();
        this.macStyle = streamReader3.readShort();
        this.lowestRecPpem = streamReader3.readShort();
        this.fontDirectionHint = streamReader3.readShort();
        this.indexToLocFormat = streamReader3.readShort();
        this.glyphDataFormat = streamReader3.readShort();
        this.reserved = streamReader3.readShort();
        this.checksum = streamReader3.readUnsignedInt();
    }

    public int getChecksum() {
        return this.checksum;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public void writeTo(StreamWriter streamWriter) {
        // Written in the same order as the constructor reads, so the two methods must be changed
        // together.
        streamWriter.writeInt(this.version);
        streamWriter.writeShortValue(this.fontRevision);
        streamWriter.writeShortValue(this.checksumAdjustment);
        streamWriter.writeShortValue(this.magicNumber);
        streamWriter.writeUInt16(this.flags);
        streamWriter.writeShortValue(this.unitsPerEm);
        streamWriter.writeShortValue(this.xMin);
        streamWriter.writeShortValue(this.yMin);
        streamWriter.writeShortValue(this.xMax);
        streamWriter.writeShortValue(this.yMax);
        streamWriter.writeShortValue(this.macStyle);
        streamWriter.writeShortValue(this.lowestRecPpem);
        streamWriter.writeShortValue(this.fontDirectionHint);
        streamWriter.writeShortValue(this.indexToLocFormat);
        streamWriter.writeShortValue(this.glyphDataFormat);
        streamWriter.writeShortValue(this.reserved);
        streamWriter.writeUInt16(this.checksum);
    }

    public ByteBuffer2 toBytes() {
        ByteBuffer2 buffer = new ByteBuffer2();
        StreamWriter writer = new StreamWriter(buffer);
        this.writeTo(writer);
        // The writer is finished only after writeTo has emitted every field, and the buffer it
        // wrote into is the return value.
        writer.finish();
        return buffer;
    }
}
