/*
 * Parses an 'OS/2' font table from a DataReader2 into package-visible fields and writes them back
 * through writeTo in the same field order, so a table that is read and then written keeps its
 * layout. Both reading and writing decide on the table's version field which trailing groups
 * exist: the code page ranges from version 1, the x-height through maxContext group from version
 * 2, and the optical point sizes from version 5. Between reading and writing, callers may query
 * the style, line-metric and CJK code page bits, or call recompute to rewrite the Windows ascent
 * and descent that writeTo then emits.
 */
package app.core;

/**
 * The TrueType 'OS/2' table: weight, embedding rights (fsType), sub/superscript and strikeout
 * metrics, PANOSE, Unicode and code page ranges, style bits (fsSelection) and the typographic and
 * Windows line metrics. The fields of later versions are read only when the version has them, and
 * written back the same way (big-endian).
 */
final class Os2Table extends RecordSerializer {
    short version;
    short avgCharWidth;
    short weightClass;
    short widthClass;
    short fsType;
    short subscriptXSize;
    short subscriptYSize;
    short subscriptXOffset;
    short subscriptYOffset;
    short superscriptXSize;
    short superscriptYSize;
    short superscriptXOffset;
    short superscriptYOffset;
    short strikeoutSize;
    short strikeoutPosition;
    short familyClass;
    ByteFeatures panose;
    UnicodeRangeSet unicodeRanges;
    byte[] vendorId;
    short fsSelection;
    short usFirstCharIndex;
    short usLastCharIndex;
    short typoAscender;
    short typoDescender;
    short typoLineGap;
    int winAscent;
    int winDescent;
    GlyphFlags codePageRanges;
    short xHeight;
    short capHeight;
    short defaultChar;
    short breakChar;
    short maxContext;
    short lowerOpticalPointSize;
    short upperOpticalPointSize;

    /**
     * Reads the table at the reader's position.
     */
    Os2Table(DataReader2 in) {
        // Each read consumes the next field in table order, so reordering or dropping one shifts
        // every later field; writeTo must keep exactly this order.
        this.version = in.readShort();
        this.avgCharWidth = in.readShort();
        this.weightClass = in.readShort();
        this.widthClass = in.readShort();
        this.fsType = in.readShort();
        this.subscriptXSize = in.readShort();
        this.subscriptYSize = in.readShort();
        this.subscriptXOffset = in.readShort();
        this.subscriptYOffset = in.readShort();
        this.superscriptXSize = in.readShort();
        this.superscriptYSize = in.readShort();
        this.superscriptXOffset = in.readShort();
        this.superscriptYOffset = in.readShort();
        this.strikeoutSize = in.readShort();
        this.strikeoutPosition = in.readShort();
        this.familyClass = in.readShort();
        // PANOSE is a fixed 10-byte block, written back whole from getBytes.
        this.panose = new ByteFeatures(in.readByteArray(10));
        int range1 = in.readInt();
        int range2 = in.readInt();
        int range3 = in.readInt();
        int range4 = in.readInt();
        this.unicodeRanges = new UnicodeRangeSet(range1, range2, range3, range4);
        this.vendorId = in.readByteArray(4);
        this.fsSelection = in.readShort();
        this.usFirstCharIndex = in.readShort();
        this.usLastCharIndex = in.readShort();
        this.typoAscender = in.readShort();
        this.typoDescender = in.readShort();
        this.typoLineGap = in.readShort();
        // The mask keeps the Windows metrics unsigned: a stored 0xFC18, which readShort returns as
        // -1000, becomes 64536 rather than a negative ascent.
        this.winAscent = in.readShort() & 0xFFFF;
        this.winDescent = in.readShort() & 0xFFFF;
        // A version 0 table has no code page ranges; GlyphFlags.EMPTY is used so that the
        // isJapanese, isChinese and isKorean checks still have a value to test.
        if (this.version >= 1) {
            int codePages1 = in.readInt();
            int codePages2 = in.readInt();
            this.codePageRanges = new GlyphFlags(codePages1, codePages2);
        } else {
            this.codePageRanges = GlyphFlags.EMPTY;
        }
        // Fields of a group that a lower version lacks keep Java's default of 0, and writeTo does
        // not write them back either.
        if (this.version >= 2) {
            this.xHeight = in.readShort();
            this.capHeight = in.readShort();
            this.defaultChar = in.readShort();
            this.breakChar = in.readShort();
            this.maxContext = in.readShort();
        }
        // Versions 2 to 4 end after maxContext; only version 5 and above carry the optical point
        // size pair.
        if (this.version >= 5) {
            this.lowerOpticalPointSize = in.readShort();
            this.upperOpticalPointSize = in.readShort();
        }
    }

    /**
     * fsSelection bit 7 (USE_TYPO_METRICS): line spacing comes from the typographic metrics.
     */
    final boolean useTypoMetrics() {
        return (this.fsSelection & 0x80) != 0;
    }

    /**
     * Style bits from fsSelection: 1 for bold (bit 5), 2 for italic (bit 0), as in the head
     * table's macStyle.
     */
    final int getStyleFlags() {
        int flags = 0;
        // For example, an fsSelection of 0x21 has both the bold and italic bits set and gives 1 |
        // 2 = 3.
        if ((this.fsSelection & 0x20) != 0) {
            flags |= 1;
        }
        if ((this.fsSelection & 0x01) != 0) {
            flags |= 2;
        }
        return flags;
    }

    /**
     * Code page 932 (JIS, bit 17).
     */
    final boolean isJapanese() {
        return (this.codePageRanges.getLowBits() & (1 << 17)) != 0;
    }

    /**
     * Code pages 936 (simplified, bit 18) or 950 (traditional, bit 20).
     */
    final boolean isChinese() {
        // Only the low 32-bit word of the code page ranges is tested, because bits 18 and 20 lie
        // there.
        return (this.codePageRanges.getLowBits() & ((1 << 18) | (1 << 20))) != 0;
    }

    /**
     * Code pages 949 (Wansung, bit 19) or 1361 (Johab, bit 21).
     */
    final boolean isKorean() {
        return (this.codePageRanges.getLowBits() & ((1 << 19) | (1 << 21))) != 0;
    }

    /**
     * Makes the Windows metrics match the typographic ascender and descender, so that readers
     * using either set lay out lines alike.
     */
    final void recompute() {
        // Casting to int before negating lets a typoDescender of -32768 give a winDescent of
        // 32768. For example, an ascender of 800 and a descender of -200 give 800 and 200, while a
        // positive descender such as 50 clamps to 0.
        this.winAscent = Math.max(0, (int)this.typoAscender);
        this.winDescent = Math.max(0, -(int)this.typoDescender);
    }

    @Override
    final void writeTo(ByteWriter out) {
        out.writeShort(this.version);
        out.writeShort(this.avgCharWidth);
        out.writeShort(this.weightClass);
        out.writeShort(this.widthClass);
        out.writeShort(this.fsType);
        out.writeShort(this.subscriptXSize);
        out.writeShort(this.subscriptYSize);
        out.writeShort(this.subscriptXOffset);
        out.writeShort(this.subscriptYOffset);
        out.writeShort(this.superscriptXSize);
        out.writeShort(this.superscriptYSize);
        out.writeShort(this.superscriptXOffset);
        out.writeShort(this.superscriptYOffset);
        out.writeShort(this.strikeoutSize);
        out.writeShort(this.strikeoutPosition);
        out.writeShort(this.familyClass);
        out.writeBytes(this.panose.getBytes());
        out.writeInt(this.unicodeRanges.getPart0());
        out.writeInt(this.unicodeRanges.getPart1());
        out.writeInt(this.unicodeRanges.getPart2());
        out.writeInt(this.unicodeRanges.getPart3());
        out.writeBytes(this.vendorId);
        out.writeShort(this.fsSelection);
        out.writeShort(this.usFirstCharIndex);
        out.writeShort(this.usLastCharIndex);
        out.writeShort(this.typoAscender);
        out.writeShort(this.typoDescender);
        out.writeShort(this.typoLineGap);
        out.writeShort(this.winAscent);
        out.writeShort(this.winDescent);
        // These are the same version gates as in the constructor, so a table that is written out
        // has the length and layout it was read with.
        if (this.version >= 1) {
            out.writeInt(this.codePageRanges.getLowBits());
            out.writeInt(this.codePageRanges.getHighBits());
        }
        if (this.version >= 2) {
            out.writeShort(this.xHeight);
            out.writeShort(this.capHeight);
            out.writeShort(this.defaultChar);
            out.writeShort(this.breakChar);
            out.writeShort(this.maxContext);
        }
        if (this.version >= 5) {
            out.writeShort(this.lowerOpticalPointSize);
            out.writeShort(this.upperOpticalPointSize);
        }
    }
}
