package app.core;

final class GlyphData extends CachedValueBase
{
    private int[] glyphIndices;
    private int flags;
    private byte[] glyphBytes;
    private LongList widths;
    private Rectangle scale;

    private LongList readPoints(final int count, final boolean b) {
        final int n = b ? (count * 4) : (count * 2);
        if (this.getLength() - this.getReader().getReader().remaining() < n) {
            return null;
        }
        final LongList points = new LongList(count);
        for (int i = 0; i < count; ++i) {
            final float n2 = this.getReader().readShort();
            float n3 = 0.0f;
            if (b) {
                n3 = -this.getReader().readShort();
            }
            points.add(PackedPoint.pack(n2, n3));
        }
        return points;
    }

    private boolean hasGlyphIndices() {
        return (this.flags & 0x10) != 0x0;
    }

    private static LongList accumulateWidths(final String s,
            final LongList longList, final FontEncoding fontEncoding) {
        if (longList == null) {
            return null;
        }
        final LongList list = new LongList(longList.size());
        final CodePointIterator codePointIterator = new CodePointIterator(s);
        codePointIterator.iterator();
        int n = 0;
        while (codePointIterator.hasNext()) {
            final int widthCount = fontEncoding.widthCount(codePointIterator
                    .next());
            long pack = 0L;
            for (int j = 0; j < widthCount; ++j, ++n) {
                final long n2 = longList.get(n);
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

    @Override
    protected final void onLoad() {
        this.setMetrics(this.getReader().readMetrics());
        final int n = this.getReader().readShort() & 0xFFFF;
        this.flags = this.getReader().readShort();
        final boolean b = (this.flags & 0x2000) != 0x0;
        this.scale = Rectangle.UNIT;
        if (this.isVertical() || this.isItalic()) {
            this.scale = this.getReader().readRect();
        }
        this.glyphIndices = null;
        this.glyphBytes = null;
        if (this.hasGlyphIndices()) {
            this.glyphIndices = this.getReader().readIndices(n);
        }
        else {
            this.glyphBytes = this.getReader().readBytes(n);
        }
        if (MathUtil.isOdd(n)) {
            this.getReader().skipPadding();
        }
        this.widths = this.readPoints(n, b);
    }

    @Override
    protected final TextRunLayout createValue(final FontLayout fontLayout,
            final FontEncoding fontEncoding, final float n,
            final FontSource fontSource) {
        if (this.hasGlyphIndices()) {
            return TextRunLayout.fromGlyphs(this.glyphIndices, this.widths,
                    fontLayout);
        }
        final String decodeString = fontEncoding.decodeString(this.glyphBytes);
        final LongList accumulateWidths = accumulateWidths(decodeString,
                this.widths, fontEncoding);
        return TextRunLayout.fromText(decodeString, this.hasAdvanceFlag(),
                accumulateWidths, n, fontLayout, fontSource);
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
