package app.core;

import java.util.ArrayList;

/**
 * Builds new 'glyf' and 'loca' tables from glyph bytes: glyphs are added in glyph id order,
 * written back to back (each padded to a multiple of 4 bytes), and the loca offsets are written in
 * the short format when every offset fits, else the long one.
 */
final class OutputWriter {
    private final ArrayList<byte[]> glyphs = new ArrayList<byte[]>();
    private final Buffer2 glyfStream = new Buffer2();
    private final Buffer2 locaStream = new Buffer2();
    private final Loca loca = new Loca();

    /**
     * The loca offsets of the written glyphs and the format chosen for them.
     */
    static final class Loca {
        private final IntList offsets = new IntList();
        private boolean longFormat;

        /**
         * Chooses the short format when every offset is even and its half fits in 16 bits.
         */
        final void pack() {
            this.longFormat = false;
            for (int i = 0; i < this.offsets.size(); i++) {
                int offset = this.offsets.get(i);
                if ((offset & 1) != 0 || (offset >>> 1) > 0xFFFF) {
                    this.longFormat = true;
                    return;
                }
            }
        }

        /**
         * True for 32-bit offsets, as head.indexToLocFormat 1.
         */
        final boolean getFormat() {
            return this.longFormat;
        }
    }

    final void addGlyph(byte[] glyph) {
        this.glyphs.add(glyph);
    }

    /**
     * Writes the glyphs added so far into the glyf stream and records their offsets, with the end
     * offset last.
     */
    final void writeGlyphs() {
        ByteWriter writer = new ByteWriter(this.glyfStream);
        int offset = 0;
        for (byte[] glyph : this.glyphs) {
            this.loca.offsets.add(offset);
            writer.writeBytes(glyph);
            offset += glyph.length;
            while ((offset & 3) != 0) {
                writer.writeByte((byte) 0);
                offset++;
            }
        }
        this.loca.offsets.add(offset);
    }

    final Loca getLoca() {
        return this.loca;
    }

    /**
     * Writes the offsets in the format {@link Loca#pack()} chose.
     */
    final void writeLoca() {
        ByteWriter writer = new ByteWriter(this.locaStream);
        for (int i = 0; i < this.loca.offsets.size(); i++) {
            int offset = this.loca.offsets.get(i);
            if (this.loca.longFormat) {
                writer.writeInt(offset);
            } else {
                writer.writeShort(offset >>> 1);
            }
        }
    }

    final Buffer2 getGlyfStream() {
        return this.glyfStream;
    }

    final Buffer2 getLocaStream() {
        return this.locaStream;
    }

    final void close() {
        this.glyfStream.close();
        this.locaStream.close();
    }
}
