/*
 * Parses one text-output record from a stream and builds a text run layout from it on request.
 * load reads, in order: the position, a length and flags, an optional rectangle of four shorts,
 * then glyph indices or raw bytes, a pad byte for odd lengths, and the advances. createValue uses
 * glyph indices directly. Otherwise it decodes the bytes with the given character set and merges
 * the advances so that each code point has one. The reader given to load is kept for readPoints,
 * so load has to run before the layout or the getters are used.
 */
package app.core;

final class GlyphData extends CachedValueBase
{
    private int[] glyphIndices;
    /**
     * Option bits: 0x2 or 0x4 bring a rectangle, 0x10 selects glyph indices, 0x80 is the advance
     * flag, and 0x2000 asks for two values per advance.
     */
    private int flags;
    private byte[] glyphBytes;
    /**
     * Packed advances, one per byte or index; null when the stream had too few bytes left.
     */
    private LongList widths;
    private Rectangle scale;
    private StreamReader input;

    private LongList readPoints(final int count, final boolean b) {
        // Needs count*2 bytes left, or count*4 when b asks for a second value per entry; count 5
        // with b false needs 10. With fewer bytes left, nothing is read and null is returned. The
        // second value is negated, and it is 0 when b is false.
        final int n = b ? (count * 4) : (count * 2);
        if (this.input.getSource().getLength() - this.input.getSource().getPosition() < n) {
            return null;
        }
        final LongList points = new LongList(count);
        for (int i = 0; i < count; ++i) {
            final float n2 = this.input.readShort();
            float n3 = 0.0f;
            if (b) {
                n3 = -this.input.readShort();
            }
            points.add(PackedPoint.pack(n2, n3));
        }
        return points;
    }

    private boolean hasGlyphIndices() {
        return (this.flags & 0x10) != 0x0;
    }

    /**
     * Collapses per-byte advances into one per code point. Each code point uses as many
     * consecutive entries as the encoding needs bytes for it, summing x and y. For example, a
     * one-byte then a two-byte character with advances a, b, c give a and b+c.
     */
    private static LongList accumulateWidths(final String s,
            final LongList longList, final CharacterSet fontEncoding) {
        if (longList == null) {
            return null;
        }
        final LongList list = new LongList(longList.size());
        final CodePointIterator codePointIterator = new CodePointIterator(s);
        codePointIterator.iterator();
        int n = 0;
        while (codePointIterator.hasNext()) {
            final int widthCount = fontEncoding.getByteCount(codePointIterator
                    .next());
            long pack = 0L;
            for (int j = 0; j < widthCount; ++j, ++n) {
                final long n2 = longList.get(n);
                // The running x is read back from the low 32 bits as a float before the next entry
                // is added.
                pack = PackedPoint
                        .pack(
                                Float.intBitsToFloat((int) pack)
                                        + Float.intBitsToFloat((int) n2),
                                PackedPoint.getY(pack) + PackedPoint.getY(n2));
            }
            list.add(pack);
        }
        return list;
    }

    private boolean hasAdvanceFlag() {
        return (this.flags & 0x80) != 0x0;
    }

    /**
     * Reads a META_EXTTEXTOUT record's parameters: y and x of the start, the length, the
     * options, the clipping rectangle (when opaque or clipped), the string or glyph indices and
     * the advances.
     */
    final void load(final StreamReader reader) {
        this.input = reader;
        this.setPosition(this.input.readPackedLongAlt());
        // The length is an unsigned 16-bit value, counting bytes or glyph indices.
        final int n = this.input.readShort() & 0xFFFF;
        this.flags = this.input.readShort();
        final boolean b = (this.flags & 0x2000) != 0x0;
        // Reset on each load, so a record without the rectangle does not keep an earlier one.
        this.scale = Rectangle.UNIT;
        if (this.isVertical() || this.isItalic()) {
            this.scale = Rectangle.fromLtrb(this.input.readShort(), this.input.readShort(),
                    this.input.readShort(), this.input.readShort());
        }
        // Both forms are cleared first, so only the one chosen by bit 0x10 is non-null.
        this.glyphIndices = null;
        this.glyphBytes = null;
        if (this.hasGlyphIndices()) {
            this.glyphIndices = this.input.readIntList(n);
        }
        else {
            this.glyphBytes = this.input.readBytes(n);
        }
        // The pad byte is read for glyph indices as well as for bytes.
        if (MathUtil.isOdd(n)) {
            // the string is padded to a whole word
            this.input.readByte();
        }
        this.widths = this.readPoints(n, b);
    }

    @Override
    protected final TextRunLayout createValue(final FontLayout fontLayout,
            final CharacterSet fontEncoding, final float n,
            final FontSource fontSource) {
        // Glyph indices skip decoding and take the raw advances, one per index.
        if (this.hasGlyphIndices()) {
            return TextRunLayout.fromGlyphs(this.glyphIndices, this.widths,
                    fontLayout);
        }
        final String decodeString = fontEncoding.decode(this.glyphBytes);
        final LongList accumulateWidths = accumulateWidths(decodeString,
                this.widths, fontEncoding);
        return TextRunLayout.fromText(decodeString, this.hasAdvanceFlag(),
                accumulateWidths, n, fontLayout, fontSource);
    }

    /**
     * The text laid out with font: the bytes decoded with encoding (or the glyph indices),
     * spacing added after each character unless advances are given.
     */
    public final TextRunLayout layout(final CharacterSet encoding, final FontLayout font,
            final float spacing, final FontSource fonts) {
        // Forwards the arguments in font, encoding, spacing, fonts order.
        return this.getOrCreate(font, encoding, spacing, fonts);
    }

    public final boolean isVertical() {
        return (this.flags & 0x2) != 0x0;
    }

    public final Rectangle getScale() {
        return this.scale;
    }

    public final boolean isItalic() {
        return (this.flags & 0x4) != 0x0;
    }

    public final LongList getWidths() {
        return this.widths;
    }
}
