/*
 * Non-CID CFF font that parses its private dictionary and optional local subroutines at
 * construction, then extracts outlines, subsets and rewrites itself. Glyph programs come from
 * getLocalSubrs() by index and run through ContentStreamRunner, with localSubrs2 and charStrings
 * as callable tables. createCharStringType caches the resulting paths, and collectGlyphs uses the
 * same runner to trace which entries survive subsetting. writeTo must call finalizeTables,
 * computeOffsets and writeData in that order, because offsets are stored into topDict and topDict2
 * before those dictionaries are written.
 */
package app.core;

final class CffFont2 extends CffFont {

    private IndexCodec encoding2;
    private CharString topDict2;
    private SubrTable localSubrs2;

    public CffFont2(CffReader reader, StreamData header,
            SubrTable topDictIndex, CharString topDict,
            SubrTable stringIndex, SubrTable charStrings,
            SubrTable localSubrs, CffCharset encoding,
            IndexCodec encodingCodec) {
        super(header, topDictIndex, topDict, stringIndex, charStrings, localSubrs, encoding);
        this.encoding2 = encodingCodec;
        // A zero private offset is rejected because the private dictionary must be parsed below.
        if (topDict.getPrivateOffset() == 0) {
            throw new IllegalStateException("Invalid CFF data.");
        }
        reader.seekRelative(topDict.getPrivateOffset());
        topDict2 = CffDictCodec.parse(reader.readBytes(topDict.getPrivateSize()));
        // The local subroutine offset is relative to the start of the private dictionary, so both
        // offsets are added.
        if (topDict2.getLocalSubrsOffset() != 0) {
            reader.seekRelative(topDict.getPrivateOffset() + topDict2.getLocalSubrsOffset());
            localSubrs2 = SubrTable.read(reader);
        }
    }

    private int getFontDictIndex(int code) {
        // Maps the code to its Unicode value, then finds the charset entry holding that value by
        // linear scan; a zero Unicode value or no match gives -1, which callers treat as missing.
        int unicode = EncodingTable.toUnicode(code);
        if (unicode == 0) {
            return -1;
        }
        for (int i = 0; i < getEncoding().getCharsetMap().size(); i++) {
            if (getEncoding().getCharsetMap().valueAt(i) == unicode) {
                return getEncoding().getCharsetMap().keyAt(i);
            }
        }
        return -1;
    }

    private void computeOffsets() {
        int offSize = SubrTable.offSize(1, topDict.getBytes().length);
        int dataOffset = header.length()
                + topDictIndex.size()
                + offSize
                + stringIndex.size()
                + charStrings.size();
        topDict.setEncodingOffset(encoding2.decode(dataOffset));
        dataOffset += encoding2.size();
        if (getEncoding() != null) {
            topDict.setCharsetOffset(dataOffset);
            dataOffset += getEncoding().size();
        }
        topDict.setCharStringsOffset(dataOffset);
        // The private dictionary directly follows the getLocalSubrs() data, and local subroutines,
        // when present, directly follow the private dictionary, so their offset relative to it
        // equals its size; e.g. a 40-byte private dictionary puts them at 40.
        topDict.setPrivateOffset(topDict.getCharStringsOffset() + getLocalSubrs().size());
        topDict.setPrivateSize(topDict2.getBytes().length);
        if (localSubrs2 != null) {
            topDict2.setLocalSubrsOffset(topDict.getPrivateSize());
        }
    }

    private void writeData(ByteWriter writer) {
        // Writes in the same order that computeOffsets assumes; changing one without the other
        // puts the offsets stored in the dictionaries out of step with the bytes.
        OffsetWriter cffWriter = new OffsetWriter(writer);
        header.writeTo(cffWriter);
        topDictIndex.writeTo(cffWriter);
        writeNameIndex(cffWriter);
        stringIndex.writeTo(cffWriter);
        charStrings.writeTo(cffWriter);
        encoding2.encode(cffWriter);
        if (getEncoding() != null) {
            getEncoding().writeTo(cffWriter);
        }
        getLocalSubrs().writeTo(cffWriter);
        CffDictCodec.write(writer, topDict2);
        if (localSubrs2 != null) {
            localSubrs2.writeTo(cffWriter);
        }
    }

    // merges the two referenced glyphs, shifting the one named by the accent code
    private PathSegments buildComposite(CharStringResult composite,
            IntKeyDictionary<PathSegments> glyphs) {
        int accentIndex = getFontDictIndex(composite.getAccentChar());
        int baseIndex = getFontDictIndex(composite.getBaseChar());
        if (accentIndex < 0 || baseIndex < 0) {
            return null;
        }
        ensureGlyph(accentIndex, glyphs);
        ensureGlyph(baseIndex, glyphs);
        if (glyphs.get(accentIndex) != null && glyphs.get(baseIndex) != null) {
            // Copies keep the cached component paths in glyphs unchanged by the transform.
            PathSegments accent = glyphs.get(accentIndex).copy();
            PathSegments base = glyphs.get(baseIndex).copy();
            // The accent moves by adx minus the side bearing and by -ady; e.g. adx 250, side
            // bearing 50 and ady 100 give a translation of (200, -100).
            float offsetX = (float) (composite.getAdx() - composite.getSideBearing());
            float offsetY = (float) composite.getAdy();
            accent.transform(new FloatMatrix(1.0F, 0.0F, 0.0F, 1.0F, offsetX, -offsetY));
            PathSegments result = new PathSegments();
            Lists.addAllFrom(result.getSegments(), base.getSegments());
            Lists.addAllFrom(result.getSegments(), accent.getSegments());
            return result;
        }
        return null;
    }

    private void ensureGlyph(int code, IntKeyDictionary<PathSegments> glyphs) {
        // A code already in glyphs is not evaluated again.
        if (glyphs.containsKey(code)) {
            return;
        }
        byte[] charString = getLocalSubrs().getCharString(code);
        TransformStack stack = new TransformStack();
        ContentStreamRunner evaluator = new ContentStreamRunner(charString, localSubrs2, charStrings, stack);
        evaluator.run();
        // A run that reports isDone is stored as null, so callers and buildComposite see the glyph
        // as absent.
        if (evaluator.isDone()) {
            glyphs.set(code, null);
            return;
        }
        // A recorded segment names an accent and a base, so the glyph is resolved as a composite
        // of those two codes.
        if (stack.hasSegment()) {
            glyphs.set(code, buildComposite(stack.getSegment(), glyphs));
        } else {
            glyphs.set(code, stack.getPath());
        }
    }

    private void markUsedGlyphs(int code,
            IntIntHashMap usedGlyphs, IntIntHashMap usedCharStrings,
            IntIntHashMap usedLocalSubrs) {
        // Marks each glyph reached: the accent is followed by recursion and the base by looping,
        // and a -1 index from getFontDictIndex ends either path.
        while (code >= 0) {
            usedGlyphs.put(code, code);
            byte[] charString = getLocalSubrs().getCharString(code);
            DualTableSink trace = new DualTableSink(usedCharStrings, usedLocalSubrs);
            ContentStreamRunner evaluator = new ContentStreamRunner(charString, localSubrs2, charStrings, trace);
            evaluator.run();
            if (evaluator.isDone()) {
                return;
            }
            if (!trace.hasHandler()) {
                return;
            }
            markUsedGlyphs(getFontDictIndex(trace.getHandler().getAccentChar()),
                    usedGlyphs, usedCharStrings, usedLocalSubrs);
            code = getFontDictIndex(trace.getHandler().getBaseChar());
        }
    }

    private void finalizeTables() {
        // Resets the charset offset; computeOffsets sets it again only when an encoding exists.
        topDict.setCharsetOffset(0);
        if (getEncoding() == null) {
            topDict.setStandardEncoding();
        }
        if (localSubrs2 == null) {
            topDict2.clearLocalSubrs();
        }
    }

    @Override
    public final boolean isCidFont() {
        return false;
    }

    @Override
    public final IntKeyDictionary<PathSegments> createCharStringType(IntList charCodes) {
        // Duplicate codes cost nothing extra, and composites can add entries for their component
        // indices beyond those requested.
        IntKeyDictionary<PathSegments> glyphs = new IntKeyDictionary<PathSegments>(charCodes.size());
        for (int i = 0; i < charCodes.size(); i++) {
            int code = charCodes.get(i);
            ensureGlyph(code, glyphs);
        }
        return glyphs;
    }

    @Override
    public final void collectGlyphs(SparseArray<Integer> glyphNames) {
        IntIntHashMap usedGlyphs = new IntIntHashMap(glyphNames.size());
        IntIntHashMap usedCharStrings = new IntIntHashMap(charStrings.getCount());
        IntIntHashMap usedLocalSubrs = new IntIntHashMap(
                localSubrs2 != null ? localSubrs2.getCount() : 0);
        for (int i = 0; i < glyphNames.size(); i++) {
            int code = glyphNames.valueAt(i);
            markUsedGlyphs(code, usedGlyphs, usedCharStrings, usedLocalSubrs);
        }
        // The glyph table is trimmed to glyphs marked from glyphNames and their components, and
        // the two subroutine tables to the entries the traces reached.
        setLocalSubrs(CffFont.subsetIndex(getLocalSubrs(), usedGlyphs, CffFont.ENDCHAR_OP, false));
        charStrings = CffFont.subsetIndex(charStrings, usedCharStrings, CffFont.RETURN_OP, false);
        localSubrs2 = CffFont.subsetIndex(localSubrs2, usedLocalSubrs, CffFont.RETURN_OP, true);
    }

    @Override
    public final void writeTo(ByteWriter writer) {
        finalizeTables();
        computeOffsets();
        writeData(writer);
    }
}
