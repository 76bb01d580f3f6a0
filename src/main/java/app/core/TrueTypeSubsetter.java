package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class TrueTypeSubsetter {
    private FontFile fontReader;
    private HeadTable headTable;
    private FontHeaderTable hheaTable;
    private VerticalHeaderTable vheaTable;
    private MaxpTable maxpTable;
    private FontNameTable nameTable;
    private Os2Table os2Table;
    private RecordBlock hmtxTable;
    private TableGroup vmtxTable;
    private CmapTable cmapTable;
    private CellTable postTable;
    private boolean isCollection;
    private int collectionIndex;

    private void copyGlyfLoca(SparseArray<Integer> usedGlyphs, KeySetter writer) {
        HeadTable head = this.readHeadTable();
        GlyphDecoder glyf = new GlyphDecoder(this.fontReader.getStreamFile(), this.requireTable("loca"), this.requireTable("glyf"), head.getLocaFormat());
        glyf.prepare(usedGlyphs);
        writer.setEntry("loca", glyf.getStreamBytes());
        writer.setEntry("glyf", glyf.getTableBytes());
        this.copyTable(writer, "hmtx");
        this.copyTable(writer, "hhea");
        this.copyTable(writer, "maxp");
        this.copyTable(writer, "cmap");
        this.copyTable(writer, "post");
    }

    private static void copyGlyphData(FontFile reader, IntKeyDictionary<byte[]> table) {
        GlyphDataTable glyphDataTable = createGlyphReader(reader);

        for (int i = 0; i < glyphDataTable.count(); ++i) {
            if (glyphDataTable.glyphLength(i) > 0 && !table.containsKey(i)) {
                table.set(i, glyphDataTable.getGlyphBytes(i));
            }
        }

    }

    private static void mergeMaxp(MaxpTable table, FontFile reader) {
        reader.seekTable("maxp");
        MaxpTable otherMaxp = new MaxpTable(reader.getStreamFile());
        table.numGlyphs = maxUnsigned(table.numGlyphs, otherMaxp.numGlyphs);
        table.maxContours = maxUnsigned(table.maxContours, otherMaxp.maxContours);
        table.maxPoints = maxUnsigned(table.maxPoints, otherMaxp.maxPoints);
        table.maxStorage = maxUnsigned(table.maxStorage, otherMaxp.maxStorage);
        table.maxZones = maxUnsigned(table.maxZones, otherMaxp.maxZones);
        table.maxComponentDepth = maxUnsigned(table.maxComponentDepth, otherMaxp.maxComponentDepth);
        table.maxComponentElements = maxUnsigned(table.maxComponentElements, otherMaxp.maxComponentElements);
        table.maxCompositeContours = maxUnsigned(table.maxCompositeContours, otherMaxp.maxCompositeContours);
        table.maxCompositePoints = maxUnsigned(table.maxCompositePoints, otherMaxp.maxCompositePoints);
        table.maxFunctionDefs = maxUnsigned(table.maxFunctionDefs, otherMaxp.maxFunctionDefs);
        table.maxInstructionDefs = maxUnsigned(table.maxInstructionDefs, otherMaxp.maxInstructionDefs);
        table.maxStackElements = maxUnsigned(table.maxStackElements, otherMaxp.maxStackElements);
        table.maxTwilightPoints = maxUnsigned(table.maxTwilightPoints, otherMaxp.maxTwilightPoints);
        table.maxSizeOfInstructions = maxUnsigned(table.maxSizeOfInstructions, otherMaxp.maxSizeOfInstructions);
    }

    private void copyHintingTables(KeySetter writer) {
        copyTable(writer, "fpgm");
        copyTable(writer, "prep");
        copyTable(writer, "cvt ");
    }

    private void copyTable(KeySetter writer, String tableName) {
        if (this.fontReader.getTables().contains(tableName)) {
            writer.setEntry(tableName, this.fontReader.readTable(tableName));
        }
    }

    private void copyHeaderTables(KeySetter writer, boolean generateOs2FromHhea) {
        copyTable(writer, "head");
        copyTable(writer, "name");
        if (generateOs2FromHhea) {
            Os2Table os2 = this.readOs2Table();
            os2.recompute();
            writer.setEntry("OS/2", os2.toBytes());
        } else {
            copyTable(writer, "OS/2");
        }

    }

    private static void mergeOs2(Os2Table table, FontFile reader) {
        reader.seekTable("OS/2");
        Os2Table otherOs2 = new Os2Table(reader.getStreamFile());
        table.usLastCharIndex = maxUnsigned(table.usLastCharIndex, otherOs2.usLastCharIndex);
    }

    private void writeCffTables(CffFont cffFont, KeySetter writer) {
        writer.setEntry("CFF ", cffFont.toBytes());
        copyTable(writer, "hmtx");
        copyTable(writer, "hhea");
        copyTable(writer, "maxp");
        copyTable(writer, "cmap");
        copyTable(writer, "post");
    }

    private void writeNameTable(PrimitiveWriter out, FontProgram font) {
        String psName = StringUtils2.format("{0}{1}", new Object[]{font.getFamily(), Character.valueOf(Character.MIN_VALUE)});
        byte[] nPsName = TextEncoding.utf16Le().encode(psName);
        byte[] styleName = styleNameBytes(this.os2Table.getStyleFlags());
        byte[] version = TextEncoding.utf16Le().encode(this.nameTable.getVersion());
        byte[] fullName = TextEncoding.utf16Le().encode(font.getFamily());
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(65536);
        out.writeLittleEndianInt(0);
        out.writeBytes(this.os2Table.panose.getBytes());
        out.writeByte(this.os2Table.codePageRanges.getCategory());
        out.writeByte((byte)(((65535 & this.os2Table.fsSelection) & 1) == 0 ? '\u0000' : '\u0001'));
        out.writeLittleEndianInt(65535 & this.os2Table.weightClass);
        out.writeLittleEndianShort(this.os2Table.fsType);
        out.writeLittleEndianShort((short)20556);
        out.writeLittleEndianInt(this.os2Table.unicodeRanges.getPart0());
        out.writeLittleEndianInt(this.os2Table.unicodeRanges.getPart1());
        out.writeLittleEndianInt(this.os2Table.unicodeRanges.getPart2());
        out.writeLittleEndianInt(this.os2Table.unicodeRanges.getPart3());
        out.writeLittleEndianInt(this.os2Table.codePageRanges.getLowBits());
        out.writeLittleEndianInt(this.os2Table.codePageRanges.getHighBits());
        out.writeLittleEndianInt(this.headTable.checksumAdjustment);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianShort((short) 0);
        out.writeLittleEndianShort((short)nPsName.length);
        out.writeBytes(nPsName);
        out.writeLittleEndianShort((short) 0);
        out.writeLittleEndianShort((short)styleName.length);
        out.writeBytes(styleName);
        out.writeLittleEndianShort((short) 0);
        out.writeLittleEndianShort((short)version.length);
        out.writeBytes(version);
        out.writeLittleEndianShort((short)0);
        out.writeLittleEndianShort((short)fullName.length);
        out.writeBytes(fullName);
    }

    private void writeTableEntry(PrimitiveWriter out, FontProgram font, byte[] bytes) {
        writeNameTable(out, font);
        out.writeLittleEndianShort((short) 0);
        out.writeLittleEndianShort((short)bytes.length);
        out.writeBytes(bytes);
    }

    private void addCollectionFonts(CollectionHeader reader, ArrayList<FontDescriptor2> fonts, Measurable source, int faceIndex) {
        for(int i = 0; i < reader.getFontCount(); ++i) {
            reader.selectFont(i);
            this.fontReader.validate();
            fonts.add(this.createFontEntry(source, true, faceIndex));
        }

    }

    private static boolean mergeCmaps(CmapTable table, CmapTable other) {
        boolean addedData = false;

        for(int i = 0; i < table.glyphMap.size(); ++i) {
            int key = table.glyphMap.keyAt(i);
            int value = table.glyphMap.valueAt(i).intValue();
            if (!other.glyphMap.containsKey(key)) {
                other.glyphMap.put(key, value);
                addedData = true;
            }
        }

        return addedData;
    }

    private static int computeChecksum(byte[] data) {
        long sum = 0L;

        for(int i = 0; i < data.length; ++i) {
            sum = (sum & 4294967295L) + (long)(255 & data[i]);
        }

        sum = sum & 4294967295L ^ 0x50475342L;
        return (int)sum;
    }

    private MetricsTable computeAscentDescent(boolean strictMetrics) {
        short lineGap = this.hheaTable.checksumAdjustmentHigh;
        // line gap not already covered by the win ascent/descent span
        int extraGap = Math.max(0, lineGap - (this.os2Table.winAscent + this.os2Table.winDescent - (this.hheaTable.fontRevisionHigh - this.hheaTable.fontRevisionLow)));
        int extra = !strictMetrics ? extraGap : 0;
        return new MetricsTable(this.os2Table.winAscent, this.os2Table.winDescent, this.os2Table.winAscent + this.os2Table.winDescent + extra);
    }

    private int computeStyleFlags() {
        int styleFlags = this.os2Table.fsSelection == (short)0 ? this.headTable.getMacStyle() : this.os2Table.getStyleFlags();
        return (65535 & this.os2Table.weightClass) > 600 ? (styleFlags | 1) : styleFlags;
    }

    private boolean hasStyleFlags() {
        return this.os2Table.isChinese() || this.os2Table.isJapanese() || this.os2Table.isKorean();
    }

    private FontProgram buildFont() {
        FontProgram font = new FontProgram();
        font.setCollection(this.isCollection);
        font.setIndex(this.collectionIndex);
        if (this.hasTable("CFF ")) {
            font.markCff();
            CffFont cffFont = this.readCffTable();
            font.setCidFont(cffFont.isCidFont());
            if (cffFont.isCidFont()) {
                font.setCidEncoding(cffFont.getEncoding().getCharsetMap());
            }
        }

        font.setUnitsPerEm(65535 & this.headTable.unitsPerEm);
        font.setMinX(this.headTable.xMin);
        font.setMinY(this.headTable.yMin);
        font.setMaxX(this.headTable.xMax);
        font.setMaxY(this.headTable.yMax);
        font.readFrom(this.nameTable);
        font.setTypoMetrics(this.computeBoundingBox());
        font.setWinMetrics(this.computeAscentDescent(font.isStrictMetrics()));
        font.setUseTypoMetrics(this.os2Table.useTypoMetrics());
        font.setMetrics(this.os2Table.useTypoMetrics() && !font.isStrictMetrics() ? font.getTypoMetrics() : font.getWinMetrics());
        font.setItalicAngle((float)(-Math.atan2((double)this.hheaTable.modifiedLow, (double)this.hheaTable.modifiedHigh) * 180.0 / Math.PI));
        font.setStrikeoutSize(this.os2Table.strikeoutSize);
        font.setStrikeoutPosition(this.os2Table.strikeoutPosition);
        font.setSubscriptYSize(this.os2Table.subscriptYSize);
        font.setSubscriptYOffset(this.os2Table.subscriptYOffset);
        font.setSuperscriptYSize(this.os2Table.superscriptYSize);
        font.setSuperscriptYOffset(this.os2Table.superscriptYOffset);
        font.setStyleFlags(this.computeStyleFlags());
        font.setCapHeight(this.os2Table.capHeight);
        font.setAvgCharWidth(this.os2Table.avgCharWidth);
        font.setSymbolic(this.cmapTable.isUnicode() || this.os2Table.codePageRanges.hasHighBit());
        font.setGlyphCount(this.maxpTable.numGlyphs & 65535);
        font.setGlyphs(this.cmapTable.buildCharMap(this.hmtxTable, this.vmtxTable, this.maxpTable.numGlyphs & 65535));
        font.getGlyphs().setSubtables(this.buildTransformers(font));
        this.copyColorTables(font);
        boolean hasStyle = this.os2Table.isJapanese() || this.os2Table.isKorean() || this.os2Table.isChinese();
        font.setCjk(hasStyle);
        font.setJapanese(this.os2Table.isJapanese());
        font.setKorean(this.os2Table.isKorean());
        if (hasStyle) {
            this.applyStyle(font.getGlyphs());
        }

        font.setCmapTable(this.os2Table.unicodeRanges);
        font.setCharsets(this.os2Table.codePageRanges.getCharsets());
        font.setVerticalAlternates(hasVerticalAlternates(font));
        font.setMonospace(FontMapper.isMonospaceFont(font.getFamily()));
        // fsType: preview & print allowed, but not editable
        font.setPreviewOnly((0xFFFF & this.os2Table.fsType & 4) != 0 && (0xFFFF & this.os2Table.fsType & 8) == 0);
        font.setUnderlinePosition(this.postTable.underlinePosition);
        font.setUnderlineThickness(this.postTable.underlineThickness);
        return font;
    }

    private PaletteTableReader readPalette() {
        this.fontReader.seekTable("CPAL");
        return new PaletteTableReader(this.fontReader.getStreamFile());
    }

    private LookupTable readColorLayers() {
        this.fontReader.seekTable("COLR");
        return new LookupTable(this.fontReader.getStreamFile());
    }

    public static FontProgram mergeFonts(ArrayList<FontProgram> fonts) {
        try {
            if (fonts.size() == 0) {
                return null;
            } else if (fonts.size() == 1) {
                return fonts.get(0);
            }
            KeyedBlobWriter writer = new KeyedBlobWriter();
            String[] requiredTables = new String[]{"head", "OS/2", "hhea", "maxp", "cmap", "hmtx", "glyf", "loca"};
            ByteSink2 fontData = fonts.get(0).getData().getSource();
            MaxpTable maxpTable;
            HeadTable headTable;
            Os2Table os2Table;
            FontHeaderTable hheaTable;
            byte[] originalCmap;
            CmapTable cmapTable;
            ArrayList<GlyphMetric> metrics;
            short[] leftSideBearings;
            IntKeyDictionary<byte[]> glyphData;

            try {
                FontFile reader = new FontFile(fontData);
                reader.validate();
                writer.setUsage(reader.getHead().getVersion());
                reader.seekTable("maxp");
                maxpTable = new MaxpTable(reader.getStreamFile());
                reader.seekTable("head");
                headTable = HeadTable.read(reader.getStreamFile());
                reader.seekTable("OS/2");
                os2Table = new Os2Table(reader.getStreamFile());
                reader.seekTable("hhea");
                hheaTable = new FontHeaderTable(reader.getStreamFile());
                originalCmap = reader.readTable("cmap");
                reader.seekTable("cmap");
                cmapTable = CmapTable.readCmap(reader.getStreamFile());
                reader.seekTable("hmtx");
                RecordBlock hmtxTable = RecordBlock.read(reader.getStreamFile(), hheaTable.indexToLocFormat & 65535, maxpTable.numGlyphs & 65535);
                metrics = Lists.asArrayList(hmtxTable.getRecords());
                leftSideBearings = hmtxTable.getCodes();
                glyphData = new IntKeyDictionary<>(maxpTable.numGlyphs & 65535);
                copyGlyphData(reader, glyphData);

                for (TableRecord record : reader.getTables().values()) {
                    if (!containsTableName(requiredTables, record.tag)) {
                        String tag = record.tag;
                        writer.setEntry(tag, reader.readTable(tag));
                    }
                }
            } finally {
                if (fontData != null) fontData.close();
            }

            int usePlatform = 1;

            for(int i = 1; i < fonts.size(); ++i) {
                ByteSink2 fData = fonts.get(i).getData().getSource();

                try {
                    FontFile freader = new FontFile(fData);
                    freader.validate();
                    mergeOs2(os2Table, freader);
                    mergeMaxp(maxpTable, freader);
                    copyGlyphData(freader, glyphData);
                    freader.seekTable("cmap");
                    CmapTable cmap2 = CmapTable.readCmap(freader.getStreamFile());
                    CmapTable cmapToUse;
                    CmapTable cmapToMerge;
                    if (cmap2.glyphMap.size() > cmapTable.glyphMap.size()) {
                        originalCmap = freader.readTable("cmap");
                        cmapToUse = cmap2;
                        cmapToMerge = cmapTable;
                        usePlatform = 1;
                    } else {
                        cmapToUse = cmapTable;
                        cmapToMerge = cmap2;
                    }

                    if (mergeCmaps(cmapToMerge, cmapToUse)) {
                        usePlatform = 0;
                    }

                    cmapTable = cmapToUse;
                    freader.seekTable("hhea");
                    FontHeaderTable hhea2 = new FontHeaderTable(freader.getStreamFile());
                    freader.seekTable("hmtx");
                    RecordBlock hmtx2 = RecordBlock.read(freader.getStreamFile(), hhea2.indexToLocFormat & 65535, maxpTable.numGlyphs & 65535);
                    if ((hhea2.indexToLocFormat & '\uffff') > metrics.size()) {
                        for(int k = metrics.size(); k < Math.min(hhea2.indexToLocFormat & '\uffff', hmtx2.getRecords().length); ++k) {
                            Lists.addAndGetIndex(metrics, hmtx2.getRecords()[k]);
                        }

                        leftSideBearings = hmtx2.getCodes();
                    }

                    for(int j = 0; j < Math.min(hmtx2.getRecords().length, metrics.size()); ++j) {
                        GlyphMetric g1 = metrics.get(j);
                        GlyphMetric g2 = hmtx2.getRecords()[j];
                        metrics.set(j, chooseGlyph(g1, g2));
                    }
                } finally {
                    if (fData != null) fData.close();
                }
            }

            OutputWriter glyfTable = new OutputWriter();
            int glyphCount = 65535 & maxpTable.numGlyphs;

            for(int i = 0; i < glyphCount; ++i) {
                if (!glyphData.containsKey(i)) {
                    glyfTable.addGlyph(new byte[0]);
                } else {
                    glyfTable.addGlyph((byte[])glyphData.get(i));
                }
            }

            glyfTable.writeGlyphs();
            glyfTable.getLoca().pack();
            glyfTable.writeLoca();
            headTable.setLocaFormat(glyfTable.getLoca().getFormat());
            hheaTable.indexToLocFormat = (short)metrics.size();
            RecordBlock hmtx = new RecordBlock((GlyphMetric[])metrics.toArray(new GlyphMetric[0]), leftSideBearings);
            writer.setEntry("head", headTable.toBytes());
            writer.setEntry("OS/2", os2Table.toBytes());
            writer.setEntry("maxp", maxpTable.toBytes());
            writer.setEntry("glyf", glyfTable.getGlyfStream().toByteArray());
            writer.setEntry("loca", glyfTable.getLocaStream().toByteArray());
            writer.setEntry("hhea", hheaTable.toBytes());
            writer.setEntry("cmap", usePlatform == 0 ? cmapTable.toBytes() : originalCmap);
            writer.setEntry("hmtx", hmtx.toBytes());
            glyfTable.close();

            TrueTypeSubsetter subsetter = new TrueTypeSubsetter();
            byte[] fBytes = writer.getBytes();
            return subsetter.loadFontFromBytes(fBytes, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private CffFont readCffTable() {
        this.fontReader.seekTable("CFF ");
        return CffFont.parse(this.fontReader.getStreamFile());
    }

    private static boolean hasVerticalAlternates(FontProgram font) {
        if (font.isBold()) {
            // U+3002 ideographic full stop
            LayoutSlot fullStop = font.getGlyphs().findGlyph(12290);
            return fullStop != null && fullStop.getEnd() < font.getUnitsPerEm();
        } else {
            return false;
        }
    }

    private CellTable readPostTable() {
        TableRecord tbl = (TableRecord)this.fontReader.getTables().get("post");
        this.fontReader.seekTable("post");
        return new CellTable(this.fontReader.getStreamFile(), tbl.length & 4294967295L);
    }

    private CffFont subsetCff(SparseArray<Integer> usedGlyphs) {
        CffFont cff = this.readCffTable();
        cff.collectGlyphs(usedGlyphs);
        return cff;
    }

    private CmapTable readCmapTable() {
        this.fontReader.seekTable("cmap");
        return CmapTable.readCmap(this.fontReader.getStreamFile());
    }

    private ArrayList<ValueVisitor> buildTransformers(FontProgram font) {
        ArrayList transformers = new ArrayList<>();
        if (font.isOptional() && !this.hasStyleFlags()) {
            Lists.addAndGetIndex(transformers, new SymbolCharMap());
            Lists.addAndGetIndex(transformers, new Windows1252Mapping());
        }

        Lists.addAndGetIndex(transformers, new SpaceWidthTable());
        if (!SubsetPolicy.isExempt(font) && Platform.isKnownPlatform() && !Platform.isAndroid()) {
            Lists.addAndGetIndex(transformers, new SymbolEncoding());
        }

        return transformers;
    }

    private Os2Table readOs2Table() {
        this.fontReader.seekTable("OS/2");
        return new Os2Table(this.fontReader.getStreamFile());
    }

    private void copyColorTables(FontProgram font) {
        if (this.hasTable("COLR") && this.hasTable("CPAL")) {
            font.reset();
            LookupTable colorLayers = this.readColorLayers();
            PaletteTableReader palette = this.readPalette();
            IntPair[] layerRecords = colorLayers.getPairRecords();
            Color2[] paletteColors = palette.getPalette();

            for (IntTriple layer : colorLayers.getGlyphRecords()) {
                ArrayList colours = new ArrayList<>(Math.max(0, Math.min(layer.third, layerRecords.length)));

                for(int i = 0; i < layer.third; ++i) {
                    long recordIndex = (long)layer.second + i;
                    if (recordIndex < 0 || recordIndex >= layerRecords.length) {
                        break;
                    }

                    IntPair layerRecord = layerRecords[(int)recordIndex];
                    if (layerRecord.second < 0 || layerRecord.second >= paletteColors.length) {
                        continue;
                    }

                    Color2 color = paletteColors[layerRecord.second];
                    Lists.addAndGetIndex(colours, new ColorRef(layerRecord.first, color));
                }

                font.getGlyphs().getSecondary(layer.first).setAnnotation(new ItemList2(colours));
            }
        }
    }

    private void readNameTable() {
        this.fontReader.seekTable("name");
        this.nameTable = FontNameTable.parse(this.fontReader.getStreamFile());
    }

    private static byte[] styleNameBytes(int styleFlags) {
        if ((styleFlags & 2) != 0 && (styleFlags & 1) != 0)
            return TextEncoding.utf16Le().encode("BoldItalic\u0000");
        if ((styleFlags & 2) != 0)
            return TextEncoding.utf16Le().encode("Italic\u0000");
        if ((styleFlags & 1) != 0)
            return TextEncoding.utf16Le().encode("Bold\u0000");
        return TextEncoding.utf16Le().encode("Regular\u0000");
    }

    private MaxpTable readMaxpTable() {
        this.fontReader.seekTable("maxp");
        return new MaxpTable(this.fontReader.getStreamFile());
    }

    private static short maxUnsigned(short a, short b) {
        return (short) Math.max(65535 & a, 65535 & b);
    }

    private VerticalHeaderTable readVheaTable() {
        if (!this.fontReader.getTables().contains("vhea")) {
            return null;
        } else {
            this.fontReader.seekTable("vhea");
            return new VerticalHeaderTable(this.fontReader.getStreamFile());
        }
    }

    private TableGroup readVmtxTable(short vheaNumberOfVMetrics, short maxpNumGlyphs) {
        if (!this.fontReader.getTables().contains("vmtx")) {
            return null;
        } else {
            this.fontReader.seekTable("vmtx");
            return new TableGroup(this.fontReader.getStreamFile(), 65535 & vheaNumberOfVMetrics, 65535 & maxpNumGlyphs);
        }
    }

    private FontHeaderTable readHheaTable() {
        this.fontReader.seekTable("hhea");
        return new FontHeaderTable(this.fontReader.getStreamFile());
    }

    private void applyStyle(FontLookupTable glyphs) {
        if (this.os2Table.isJapanese()) {
            StyleApplier.applyJapanese(glyphs);
        } else if (this.os2Table.isKorean()) {
            StyleApplier.applyKorean(glyphs);
        } else if (this.os2Table.isChinese()) {
            StyleApplier.applyChinese(glyphs);
        }

    }

    private HeadTable readHeadTable() {
        this.fontReader.seekTable("head");
        return HeadTable.read(this.fontReader.getStreamFile());
    }

    private RecordBlock readHmtxTable(short indexToLocFormat, short numGlyphs) {
        this.fontReader.seekTable("hmtx");
        return RecordBlock.read(this.fontReader.getStreamFile(), 65535 & indexToLocFormat, 65535 & numGlyphs);
    }

    private MetricsTable computeBoundingBox() {
        return new MetricsTable(this.os2Table.typoAscender, -this.os2Table.typoDescender, this.os2Table.typoAscender - this.os2Table.typoDescender + this.os2Table.typoLineGap);
    }

    private static boolean containsTableName(String[] table, String value) {
        for(int i = 0; i < table.length; ++i) {
            if (StringUtils2.equalsMode(value, table[i], SequenceConstants.FIVE)) return true;
        }

        return false;
    }

    private TableRecord requireTable(String name) {
        TableRecord tblRecord = (TableRecord)this.fontReader.getTables().get(name);
        if (tblRecord == null) {
            throw new IllegalStateException(StringUtils2.format("Cannot find table '{0}' in the font file.", new Object[]{name}));
        } else {
            return tblRecord;
        }
    }

    private boolean hasTable(String name) {
        return this.fontReader.getTables().contains(name);
    }

    private boolean matchesFontName(String faceName) {
        this.fontReader.validate();
        this.fontReader.seekTable("name");
        this.nameTable = FontNameTable.parse(this.fontReader.getStreamFile());
        Iterator nameIterator = this.nameTable.getFullnames().iterator();

        while(nameIterator.hasNext()) {
            String aFontName = (String)nameIterator.next();
            if (StringUtils3.equalsIgnoreCase(faceName, aFontName)) return true;
        }

        return false;
    }

    private void parseFontHeader(String faceName) {
        this.isCollection = false;
        this.collectionIndex = 0;
        CollectionHeader ttc = new CollectionHeader(this.fontReader.getStreamFile());
        if (ttc.isCollection()) {
            this.isCollection = true;
            this.collectionIndex = this.findCollectionIndex(ttc, faceName);
            long fontStart = 4294967295L & ttc.getOffsets()[this.collectionIndex];
            if (!this.isValidFontAt(fontStart)) throw new IllegalStateException("The TTC font is invalid.");
        } else if (!this.isValidFontAt(0L)) {
            throw new IllegalStateException("The file is not recognized as a TTF or TTC font.");
        }

    }

    private int writeFontHeader(PrimitiveWriter out, FontProgram font, byte[] bytes) {
        this.writeTableEntry(out, font, bytes);
        out.writeLittleEndianInt(computeChecksum(bytes));
        out.writeLittleEndianInt(1252);
        out.writeLittleEndianShort((short) 0);
        out.writeLittleEndianShort((short) 0);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(0);
        return (int)out.getStream().getPosition();
    }

    private FontProgram loadFont(ByteSink2 stream, String faceName) {
        this.fontReader = new FontFile(stream);
        this.parseFontHeader(faceName);
        this.headTable = this.readHeadTable();
        this.readNameTable();
        this.os2Table = this.readOs2Table();
        this.hheaTable = this.readHheaTable();
        this.vheaTable = this.readVheaTable();
        this.maxpTable = this.readMaxpTable();
        this.hmtxTable = this.readHmtxTable(this.hheaTable.indexToLocFormat, this.maxpTable.numGlyphs);
        if (this.vheaTable != null) {
            this.vmtxTable = this.readVmtxTable(this.vheaTable.numberOfVMetrics, this.maxpTable.numGlyphs);
        }

        this.cmapTable = this.readCmapTable();
        this.postTable = this.readPostTable();
        return this.buildFont();
    }

    private boolean isValidFontAt(long fontStart) {
        this.fontReader.getStream().seek(fontStart);
        if (!this.fontReader.readDirectory()) {
            return false;
        } else if (this.hasTable("glyf") && this.hasTable("loca")) {
            return true;
        } else {
            return this.hasTable("CFF ");
        }
    }

    private int findCollectionIndex(CollectionHeader ttc, String faceName) {
        for(int i = 0; i < ttc.getFontCount(); ++i) {
            ttc.selectFont(i);
            if (this.matchesFontName(faceName)) return i;
        }

        throw new IllegalStateException("The TTC font is invalid.");
    }

    private static GlyphMetric chooseGlyph(GlyphMetric a, GlyphMetric b) {
        return b.advanceWidth == 0 && b.leftSideBearing == 0 ? a : b;
    }

    private static GlyphDataTable createGlyphReader(FontFile reader) {
        reader.seekTable("head");
        HeadTable head = HeadTable.read(reader.getStreamFile());
        TableRecord loca = (TableRecord)reader.getTables().get("loca");
        TableRecord glyf = (TableRecord)reader.getTables().get("glyf");
        return new GlyphDataTable(reader.getStreamFile(), loca, glyf, head.getLocaFormat());
    }

    private FontDescriptor2 createFontEntry(Measurable data, boolean isCompact, int faceIndex) {
        this.headTable = this.readHeadTable();
        this.readNameTable();
        this.os2Table = this.readOs2Table();
        boolean isOpenType = this.hasTable("CFF ");
        int styleFlags = this.computeStyleFlags();
        String fullName = this.nameTable.getFullname();
        String family = this.nameTable.getFamilyName();
        SortedArrayMap alternateNames = new StringKeyedMap(false);
        Iterator nameIterator = this.nameTable.getFullnames().iterator();

        while(nameIterator.hasNext()) {
            String name = (String)nameIterator.next();
            alternateNames.put(name, name);
        }

        SortedArrayMap alternateFamilies = new StringKeyedMap(false);
        Iterator familyIterator = this.nameTable.getFamilyNames().iterator();

        while(familyIterator.hasNext()) {
            String alternateFamily = (String)familyIterator.next();
            alternateFamilies.put(alternateFamily, alternateFamily);
        }

        return new FontDescriptor2(data, fullName, family, alternateNames.keyList(), alternateFamilies.keyList(), styleFlags, isCompact, isOpenType, faceIndex, this.nameTable.getVersion(), this.os2Table.panose, this.os2Table.unicodeRanges, this.os2Table.codePageRanges);
    }

    private void writeSubsetTables(SparseArray<Integer> usedGlyphs, SparseArray<Integer> oldToNewGlyphIndexes, KeySetter writer) {
        HeadTable head = this.readHeadTable();
        FontHeaderTable hhea = this.readHheaTable();
        MaxpTable maxp = this.readMaxpTable();
        RecordBlock hmtx = this.readHmtxTable(hhea.indexToLocFormat, maxp.numGlyphs);
        CmapTable cmap = this.readCmapTable();
        CellTable post = this.readPostTable();
        GlyphDecoder glyf = new GlyphDecoder(this.fontReader.getStreamFile(), this.requireTable("loca"), this.requireTable("glyf"), head.getLocaFormat());
        short glyphCount = (short)glyf.encode(hmtx, oldToNewGlyphIndexes);
        if ((65535 & glyphCount) != oldToNewGlyphIndexes.size()) {
            throw new IllegalStateException("Unexpected used glyphs count!");
        } else {
            maxp.numGlyphs = glyphCount;
            hhea.indexToLocFormat = glyphCount;
            cmap.glyphMap = usedGlyphs;
            post.remapGlyphs(oldToNewGlyphIndexes);
            writer.setEntry("loca", glyf.getStreamBytes());
            writer.setEntry("glyf", glyf.getTableBytes());
            writer.setEntry("hmtx", glyf.getOutputStream().toByteArray());
            writer.setEntry("maxp", maxp.toBytes());
            writer.setEntry("hhea", hhea.toBytes());
            writer.setEntry("cmap", cmap.toBytes());
            writer.setEntry("post", post.toBytes());
        }
    }

    final void subsetToStream(FontProgram font, SparseArray<Integer> usedGlyphs, SparseArray<Integer> oldToNewGlyphIndexes, ByteSink2 dstStream) {
        Objects.requireNonNull(font, "font");
        Objects.requireNonNull(oldToNewGlyphIndexes, "oldToNewGlyphIndexes");
        Objects.requireNonNull(dstStream, "dstStream");
        ByteSink2 stream = font.getData().getSource();

        try {
            this.fontReader = new FontFile(stream);
            this.parseFontHeader(font.getFamily());
            CellTable post = this.readPostTable();
            PriorityEntry[] mappings = CidEncoder.buildMappings(usedGlyphs);
            PostScriptFontEmitter emitter = new PostScriptFontEmitter(font, post, mappings);
            emitter.setUsage(this.fontReader.getHead().getVersion());
            this.writeSubsetTables(usedGlyphs, oldToNewGlyphIndexes, emitter);
            this.copyHeaderTables(emitter, false);
            this.copyHintingTables(emitter);
            emitter.setParameters(dstStream);
        } finally {
            if (stream != null) stream.close();
        }

    }

    final void subsetToTables(FontProgram font, SparseArray<Integer> usedGlyphs, SparseArray<Integer> oldToNewGlyphIndexes, ByteSink2 dstStream, KeySetter writer, boolean computedMetrics) {
        Objects.requireNonNull(font, "font");
        Objects.requireNonNull(oldToNewGlyphIndexes, "oldToNewGlyphIndexes");
        Objects.requireNonNull(dstStream, "dstStream");
        ByteSink2 stream = font.getData().getSource();

        try {
            this.fontReader = new FontFile(stream);
            this.parseFontHeader(font.getFamily());
            writer.setUsage(this.fontReader.getHead().getVersion());
            this.writeSubsetTables(usedGlyphs, oldToNewGlyphIndexes, writer);
            this.copyHeaderTables(writer, computedMetrics);
            this.copyHintingTables(writer);
            writer.setParameters(dstStream);
        } finally {
            if (stream != null) stream.close();
        }

    }

    final void subsetOutlines(FontProgram font, SparseArray<Integer> usedGlyphs, ByteSink2 dstStream, KeySetter writer, boolean computedMetrics) {
        Objects.requireNonNull(font, "font");
        Objects.requireNonNull(dstStream, "dstStream");
        ByteSink2 stream = font.getData().getSource();

        try {
            this.fontReader = new FontFile(stream);
            this.parseFontHeader(font.getFamily());
            writer.setUsage(this.fontReader.getHead().getVersion());
            this.copyGlyfLoca(usedGlyphs, writer);
            this.copyHeaderTables(writer, computedMetrics);
            this.copyHintingTables(writer);
            writer.setParameters(dstStream);
        } finally {
            if (stream != null) stream.close();
        }

    }

    final void subsetCffToStream(FontProgram font, SparseArray<Integer> usedGlyphs, ByteSink2 dstStream, boolean raw, KeySetter writer) {
        Objects.requireNonNull(font, "font");
        Objects.requireNonNull(dstStream, "dstStream");
        ByteSink2 stream = font.getData().getSource();

        try {
            this.fontReader = new FontFile(stream);
            this.parseFontHeader(font.getFamily());
            writer.setUsage(this.fontReader.getHead().getVersion());
            CffFont cff = this.subsetCff(usedGlyphs);
            if (raw) {
                cff.write(dstStream);
            } else {
                this.writeCffTables(cff, writer);
                this.copyHeaderTables(writer, false);
                writer.setParameters(dstStream);
            }

        } finally {
            if (stream != null) stream.close();
        }

    }

    final void copyAllTables(FontProgram font, ByteSink2 dstStream) {
        Objects.requireNonNull(font, "font");
        ByteSink2 stream = font.getData().getSource();

        try {
            this.fontReader = new FontFile(stream);
            this.parseFontHeader(font.getFamily());
            KeyedBlobWriter tableWriter = new KeyedBlobWriter(this.fontReader.getHead().getVersion());
            Iterator tagIterator = this.fontReader.getTables().keyList().iterator();

            while(tagIterator.hasNext()) {
                String t = (String)tagIterator.next();
                tableWriter.setEntry(t, this.fontReader.readTable(t));
            }

            tableWriter.setParameters(dstStream);
        } finally {
            if (stream != null) stream.close();
        }

    }

    public final void collectFonts(ArrayList<FontDescriptor2> fonts, Measurable source, int faceIndex) {
        try {
            ByteSink2 stream = source.getSource();

            try {
                this.fontReader = new FontFile(stream);
                CollectionHeader ttc = new CollectionHeader(this.fontReader.getStreamFile());
                if (ttc.isCollection()) {
                    this.addCollectionFonts(ttc, fonts, source, faceIndex);
                } else if (this.isValidFontAt(0L)) {
                    fonts.add(this.createFontEntry(source, false, faceIndex));
                }
            } finally {
                if (stream != null) stream.close();
            }

        } catch (Exception ignored) {
        }
    }

    public final byte[] writeFontBytes(byte[] fontBytes, String selectedName, boolean privateHeader) {
        Buffer2 eotBuffer = new Buffer2();

        try {
            int version;
            byte[] compressed;
            if (fontBytes.length < 4194304) {
                compressed = Decompressor.encode(fontBytes);
                version = 4;
            } else {
                compressed = new byte[fontBytes.length];
                System.arraycopy(fontBytes, 0, compressed, 0, fontBytes.length);
                EotUtil.xorDecrypt(compressed);
                version = 268435456;
            }

            if (compressed == null) {
                return null;
            } else {
                if (privateHeader) {
                    version |= 1;
                }

                PrimitiveWriter out = new PrimitiveWriter(eotBuffer);
                FontProgram font = this.loadFontFromBytes(fontBytes, selectedName);
                int fontDataOffset = this.writeFontHeader(out, font, new byte[0]);
                long tableOffset = out.getStream().getPosition();
                // go back and fill in the header sizes and flags
                out.getStream().seek(0L);
                out.writeLittleEndianInt((int)(4294967295L & (long)fontDataOffset) + compressed.length);
                out.writeLittleEndianInt(compressed.length);
                out.writeLittleEndianInt(131074);
                out.writeLittleEndianInt(version);
                out.getStream().seek(tableOffset);
                out.writeBytes(compressed);
                return eotBuffer.toByteArray();
            }
        } finally {
            eotBuffer.close();
        }
    }

    public final FontProgram loadFontFromBytes(byte[] fontData, String faceName) {
        return this.readFontFromSource(new ByteContent(fontData), faceName);
    }

    final IntKeyDictionary<PathSegments> getGlyphPaths(FontProgram font, IntList glyphIds) {
        Objects.requireNonNull(font, "font");
        Objects.requireNonNull(glyphIds, "glyphs");
        ByteSink2 stream = font.getData().getSource();

        try {
            this.fontReader = new FontFile(stream);
            this.parseFontHeader(font.getFamily());
            HeadTable head = this.readHeadTable();
            if (this.hasTable("CFF ")) {
                CffFont cff = this.readCffTable();
                return cff.createCharStringType(glyphIds);
            } else {
                GlyphDecoder glyf = new GlyphDecoder(this.fontReader.getStreamFile(), this.requireTable("loca"), this.requireTable("glyf"), head.getLocaFormat());
                return glyf.buildGlyphs(glyphIds);
            }
        } finally {
            if (stream != null) stream.close();
        }

    }

    public final FontProgram readFontFromSource(Measurable data, String faceName) {
        ByteSink2 stream = data.getSource();

        FontProgram font;
        try {
            font = this.loadFont(stream, faceName);
            font.setData(data);
        } finally {
            if (stream != null) stream.close();
        }

        return font;
    }
}
