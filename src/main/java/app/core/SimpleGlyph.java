/*
 * Parses a glyph outline from a DataReader2 and serializes one to a ByteWriter. readGlyph reads
 * five unsigned shorts into the inherited header fields, then the contour end indices, the
 * instruction bytes, one flag per point with repeats expanded, and the x and then y deltas. It
 * sums the deltas into running 16-bit coordinates stored per point in contours. write emits the
 * inherited header, the indices of bold points, the instructions, one flag byte per point, and
 * then every point's getX and getY values as shorts. computeBounds recomputes the header's extents
 * from the points' offsets.
 */
package app.core;

final class SimpleGlyph extends DataElement {
    public byte[] instructions;
    public GlyphBounds[] contours;

    private void writeXCoordinates(ByteWriter dos) {
        GlyphBounds[] bounds = this.contours;

        for (GlyphBounds bound : bounds) {
            int n = bound.getY();
            dos.writeShort(n);
        }
    }

    private void writeYCoordinates(ByteWriter dos) {
        GlyphBounds[] bounds = this.contours;

        for (GlyphBounds bound : bounds) {
            int n = bound.getX();
            dos.writeShort(n);
        }
    }

    private void writeFlagsAndCoords(ByteWriter dos) {
        byte[] flags = this.buildFlags();
        dos.writeBytesLength(flags, flags.length);
        this.writeYCoordinates(dos);
        this.writeXCoordinates(dos);
    }

    private void writeInstructions(ByteWriter dos) {
        dos.writeShort(this.instructions.length);
        dos.writeBytesLength(this.instructions, this.instructions.length);
    }

    /**
     * Writes the index of each bold point as a short.
     */
    private void writeFlagIndices(ByteWriter dos) {
        for (int i = 0; i < this.contours.length; ++i) {
            if (this.contours[i].isBold()) {
                dos.writeShort(i);
            }
        }
    }

    // Reads one coordinate delta: a signed byte if the short flag is set, else a short unless it repeats.
    private static short readDelta(DataReader2 is, boolean flagSet, boolean pos) {
        if (flagSet) {
            // The byte is read as 0 to 255 and pos picks the sign, so byte 5 with pos false gives
            // -5.
            return (short) ((is.readByte() & 255) * (pos ? 1 : -1));
        } else {
            // Without the short flag, a set pos means a zero delta, meaning the value repeats the
            // previous one; otherwise a full unsigned short is read.
            return pos ? 0 : is.readUnsignedShort();
        }
    }

    public static SimpleGlyph readGlyph(DataReader2 in) {
        SimpleGlyph result = new SimpleGlyph();
        result.kind = in.readUnsignedShort();
        if (result.kind < 0) {
            throw new IllegalStateException("Invalid contours number.");
        } else {
            result.level = in.readUnsignedShort();
            result.depth = in.readUnsignedShort();
            result.size = in.readUnsignedShort();
            result.count = in.readUnsignedShort();
            // A glyph for which isZero holds stops after the header, leaving instructions and
            // contours null.
            if (result.isZero()) {
                return result;
            } else {
                IntList contourEnds = new IntList(result.kind);

                for (int i = 0; i < result.kind; ++i) {
                    // End indices are masked to unsigned and sorted, so the last one plus one is
                    // the point count; ends 3 and 9 give 10 points.
                    contourEnds.add(in.readShort() & '\uffff');
                }

                contourEnds.sort();
                int pointsNum = contourEnds.get(result.kind - 1) + 1;
                int iLenInst = in.readShort() & '\uffff';
                result.instructions = in.readByteArray(iLenInst);
                byte[] flags = new byte[pointsNum];

                byte flag;
                int length;
                // Flag bit 8 means the next byte is a repeat count, and the flag then fills that
                // many extra slots. For example, a flag with bit 8 followed by 2 fills three
                // points. Counts that would run past the last point are rejected.
                for (int i = 0; i < pointsNum; flags[i++] = flag) {
                    flag = in.readByte();
                    if (BitUtil.isBitSet(flag, (byte) 8)) {
                        length = in.readByte() & 255;
                        if (length > pointsNum - i - 1) {
                            throw new IllegalStateException("Invalid flags repeat count.");
                        }

                        for (int j = 0; j < length; flags[i++] = flag) {
                            ++j;
                        }
                    }
                }

                int[] deltaX = new int[pointsNum];

                // Bit 2 and bit 16 drive the x deltas.
                for (int i = 0; i < pointsNum; ++i) {
                    deltaX[i] = readDelta(in, BitUtil.isBitSet(flags[i], (byte) 2), BitUtil.isBitSet(flags[i], (byte) 16));
                }

                int[] deltaY = new int[pointsNum];

                // Bit 4 and bit 32 drive the y deltas.
                for (int i = 0; i < pointsNum; ++i) {
                    deltaY[i] = readDelta(in, BitUtil.isBitSet(flags[i], (byte) 4), BitUtil.isBitSet(flags[i], (byte) 32));
                }

                result.contours = new GlyphBounds[pointsNum];
                // The running sums are shorts, so coordinates wrap at 16 bits.
                short x = 0;
                short y = 0;

                for (int i = 0; i < pointsNum; ++i) {
                    x = (short) (x + deltaX[i]);
                    y = (short) (y + deltaY[i]);
                    // Each point keeps its deltas, its absolute position, bit 1 of its flag, and
                    // whether its index ends a contour.
                    GlyphBounds point = new GlyphBounds(
                            deltaX[i],
                            deltaY[i],
                            x,
                            y,
                            BitUtil.isBitSet(flags[i], (byte) 1),
                            contourEnds.contains(i)
                    );
                    result.contours[i] = point;
                }

                return result;
            }
        }
    }

    private byte[] buildFlags() {
        byte[] flags = new byte[this.contours.length];

        for (int i = 0; i < this.contours.length; ++i) {
            // Each flag byte is 1 for an italic point and 0 otherwise; no other bits are written.
            flags[i] = (byte) (this.contours[i].isItalic() ? 1 : 0);
        }

        return flags;
    }

    @Override
    public final void write(ByteWriter dos) {
        // When isZero holds nothing is written, not even the header.
        if (!this.isZero()) {
            super.write(dos);
            this.writeFlagIndices(dos);
            this.writeInstructions(dos);
            this.writeFlagsAndCoords(dos);
        }
    }

    /**
     * Seeds the bounds from the first point, then keeps the minimum and maximum offset X in level
     * and size, and the minimum and maximum offset Y in depth and count. With no points the header
     * keeps its values.
     */
    public final void computeBounds() {
        GlyphBounds[] bounds = this.contours;
        if (bounds.length != 0) {
            this.level = (short) bounds[0].getOffsetX();
            this.size = (short) this.contours[0].getOffsetX();
            this.depth = (short) this.contours[0].getOffsetY();
            this.count = (short) this.contours[0].getOffsetY();

            for (int i = 1; i < this.contours.length; ++i) {
                this.level = DecimalMath.minShort(this.level, (short) this.contours[i].getOffsetX());
                this.size = DecimalMath.maxShort(this.size, (short) this.contours[i].getOffsetX());
                this.depth = DecimalMath.minShort(this.depth, (short) this.contours[i].getOffsetY());
                this.count = DecimalMath.maxShort(this.count, (short) this.contours[i].getOffsetY());
            }
        }
    }
}
