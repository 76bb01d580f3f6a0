package app.core;

/**
 * FDSelect format 3: ranges of glyph ids that share a font dictionary, each given by its first
 * glyph id, then a sentinel one past the last glyph.
 */
final class RangeFdSelect extends CffFdSelect {
    private int[] firsts;
    private short[] fds;
    private int sentinel;

    private RangeFdSelect(int[] firsts, short[] fds, int sentinel) {
        this.firsts = firsts;
        this.fds = fds;
        this.sentinel = sentinel;
    }

    /**
     * The format byte has already been read.
     */
    public static RangeFdSelect create(CffReader reader, int charStringsCount) {
        int count = reader.readFirstShort() & 0xFFFF;
        int[] firsts = new int[count];
        short[] fds = new short[count];
        for (int i = 0; i < count; i++) {
            firsts[i] = reader.readFirstShort() & 0xFFFF;
            fds[i] = reader.readFirstByte();
        }
        int sentinel = reader.readFirstShort() & 0xFFFF;
        return new RangeFdSelect(firsts, fds, sentinel);
    }

    /**
     * Size in bytes: format, range count, three bytes a range and the sentinel.
     */
    @Override
    public final int getRangeCount() {
        return 1 + 2 + 3 * this.firsts.length + 2;
    }

    @Override
    public final void writeTo(OffsetWriter writer) {
        writer.writeByte((short) 3);
        writer.writeUShort((short) this.firsts.length);
        for (int i = 0; i < this.firsts.length; i++) {
            writer.writeUShort((short) this.firsts[i]);
            writer.writeByte(this.fds[i]);
        }
        writer.writeUShort((short) this.sentinel);
    }

    /**
     * A glyph id outside every range gets font dictionary 0.
     */
    @Override
    public final int getFdIndex(int gid) {
        for (int i = this.firsts.length - 1; i >= 0; i--) {
            if (gid >= this.firsts[i]) {
                return gid < this.sentinel ? this.fds[i] : 0;
            }
        }
        return 0;
    }
}
