package app.core;

/**
 * The TrueType 'post' table: italic angle, underline metrics, the fixed-pitch flag and, in format
 * 2.0, the PostScript glyph names (an index per glyph into the standard Macintosh names or the
 * table's own Pascal strings). Other formats are kept as their header plus raw data.
 */
final class CellTable extends RecordSerializer {
    private static final int FORMAT_2 = 0x00020000;

    int version;
    float italicAngle;
    short underlinePosition;
    short underlineThickness;
    int fixedPitch;
    int minMemType42;
    int maxMemType42;
    int minMemType1;
    int maxMemType1;
    private int[] glyphNameIndex;
    private byte[] data;

    /**
     * Reads the table at the reader's position; length is the table length in bytes.
     */
    CellTable(DataReader2 in, long length) {
        this.version = in.readInt();
        this.italicAngle = in.readInt() / 65536f;
        this.underlinePosition = in.readShort();
        this.underlineThickness = in.readShort();
        this.fixedPitch = in.readInt();
        this.minMemType42 = in.readInt();
        this.maxMemType42 = in.readInt();
        this.minMemType1 = in.readInt();
        this.maxMemType1 = in.readInt();
        long rest = length - 32;
        if (this.version == FORMAT_2 && rest >= 2) {
            int count = in.readUnsignedShort() & 0xFFFF;
            this.glyphNameIndex = new int[count];
            for (int i = 0; i < count; i++) {
                this.glyphNameIndex[i] = in.readUnsignedShort() & 0xFFFF;
            }
            rest -= 2 + 2L * count;
        }
        this.data = rest > 0 ? in.readByteArray((int)rest) : new byte[0];
    }

    /**
     * Reorders the glyph names for a subset: the glyph keyed by its old id in oldToNew takes the
     * new id it maps to. Names of dropped glyphs stay in the string data, unreferenced.
     */
    final void remapGlyphs(SparseArray<Integer> oldToNew) {
        if (this.glyphNameIndex == null) {
            return;
        }
        int[] remapped = new int[oldToNew.size()];
        for (int i = 0; i < oldToNew.size(); i++) {
            int oldId = oldToNew.keyAt(i);
            int newId = oldToNew.valueAt(i);
            if (newId >= 0 && newId < remapped.length && oldId >= 0 && oldId < this.glyphNameIndex.length) {
                remapped[newId] = this.glyphNameIndex[oldId];
            }
        }
        this.glyphNameIndex = remapped;
    }

    @Override
    final void writeTo(ByteWriter out) {
        out.writeInt(this.version);
        out.writeInt(Math.round(this.italicAngle * 65536f));
        out.writeShort(this.underlinePosition);
        out.writeShort(this.underlineThickness);
        out.writeInt(this.fixedPitch);
        out.writeInt(this.minMemType42);
        out.writeInt(this.maxMemType42);
        out.writeInt(this.minMemType1);
        out.writeInt(this.maxMemType1);
        if (this.glyphNameIndex != null) {
            out.writeShort(this.glyphNameIndex.length);
            for (int index : this.glyphNameIndex) {
                out.writeShort(index);
            }
        }
        out.writeBytes(this.data);
    }
}
