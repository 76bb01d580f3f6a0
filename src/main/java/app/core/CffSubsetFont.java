package app.core;

import java.util.ArrayList;

/**
 * CID-keyed CFF font whose glyphs are mapped to font dictionaries through an FDSelect table, with the Private
 * dictionaries referenced from the FDArray.
 */
final class CffSubsetFont extends CffFont {

    /**
     * Mapping of the charstring indices to the font dictionary indices.
     */
    private CffFdSelect charset;

    private CharString[] fdCharStrings;
    private CharString[] fdLocalSubrs;
    private SubrTable[] fdPrivates;

    public CffSubsetFont(CffReader reader, StreamData data, SubrTable stringIndex, CharString tree, SubrTable charStrings,
                         SubrTable globalSubrs, SubrTable fontDicts, CffCharset topDict) {
        // create the base font
        super(data, stringIndex, tree, charStrings, globalSubrs, fontDicts, topDict);

        // A CID-keyed font needs both an FDSelect and an FDArray. An offset of 0 means the entry
        // is absent, so the data is rejected before anything is read.
        if (tree.getFdSelectOffset() == 0 || tree.getFdArrayOffset() == 0) {
            throw new IllegalStateException("Invalid CFF data.");
        }

        // The FDSelect is read with the number of font dictionaries, so each glyph maps to an
        // index within that count.
        reader.seekRelative(tree.getFdSelectOffset());
        // read the FDSelect
        this.charset = CffFdSelect.create(reader, fontDicts.getCount());

        // read the font particular entries
        reader.seekRelative(tree.getFdArrayOffset());
        // read the index of the FDArray
        SubrTable fdArray = SubrTable.read(reader);
        // These three arrays run in parallel and are indexed by font dictionary. They are, in
        // order: the parsed font dictionary, its Private dictionary, and its local subroutine
        // index.
        this.fdCharStrings = new CharString[fdArray.getCount()];
        this.fdLocalSubrs = new CharString[fdArray.getCount()];
        this.fdPrivates = new SubrTable[fdArray.getCount()];

        // parse every DictData in the FDArray index
        for (int i = 0; i < fdArray.getCount(); i++) {
            // get the font specific Private Dictionary offset and size
            CharString fontDict = CffDictCodec.parse(fdArray.get(i));
            fdCharStrings[i] = fontDict;
            // Every font dictionary must point to a Private dictionary. An offset of 0 means it
            // has none, which is rejected.
            if (fontDict.getPrivateOffset() == 0) {
                throw new IllegalStateException("Invalid CFF data.");
            }

            // read the Private Dictionary
            reader.seekRelative(fontDict.getPrivateOffset());
            CharString privateDict = CffDictCodec.parse(reader.readBytes(fontDict.getPrivateSize()));
            fdLocalSubrs[i] = privateDict;
            // The Local Subrs offset is relative to the start of its Private dictionary, which is
            // why the two offsets are added when seeking.
            if (privateDict.getLocalSubrsOffset() != 0) {
                // read the local subroutine index (if present)
                reader.seekRelative(fontDict.getPrivateOffset() + privateDict.getLocalSubrsOffset());
                fdPrivates[i] = SubrTable.read(reader);
            } else {
                // A null entry marks a font dictionary without local subroutines. Later steps test
                // for null instead of an empty index.
                fdPrivates[i] = null;
            }
        }
    }

    /**
     * Updates the offsets in the top dictionary and in the font dictionaries to match the order in which the data is
     * written.
     */
    private void updateOffsets() {
        // sizes of the data written before the encoding
        int fixedSize = header.length() + topDictIndex.size() + SubrTable.offsetSize(1, topDict.getBytes().length) +
                stringIndex.size() + charStrings.size();
        // Offsets are laid out in the same order that writeTo2 writes the pieces: header, top dict
        // index, names, strings, charStrings, the optional encoding, FDSelect, getLocalSubrs(),
        // the FDArray, then each Private dictionary followed by its subroutines.
        int encodingSize;
        if (getEncoding() != null) {
            topDict.setCharsetOffset(fixedSize);
            encodingSize = getEncoding().size();
        } else {
            encodingSize = 0;
        }
        topDict.setFdSelectOffset(fixedSize + encodingSize);

        topDict.setCharStringsOffset(topDict.getFdSelectOffset() + charset.getRangeCount());
        topDict.setFdArrayOffset(topDict.getCharStringsOffset() + getLocalSubrs().size());

        // The FDArray index size depends on the total byte length of its entries, so that length
        // is summed first.
        int totalLength = 0;
        for (CharString code : fdCharStrings) {
            totalLength += code.getBytes().length;
        }

        int privateSize;
        // The first Private dictionary starts right after the FDArray index.
        int fontOffset = topDict.getFdArrayOffset()
                + SubrTable.offsetSize(fdCharStrings.length, totalLength);

        // Each step advances fontOffset by this dictionary's Private size plus its subroutine
        // size, so the next Private dictionary starts right after both.
        for (int i = 0; i < fdCharStrings.length; i++) {
            fdCharStrings[i].setPrivateOffset(fontOffset);
            privateSize = fdLocalSubrs[i].getBytes().length;
            fdCharStrings[i].setPrivateSize(privateSize);
            fontOffset += fdPrivates[i] != null
                    ? fdPrivates[i].size()
                    : 0;
            if (fdPrivates[i] != null) {
                // the local subroutines follow the Private Dictionary
                fdLocalSubrs[i].setLocalSubrsOffset(privateSize);
            }
            fontOffset += privateSize;
        }
    }

    /**
     * Removes dictionary entries that are not needed before the data is written.
     */
    private void compactData() {
        topDict.trim();
        topDict.shrinkHeader();

        // remove the Encoding entry when there is no encoding
        if (getEncoding() == null) {
            // Without an encoding, the Encoding entry is removed so that no offset is written for
            // data that is not emitted.
            topDict.clearCharset();
        }
        // Font dictionaries carry no Encoding entry. A Private dictionary without local
        // subroutines loses its Subrs entry, so no stale offset remains.
        for (int i = 0; i < fdCharStrings.length; i++) {
            fdCharStrings[i].clearEncoding();
            fdCharStrings[i].trim();
            if (fdPrivates[i] == null) {
                fdLocalSubrs[i].clearLocalSubrs();
            }
        }
    }

    /**
     * Creates the FDArray index from the font dictionaries and writes the index to the stream.
     *
     * @param output The offset writer to write to.
     */
    private void writeSubrs(OffsetWriter output) {
        ArrayList<byte[]> code = new ArrayList<>();
        // Entries are added in font dictionary order, which matches the order of the Private
        // offsets assigned in updateOffsets.
        for (CharString glyph : this.fdCharStrings) {
            Lists.addAndGetIndex(code, glyph.getBytes());
        }

        SubrTable fdArray = new SubrTable(code);
        fdArray.writeTo(output);
    }

    @Override
    public final boolean isCidFont() {
        return true;
    }

    /**
     * Writes the CFF table data into the specified <see cref="ByteWriter"/>.
     *
     * @param output The <see cref="ByteWriter"/> to write into.
     */
    @Override
    public final void writeTo(ByteWriter output) {
        // Compacting must come first, because trimming changes dictionary byte lengths, and
        // updateOffsets uses those lengths.
        compactData();
        updateOffsets();
        writeTo2(output);
    }

    private void writeTo2(ByteWriter output) {
        OffsetWriter writer = new OffsetWriter(output);

        // write all pieces in the correct order
        header.writeTo(writer);
        topDictIndex.writeTo(writer);
        writeNameIndex(writer);
        stringIndex.writeTo(writer);
        charStrings.writeTo(writer);

        if (getEncoding() != null) {
            getEncoding().writeTo(writer);
        }
        charset.writeTo(writer);
        getLocalSubrs().writeTo(writer);
        writeSubrs(writer);

        for (int i = 0; i < fdLocalSubrs.length; i++) {
            // Each Private dictionary is followed directly by its subroutines, which matches the
            // Local Subrs offset set to the Private size.
            CffDictCodec.write(output, fdLocalSubrs[i]);
            if (fdPrivates[i] != null) {
                fdPrivates[i].writeTo(writer);
            }
        }
    }

    /**
     * Marks a single glyph for subsetting.
     *
     * @param i           The id of the glyph.
     * @param globalUnmap The map of the glyph ids in use.
     * @param localUnmap  The map of the charStrings subroutine indices used by the glyph.
     * @param fdUnmap     The maps of the font dictionary subroutine indices, one per font dictionary.
     */
    private void markGlyph(int i, IntIntHashMap globalUnmap, IntIntHashMap localUnmap, IntIntHashMap[] fdUnmap) {
        // A negative id marks an empty glyph, so nothing is recorded for it.
        if (i < 0) {
            // empty glyph
            return;
        }
        // A glyph keeps its own id in the map.
        globalUnmap.put(i, i);

        // The FDSelect picks which font dictionary's subroutines this glyph's calls resolve
        // against. Hits are recorded in localUnmap and in that dictionary's own map.
        int fdToken = this.charset.getFdIndex(i);
        DualTableSink sink = new DualTableSink(localUnmap, fdUnmap[fdToken]);
        ContentStreamRunner runner = new ContentStreamRunner(getLocalSubrs().get(i), fdPrivates[fdToken],
                this.charStrings, sink);

        runner.run();
        runner.isDone();
    }

    @Override
    public final IntKeyDictionary<PathSegments> createCharStringType(IntList glyphIds) {
        IntKeyDictionary<PathSegments> paths = new IntKeyDictionary<>(glyphIds.size());
        TransformStack sink;
        int fdToken;
        int gid;
        // A glyph is left out of the result when isDone() or hasListener() is true after its run.
        for (int i = 0; i < glyphIds.size(); i++) {
            gid = glyphIds.get(i);

            // find the font dictionary of the glyph
            fdToken = this.charset.getFdIndex(gid);

            sink = new TransformStack();
            ContentStreamRunner runner = new ContentStreamRunner(getLocalSubrs().get(gid), fdPrivates[fdToken],
                    this.charStrings, sink);
            runner.run();
            if (runner.isDone()
                    || sink.hasSegment()) {
                continue;
            }
            paths.set(gid, sink.getPath());
        }
        return paths;
    }

    @Override
    public final void collectGlyphs(SparseArray<Integer> glyphMap) {
        IntIntHashMap gsubMap = new IntIntHashMap(glyphMap.size());
        IntIntHashMap lsubMap = new IntIntHashMap(charStrings.getCount());

        int countDict = this.fdCharStrings.length;
        IntIntHashMap[] fdUnmap = new IntIntHashMap[countDict];
        for (int i = 0; i < fdUnmap.length; i++) {
            // Each map is sized to its dictionary's subroutine count, or 0 when the dictionary has
            // none.
            fdUnmap[i] = new IntIntHashMap(this.fdPrivates[i] != null ? this.fdPrivates[i].getCount() : 0);
        }

        for (int i = 0; i < glyphMap.size(); i++) {
            markGlyph(glyphMap.keyAt(i), gsubMap, lsubMap, fdUnmap);
        }

        // Glyphs are subset with ENDCHAR_OP as terminator, and subroutines with RETURN_OP.
        setLocalSubrs(CffFont.subsetIndex(getLocalSubrs(), gsubMap, CffFont.ENDCHAR_OP, false));
        // trim the charStrings subroutines to the ones in use
        charStrings = CffFont.subsetIndex(charStrings, lsubMap, CffFont.RETURN_OP, false);

        // Each font dictionary's subroutines are subset with its own map. Null tables are passed
        // as they are, with true as the last argument.
        for (int i = 0; i < this.fdPrivates.length; i++) {
            this.fdPrivates[i] = CffFont.subsetIndex(this.fdPrivates[i], fdUnmap[i], CffFont.RETURN_OP, true);
        }
    }
}
