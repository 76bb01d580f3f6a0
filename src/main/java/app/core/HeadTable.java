package app.core;

/**
 * The TrueType 'head' table: font-wide header values, among them units per em, the glyph bounding
 * box, the Mac style bits and the loca offset format. Values are kept as read and written back in
 * the same order (54 bytes, big-endian).
 */
final class HeadTable extends RecordSerializer {
    int version;
    int fontRevision;
    int checksumAdjustment;
    int magicNumber;
    short flags;
    short unitsPerEm;
    long created;
    long modified;
    short xMin;
    short yMin;
    short xMax;
    short yMax;
    short macStyle;
    short lowestRecPpem;
    short fontDirectionHint;
    short indexToLocFormat;
    short glyphDataFormat;

    private HeadTable() {
    }

    /**
     * Reads the table at the reader's position.
     */
    static HeadTable read(DataReader2 in) {
        HeadTable table = new HeadTable();
        table.version = in.readInt();
        table.fontRevision = in.readInt();
        table.checksumAdjustment = in.readInt();
        table.magicNumber = in.readInt();
        table.flags = in.readShort();
        table.unitsPerEm = in.readShort();
        table.created = in.readLong();
        table.modified = in.readLong();
        table.xMin = in.readShort();
        table.yMin = in.readShort();
        table.xMax = in.readShort();
        table.yMax = in.readShort();
        table.macStyle = in.readShort();
        table.lowestRecPpem = in.readShort();
        table.fontDirectionHint = in.readShort();
        table.indexToLocFormat = in.readShort();
        table.glyphDataFormat = in.readShort();
        return table;
    }

    /**
     * True when loca holds 32-bit offsets (indexToLocFormat 1), false for 16-bit half offsets.
     */
    final boolean getLocaFormat() {
        return this.indexToLocFormat != 0;
    }

    final void setLocaFormat(boolean longOffsets) {
        this.indexToLocFormat = (short)(longOffsets ? 1 : 0);
    }

    /**
     * Bit 0 bold, bit 1 italic.
     */
    final int getMacStyle() {
        return this.macStyle & 0xFFFF;
    }

    @Override
    final void writeTo(ByteWriter out) {
        out.writeInt(this.version);
        out.writeInt(this.fontRevision);
        out.writeInt(this.checksumAdjustment);
        out.writeInt(this.magicNumber);
        out.writeShort(this.flags);
        out.writeShort(this.unitsPerEm);
        out.writeLong(this.created);
        out.writeLong(this.modified);
        out.writeShort(this.xMin);
        out.writeShort(this.yMin);
        out.writeShort(this.xMax);
        out.writeShort(this.yMax);
        out.writeShort(this.macStyle);
        out.writeShort(this.lowestRecPpem);
        out.writeShort(this.fontDirectionHint);
        out.writeShort(this.indexToLocFormat);
        out.writeShort(this.glyphDataFormat);
    }
}
