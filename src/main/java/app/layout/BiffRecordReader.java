package app.layout;

import app.core.TokenReader;

import app.core.Color2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import app.text.codec.ExceptionFormatter;
import app.layout.FontFallback;
import app.text.codec.ByteEncoder;
import app.layout.TableSource;
import app.layout.TableSource;
import app.core.StorageDirectory;
import app.core.ByteSink2;
import app.text.codec.DateTimeFormatter;
import java.util.Iterator;
import lombok.SneakyThrows;
import app.text.codec.ByteCodec;
import app.text.codec.Geometry;
import app.font.cff.ImageSize;
import app.layout.ListUtil;
import app.layout.StringUtil;
import app.layout.FlagValue;
import app.layout.ByteWriter;

class BiffRecordReader extends BaseRecordReader
{
    private static final FontFallback FALLBACK_FONTS = new FontFallback("Berlin Sans FB Demi", "Aharoni", "Monotype Corsiva",
        "\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af");

    private boolean closed;

    /** Whether every cell is read whatever the load's data mask and row limit (off unless a caller sets it). */
    boolean readAll;

    boolean hasCharts;

    Sheet workbook2;

    private boolean done;

    int biffVersion;

    private SheetView sheetView;

    private MetricSource metricSource;

    private HashMap cellCache;

    private String currentKey;

    private String bookName;

    protected int recordType;

    protected int recordLength;

    protected byte[] recordData;

    private boolean hasSharedStrings;

    HashMap definedNames;

    private ArrayList chunkList;

    int[] cursor = new int[1];

    private ArrayList pendingRecords;

    private ArrayList extraRecords;

    private int maxLevel;

    private int drawingRow;

    private int columnCount;

    private int baseRow;

    private boolean firstPassDone;

    private boolean finished;

    private int bufferPosition;

    app.core.BlockContainer oleStorage;

    private final byte[] shortBuf = new byte[2];

    /** The ROW records of the current row block (readXf), by arrival; columnCount2 of them are in use. */
    private final RecordState[] rowBuffers = new RecordState[32];

    private int[] sheetOrder = null;

    private int tabSetting = 1;

    int formatLevel = 4;

    int[] bufferIndexes = new int[1];

    boolean hasDefault = false;

    private int colIndex = 0;

    private PivotSet reader = new PivotSet(4);

    private StringBuilder textBuilder = null;

    private StringBuilder altTextBuilder = null;

    private int firstRow = -1;

    private int currentRow = -1;

    boolean done2 = false;

    private boolean hasObjects = false;

    boolean encrypted = false;

    private HashMap attributes = new HashMap<>();

    final Context2 context;

    final Workbook2 workbook;

    final int flagsInit;

    int flags;

    final boolean isStandard;

    /**
     * A reader for the document of ctx with the load options its callers pass (DocumentOpener's
     * settings, SheetRecordReader2's source -- layout2's 14:05 reading; the base reader takes its row
     * limit from them). The load-data flags (which record groups are read: 0x100000 unknown records
     * kept, 0x1000 validations, 0x18000300 drawings ...) came from a filter object of the options that
     * is not modelled yet: until it is, every group is read (Integer.MAX_VALUE, as the original did
     * without options); readStream still takes the flags of its cell sink per sheet.
     */
    BiffRecordReader(Context2 ctx, RecordSource options, int i)
    {
        super(ctx.getWorkbook(), options);

        this.context = ctx;
        this.workbook = ctx.getWorkbook();
        this.flagsInit = i;
        this.flags = Integer.MAX_VALUE;

        this.isStandard = (this.flags & 67108864) != 0;
    }

    static void applyRecordCell(ColorRef cellRef, ValueCell source)
    {
        FormulaCell formula = source.encode(cellRef.columns);
        cellRef.columns.add(formula);
        cellRef.dirty = false;
    }

    /**
     * Reads the length of the record whose type was just read, then its data into a new
     * recordData array. The array is at least minSize bytes long: fixed fields that a shorter
     * record leaves out read as 0.
     */
    protected void readRecord(RecordStream stream, int minSize)
    {
        this.recordLength = stream.readShort(this.shortBuf);
        int length = this.recordLength & 65535;
        byte[] body = new byte[length];
        stream.readFully(body);
        if (length >= minSize)
        {
            this.recordData = body;
        }
        else
        {
            this.recordData = new byte[minSize];
            System.arraycopy(body, 0, this.recordData, 0, length);
        }
    }

    /**
     * Applies a SETUP record (0xA1, MS-XLS 2.4.257) to setup: paper size, scale, first page
     * number, fit width/height, the option bits (page order, orientation, black and white, draft,
     * comments, errors), the resolutions and the header/footer margins. The printer fields (paper,
     * scale, resolutions, orientation) count only when fNoPls is clear, the orientation only when
     * fNoOrient is also clear, the first page number only with fUsePage.
     */
    private void readSetup(HeaderFooterInfo setup, byte[] data)
    {
        if (data.length < 34)
        {
            return;
        }
        int flags = ByteEncoder.readShort(data, 10) & 0xffff;
        if ((flags & 0x4) == 0)
        {
            setup.setPaperSize(ByteEncoder.readShort(data, 0) & 0xffff);
            int scale = ByteEncoder.readShort(data, 2) & 0xffff;
            setup.setScale(scale < 10 ? 10 : Math.min(scale, 400));
            setup.setResolution(ByteEncoder.readShort(data, 12) & 0xffff);
            setup.setVerticalResolution(ByteEncoder.readShort(data, 14) & 0xffff);
            if ((flags & 0x40) == 0)
            {
                // fPortrait: 1 portrait, 0 landscape (the setup's numbering).
                setup.setOrientation((flags & 0x2) != 0 ? 1 : 0);
            }
        }
        if ((flags & 0x80) != 0)
        {
            setup.setFirstPageNumber(ByteEncoder.readShort(data, 4));
            setup.setAutoFirstPage(false);
        }
        setup.setFitWidth(ByteEncoder.readShort(data, 6) & 0xffff);
        setup.setFitHeight(ByteEncoder.readShort(data, 8) & 0xffff);
        // fLeftToRight: over then down (1), else down then over (0).
        setup.setPageOrder((flags & 0x1) != 0 ? 1 : 0);
        setup.setBlackAndWhite((flags & 0x8) != 0);
        setup.setDraft((flags & 0x10) != 0);
        // fNotes / fEndNotes: comments printed at the end (0), as displayed (2), or not (1).
        setup.setCommentsMode((flags & 0x20) == 0 ? 1 : (flags & 0x200) != 0 ? 0 : 2);
        // iErrors: 0 as displayed, 1 blank, 2 dashes, 3 #N/A -> the setup's 2, 0, 1, 3.
        int errors = (flags >> 10) & 0x3;
        setup.setErrorMode(errors == 0 ? 2 : errors == 1 ? 0 : errors == 2 ? 1 : 3);
        setup.setHeaderMargin(ByteEncoder.readDouble(data, 16));
        setup.setFooterMargin(ByteEncoder.readDouble(data, 24));
    }

    /**
     * Reads a HorizontalPageBreaks (0x1B) record into rowBreaks or a VerticalPageBreaks (0x1A)
     * record into columnBreaks (MS-XLS 2.4.122 / 2.4.350): a 16-bit count, then per break its row
     * (or column) and the first and last column (or row) it spans, 16 bits each.
     */
    private void readPageBreaks(RecordStream stream, PageBreaks rowBreaks, EntryList2 columnBreaks)
    {
        readRecord(stream, 2);
        int count = ByteEncoder.readShort(this.recordData, 0) & 0xffff;
        for (int i = 0; i < count; i++)
        {
            int pos = 2 + i * 6;
            if (pos + 6 > this.recordData.length)
            {
                break;
            }
            int at = ByteEncoder.readShort(this.recordData, pos) & 0xffff;
            int first = ByteEncoder.readShort(this.recordData, pos + 2) & 0xffff;
            int last = ByteEncoder.readShort(this.recordData, pos + 4) & 0xffff;
            if (rowBreaks != null)
            {
                rowBreaks.addBreak(at, first, last);
            }
            else if (columnBreaks != null)
            {
                columnBreaks.add(first, last, at);
            }
        }
    }

    /**
     * Reads the unicode string at offsets[0] of bytes (a 16-bit character count, an option byte
     * whose bit 0 marks 16-bit characters, bit 3 a run count and bit 2 an extension size after
     * it, then the characters, the runs and the extension) and moves offsets[0] past all of it.
     * Characters past the end of bytes are cut off.
     */
    String readCompressedString(byte[] bytes, int[] offsets)
    {
        int pos = offsets[0];
        if (pos + 3 > bytes.length)
        {
            offsets[0] = bytes.length;
            return "";
        }
        int count = ByteEncoder.readShort(bytes, pos) & 65535;
        int options = bytes[pos + 2] & 255;
        pos += 3;
        int runs = 0;
        int extension = 0;
        if ((options & 8) != 0 && pos + 2 <= bytes.length)
        {
            runs = ByteEncoder.readShort(bytes, pos) & 65535;
            pos += 2;
        }
        if ((options & 4) != 0 && pos + 4 <= bytes.length)
        {
            extension = ByteEncoder.readInt(bytes, pos);
            pos += 4;
        }
        boolean wide = (options & 1) != 0;
        int length = Math.max(0, Math.min(wide ? count * 2 : count, bytes.length - pos));
        if (wide)
        {
            length &= ~1;
        }
        String text = new String(bytes, pos, length,
            wide ? java.nio.charset.StandardCharsets.UTF_16LE : java.nio.charset.StandardCharsets.ISO_8859_1);
        offsets[0] = Math.min(bytes.length, pos + length + runs * 4 + Math.max(0, extension));
        return text;
    }

    /**
     * Skips the record whose type was just read: reads its length and steps over its data.
     */
    protected void skipToRecordEnd(RecordStream stream)
    {
        this.recordLength = stream.readShort(this.shortBuf);
        stream.skip(this.recordLength & 65535);
    }

    private void readStringRecord(RecordStream stream)
    {
        readRecord(stream, 6);

        int valueLength = ByteEncoder.readInt(this.recordData, 2);

        int nameLength = this.recordData[6] & 255;
        int valueOffset = nameLength + 7;

        if (valueOffset > (this.recordLength & 65535))
        {
            return;
        }

        String name = TextDecoder.latin1().decode(this.recordData, 7, nameLength);

        String value;

        int copied = (this.recordLength & 65535) - valueOffset;

        if (valueLength > copied)
        {
            byte[] bytes = new byte[valueLength];
            System.arraycopy(this.recordData, valueOffset, bytes, 0, copied);

            // the rest of the value follows in continuation records
            while (copied < valueLength)
            {
                this.recordType = stream.readShort(this.shortBuf);

                if ((this.recordType & 65535) != 1084
                    && (this.recordType & 65535) != 60)
                {
                    break;
                }

                readRecord(stream, 0);

                int chunkLength = Math.min(this.recordLength & 65535, valueLength - copied);

                System.arraycopy(this.recordData, 0, bytes, copied, chunkLength);
                copied += chunkLength;
            }

            value = TextDecoder.unicode().decode(bytes, 0, valueLength);
        }
        else
        {
            value = TextDecoder.unicode().decode(this.recordData, valueOffset, valueLength);
        }

        this.workbook2.getProperties().put(name, value);
    }

    /**
     * Ends the buffered ROW records up to row i (readXf and the EOF pass Integer.MAX_VALUE): every
     * buffered row the load keeps is added to the sheet with its record -- also a row without cells
     * (its height, format or outline level) -- and the queued cells are stored. Always false. (This
     * replaces the old random-access walk over the buffers, seekRow's partner: the base reader now
     * stores each cell as it comes -- isRowInRange -- so nothing is left to walk.)
     */
    private boolean advanceToRow(int i)
    {
        for (int k = 0; k < this.columnCount2; k++) {
            RecordState state = this.rowBuffers[k];
            if (state != null && state.index <= i && (!this.limited || this.rowFilter.accepts(state.index))) {
                super.currentRow = state;
                this.beginRecord();
            }
        }
        this.finishBlock();
        return false;
    }

    private void readFormulaRecord(RecordStream stream)
    {
        readRecord(stream, 44);

        int row = ByteEncoder.readShort(this.recordData, 12) & 65535;
        int ptgSize = ByteEncoder.readInt(this.recordData, 40);

        ColorRef cellRef;

        if (this.recordData[34] == 8 || ptgSize == -1)
        {
            cellRef = this.workbook2.getAutoFilter();
        }
        else
        {
            ByteUtils textBlock = this.workbook2.getTables().getById(ptgSize);

            if (textBlock == null)
            {
                return;
            }

            cellRef = textBlock.getAutoFilter();
        }

        FormulaCell variable = new FormulaCell(cellRef.columns, row);
        variable.setHiddenButton(ByteEncoder.readInt(this.recordData, 14) == 1);

        int sharedFormulaCount = ByteEncoder.readInt(this.recordData, 18);

        int externNameCount = ByteEncoder.readInt(this.recordData, 22);

        if (sharedFormulaCount != 0 || externNameCount != 0)
        {
            return;
        }

        int formulaCount = ByteEncoder.readInt(this.recordData, 26);

        int macroNameCount = ByteEncoder.readInt(this.recordData, 30);

        CellValueFilters array = new CellValueFilters();
        int index = 0;

        for (; index < formulaCount; index++)
        {
            if (((this.recordType = stream.readShort(this.shortBuf)) & 65535) != 2175)
            {
                stream.skip(-2);
                return;
            }

            readRecord(stream, 13);

            if (this.recordData[12] == 6)
            {
                if (this.recordData[13] == 2)
                {
                    this.bufferIndexes[0] = 22;

                    String str = readStringWithOffset(this.recordData, this.bufferIndexes, this.recordData[14] & 255);
                    array.addValue(str);
                }
            }
            else if (this.recordData[12] == 12)
            {
                array.setBlank(true);
            }
        }

        for (index = 0; index < macroNameCount; index++)
        {
            if (((this.recordType = stream.readShort(this.shortBuf)) & 65535) != 2175)
            {
                stream.skip(-2);
                return;
            }

            readRecord(stream, 33);

            MergeEntry macroName = new MergeEntry();
            macroName.setYear(ByteEncoder.readShort(this.recordData, 12));
            macroName.setMonth(ByteEncoder.readShort(this.recordData, 14));
            macroName.setDay(ByteEncoder.readInt(this.recordData, 16));
            macroName.setHour(ByteEncoder.readShort(this.recordData, 20));
            macroName.setMinute(ByteEncoder.readShort(this.recordData, 22));
            macroName.setSecond(ByteEncoder.readShort(this.recordData, 24));

            switch (this.recordData[32])
            {
                case 1:
                    macroName.setGroupType(3);
                    break;

                case 2:
                    macroName.setGroupType(0);
                    break;

                case 3:
                    macroName.setGroupType(1);
                    break;

                case 4:
                    macroName.setGroupType(2);
                    break;

                case 5:
                    macroName.setGroupType(4);
                    break;

                default:
                    macroName.setGroupType(5);
            }

            array.add(macroName);
        }

        variable.setFilter(array);
        variable.setFilterType(3);

        cellRef.columns.add(variable);
    }

    private void readShapeRecord(CellRange bounds, int startOffset, ByteUtils textBlock)
    {
        SingleXmlCell chartLabels = new SingleXmlCell(this.workbook2);
        this.workbook2.getSingleXmlCells().add(chartLabels);

        chartLabels.bounds = bounds;
        chartLabels.setId(ByteEncoder.readInt(this.recordData, startOffset + 4));

        boolean hasFlag = (this.recordData[startOffset + 8] == 1);

        byte flags = this.recordData[startOffset + 12];

        int subObjCount = ByteEncoder.readInt(this.recordData, startOffset + 28);

        int val2 = ByteEncoder.readInt(this.recordData, startOffset + 32);

        int val3 = ByteEncoder.readInt(this.recordData, startOffset + 36);

        int objCount = ByteEncoder.readInt(this.recordData, startOffset + 40);

        int val5 = ByteEncoder.readInt(this.recordData, startOffset + 44);

        byte[] idData = new byte[16];
        System.arraycopy(this.recordData, startOffset + 48, idData, 0, 16);

        int[] position = {startOffset + 64};
        readPrefixedString(this.recordData, position);
        int idx = position[0];

        int fontCount = ByteEncoder.readShort(this.recordData, idx) & 65535;
        idx += 2;

        if (textBlock.hasSharePointName())
        {
            int[] next = {idx};
            readPrefixedString(this.recordData, next);
            idx = next[0];
        }

        if (textBlock.hasEntryId())
        {
            int[] next = {idx};
            readPrefixedString(this.recordData, next);
            idx = next[0];
        }

        for (int i = 0; i < fontCount; i++)
        {
            chartLabels.addField();

            chartLabels.current().setId(ByteEncoder.readInt(this.recordData, idx));

            int fontType = ByteEncoder.readInt(this.recordData, idx + 4);
            int fontBold = ByteEncoder.readInt(this.recordData, idx + 8);
            byte scriptFlags = this.recordData[idx + 12];
            int underlineType = ByteEncoder.readInt(this.recordData, idx + 16);
            int fontFlags = ByteEncoder.readInt(this.recordData, idx + 20);
            long cellRef = ByteEncoder.readUInt32(this.recordData, idx + 24);

            int fontWeight = ByteEncoder.readInt(this.recordData, idx + 28);
            int fontSize = ByteEncoder.readInt(this.recordData, idx + 32);

            idx += 36;

            int[] textPosition = {idx};
            String text = readPrefixedString(this.recordData, textPosition);
            idx = textPosition[0];
            chartLabels.current().setName(text);

            if (!textBlock.isSingleCell())
            {
                int[] altPosition = {idx};
                String altText = readPrefixedString(this.recordData, altPosition);
                idx = altPosition[0];
                chartLabels.current().setLabel(altText);
            }

            if (underlineType > 0)
            {
                idx = findRecordEnd(idx, new CellStyle2(this.workbook), underlineType);
            }

            if (fontWeight > 0)
            {
                idx = findRecordEnd(idx, new CellStyle2(this.workbook), fontWeight);
            }

            long options = cellRef & 0xffffffffL;

            if ((options & 1) != 0)
            {
                int cellLength = ByteEncoder.readInt(this.recordData, idx);

                if (cellLength != 0)
                {
                    readCellValue(idx + 6, textBlock.getAutoFilter());
                }

                idx += cellLength + 6;
            }

            if ((options & 4) != 0)
            {
                int linkCount = ByteEncoder.readShort(this.recordData, idx) & 65535;

                idx += 2;

                if (linkCount > 0)
                {
                    LinkNode linkNode = new LinkNode();
                    linkNode.setType(XmlDataTypes.fromCode(fontBold));
                    linkNode.singleNode = ((this.recordData[idx] & 255 & 4) != 0);

                    idx += 4;

                    linkNode.setMapId(ByteEncoder.readInt(this.recordData, idx));

                    int[] linkPosition = {idx + 4};

                    linkNode.setPath(ByteWriter.readString(this.recordData, linkPosition));
                    idx = linkPosition[0];

                    chartLabels.current().setLink(linkNode);
                }
            }

            if ((options & 8) != 0)
            {
                idx += (ByteEncoder.readShort(this.recordData, idx) & 65535) + 2;
            }

            if ((options & 128) != 0)
            {
                idx += (ByteEncoder.readShort(this.recordData, idx) & 65535) + 2;
            }

            if ((options & 1024) != 0)
            {
                int[] skipPosition = {idx};

                readPrefixedString(this.recordData, skipPosition);
                idx = skipPosition[0];
            }

            if (this.recordData[12] == 1)
            {
                int altTextLength = ByteEncoder.readInt(this.recordData, idx);
                idx += 4;

                int descriptionLength = ByteEncoder.readInt(this.recordData, idx);
                idx += 4;

                ByteEncoder.readInt(this.recordData, idx);
                idx += 4;

                long altTextFlags = ByteEncoder.readUInt32(this.recordData, idx) & 0xffffffffL;
                idx += 4;

                if ((altTextFlags & 16) != 0)
                {
                    switch (fontType)
                    {
                        case 1:
                        case 11:
                        {
                            int length = ByteEncoder.readShort(this.recordData, idx) & 65535;
                            idx += 2;

                            if (this.recordData[idx + 2] == 0)
                            {
                                idx += 3 + length;
                            }
                            else
                            {
                                idx += 3 + length * 2;
                            }

                            break;
                        }

                        case 2:
                            idx += 8;
                            break;

                        case 3:
                            idx += 4;
                            break;

                        case 4:
                        case 6:
                            idx += 8;
                            break;

                        case 8:
                        {
                            int length = ByteEncoder.readShort(this.recordData, idx) & 65535;
                            idx += 2;

                            if (this.recordData[idx + 2] == 0)
                            {
                                idx += 3 + length;
                            }
                            else
                            {
                                idx += 3 + length * 2;
                            }

                            break;
                        }
                    }
                }

                if ((altTextFlags & 64) != 0)
                {
                    idx += (ByteEncoder.readShort(this.recordData, idx) & 65535) + 2;
                }

                idx += 4;
            }
            else if (this.recordData[12] == 3)
            {
                idx += 4;
            }

            if (!hasFlag && !textBlock.isSingleCell())
            {
                int textLength = ByteEncoder.readInt(this.recordData, idx);

                idx += 4;

                if (textLength != 0)
                {
                    idx = findRecordEnd(idx, new CellStyle2(this.workbook), textLength);
                }

                if ((options & 512) != 0)
                {
                    ByteWriter.readString(this.recordData, idx);
                }
            }
        }
    }

    private void readFileChunks(RecordStream stream) throws IOException
    {
        ArrayList list = new ArrayList<>();

        stream.skip(-2);

        readRecordType(stream);

        ListUtil.add(list, this.recordData);

        byte[] data = this.recordData;
        int totalSize = data.length - 12;
        int length = ByteEncoder.readInt(data, 8);

        for (length -= totalSize; length > 0; length -= totalSize)
        {
            readRecordType(stream);

            short val = ByteEncoder.readShort(this.recordData, 0);

            if (val != 233 && val != 60)
            {
                throw new IOException("File is corrupted");
            }

            ListUtil.add(list, this.recordData);

            totalSize = this.recordData.length - 4;
        }

        this.workbook2.setChunks(list);
    }

    private void readRecordsUntilEnd(RecordStream stream)
    {
        if (this.isStandard && this.chunkList == null)
        {
            this.chunkList = new ArrayList<>();
        }

        do
        {
            if (this.isStandard)
            {
                readRecord(stream, 6);

                ListUtil.add(this.chunkList, this.recordData);
            }
            else
            {
                skipToRecordEnd(stream);
            }

            this.recordType = stream.readShort(this.shortBuf);
        }
        while (this.recordType == 67 || this.recordType == 224 || this.recordType == 579 || this.recordType == 1091);

        stream.skip(-2);
    }

    private void readFormattingRecords(SortState ruleGroup, RecordStream stream)
    {
        ruleGroup.setColumnSort((this.recordData[12] & 255 & 1) != 0);
        ruleGroup.setCaseSensitive((this.recordData[12] & 255 & 2) != 0);

        if ((this.recordData[12] & 255 & 4) != 0)
        {
            ruleGroup.mode = 1;
        }

        CellRange region = new CellRange();
        region.firstRow = ByteEncoder.readInt(this.recordData, 14);
        region.lastRow = ByteEncoder.readInt(this.recordData, 18);
        region.firstColumn = ByteEncoder.readInt(this.recordData, 22);
        region.lastColumn = ByteEncoder.readInt(this.recordData, 26);

        ruleGroup.setBounds(region);

        int val4 = ByteEncoder.readInt(this.recordData, 30);

        while (val4 > 0)
        {
            val4--;

            if (((this.recordType = stream.readShort(this.shortBuf)) & 65535) != 2175)
            {
                stream.skip(-2);
                break;
            }

            readRecord(stream, 0);

            int val6 = ByteEncoder.readShort(this.recordData, 12);

            SortCondition rule = new SortCondition(ruleGroup);

            int val8 = val6 & 65535;

            int type = val8 >> 1 & 15;

            switch (type)
            {
                case 0:
                {
                    int textLength = ByteEncoder.readInt(this.recordData, 38);

                    String text = null;

                    if (textLength > 0)
                    {
                        if (this.recordData[42] == 0)
                        {
                            text = TextDecoder.latin1().decode(this.recordData, 43, textLength);
                        }
                        else
                        {
                            text = TextDecoder.unicode().decode(this.recordData, 43, textLength * 2);
                        }
                    }

                    rule.text = text;
                    break;
                }

                case 1:
                case 2:
                {
                    int col1 = ByteEncoder.readInt(this.recordData, 30);
                    rule.setDxf(type, col1);
                    break;
                }

                case 3:
                    rule.setTypedValue(Bytes.toIconSet(ByteEncoder.readInt(this.recordData, 30)), ByteEncoder.readInt(this.recordData, 34));
                    break;

                default:
                    continue;
            }

            if ((val8 & 1) != 0)
            {
                rule.state = 1;
            }

            ruleGroup.add(rule);

            int first, last;

            if (ruleGroup.isRowBased())
            {
                first = ByteEncoder.readInt(this.recordData, 14);
                last = ByteEncoder.readInt(this.recordData, 18);
            }
            else
            {
                first = ByteEncoder.readInt(this.recordData, 22);
                last = ByteEncoder.readInt(this.recordData, 26);
            }

            rule.index = first;

            for (; first < last; first++)
            {
                SortCondition rule2 = new SortCondition(ruleGroup);
                rule2.copyFrom(rule);

                rule2.index = first + 1;

                ruleGroup.add(rule2);
            }
        }
    }

    private void readSheetNameRecord(RecordStream stream)
    {
        readRecord(stream, 3);

        if (this.recordData[2] == 0)
        {
            this.workbook2.title = ByteWriter.decodeChars(this.recordData, 3, true, this.recordData.length - 3);
        }
        else
        {
            this.workbook2.title = TextDecoder.unicode().decode(this.recordData, 3, this.recordData.length - 3);
        }
    }

    private void readDefinedNames(RecordStream stream)
    {
        this.definedNames = new HashMap<>();

        do
        {
            if (this.isStandard)
            {
                DefinedName name = readDefinedName(stream);

                ListUtil.add(this.workbook.getFormats(), name);

                if ((this.recordLength & 65535) > 2)
                {
                    int index1 = ByteEncoder.readShort(this.recordData, 0) & 65535;

                    this.definedNames.put(index1, name);

                    if (index1 > (this.workbook.getMaxFormatIndex() & 65535))
                    {
                        this.workbook.setMaxFormatIndex(index1);
                    }
                }
            }
            else
            {
                skipToRecordEnd(stream);
            }

            this.recordType = stream.readShort(this.shortBuf);
        }
        while ((this.recordType & 65535) == 1054 || (this.recordType & 65535) == 30);

        stream.skip(-2);
    }

    private void readBoundSheetRecord(RecordStream stream)
    {
        try
        {
            this.bufferIndexes[0] = 6;

            String filterName = readUnicodeString(this.recordData, this.bufferIndexes);

            if (filterName.length() >= 32)
            {
                filterName = filterName.substring(0, 31);
            }

            int index = this.workbook.getSheetIndex(filterName);

            if (index > this.sheetOffsets.size())
            {
                ExceptionFormatter.logMessage("BundleSheets: Sheet index is greater than that in bundlesheets");

                for (int i = this.sheetOffsets.size(); i < index; i++)
                {
                    this.sheetOffsets.add(-1);
                }
            }

            Sheet foundSheet = this.workbook.get(index);

            int[] order = this.sheetOrder;

            if (order != null && index < order.length)
            {
                foundSheet.tabValue = order[index];
                this.workbook.tabSetting = this.tabSetting;
            }

            this.sheetOffsets.add(ByteEncoder.readInt(this.recordData, 0));

            foundSheet.setHiddenState(this.recordData[4]);

            switch (this.recordData[5])
            {
                case 0:
                    foundSheet.setSheetType(1);
                    break;

                case 1:
                    foundSheet.setSheetType(3);
                    break;

                case 2:
                    foundSheet.setSheetType(2);
                    break;

                case 6:
                    foundSheet.setSheetType(0);
                    break;

                default:
                    foundSheet.setSheetType(5);
            }
        }
        catch (Exception localException)
        {
            throw new FormatException(6, "Invalid sheet name info");
        }
    }

    private void attachChartSeries(Overlay sectionStart, int type, int idx)
    {
        if (this.context.getWorkbook().links == null)
        {
            return;
        }

        for (LinkRecord hyperlink : (Iterable<LinkRecord>) this.context.getWorkbook().links)
        {
            if (hyperlink.sheetId == type && hyperlink.target.getKind() == 2)
            {
                LinkValue target = hyperlink.target;
                ((LinkTarget) target).name = sectionStart.name;

                if (sectionStart instanceof ValueSymbol)
                {
                    if ((idx == 1) || (idx == 5))
                    {
                        ValueSymbol tickMark = (ValueSymbol) sectionStart;

                        tickMark.setStart(((LinkTarget) target).start);
                        tickMark.setEnd(((LinkTarget) hyperlink.target).end);
                    }
                }
                break;
            }
        }
    }

    private void readObjectRecord(RecordStream stream)
    {
        this.hasObjects = true;

        if ((this.flags & 8192) == 0)
        {
            skipToRecordEnd(stream);
            return;
        }

        SheetRecordParser parser = new SheetRecordParser();
        parser.parse(this.workbook, this.workbook2, this, stream);
    }

    private void readContinuedRecords(RecordStream stream)
    {
        // a load that stores no strings skips the shared string table (BaseRecordReader.readStrings)
        if (!this.readStrings)
        {
            do
            {
                skipToRecordEnd(stream);
            }
            while (((this.recordType = stream.readShort(this.shortBuf)) & 65535) == 60);

            stream.skip(-2);

            return;
        }

        ArrayList chunks = new ArrayList<>();

        readRecord(stream, 8);
        ListUtil.add(chunks, this.recordData);

        while (((this.recordType = stream.readShort(this.shortBuf)) & 65535) == 60)
        {
            readRecord(stream, 0);
            ListUtil.add(chunks, this.recordData);
        }

        stream.skip(-2);

        // the SST and its CONTINUE records: the strings go to the workbook's shared string table
        new ChunkedStringReader(chunks, this.workbook).readAll();
    }

    private void readDrawingRecord(RecordStream stream)
    {
        Sheet sheet;
        RecordParser parser = new RecordParser(this.context, sheet = this.workbook2, stream, sheet, (byte) this.drawingRow, this.columnCount);
        parser.parse();
    }

    private class StringRecordReader extends ForwardingListener
    {
        private String text0;

        StringRecordReader()
        {
            super(new ByteDecoder());
        }

        String decode(byte[] data)
        {
            if (data == null)
            {
                return null;
            }

            this.target.load(data, 0, -1);
            this.target.run(this);

            return this.text0;
        }

        @Override
        public boolean visitString()
        {
            boolean res;
            String event;

            if (this.text0 != null)
            {
                res = true;
                event = null;
            }
            else
            {
                this.target.skip(1);
                res = false;
                event = this.target.readString(false);
            }

            this.text0 = event;
            return res;
        }
        private String text;
        private String value;
    }
    final SheetLoadFilter cellSink = new SheetLoadFilter();

    /**
     * Stores the current record and each following record of a continuation type in the workbook's
     * record cache. It stops at the first record of another type.
     */
    private void readRecordChain(RecordStream stream) {
        while (true) {
            // The mask keeps the type in the range 0 to 65535 even if recordType holds a
            // sign-extended value.
            prependRecordHeader(stream, recordType & 0xFFFF);
            workbook.getExtraData().getChainRecords().add(recordData);
            recordType = stream.readShort(shortBuf);
            // 2175 and 2180-2186 continue the chain; any other record is pushed back
            if (recordType != 2175) {
                switch (recordType) {
                    case 2180:
                    case 2181:
                    case 2182:
                    case 2183:
                    case 2184:
                    case 2185:
                    case 2186:
                        continue;
                    default:
                        // Rewinds the two type bytes just read, so the caller's next read sees
                        // this record instead of losing it.
                        stream.skip(-2);
                        return;
                }
            }
        }
    }

    private void readSegmentHeader(RecordStream stream) {
        readRecord(stream, 42);

        CellFlags props = new CellFlags();
        workbook.getUserViews().add(props);
        props.level = ByteEncoder.readShort(recordData, 4);
        byte[] fontBytes = new byte[16];
        // The 16 bytes at offsets 8 to 23 form the GUID, and the int fields start right after it
        // at 24.
        System.arraycopy(recordData, 8, fontBytes, 0, 16);
        props.font = new Guid(fontBytes);
        props.width = ByteEncoder.readInt(recordData, 24);
        props.height = ByteEncoder.readInt(recordData, 28);
        props.fontSize = ByteEncoder.readInt(recordData, 32);
        props.fillColor = ByteEncoder.readInt(recordData, 36);
        props.margin = ByteEncoder.readShort(recordData, 40);
        short fmtFlags = ByteEncoder.readShort(recordData, 42);

        props.setBold((fmtFlags & 0x0001) != 0);
        props.setItalic((fmtFlags & 0x0002) != 0);
        // This is a two-bit field. The value 0xC matches no case, so the alignment is left as it
        // was.
        switch (fmtFlags & 0x000C) {
            case 0: props.setAlignment(2); break;
            case 4: props.setAlignment(1); break;
            case 8: props.setAlignment(0); break;
        }
        props.setWrapText((fmtFlags & 0x0010) != 0);
        props.setUnderline((fmtFlags & 0x0020) != 0);
        props.setStrikethrough((fmtFlags & 0x0040) != 0);
        props.setShrinkToFit((fmtFlags & 0x0080) != 0);
        // The value 0x300 matches no case, so the border is left as it was.
        switch (fmtFlags & 0x0300) {
            case 0: props.setBorder(0); break;
            case 0x100: props.setBorder(2); break;
            case 0x200: props.setBorder(1); break;
        }
        props.setIndent((fmtFlags & 0x0400) != 0);
        props.setShadow((fmtFlags & 0x0800) != 0);
        props.setRotated((fmtFlags & 0x1000) != 0);
        props.setVertical((fmtFlags & 0x2000) != 0);
        props.setMerged((fmtFlags & 0x4000) != 0);
        props.setQuotePrefix((fmtFlags & 0x8000) != 0);

        // The byte is masked to avoid sign extension before the bits are tested.
        int protFlags = recordData[46] & 0xFF;
        props.setHidden((protFlags & 0x01) != 0);
        props.setLocked((protFlags & 0x02) != 0);
        props.index = ByteEncoder.readUInt16(recordData, 48) & 0xFFFF;
        props.name = ByteWriter.readString(recordData, 50);
    }

    private void readObjectRecord2(RecordStream stream) {
        readRecord(stream, 12);
        // The offset lives in a one-element array so readRichString and readStringRecord can
        // advance the same cursor the inline reads use.
        int[] off = new int[]{4};
        short recLen = ByteEncoder.readShort(recordData, off[0]);
        off[0] += 2;
        // recLen selects the object class, and the casts below depend on it: 4 is a TableNode2, 1
        // and 5 are ValueSymbol, and 6 is TextSettings.
        RecordBase chartObj = ConnectionList.createObject(recLen, context);
        context.getSettings().getStyles().addItem(chartObj);
        // count is set after the add, so it holds the object's 1-based position in the list.
        chartObj.count = context.getSettings().getStyles().getCount();
        short propFlags = ByteEncoder.readShort(recordData, off[0]);
        off[0] += 2;
        chartObj.setEnabled((propFlags & 0x0001) != 0);
        boolean isTable = false;
        if (recLen == 4) {
            NameRecord2 tableChart = (NameRecord2) chartObj;
            tableChart.setLocked((propFlags & 0x0002) != 0);
            isTable = (propFlags & 0x0004) != 0;
        }
        chartObj.setFlagFour((propFlags & 0x0008) != 0);
        chartObj.setFlagEighty((propFlags & 0x0010) != 0);
        chartObj.setFlagEight((propFlags & 0x0020) != 0);
        chartObj.setFlagTen((propFlags & 0x0040) != 0);
        chartObj.setFlagTwenty((propFlags & 0x0080) != 0);
        chartObj.setFlagForty((propFlags & 0x0100) != 0);

        short styleCount = ByteEncoder.readShort(recordData, off[0]);
        // Advances 4 bytes, which skips the two bytes that follow styleCount.
        off[0] += 4;

        short extraProp = ByteEncoder.readShort(recordData, off[0]);
        off[0] += 2;
        chartObj.setFlagOne((extraProp & 0x0001) != 0);
        chartObj.setFlagTwo((extraProp & 0x0002) != 0);
        if (recLen == 4) {
            NameRecord2 tableChart = (NameRecord2) chartObj;
            tableChart.setFixed((extraProp & 0x0004) != 0);
            tableChart.setDefault((extraProp & 0x0080) != 0);
        }
        chartObj.visible = (extraProp & 0x0010) != 0;

        short fillFlags = ByteEncoder.readShort(recordData, off[0]);
        off[0] += 2;
        switch (recLen) {
            case 4:
                RecordParser.applyFlags(chartObj, fillFlags);
                break;
            case 5:
                RecordParser.applyStyleFlags(chartObj, fillFlags, false);
                break;
            case 7:
                RecordParser.applyStyleFlags(chartObj, fillFlags, true);
                break;
        }

        chartObj.kind = recordData[off[0]];
        chartObj.attr = recordData[off[0] + 1];
        chartObj.mode = recordData[off[0] + 2];
        off[0] += 3;

        short pos = ByteEncoder.readShort(recordData, off[0]);
        chartObj.position = pos;
        off[0] += 2;

        short alloc = ByteEncoder.readShort(recordData, off[0]);
        // Only values 1 to 3 set the version. Any other value leaves it untouched.
        switch (alloc) {
            case 1: chartObj.version = 1; break;
            case 2: chartObj.version = 2; break;
            case 3: chartObj.version = 0; break;
        }
        off[0] += 2;

        short flags = ByteEncoder.readShort(recordData, off[0]);
        // Advances 4 bytes, which skips the two bytes that follow the value read.
        off[0] += 4;
        switch (flags) {
            case 0: chartObj.spacing = 1; break;
            case 1: chartObj.spacing = 2; break;
            case 2: chartObj.spacing = 3; break;
        }

        byte dep = recordData[off[0]];
        // One byte is read but two are consumed. Values 2 and 3 map to indexes 3 and 2.
        off[0] += 2;
        switch (dep) {
            case 0: chartObj.setIndex(0); break;
            case 1: chartObj.setIndex(1); break;
            case 2: chartObj.setIndex(3); break;
            case 3: chartObj.setIndex(2); break;
        }

        chartObj.text = readRichString(recordData, off);
        chartObj.footer = readRichString(recordData, off);
        chartObj.label = readRichString(recordData, off);
        chartObj.setTitle(readRichString(recordData, off));
        chartObj.setSubtitle(readRichString(recordData, off));
        // isTable can only be true when recLen is 4.
        if (isTable) {
            String label3 = readRichString(recordData, off);
            switch (recLen) {
                case 4:
                    NameRecord2 tableChart = (NameRecord2) chartObj;
                    tableChart.label3 = label3;
            }
        }

        if (styleCount > 0 && chartObj.isFlagEighty()) {
            StyleRunList filters = chartObj.getStyle();
            for (int i = 0; i < styleCount; i++) {
                Attribute attribute = new Attribute(chartObj);
                filters.add(attribute);
                attribute.name = readRichString(recordData, off);
                // Only the low 3 bits select the mode. Modes other than 0 and 1 read no value.
                int mode = recordData[off[0]] & 0xFF & 7;
                off[0] += 2;
                ByteEncoder.readShort(recordData, off[0]);
                off[0] += 2;
                attribute.nonDefaultName = (recordData[off[0]] & 0xFF & 1) != 0;
                off[0] += 2;
                switch (mode) {
                    case 0:
                        attribute.parameterType = 1;
                        attribute.setValue(readRichString(recordData, off));
                        break;
                    case 1:
                        attribute.parameterType = 2;
                        // the value kind is read in place; the value itself starts at the same offset
                        short valueKind = ByteEncoder.readShort(recordData, off[0]);
                        // Each non-string value uses a fixed 8-byte slot. A string value comes
                        // after its 8-byte slot. An unknown kind leaves the cursor where it is.
                        switch (valueKind) {
                            case 1:
                                attribute.setValue(ByteEncoder.readDouble(recordData, off[0]));
                                off[0] = off[0] + 8;
                                break;
                            case 2:
                                off[0] += 8;
                                attribute.setValue(readRichString(recordData, off));
                                break;
                            case 4:
                                boolean bool = (recordData[off[0]] & 0xFF & 0x0F) != 0;
                                attribute.setValue(bool);
                                off[0] = off[0] + 8;
                                break;
                            case 0x800:
                                int intVal = ByteEncoder.readInt(recordData, off[0]);
                                attribute.setValue(intVal);
                                off[0] = off[0] + 8;
                                break;
                        }
                }
            }
        }

        switch (recLen) {
            case 1:
                String title = readRichString(recordData, off);
                ((ValueSymbol) chartObj).name = title;
                break;
            case 5:
                ValueSymbol gs4 = (ValueSymbol) chartObj;
                chartObj.getExtraData().value = ByteEncoder.readInt(recordData, off[0]);
                off[0] += 4;
                short labelCount = ByteEncoder.readShort(recordData, off[0]);
                off[0] += 2;
                int[] pos2 = new int[labelCount];
                for (int i = 0; i < labelCount; i++) {
                    pos2[i] = ByteEncoder.readShort(recordData, off[0]);
                    off[0] += 2;
                }
                // Positions occupy a fixed area of four shorts, and the unused slots are skipped.
                // With labelCount 2, the loop reads 4 bytes and this line skips 4 more, so the
                // area takes 8 bytes in all.
                off[0] += 2 * (4 - labelCount);
                off[0] += 2;
                String[] str = new String[labelCount];
                for (int i = 0; i < labelCount; i++) {
                    str[i] = readRichString(recordData, off);
                    // A label at position 0 becomes the name. If several labels are at 0, the last
                    // one wins.
                    if (pos2[i] == 0) gs4.name = str[i];
                }
                break;
            case 6:
                off[0] = RecordParser.readRecordBody((TextSettings) chartObj, recordData, off[0]);
                // -1 means the body could not be read, so parsing stops here. The object was
                // already added to the context list, so it stays there with only the fields read
                // so far.
                if (off[0] == -1) return;
                break;
            case 4:
                NameRecord2 tableChart = (NameRecord2) chartObj;
                String str1 = readStringRecord(recordData, off);
                tableChart.setCaption(str1);
                str1 = readStringRecord(recordData, off);
                tableChart.setDescription(str1);
                break;
        }

        // These three strings are read for every recLen to keep the cursor in step. Each one is
        // stored only for the types that use it.
        String s2 = readStringRecord(recordData, off);
        switch (recLen) {
            case 1:
            case 5:
                ((ValueSymbol) chartObj).setSource(s2);
                break;
        }

        s2 = readStringRecord(recordData, off);
        switch (recLen) {
            case 1:
                // An empty string keeps the name taken from the rich string at case 1 above.
                if (!StringUtil.isEmpty(s2))
                    ((ValueSymbol) chartObj).name = s2;
                break;
        }

        s2 = readStringRecord(recordData, off);
        switch (recLen) {
            case 4:
                NameRecord2 tableChart = (NameRecord2) chartObj;
                tableChart.setName(s2);
                break;
        }

        // A trailing tag chooses the payload: 1 is a rich string, and 2 is a short that also links
        // chart series. Other tags read nothing.
        byte recordFlags = recordData[off[0]];
        off[0]++;
        switch (recordFlags) {
            case 1:
                chartObj.payload = readRichString(recordData, off);
                break;
            case 2:
                int shortPayload = ByteEncoder.readShort(recordData, off[0]);
                chartObj.payload = shortPayload;
                attachChartSeries(chartObj, shortPayload, recLen);
                break;
        }
    }

    /**
     * Sets the entry's kind and its per-kind settings from the opcode type. It then reads the
     * optional extra block at dataPos + 16.
     */
    private void applyOpcode(ParentEntry entry, int type, int offset, boolean hasExtra, int extraType) {
        int dataPos = offset + 1;
        switch (type) {
            // Type 0 does not overwrite a kind that is already 1.
            case 0: if (entry.kind != 1) entry.kind = 0; break;
            case 1: entry.kind = 1; break;
            case 2: entry.kind = 2; entry.setColorScale(new ColorScale(entry)); break;
            case 3: entry.kind = 3; entry.setLine(new LineEntry(entry)); break;
            case 4: entry.kind = 4; entry.setCharMapping(new CharMapping(entry)); break;
            case 5: entry.kind = 5; {
                ViewSettings settings = new ViewSettings();
                entry.setViewSettings(settings);
                // Bit 0 is inverted here: a clear bit turns auto zoom on.
                settings.setAutoZoom((recordData[dataPos] & 0xFF & 1) == 0);
                settings.setPercentMode((recordData[dataPos] & 0xFF & 2) != 0);
                settings.setZoom(ByteEncoder.readUInt16(recordData, dataPos + 1));
            } break;
            case 7: entry.kind = 6; break;
            case 8: {
                // With no text data, or text that does not decode, the entry's kind is left
                // unchanged.
                if (entry.getFormula1() == null) {
                    break;
                }
                String str = new StringRecordReader().decode(entry.getFormula1());
                if (str == null) {
                    break;
                }
                // Values outside 0 to 3 keep the current kind, but the text is still stored.
                switch (recordData[dataPos]) {
                    case 0: entry.kind = 8; break;
                    case 1: entry.kind = 9; break;
                    case 2: entry.kind = 10; break;
                    case 3: entry.kind = 11; break;
                }
                entry.setText(str);
            } break;
            case 9: entry.kind = 12; break;
            case 10: entry.kind = 13; break;
            case 11: entry.kind = 14; break;
            case 12: entry.kind = 15; break;
            case 15: entry.kind = 16; entry.setSubType(0); break;
            case 16: entry.kind = 16; entry.setSubType(2); break;
            case 17: entry.kind = 16; entry.setSubType(1); break;
            case 18: entry.kind = 16; entry.setSubType(3); break;
            case 19: entry.kind = 16; entry.setSubType(5); break;
            case 20: entry.kind = 16; entry.setSubType(6); break;
            case 21: entry.kind = 16; entry.setSubType(7); break;
            case 22: entry.kind = 16; entry.setSubType(9); break;
            case 23: entry.kind = 16; entry.setSubType(8); break;
            case 24: entry.kind = 16; entry.setSubType(4); break;
            case 25: entry.kind = 17; entry.getTop10().setTop(true); entry.getTop10().setPercent(false);
                entry.getTop10().setValue(ByteEncoder.readUInt16(recordData, dataPos)); break;
            case 26: entry.kind = 17; entry.getTop10().setTop(false); entry.getTop10().setPercent(false);
                entry.getTop10().setValue(ByteEncoder.readUInt16(recordData, dataPos)); break;
            case 27: entry.kind = 7; break;
            case 29: entry.kind = 17; entry.getTop10().setTop(true); entry.getTop10().setPercent(true);
                entry.getTop10().setValue(ByteEncoder.readUInt16(recordData, dataPos)); break;
            case 30: entry.kind = 17; entry.getTop10().setTop(false); entry.getTop10().setPercent(true);
                entry.getTop10().setValue(ByteEncoder.readUInt16(recordData, dataPos)); break;
        }
        // The extra block starts 16 bytes after dataPos whether or not the opcode used those
        // bytes.
        int pos = dataPos + 16;
        if (!hasExtra) {
            return;
        }
        // the extra block describes the rule in detail and switches the entry to its kind if needed
        switch (extraType) {
            default: break;
            case 3: {
                ColorScale style;
                if (entry.getKind() != 2) {
                    entry.kind = 2; style = new ColorScale(entry); entry.setColorScale(style);
                }
                else {
                    style = entry.getColorScale();
                }
                // The point count is at byte 3 of a 6-byte header.
                int count = recordData[pos + 3] & 0xFF;
                pos += 6;
                for (int i = 0; i < count; i++) {
                    ObjectItem point = new ObjectItem(entry);
                    int next = readPtgToken(pos, point);
                    // Points map to slots by index and count. Index 0 is always min. With count 2,
                    // index 1 is max. With count 3, index 1 is mid and index 2 is max.
                    if (i == 0) {
                        style.minValue = point;
                    } else if (i == 2 || count == 2) {
                        style.maxValue = point;
                    } else {
                        style.midValue = point;
                    }
                    // Each token is followed by 8 bytes before the next point starts.
                    pos = next + 8;
                }
                for (int i = 0; i < count; i++) {
                    // The colors follow all the points. Each takes an 8-byte prefix and a 16-byte
                    // value, 24 bytes per entry.
                    pos += 8;
                    ColorSpec color = readCellValue(recordData, pos);
                    pos += 16;
                    if (i == 0) {
                        style.minColor = color;
                    } else if (i == 2 || count == 2) {
                        style.maxColor = color;
                    } else {
                        style.midColor = color;
                    }
                }
            } break;
            case 4: {
                LineEntry line;
                if (entry.getKind() != 3) {
                    entry.kind = 3; line = new LineEntry(entry); entry.setLine(line);
                }
                else {
                    line = entry.getLine();
                }
                // A clear bit 1 means the value is shown.
                line.setShowValue((recordData[pos + 3] & 0xFF & 0x02) == 0);
                line.setMinLength(recordData[pos + 4]);
                line.setMaxLength(recordData[pos + 5]);
                line.setColor(readCellValue(recordData, pos + 6));
                // Skips the 6 header bytes plus the 16-byte color read at pos + 6, 22 in total.
                pos += 22;
                ObjectItem minPoint = new ObjectItem(entry);
                int posInRec = readPtgToken(pos, minPoint);
                ObjectItem maxPoint = new ObjectItem(entry);
                // The max token starts where the min token ends.
                readPtgToken(posInRec, maxPoint);
                line.setMaxPoint(maxPoint);
                line.setMinPoint(minPoint);
            } break;
            case 5: {
                if (entry.getKind() != 5) {
                    entry.kind = 5; entry.setViewSettings(new ViewSettings());
                }
                pos += 3;
                entry.getViewSettings().setAutoZoom((recordData[pos] & 0xFF & 1) == 0);
                entry.getViewSettings().setPercentMode((recordData[pos] & 0xFF & 2) != 0);
                entry.getViewSettings().setZoom(ByteEncoder.readUInt16(recordData, pos + 1));
            } break;
            case 6: {
                if (entry.getKind() != 4) {
                    entry.kind = 4; entry.setCharMapping(new CharMapping(entry));
                }
                pos += 3;
                int count = recordData[pos] & 0xFF;
                pos++;
                entry.getCharMapping().setIconSet(Bytes.toIconSet(recordData[pos] & 0xFF));
                pos++;
                // A clear bit 0 means the value is shown. Bit 2 reverses the order.
                entry.getCharMapping().setShowValue((recordData[pos] & 0xFF & 1) == 0);
                entry.getCharMapping().reverse = (recordData[pos] & 0xFF & 4) != 0;
                pos++;
                for (int i = 0; i < count; i++) {
                    ObjectItem point = new ObjectItem(entry);
                    entry.getCharMapping().getValueObjects().add(point);
                    pos = readPtgToken(pos, point);
                    // The byte right after each token holds the comparison flag. That byte and 4
                    // more are skipped.
                    point.setGreaterOrEqual(recordData[pos] == 1);
                    pos += 5;
                }
            } break;
        }
    }
    final Workbook2 sheetModel;
    private final RecordSource recordSource;
    Sheet document;
    /**
     * Maps table style ids to their index in the document's list.
     */
    private HashMap indexMap;
    private int callCount;
    /**
     * The name of the major font specified by the theme.
     */
    private String majorFont;
    /**
     * The name of the minor font specified by the theme.
     */
    private String minorFont;

    /**
     * Reads the sheet information record and the sheet records following it.
     *
     * @param stream the input stream
     */
    private void readFileInfo(RecordStream stream) {
        this.readRecord(stream, 60);
        CustomView cellData = new CustomView(this.workbook2);
        this.workbook2.getCustomViews().add(cellData);
        byte[] bytes = new byte[16];
        System.arraycopy(this.recordData, 0, bytes, 0, 16);
        cellData.guid = new Guid(bytes);
        cellData.tabId = ByteEncoder.readShort(this.recordData, 16);
        cellData.setScale(ByteEncoder.readShort(this.recordData, 20));
        cellData.setHeaderColor(ByteEncoder.readShort(this.recordData, 24));
        cellData.getPane().setActivePane(this.recordData[28]);
        int intVal = ByteEncoder.readInt(this.recordData, 32);
        cellData.setShowPageBreaks((intVal & 1) != 0);
        cellData.setShowFormulas((intVal & 2) != 0);
        cellData.setShowGrid((intVal & 4) != 0);
        cellData.setShowHeaders((intVal & 8) != 0);
        cellData.setShowOutline((intVal & 16) != 0);
        cellData.setShowZeros((intVal & 32) != 0);
        cellData.getPageSetup().setHorizontalCentered((intVal & 64) != 0);
        cellData.getPageSetup().setVerticalCentered((intVal & 128) != 0);
        cellData.getPageSetup().setPrintHeadings((intVal & 256) != 0);
        cellData.getPageSetup().setPrintGridLines((intVal & 512) != 0);
        cellData.getPageSetup().setFitToPage((intVal & 1024) != 0 ? 1 : 0);
        cellData.setPrintArea((intVal & 2048) != 0);
        cellData.setOnePrintArea((intVal & 4096) != 0);
        cellData.setFilterMode((intVal & 8192) != 0);
        cellData.setAutoFilter((intVal & 16384) != 0);
        cellData.setFrozen((intVal & 32768) != 0);
        cellData.setFrozenWithSplit((intVal & 65536) == 0);
        cellData.setSplitVertical((intVal & 131072) != 0);
        cellData.setSplitHorizontal((intVal & 262144) != 0);
        cellData.setHiddenRows((intVal & 524288) != 0);
        cellData.setHiddenColumns((intVal & 2097152) != 0);
        cellData.setUniqueFilter((intVal & 33554432) != 0);
        cellData.setViewType((intVal & 67108864) == 0 ? 0 : 1);
        if ((intVal & 134217728) != 0) cellData.setViewType(2);
        cellData.setShowRuler((intVal & 536870912) != 0);
        cellData.visibleRange.firstRow = ByteEncoder.readShort(this.recordData, 36) & 0xffff;
        cellData.visibleRange.lastRow = ByteEncoder.readShort(this.recordData, 38) & 0xffff;
        cellData.visibleRange.firstColumn = ByteEncoder.readShort(this.recordData, 40);
        cellData.visibleRange.lastColumn = ByteEncoder.readShort(this.recordData, 42);
        cellData.splitX = ByteEncoder.readDouble(this.recordData, 44);
        cellData.splitY = ByteEncoder.readDouble(this.recordData, 52);
        if (60 < this.recordData.length) {
            cellData.hasSplit = true;
            cellData.getPane().setLeftColumn(ByteEncoder.readShort(this.recordData, 60));
            cellData.getPane().setTopRow(ByteEncoder.readShort(this.recordData, 62));
        }

        // \\// Read the sheet records until the closing record.
        records:
        while (true) {
            this.recordType = stream.readShort(this.shortBuf);
            switch (this.recordType) {
                // \\// 0x0081 - sheet option flags
                case 0x81:
                    this.readRecord(stream, 2);
                    short stateFlag = ByteEncoder.readShort(this.recordData, 0);
                    if ((stateFlag & 0x100) == 0) cellData.getPageSetup().setFitToPage(1);
                    else cellData.getPageSetup().setFitToPage(0);

                    if ((stateFlag & 0x40) == 0) cellData.summaryBelow = false;

                    if ((stateFlag & 0x80) == 0) cellData.summaryRight = false;
                    break;

                // \\// 0x0083 - print setting flag
                case 0x83:
                    this.readRecord(stream, 2);
                    if (this.recordData[0] == 0 && this.recordData[1] == 0) {
                        cellData.getPageSetup().setHorizontalCentered(false);
                    } else {
                        cellData.getPageSetup().setHorizontalCentered(true);
                    }
                    break;

                // \\// 0x0084 - print setting flag
                case 0x84:
                    this.readRecord(stream, 2);
                    if (this.recordData[0] == 0 && this.recordData[1] == 0) {
                        cellData.getPageSetup().setVerticalCentered(false);
                    } else {
                        cellData.getPageSetup().setVerticalCentered(true);
                    }
                    break;

                // \\// 0x002A - print setting flag
                case 0x2A:
                    this.readRecord(stream, 2);
                    if (this.recordData[0] == 0 && this.recordData[1] == 0) {
                        cellData.getPageSetup().setPrintHeadings(false);
                    } else {
                        cellData.getPageSetup().setPrintHeadings(true);
                    }
                    break;

                // \\// 0x002B - print setting flag
                case 0x2B:
                    this.readRecord(stream, 2);
                    if (this.recordData[0] == 0 && this.recordData[1] == 0) {
                        cellData.getPageSetup().setPrintGridLines(false);
                    } else {
                        cellData.getPageSetup().setPrintGridLines(true);
                    }
                    break;

                // \\// 0x0026 - 0x0029 - margins; values outside 0..49 become 0.
                case 0x26:
                    this.readRecord(stream, 8);
                    double margin = ByteEncoder.readDouble(this.recordData, 0);
                    if (margin < 0 || margin > 49) margin = 0;
                    cellData.getPageSetup().setLeftMargin(margin);
                    break;

                case 0x27:
                    this.readRecord(stream, 8);
                    margin = ByteEncoder.readDouble(this.recordData, 0);
                    if (margin < 0 || margin > 49) margin = 0;
                    cellData.getPageSetup().setRightMargin(margin);
                    break;

                case 0x28:
                    this.readRecord(stream, 8);
                    margin = ByteEncoder.readDouble(this.recordData, 0);
                    if (margin < 0 || margin > 49) margin = 0;
                    cellData.getPageSetup().setTopMargin(margin);
                    break;

                case 0x29:
                    this.readRecord(stream, 8);
                    margin = ByteEncoder.readDouble(this.recordData, 0);
                    if (margin < 0 || margin > 49) margin = 0;
                    cellData.getPageSetup().setBottomMargin(margin);
                    break;

                // \\// 0x0014 - Header string
                case 0x14:
                    this.readHeaderFooter(stream, cellData.getPageSetup(), true);
                    break;

                // \\// 0x0015 - Footer string
                case 0x15:
                    this.readHeaderFooter(stream, cellData.getPageSetup(), false);
                    break;

                // \\// 0x001A, 0x001B - page breaks
                case 0x1A:
                    this.readPageBreaks(stream, null, cellData.getColumnBreaks());
                    break;

                case 0x1B:
                    this.readPageBreaks(stream, cellData.getRowBreaks(), null);
                    break;

                // \\// 0x001D - selection
                case 0x1D:
                    this.readSelection(stream, cellData.sheetView.pendingPane != null, cellData.getSelections());
                    break;

                // \\// 0x0041 - pane
                case 0x41:
                    if (this.readColumnRange(stream, cellData.getPane())) cellData.sheetView.pendingPane = null;
                    break;

                // \\// 0x004D - printer data, possibly continued in further records
                case 0x4D:
                    this.recordLength = stream.readShort(this.shortBuf);
                    if ((stream.readShort(this.shortBuf) & 0xffff) == 0) {
                        int total = Math.max(0, (this.recordLength & 0xffff) - 2);
                        byte[] first = new byte[total];
                        stream.readFully(first);
                        ArrayList chunks = new ArrayList<>();
                        ListUtil.add(chunks, first);
                        while (true) {
                            int next = stream.readShort(this.shortBuf);
                            this.recordType = next;
                            int chunkLength;
                            if ((next & 0xffff) == 0x4D) {
                                this.recordLength = stream.readShort(this.shortBuf);
                                stream.readShort(this.shortBuf);
                                chunkLength = Math.max(0, (this.recordLength & 0xffff) - 2);
                                byte[] chunk = new byte[chunkLength];
                                stream.readFully(chunk);
                                ListUtil.add(chunks, chunk);
                            } else {
                                if ((next & 0xffff) != 0x3C) {
                                    // \\// Join the collected parts.
                                    stream.skip(-2);
                                    int joinedLength = 0;
                                    for (int i = 0; i < chunks.size(); i++) {
                                        joinedLength += ((byte[]) chunks.get(i)).length;
                                    }
                                    byte[] printerData = new byte[joinedLength];
                                    int pos = 0;
                                    for (int i = 0; i < chunks.size(); i++) {
                                        byte[] chunk = (byte[]) chunks.get(i);
                                        System.arraycopy(chunk, 0, printerData, pos, chunk.length);
                                        pos += chunk.length;
                                    }
                                    cellData.getPageSetup().getPrinter().setDeviceData(printerData);
                                    continue records;
                                }
                                this.readRecord(stream, 0);
                                ListUtil.add(chunks, this.recordData);
                                chunkLength = this.recordLength & 0xffff;
                            }
                            total += chunkLength;
                        }
                    }
                    stream.skip((this.recordLength & 0xffff) - 2);
                    break;

                // \\// 0x009D - Filter data
                case 0x9D:
                    this.readRecord(stream, 0);
                    String filterName = "Z_" + StringUtil.replace(BuilderResults.asString(cellData.guid), "-", "_") + "_.wvu.FilterData";
                    DefinedNameRecord table = this.workbook.getNames().find(filterName, this.workbook2.getIndex());
                    if (table != null) cellData.getFilter().setRange(table.getRange());
                    break;

                // \\// 0x009E - filter
                case 0x9E:
                    this.readRecord(stream, 0);
                    this.readCellValue(0, cellData.getFilter());
                    break;

                // \\// 0x00A0 - ratio of two values, set in percent
                case 0xA0:
                    this.readRecord(stream, 4);
                    cellData.setScale((ByteEncoder.readShort(this.recordData, 0) & 0xffff) * 100
                            / (ByteEncoder.readShort(this.recordData, 2) & 0xffff));
                    break;

                // \\// 0x00A1 - Print Setup
                case 0xA1:
                    if ((this.flags & 0x10000) == 0) {
                        this.skipToRecordEnd(stream);
                        break;
                    }

                    this.readRecord(stream, 2);
                    readSetup(cellData.getPageSetup(), this.recordData);
                    if (((this.recordType = stream.readShort(this.shortBuf)) & 0xffff) == 0x089C) {
                        this.readHeaderFooter(cellData.getPageSetup(), stream, cellData.guid.toByteArray());
                    } else stream.skip(-2);
                    break;

                // \\// 0x01AB - last record of the sheet
                case 0x1AB:
                    stream.skip((this.recordLength = stream.readShort(this.shortBuf)) & 0xffff);
                    return;

                case 0x862:
                    this.readSheetExtension(stream, cellData);
                    break;

                case 0x866:
                    this.readChartObject(stream, cellData.getPageSetup());
                    break;

                case 0x88B:
                    this.readShapeFlags(stream, cellData.sheetView);
                    break;

                default:
                    // \\// Skip unknown records.
                    stream.skip((this.recordLength = stream.readShort(this.shortBuf)) & 0xffff);
            }
        }
    }

    private void applyTheme(RecordStream stream) {
        if ((this.flags & 0x100000) == 0) {
            this.skipToRecordEnd(stream);
            return;
        }

        boolean decompress = false;
        this.readRecord(stream, 0x00);
        int implicitTheme = 0;
        if ((this.recordLength & 0xFFFF) >= 16) {
            implicitTheme = ByteEncoder.readInt(this.recordData, 12);
            this.context.t1().d_4 = implicitTheme;
        }

        // \\// Load the theme records and join the contents.
        ByteBuffer2 buf = new ByteBuffer2();
        buf.write(this.recordData, 16, (this.recordLength & 0xffff) - 16);
        while (((this.recordType = stream.readShort(this.shortBuf)) & 0xFFFF) == 0x087F) {
            this.readRecord(stream, 0x00);
            buf.write(this.recordData, 12, (this.recordLength & 0xffff) - 12);
        }
        stream.skip(-2);

        // \\// Attempt to parse the theme.
        byte[] xml = null;
        try {
            if (buf.getLength() != 0L) {
                buf.setPosition(0L);
                xml = TableSource.open(buf).readBytes("theme/theme/theme1.xml", false);

                if (xml != null) decompress = true;
            } else if (implicitTheme == 0x1E542) {
                xml = TextDecoder.B().i(BufferedSource.R());
                this.context.t1().e = true;
                decompress = true;
            }
            if (xml == null) return;

            // \\// Parse the theme.
            ThemeApplier themeParser = new ThemeApplier(this.context.t1());
            themeParser.c(xml, decompress);

            // \\// Apply the theme font names to the fonts of the cell styles.
            if (this.chunkList == null) {
                initCodePage();
                if (this.majorFont != null || this.minorFont != null) {
                    for (Object aList : (Registry) this.sheetModel.L2()) {
                        if (aList == null) continue;
                        Brush font = ((CellStyle2) aList).J0();
                        if (font == null) continue;

                        if (font.S() == 1) {
                            if (this.majorFont == null) continue;
                            font.y(this.majorFont);
                        } else if (font.S() == 2) {
                            if (this.minorFont == null) continue;
                            font.y(this.minorFont);
                        }
                    }

                    this.sheetModel.e3();
                }
            }
        } catch (Exception e) {
        }
    }

    static void addCellRange(SheetList sheetList, byte[] b) {
        int start = ByteEncoder.readShort(b, 0) & 0xffff;
        int end = ByteEncoder.readShort(b, 2) & 0xffff;
        int r1 = b[4] & 0xff;
        int r2 = b[6] & 0xff;
        int row1, row2;
        if (r2 < r1) {
            row1 = r2;
            row2 = r1;
        } else {
            row1 = r1;
            row2 = r2;
        }
        int col1, col2;
        if (end < start) {
            col1 = end;
            col2 = start;
        } else {
            col1 = start;
            col2 = end;
        }
        int offset;
        int numBytes;
        int size;
        String caption = null;
        String image = "";
        byte[] flags = new byte[4];
        System.arraycopy(b, 28, flags, 0, 4);
        offset = 32;

        if ((flags[0] & 0xff & 0x10) != 0) {
            size = ByteEncoder.readInt(b, offset);
            numBytes = size + size - 2;
            caption = TextDecoder.unicode().decode(b, offset + 4, numBytes);
            offset += 4 + numBytes + 2;
        }

        if ((flags[0] & 0xff & 0x80) != 0) {
            size = ByteEncoder.readInt(b, offset);
            offset += 4 + size + size;
        }

        if ((flags[0] & 0xff & 0x01) == 0) {
            if (offset < b.length) {
                size = ByteEncoder.readInt(b, offset);
                if (size > 0) {
                    numBytes = size + size - 2;
                    if (numBytes + offset + 4 > b.length) return;
                    image = TextDecoder.unicode().decode(b, offset + 4, numBytes);
                }
            }
        } else {
            boolean ansi = (flags[1] & 0xff & 1) != 0;
            boolean unicode = false;
            if (!ansi) {
                if (b[offset] == 3 && b[offset + 1] == 3) {
                    int[] io = {offset};
                    image = readFilePath(b, io);
                    offset = io[0];
                    unicode = true;
                } else offset += 16;
            }
            if (!unicode) {
                size = ByteEncoder.readInt(b, offset);
                offset += 4;
                numBytes = size - 2;
                if (ansi) numBytes += size;
                if (numBytes + offset > b.length) numBytes = b.length - offset;
                image = TextDecoder.unicode().decode(b, offset, numBytes);
                int sep = image.indexOf(0);
                if (sep != -1) image = image.substring(0, sep + 0);
                offset += numBytes + 2;
            }

            // \\// Append the location after a '#'.
            if ((flags[0] & 0xff & 0x08) != 0) {
                numBytes = ByteEncoder.readInt(b, offset);
                if (offset + 4 + (numBytes * 2) <= b.length) {
                    image += "#" + TextDecoder.unicode().decode(b, offset + 4, (numBytes - 1) * 2);
                }
            }
        }
        int i = sheetList.add(col1, row1, (col2 - col1 + 1), (row2 - row1 + 1), image, false, 0);

        if (!StringUtil.isEmpty(caption)) sheetList.get(i).setDisplayText(caption);
    }

    private void readTableStyle(RecordStream stream) {
        if ((this.flags & 0x800) == 0) {
            this.skipToRecordEnd(stream);
            return;
        }

        int pos = 26;
        this.readRecord(stream, 0x1a);

        ConditionalFormatList list = this.document.getConditionalFormats();
        int index = list.addRow();
        ConditionalFormat item = list.get(index);

        int styleElements = ByteEncoder.readShort(this.recordData, pos - 14) & 0xffff;
        item.toughRecalc = (this.recordData[pos - 12] & 0xff & 0x01) != 0;
        int fx = (ByteEncoder.readShort(this.recordData, pos - 12) & 0xffff) >> 1;
        this.indexMap.put(fx, index);

        // \\// Set the ranges
        int count = ByteEncoder.readShort(this.recordData, pos - 2) & 0xffff;
        int records = ((this.recordLength & 0xffff) - (pos - 2) - 2) / 8;
        count = Math.min(count, records);
        for (int i = 0; i < count; i++) {
            CellRange bounds = new CellRange();
            bounds.firstRow = ByteEncoder.readShort(this.recordData, pos) & 0xffff;
            bounds.lastRow = ByteEncoder.readShort(this.recordData, pos + 2) & 0xffff;
            bounds.firstColumn = ByteEncoder.readShort(this.recordData, pos + 4) & 0xffff;
            bounds.lastColumn = ByteEncoder.readShort(this.recordData, pos + 6) & 0xffff;
            item.ranges.add(bounds);
            pos += 8;
        }

        // \\// Read the table style elements.
        for (int k = 0; k < styleElements; k++) {
            if (((this.recordType = stream.readShort(this.shortBuf)) & 0xffff) != 0x087A) {
                stream.skip(-2);
                return;
            }
            ParentEntry element = new ParentEntry(item);
            item.addRule(element);
            readCellFormat(stream, element);
        }
    }

    private void readShapeList(RecordStream stream) {
        stream.skip(-2);

        if ((this.flags & 0x2000) == 0) {
            while (advanceRecord(stream, false))
                this.skipToRecordEnd(stream);
            return;
        }

        ArrayUtil2 object = null;
        int shapeCount = 1;
        while (advanceRecord(stream, false)) {
            switch (this.recordType) {

                case 0xD5:
                    this.readRecord(stream, 0);
                    ArrayUtil2 lastShape = new ArrayUtil2(
                            this.workbook.getBookModel());
                    object = lastShape;
                    this.workbook.getBookModel().add(lastShape);
                    lastShape.index = (ByteEncoder.readShort(this.recordData, 0) & 0xffff);
                    if (lastShape.index > this.workbook.getBookModel().nextIndex) this.workbook.getBookModel().nextIndex = lastShape.index;
                    break;
                case 0xe3:

                    this.readRecord(stream, 0);

                    byte type = (byte) (ByteEncoder.readShort(this.recordData, 0) & 0xFFFF);
                    Codec codec = Codec.create(object, type);
                    object.source = codec;

                    switch (type) {
                        case 0x01:

                            readRecordLoop(stream, (CommentNode) codec);
                            break;

                        case 0x02:

                            ((TagNode) codec).index = shapeCount;
                            this.readAllChunks(stream, (TagNode) codec);
                            shapeCount++;
                            break;

                        case 0x04:

                            this.readSheetBlock(stream, (ExternalBookBlock) codec);
                            break;

                        case 0x08:

                            this.readAllChunks(stream, (TagNode) codec);
                            break;
                    }
            }
        }
    }

	private boolean dirtyFlag;

	/** Coordinate mapper reused across shape scaling passes. */
	private CoordMapper colorCache;

	private StringBuilder altTextStyle;

	/** Whether continued record data is kept. */
	final boolean continueAllowed;

	private void readHeaderFooter(HeaderFooterInfo info, RecordStream stream, byte[] bs) {
			int offset;
			int len;
			int len2;
			int len3;
			int len4;
			int i;
			int count;
			String text;
			int count4;
			String[] sarr;
			readRecord(stream, 12);
			if (28 < (recordLength & 0xFFFF)) {
				if (bs == null) {
					i = 0;
					while (i < 16) {
						byte b = recordData[12 + i];
						if (b != 0) {
							i = 0;
							break;
						}
						i++;
					}
					if (i != 0) {
						offset = 28;
					} else {
						offset = 12;
					}
				} else {
					i = 0;
					while (i < 16) {
						byte b = recordData[12 + i];
						byte b2 = bs[i];
						if (b == b2) {
							i++;
						} else {
							i = 0;
							break;
						}
					}
					if (i != 0) {
						offset = 28;
					} else {
						offset = 12;
					}
				}
			} else {
				offset = 12;
			}
			info.setFlags(recordData[offset]);
			offset += 2;
			len = ByteEncoder.readShort(recordData, offset) & 0xFFFF;
			len2 = ByteEncoder.readShort(recordData, offset + 2) & 0xFFFF;
			len3 = ByteEncoder.readShort(recordData, offset + 4) & 0xFFFF;
			len4 = ByteEncoder.readShort(recordData, offset + 6) & 0xFFFF;
			offset += 8;

			i = (info.getFlags()&255);

			if ((i & 1) != 0 && len != 0) {
				count = ByteEncoder.readShort(recordData, offset) & 0xFFFF;
				offset += 2;
				if (offset + count > (recordLength & 0xFFFF)) {
					return;
				}
				if (recordData[offset] == 0) {
					text = TextDecoder.latin1().decode(recordData, offset + 1, count);
				} else {
					count *= 2;
					text = TextDecoder.unicode().decode(recordData, offset + 1, count);
				}
				offset = offset + count + 1;
				sarr = new String[3];
				info.evenHeader = sarr;
				HeaderFooterInfo.split(text, sarr);
			}

			i = (info.getFlags()&255);

			if ((i & 1) != 0 && len2 != 0) {
				count = ByteEncoder.readShort(recordData, offset) & 0xFFFF;
				offset += 2;
				if (offset + count > (recordLength & 0xFFFF)) {
					return;
				}
				if (recordData[offset] == 0) {
					text = TextDecoder.latin1().decode(recordData, offset + 1, count);
				} else {
					count *= 2;
					text = TextDecoder.unicode().decode(recordData, offset + 1, count);
				}
				offset = offset + count + 1;
				sarr = new String[3];
				info.evenFooter = sarr;
				HeaderFooterInfo.split(text, sarr);
			}

			i = (info.getFlags()&255);

			if ((i & 2) != 0 && len3 != 0) {
				count = ByteEncoder.readShort(recordData, offset) & 0xFFFF;
				offset += 2;
				if (offset + count > (recordLength & 0xFFFF)) {
					return;
				}
				if (recordData[offset] == 0) {
					text = TextDecoder.latin1().decode(recordData, offset + 1, count);
				} else {
					count *= 2;
					text = TextDecoder.unicode().decode(recordData, offset + 1, count);
				}
				offset = offset + count + 1;
				sarr = new String[3];
				info.firstHeader = sarr;
				HeaderFooterInfo.split(text, sarr);
			}

			i = (info.getFlags()&255);

			if ((i & 2) != 0 && len4 != 0) {
				count4 = ByteEncoder.readShort(recordData, offset) & 0xFFFF;
				offset += 2;
				if (recordData[offset] == 0) {
					text = TextDecoder.latin1().decode(recordData, offset + 1, count4);
				} else {
					text = TextDecoder.unicode().decode(recordData, offset + 1, count4 * 2);
				}
				sarr = new String[3];
				info.firstFooter = sarr;
				HeaderFooterInfo.split(text, sarr);
			}
		}

	private void readCellRecord(RecordStream stream) {

		int key;
		int row;
		ConditionalFormat plane;
		int col;
		ParentEntry cell;

		if ((this.flags & 0x800) == 0) {
			skipToRecordEnd(stream);
			return;
		}
		readRecord(stream, 2);
		key = (ByteEncoder.readShort(this.recordData, 16) & 0xffff);
		if (this.attributes.get(key) == null) {
			return;
		}
		row = ((Integer) this.attributes.get(key)).intValue();
		plane = this.workbook2.getConditionalFormats().get(row);
		byte[] bs = recordData;
		if (bs[12] == 0) {
			col = (ByteEncoder.readShort(bs, 18) & 0xffff);
			if (col < 0 || col >= plane.getRuleCount()) {
				return;
			}
			cell = plane.getRule(col);
			cell.setOperator(ConditionalFormat.operatorOf(this.recordData[20] & 0xFF));
			int style = this.recordData[21] & 255;

			cell.priority = (ByteEncoder.readShort(this.recordData, 22) & 0xffff);
			if (cell.priority > plane.owner.nextIndex) {
				plane.owner.nextIndex = cell.priority + 1;
			}
			cell.setActive((this.recordData[24] & 255 & 2) != 0);

			applyOpcode(cell, style, this.recordData[25] != 0 ? readFormulaRecord(26, cell.getStyle()) : 26, false, 0);
		} else {
			this.recordType = stream.readShort(this.shortBuf);
			if ((this.recordType & 0xffff) != 2170) {
				stream.skip(-2);
				return;
			}
			cell = new ParentEntry(plane);
			this.readCellFormat(stream, cell);
			plane.addRule(cell);
		}

	}

	private void readNameRecord(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		DefinedNameRecord definedName;
		int count;
		int code;
		ExternalLink2 link;


		this.reader.start();
		link = new ExternalLink2();
		if ((this.reader.length & 0xffff) == 4) {
			byte[] bytes = this.reader.data;
			if ((bytes[2] == 1) && (bytes[3] == 4)) {
				link.setKind(1);
				workbook.setSelfIndex(workbook.getExternalBooks().getCount());
			} else if ((bytes[2] == 1) && (bytes[3] == 58)) {
				link.setKind(2);
			}
		} else {
			count = this.reader.readShort() & 0xffff;
			link.setKind(count == 0 ? 3 : 0);
			link.setFullPath(this.reader.readString(true));
			code = (link.getFullPath() == null ? 0 : link.getFullPath().length());
			if ((count == 0)
					&& ((code == 0) || ((code > 1) && (link.getFullPath().charAt(0) == '\u0001')) || (link.getFullPath()
							.indexOf(3) == -1))) {
				link.setKind(0);
			}
			ExternalLink2.decodePath(link.getFullPath());
			if (count != 0) {
				String[] names = new String[count];
				for (int i = 0; i < count; i++) {
					String sheetName = this.reader.readSheetName();
					names[i] = (sheetName == null ? "" : sheetName);
				}
				link.setSheetNames(names);
			}
			if (count == 0) {
				if ("\u0000".equals(link.getFullPath())) {
					link.setKind(5);
				}
			} else if (link.isLocalSheetReference()
					|| ((count > 0) && (code > 1) && (link.getFullPath().charAt(0) > '\u0002') && (link.getKind() == 0) && (link
							.getFullPath().indexOf(3) == -1))) {
				link.relationshipType = "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlPathMissing";
			}
		}
		while (((this.recordType = this.reader.peekOpcode()) & 0xffff) == 35) {
			this.reader.nextRecord();
			definedName = new DefinedNameRecord(link);
			definedName.setOptions(this.reader.readShort());
			definedName.setProperties(this.reader.readInt());
			if (definedName.isBuiltIn()) {
				this.reader.skip(2);
				definedName.builtInCode = this.reader.readByte() & 255;
				switch (definedName.builtInCode) {
				case 0:
					definedName.setName("CONSOLIDATE_AREA");
					break;
				case 1:
					definedName.setName("AUTO_OPEN");
					break;
				case 2:
					definedName.setName("AUTO_CLOSE");
					break;
				case 3:
					definedName.setName("EXTRACT");
					break;
				case 4:
					definedName.setName("DATABASE");
					break;
				case 5:
					definedName.setName("CRITERIA");
					break;
				case 6:
					definedName.setName("PRINT_AREA");
					break;
				case 7:
					definedName.setName("PRINT_TITLES");
					break;
				case 8:
					definedName.setName("RECORDER");
					break;
				case 9:
					definedName.setName("DATA_FORM");
					break;
				case 10:
					definedName.setName("AUTO_ACTIVATE");
					break;
				case 11:
					definedName.setName("AUTO_DEACTIVATE");
					break;
				case 12:
					definedName.setName("SHEET_TITLE");
					break;
				case 13:
					definedName.setName("_FILTERDATABASE");
					break;
				}
			} else {
				definedName.setName(this.reader.readString(false));
			}
			definedName.setFormula(this.reader.readFormula());
			if ((link.getKind() == 3) && (link.getDefinedNames().size() == 0)
					&& (((this.reader.lastLength & 0xffff) == 9) || definedName.isRangeReference())) {
				link.setKind(4);
			}
			ListUtil.add(link.getDefinedNames(), definedName);
		}
		this.reader.finish();
		workbook.getExternalBooks().add(link);
		while (((this.recordType = stream.readShort(this.shortBuf)) & 0xffff) == 89) {
			this.readColorRecords(stream, link);
		}
		stream.skip(-2);
	}

	private void scaleShapes(Container shapeContainer) {
		// Scale shapes if a scaling value was recorded.

		if ((shapeContainer != null) && (shapeContainer.getCount() > 0)) {
			if (this.colorCache == null) {
				this.colorCache = new ScaledValueReader(sheet, 255);
			} else {
				this.sheet.coordMapper = this.colorCache;
			}
			if (this.metricSource == null) {
				this.sheet.getLayout().reset(0);
				this.metricSource = this.sheet.getLayout().metricSource;
			} else {
				this.sheet.getLayout().metricSource = this.metricSource;
			}
			for (int j = 0; j < shapeContainer.getCount(); j++) {
				Workbook workbook = shapeContainer.get(j);
				if (workbook.getKind() == 8) {
					workbook.getContent().prepare();
				}
				if (workbook.getProperties().getPlacement().getScale() != null) {
					int anchorFlags = workbook.getProperties().getPlacement().getAnchorType();
					double d = 0, d2 = 0;
					if (workbook.isScaled() && !workbook.isNested()) {
						d = workbook.getProperties().getPlacement().getScale().scaleX;
						d2 = workbook.getProperties().getPlacement().getScale().scaleY;
					}
					if (!workbook.isAnchored() && !workbook.isNested()) {
						workbook.setAnchor(anchorFlags, 0, 0, 0, 0, 0, 0, 0, 0);
					}
					if ((d != 0) && (d2 != 0)) {
						workbook.setWidth((int) ((workbook.getWidth() * d) + 0.5));
						workbook.setHeight((int) ((workbook.getHeight() * d2) + 0.5));
					}
					if (anchorFlags != 2) {
						workbook.setAnchorType(anchorFlags);
					}
					if (workbook.getKind() == 5) {
						this.scaleShapes(((ChartProvider) workbook).getGroup().getShapes());
					}
				}
			}
			this.sheet.updateShapes();
			this.sheet.getLayout().apply();
		}
	}

	// package-private: SheetRecordReader2.readExtendedRecord calls it
	void readRowBlocks(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.

		ParentEntry cell;
		int row;

		if ((this.flags & 0x800) == 0) {
			skipToRecordEnd(stream);
			return;
		}
		readRecord(stream, 2);
		ConditionalFormatList items = this.workbook2.getConditionalFormats();
		row = items.addRow();
		ConditionalFormat plane = items.get(row);
		plane.load(recordData, recordLength & 0xffff);
		while (true) {
			this.attributes.put((ByteEncoder.readShort(recordData, 2) & 0xffff) >> 1, row);
			// Child entries (433) follow until the next row block (432).
			while (true) {
				int type = stream.readShort(this.shortBuf);
				this.recordType = type;
				if (type == 432) {
					break;
				}
				if (type != 433) {
					stream.skip(-2);
					return;
				}
				readRecord(stream, 0);
				cell = new ParentEntry(plane);
				readConditionalFormat(cell);
				cell.priority = (items.nextIndex++);
				cell.setActive(true);
				plane.addRule(cell);
			}
			readRecord(stream, 0);
			row = items.addRow();
			plane = items.get(row);
			plane.load(recordData, recordLength & 0xffff);
		}
	}

	private void readPalette(RecordStream stream) {
		if ((flags & 0x4000000) == 0) {
			skipToRecordEnd(stream);
			return;
		}
		readRecord(stream, 2);
		int messages = ByteEncoder.readShort(recordData, 0);
		for (int i = 0; i < (messages & 0xffff); i++) {
			int lastLogEntry = i * 4 + 2;
			if (lastLogEntry + 3 > (recordLength & 0xffff) || lastLogEntry + 3 > recordData.length
					|| i + 8 >= workbook.getPalette().colors.length) {
				break;
			}
			int packetSize = (((recordData[lastLogEntry] & 255) << 16) | ((recordData[lastLogEntry + 1] & 255)
					<< 8)) | ((recordData[lastLogEntry + 2] & 255) << 0);
			workbook.getPalette().colors[i + 8] = packetSize;
		}
	}

	private void readMergedRegions(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		if ((flags & 0x400) == 0) {
			skipToRecordEnd(stream);
			return;
		}
		int lastLogEntry = 0;
		int packetSize = 2;
		readRecord(stream, 2);
		int messages = ByteEncoder.readShort(recordData, lastLogEntry);
		RegionList plane = this.sheet.getMergeList();
		for (int i = 0; i < (messages & 0xffff); i++) {
			packetSize += 8;
			if (packetSize > (recordLength & 0xffff)) {
				return;
			}
			CellRange range = new CellRange();
			range.firstRow = (ByteEncoder.readShort(recordData, lastLogEntry + 2) & 0xffff);
			range.lastRow = (ByteEncoder.readShort(recordData, lastLogEntry + 4) & 0xffff);
			range.firstColumn = (recordData[lastLogEntry + 6] & 255);
			range.lastColumn = (recordData[lastLogEntry + 8] & 255);
			plane.add(range);
			lastLogEntry += 8;
		}
	}

	private void readWindowFlags(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		readRecord(stream, 2);
		this.context.getView().setPrimaryIndex(normalizeCode(ByteEncoder.readShort(recordData, 0) & 0xffff));
		if (this.context.getView().getPrimaryIndex() == 0) {
			this.context.getView().setSecondaryIndex(normalizeCode(ByteEncoder.readShort(recordData, 2) & 0xffff));
		}
	}

	private void readStyleRecord(ShapeOptionsImpl sheet, RecordStream stream) {
		int off = 12;
		readRecord(stream, 24);
		int msg = ByteEncoder.readInt(recordData, off);
		off += 4;
		int xf = ByteEncoder.readInt(recordData, off);
		off += 4;
		int length = ByteEncoder.readInt(recordData, off);
		try {
			off = Bytes.toStyleId(msg);
			if (sheet.isVisible()) {
				// Chart sheets use other ids for built-in styles 7 and 10.
				if (off == 7) {
					off = 28;
				} else if (off == 10) {
					off = 29;
				}
			}
			CellRef4 cell = new CellRef4(sheet.getContent(), off);
			cell.cellIndex = xf;
			cell.setLevel(length);
			sheet.getContent().addItem(cell);
		} catch (Exception offSet) {
			;
		}
	}

	private void checkRecordCount(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		int off = 12;
		readRecord(stream, off + 8);
		short msg = ByteEncoder.readShort(recordData, off + 2);
		off += 4;
		ByteEncoder.readInt(recordData, off);
		if (this.chunkList == null) {
			this.firstPassDone = true;
			return;
		}
		if (this.chunkList.size() != msg) {
			this.firstPassDone = true;
		}
	}

	private void readContinuations(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		if (this.continueAllowed && (this.pendingRecords == null)) {
			this.pendingRecords = new ArrayList();
		}
		do {

			if (this.continueAllowed) {
				readRecord(stream, 2);
				ListUtil.add(this.pendingRecords, this.recordData);
			} else {
				skipToRecordEnd(stream);
			}
			this.recordType = stream.readShort(this.shortBuf);
		} while ((this.recordType & 0xffff) == 659);
		stream.skip(-2);
	}

	private void readExternalSheet(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		FormulaCache store;
		if (this.firstPassDone || ((this.flags & 0x4000000) == 0)) {
			skipToRecordEnd(stream);
			return;
		}
		readRecord(stream, 2 + 18);
		if ((ByteEncoder.readShort(recordData, 0 + 12) & 0xffff) != 0) {
			return;
		}
		int extIndex = ByteEncoder.readShort(recordData, 0 + 14) & 0xffff;
		int count = ByteEncoder.readShort(recordData, 0 + 18) & 0xffff;
		store = new FormulaCache();
		this.readRecords(store, this.recordData, 2 + 18, count);
		this.cellCache.put(extIndex, store);
	}

	private void readStringTable(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		if (((this.flags & 0x2000) == 0) && ((this.flags & 0x4000) == 0)) {
			skipToRecordEnd(stream);
			if (((this.recordType = stream.readShort(this.shortBuf)) & 0xffff) == 2191) {
				do {
					skipToRecordEnd(stream);
				} while (((this.recordType = stream.readShort(this.shortBuf)) & 0xffff) == 2191);
				stream.skip(-2);
			} else {
				stream.skip(-2);
			}
			return;
		}

		readRecord(stream, 2 + 18);

		RangeNode attrs = this.workbook.getRangeNode();
		int system = ByteEncoder.readShort(this.recordData, 2 + 14) & 0xffff;
		int buf = ByteEncoder.readShort(this.recordData, 2 + 16) & 0xffff;
		if ((system + buf) * 2 + 20> (getLength()&0xffff))
			return;
		attrs.setStyleId(TextDecoder.unicode().decode(this.recordData, 2 + 18, system * 2));
		int pos = 0;
		if (attrs.getStyleId() != null) {
			pos = 2 + 18 + (system * 2);
		} else {
			pos = 2 + 18;
		}
		attrs.setStyleName(TextDecoder.unicode().decode(this.recordData, pos, buf * 2));
		while (((this.recordType = stream.readShort(this.shortBuf)) & 0xffff) == 2191) {
			readNameRecord2(stream);
		}
		stream.skip(-2);
	}

	private void copyDatabaseCursors(ByteStream stream, app.core.BlockContainer compound, PasswordCipher decryption) {
		// Runs the main stream, the database cursor streams and the revision log
		// through the record rewriter.
		StreamRecordRewriter filter;
		long position;
		StorageDirectory storage;
		ByteStream Stream;

		filter = new StreamRecordRewriter();
		position = stream.getPosition();
		filter.decryptStream(stream, decryption);
		stream.setPosition(position);
		storage = compound.getRoot().getStorage("_SX_DB_CUR");
		if (storage != null) {
			for (int i = 0; i < storage.getCount(); i++) {
				Stream = SinkStream.of((ByteSink2) storage.getValueAt(i));
				filter.decryptStream(Stream, decryption);
				Stream.setPosition(0);
			}
		}
		Stream = SinkStream.of(compound.getRoot().getStream("Revision Log"));
		if (Stream != null) {
			filter.encryptStream(Stream, decryption);
			Stream.setPosition(0);
		}
	}

    int op;
    private ArrayList cellList;
    private int sectionIndex;

    private int rowCount;
    private int depth;
    private int altTextRemaining;

    private void applyFormatRecords(RecordStream aRecordStream){

        int i;

        if (((this.flags & 0x2000) == 0)
                && ((this.flags & 0x4000) == 0)
                && ((this.flags & 0x800) == 0))
        {

            skipToRecordEnd(aRecordStream);
            return;

        }

        readRecord(aRecordStream,0);


        SystemMetrics2 formatRecord = new SystemMetrics2(workbook);

        int len = (recordLength & 0xffff);

        if(len > 18) {

            boolean isEysyst97 = ((recordData[12] & 0xff) & 2) != 0;

            formatRecord.overrideFlag = isEysyst97;

            if(isEysyst97)
                formatRecord.style.getStyleSet().ignoreFontFromStyle = true;

            int finalNumFonts = ByteEncoder.readShort(recordData, 16);
            int posFontSizeArr = -1;

            boolean leftFontSet = false;
            boolean rightFontSet = false;

            boolean s = false;

            int j = 18;

            for(i = 0 ; i < finalNumFonts ; i++) {

                int recordType = ByteEncoder.readShort(recordData, j);
                int recordLen = ByteEncoder.readShort(recordData, j + 2);

                switch(recordType) {

                    case 0: {

                        formatRecord.style.setFormatType(Bytes.formatTypeOf(recordData[j + 4] & 0xff));

                        break;

                    }

                    case 1: {

                        boolean[] isNaChoice = { s };

                        formatRecord.style.primaryValue = readRkNumber(recordData, j + 4, isNaChoice);

                        s = isNaChoice[0];

                        formatRecord.style.addFlags(8388608);

                        break;

                    }

                    case 2: {

                        boolean[] isNaChoice = { s };

                        formatRecord.style.secondaryValue = readRkNumber(recordData, j + 4, isNaChoice);

                        s = isNaChoice[0];

                        formatRecord.style.addFlags(16777216);

                        break;

                    }

                    case 5: {

                        boolean[] isNaChoice = { s };

                        formatRecord.getPageSetup().setMargins(readRkNumber(recordData, j + 4, isNaChoice));

                        s = isNaChoice[0];

                        formatRecord.style.addFlags(3);

                        break;

                    }

                    case 6: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(4), recordData, j + 4);

                        break;

                    }

                    case 7: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(8), recordData, j + 4);

                        break;

                    }

                    case 8: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(1), recordData, j + 4);

                        break;

                    }

                    case 9: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(2), recordData, j + 4);

                        break;

                    }

                    case 10:

                        posFontSizeArr = j;

                        break;

                    case 11: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(0x40), recordData, j + 4);

                        break;

                    }

                    case 12: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(0x80), recordData, j + 4);

                        break;

                    }

                    case 13:

                        leftFontSet = recordData[j + 4] == 1;

                        break;

                    case 14:

                        rightFontSet = recordData[j + 4] == 1;

                        break;

                    case 15:

                        formatRecord.style.setStyleKind(Bytes.styleKindOf(recordData[j + 4] & 0xff));

                        break;

                    case 16:

                        formatRecord.style.setAlignment(Bytes.alignmentOf(recordData[j + 4] & 0xff));

                        break;

                    case 17:

                        formatRecord.style.setLevel(recordData[j + 4]);

                        break;

                    case 18:

                        formatRecord.style.setSize(ByteEncoder.readShort(recordData, j + 4));

                        break;

                    case 19:

                        byte pattern = recordData[j + 4];

                        switch(pattern) {

                            case 1:

                                formatRecord.style.setFillMode(1);

                                break;

                            case 2:

                                formatRecord.style.setFillMode(2);

                                break;

                            default:

                                formatRecord.style.setFillMode(0);

                        }

                        break;

                    case 20:

                        formatRecord.style.setEnabled(recordData[j + 4] != 0);

                        break;

                    case 22:

                        formatRecord.style.setLocked(recordData[j + 4] != 0);

                        break;

                    case 24:

                        formatRecord.getPageSetup().setPrintArea(ByteWriter.readReference(recordData, j + 4), true, 0);

                        break;

                    case 25:

                        formatRecord.getPageSetup().setPaperSize(ByteEncoder.readShort(recordData,j + 4));

                        break;

                    case 26:

                        formatRecord.getPageSetup().setOrientation(Bytes.orientationOf(ByteEncoder.readShort(recordData, j + 4)));

                        break;

                    case 27:

                        switch(recordData[j + 4]) {

                            case 0:

                                // NOOP

                                break;

                            case 1:

                                formatRecord.getPageSetup().setFitToWidth(true);

                                break;

                            case 2:

                                formatRecord.getPageSetup().setFitToHeight(true);

                        }

                        break;

                    case 28:

                        formatRecord.getPageSetup().setCenterHorizontally(recordData[j + 4] != 0);

                        break;

                    case 29:

                        formatRecord.getPageSetup().setCenterVertically(recordData[j + 4] != 0);

                        break;

                    case 34:

                        formatRecord.getPageSetup().setScale(recordData[j + 4]);

                        break;

                    case 35:

                        formatRecord.getPageSetup().setCopies(recordData[j + 4]);

                        break;

                    case 36:

                        formatRecord.getPageSetup().setFirstPageNumber(ByteEncoder.readShort(recordData, j + 4));

                        break;

                    case 37:

                        formatRecord.getPageSetup().setPageOrder(Bytes.orderOf(recordData[j + 4]));

                        break;

                    case 38:

                        formatRecord.style.setReference(ByteWriter.readReference(recordData, j + 4));

                        break;

                    case 41:

                        formatRecord.style.setWidth(ByteEncoder.readShort(recordData, j + 4));

                        break;

                    case 43:

                        formatRecord.style.setHidden(recordData[j + 4] != 0);

                        break;

                    case 44:

                        formatRecord.style.setWrapped(recordData[j + 4] != 0);

                        break;

                }

                j += recordLen;

            }


            if(posFontSizeArr != -1) {

                if(leftFontSet) {
                    if(j + 4 < recordData.length)
                        readStyle(formatRecord.style.getStyleSet().getByMask(0x20), recordData, j + 4);
                }

                if(rightFontSet) {
                    if(j + 4 < recordData.length)
                        readStyle(formatRecord.style.getStyleSet().getByMask(0x10), recordData, j + 4);
                }

            }

        }

        workbook.getPageSetups().add(formatRecord.style);

    }

    private void readNameRecord2(RecordStream aRecordStream) {

        readRecord(aRecordStream, 20);

        int recNameLen = ByteEncoder.readShort(recordData, 18) & 0xffff;

        String ns_recName = TextDecoder.unicode().decode(recordData, 20, recNameLen * 2);

        int recNum = workbook.getRangeNode().addElement(ns_recName);

        ShapeOptionsImpl thisRec = workbook.getRangeNode().get(recNum);

        thisRec.setVisible(((recordData[12] & 0xff) & 2) != 0);

        thisRec.setLocked(((recordData[12] & 0xff) & 4) != 0);

        if (thisRec.getContent() == null) thisRec.setContent(new BlockList2(thisRec));

        do {

            recordType = aRecordStream.readShort(shortBuf);

            if (recordType != 2192) break;

            readStyleRecord(thisRec, aRecordStream);

        } while (true);

        aRecordStream.skip(-2);

    }

    private void copyPreviewStreams(ByteStream   input,
                                      app.core.BlockContainer encryptedPackage,
                                      ColorSet encryptionSettings)
    {

        StreamRecordRewriter t = new StreamRecordRewriter();

        long pos = input.getPosition();

        t.decryptStreamWithCodec(input,encryptionSettings);

        input.setPosition(pos);

        StorageDirectory cursors = encryptedPackage.getRoot().getStorage("_SX_DB_CUR");

        if (cursors != null) {

            ByteStream c;

            int i;

            for (i = 0; i < cursors.getCount(); ++i) {

                c = SinkStream.of((ByteSink2) cursors.getValueAt(i));

                t.decryptStreamWithCodec(c, encryptionSettings);
                c.setPosition(0L);

            }
        }

        ByteStream log = SinkStream.of(encryptedPackage.getRoot().getStream("Revision Log"));

        if (log != null)
        {
            t.decryptStreamWithCodec (log, encryptionSettings);
            log.setPosition( 0L );
        }

    }

    private int readPropertyBlock(int propEntryOffset, ObjectItem data)
    {

        int offset;

        if ((ByteEncoder.readShort(recordData, propEntryOffset) & 0xffff) != 0)
        {

            int stringSize = (ByteEncoder.readShort(recordData, propEntryOffset) & 0xffff) + 2;
            byte[] strBuf = new byte[stringSize];

            System.arraycopy(recordData, propEntryOffset, strBuf, 0, stringSize);

            data.setFormula(strBuf);

            offset = propEntryOffset + stringSize;

        } else {

            data.setValue(ByteEncoder.readDouble(recordData, propEntryOffset + 2));

            offset = propEntryOffset + 8 + 2;

        }

        return offset;

    }

    /**
     * Adds a FONT record kept by readContinuedRecords2 to the workbook's fonts (their FONT
     * indexes skip 4, as TextRunList.add numbers them).
     */
    private void addFormatRecord(byte[] fontRecord) {
        TextRun font = new TextRun(this.workbook, null, false);
        readFont(font, fontRecord);
        this.workbook.getFonts().add(font);
    }

    private void readContinuedRecords2(RecordStream stream)
    {
        if (this.continueAllowed && (this.cellList == null))
            this.cellList = new ArrayList();

        do {
            if (this.continueAllowed) {
                readRecord(stream, 6);
                ListUtil.add(this.cellList, recordData.clone());

            } else
                skipToRecordEnd(stream);

            recordType = stream.readShort(shortBuf);

        } while (((recordType & 65535) == 49) ||
                ((recordType & 65535) == 561));

        stream.skip(-2);
    }



    private void copyEncryptionStreams(ByteStream input,
                                       app.core.BlockContainer package2,
                                       ArrayFormula encryptionSettings)
    {

        StreamRecordRewriter t = new StreamRecordRewriter();

        long pos = input.getPosition();

        t.processStreamWithCipher(input, encryptionSettings);

        input.setPosition(pos);

        StorageDirectory cursors = package2.getRoot().getStorage("_SX_DB_CUR");

        if (cursors != null) {

            ByteStream c;

            int i;

            for (i = 0; i < cursors.getCount(); ++i) {

                c = SinkStream.of((ByteSink2) cursors.getValueAt(i));

                t.processStreamWithCipher(c, encryptionSettings);
                c.setPosition(0L);

            }
        }

        ByteStream dataSpace = SinkStream.of(package2.getRoot().getStream("encryption"));

        if (dataSpace != null) {

            EntryWriter.readEntries(dataSpace, package2, encryptionSettings);
            package2.getRoot().removeEntry("encryption");

        }
    }

    private void readLinkString(RecordStream aRecordStream) {

        if ((this.flags & 0x1000000) == 0) {
            skipToRecordEnd(aRecordStream);
            return;        }

        readRecord(aRecordStream, 16);

        DefinedNameRecord previousSum;
        String addressTos;

        int s;

        if(workbook.getNames().getCount() > 0) {

            previousSum = workbook.getNames().get(workbook.getNames().getCount() - 1);

            s = ByteEncoder.readShort(recordData,12) & 0xffff;

            int nched = (ByteEncoder.readShort(recordData,14) & 0xffff);

            if(nched == 0) return;

            if(recordData[16] != 0) s *= 2;

            s += 17;

            if(recordData[s] == 0)
                addressTos = TextDecoder.latin1().decode(recordData, s+1, nched);
            else
                addressTos = TextDecoder.unicode().decode(recordData, s+1, nched * 2);

            previousSum.setComment(addressTos);

        }

    }

    /**
     * Copies the summary properties from the storage into the work book.
     *
     * @param raw     document storage
     * @param wBook   work book to populate.
     */
    static void applyDocumentProperties(app.core.BlockContainer raw, Workbook2 wBook)
    {

        BookProperties finalPages = wBook.getContext().getDocumentProperties();
        Hasher docProps        = wBook.getDocumentSummaryInfo();

        PropertyLoader.load(raw, finalPages, docProps);

        if( finalPages.contains("Version") ) {

            NodeValue currentProperty = finalPages.get("Version");

                if( currentProperty.getValueType() == 3)
                {

                    int version = currentProperty.getInt();
                   currentProperty.setValue(
                            DateTimeFormatter.format(
                                    (version & 0xffff0000) >> 16, 2)
                                    +
                                    "." +
                                    DateTimeFormatter.format(version & 0xffff, 4));
                }

            }

        if ((wBook.getSignature() != null) && finalPages.contains("DigSig")) {

            NodeValue withSign = finalPages.get("DigSig");

            if( withSign.getValueType() == 5) {

                    wBook.getSignature().setData( (byte[]) withSign.getValue() );

            }

            finalPages.remove("DigSig");

            }

        if( docProps.contains("_PID_LINKBASE") ) {

                NodeValue base = docProps.get("_PID_LINKBASE");
                String linkBaseVal = "";

                if( base.getValue() instanceof byte[] ) {
                    byte[] linkbaseData = (byte[]) base.getValue();

                    linkBaseVal = TextDecoder.unicode().decode(linkbaseData, 0,
                                                        linkbaseData.length
                                                        - 2);

                } else {
                    linkBaseVal = BuilderResults.asString(base);
                }

            finalPages.setHyperlinkBase(linkBaseVal);

            docProps.remove("_PID_LINKBASE");

        }

        if( docProps.contains("_PID_HLINKS")) {

            NodeValue hlinks = docProps.get("_PID_HLINKS");

            TextDecoder decoder = TextDecoder.unicode();

            if( hlinks.getValue() instanceof byte[] ) {

                byte[] linkbaseData = (byte[]) hlinks.getValue();

                int i;

                Iterator iterator = wBook.iterator();

                Sheet s;

                int linkFlags, vt, typePos, addrLen, addrStart, monikerLenPos, monikerLen, monikerStart;

                String address, moniker;

                int pos = 4;

                while (iterator.hasNext()) {

                    s = (Sheet) iterator.next();

                    i = 0;

                    while (i < s.getHyperlinks().getCount()) {

                        // Each entry holds a fixed header followed by two length-prefixed
                        // strings, each padded to a multiple of 4 bytes.
                        while (pos < linkbaseData.length) {

                            pos += 16;

                            if (pos > linkbaseData.length - 24) {
                                pos = linkbaseData.length;
                                break;
                            }

                            linkFlags = ByteEncoder.readInt(linkbaseData, pos + 4);

                            typePos = pos + 8 + 6;
                            vt = ByteEncoder.readShort(linkbaseData, typePos);

                            addrStart = pos + 8 + 8 + 4;
                            addrLen = ByteEncoder.readInt(linkbaseData, addrStart) * 2;
                            addrStart += 4;

                            if (addrLen < 0 || addrLen > linkbaseData.length - addrStart) {
                                pos = linkbaseData.length;
                                break;
                            }

                            address = decoder.decode(linkbaseData, addrStart, addrLen - 2);

                            if ((addrLen % 4) != 0)
                                addrLen = addrLen / 4 * 4 + 4;

                            monikerLenPos = addrStart + addrLen + 4;

                            if (monikerLenPos > linkbaseData.length - 4) {
                                pos = linkbaseData.length;
                                break;
                            }

                            monikerLen = ByteEncoder.readInt(linkbaseData, monikerLenPos) * 2;
                            monikerStart = monikerLenPos + 4;

                            if (monikerLen < 0 || monikerLen > linkbaseData.length - monikerStart) {
                                pos = linkbaseData.length;
                                break;
                            }

                            moniker = decoder.decode(linkbaseData, monikerStart, monikerLen - 2);

                            pos = monikerStart + (((monikerLen % 4) != 0) ? monikerLen / 4 * 4 + 4 : monikerLen);

                            if( monikerLen > 2 )
                            {
                                address += "#" + moniker;
                            }

                            if (linkFlags != 0)
                                continue;

                            Hyperlink2 hyperlink = s.getHyperlinks().get(i);

                            if (vt == 1) {

                                hyperlink.address = address;
                                linkbaseData[typePos] = 0;
                            }
                            break;
                        }

                        ++i;
                    }
                }

            }
        }
    }

    /**
     * Applies the collected format and name records to the work book.
     */
    private void applyPendingRecords() {

        initCodePage();

        if( chunkList != null )
        {

            this.finished = true;

            Registry containers =
                    (Registry) workbook.getStyles();

            int i;

            if( cellList != null ) {

                for(i = 0; i < cellList.size(); ++i) {

                    addFormatRecord((byte[])cellList.get(i));

                }

            } else

                containers.resetDefaults();

            cellList = null;

            for( i = 0; i < chunkList.size(); ++i )
            {

                byte[] next = (byte[]) chunkList.get( i );
                CellStyle2 dstStyle = new CellStyle2( workbook );
                readXfRecord(dstStyle, next);
                containers.add( dstStyle );

                if((cellCache != null)
                    && (cellCache.get(i) != null))
                {

                    if (((FormulaCache) this.cellCache.get(i)).apply(dstStyle,
                            this.currentKey, this.bookName))
                        if (i == 0xf) {
                            workbook.addCellStyle(dstStyle);
                        }

                }
            }

            if (pendingRecords != null) for(i = 0; i < pendingRecords.size(); ++i)
                applyNameRecord((byte[]) pendingRecords.get(i));

            if (containers.getCount() > 15) workbook.addCellStyle(containers.get(15));

            chunkList = null;
        }
        else
        {
            if (!finished)
            {
                cellList = null;
                chunkList = null;
                workbook.getFormats().clear();
                workbook.setFlag(48);
            }
        }
    }

    private void readObjectRecords(RecordStream aRecordStream) {

        do {

            if((this.flags & 0x1000000) != 0) {

                readRecord(aRecordStream, 14);

                readNameEntry();

            } else

                skipToRecordEnd(aRecordStream);

            recordType = aRecordStream.readShort(shortBuf);

        } while( (recordType & 0xffff) == 0x18);

        aRecordStream.skip( -2 );

    }



    /**
     * Reads the sheet substream at the stream's position into currentSheet (readSheets picks the
     * sheet and seeks to its BOUNDSHEET offset): the sheet becomes the one the sheet-level records
     * go to (workbook2, which nothing else sets), then readStream reads its records up to its EOF.
     */
    private void readSheet(RecordStream stream) throws IOException {
        this.workbook2 = this.currentSheet;
        // 'sheet' is the same sheet under the name the drawing, outline and tab-colour code uses
        this.sheet = this.currentSheet;
        this.readStream(stream);
    }

    private void readStream(RecordStream aRecordStream)
            throws IOException
    {
        this.metricSource = null;

        workbook.getStatus().counter.reset();

        cellSink.prepare(this.workbook2);
        this.flags = cellSink.getFlags();

        if ((this.flags & 0x180fffff) == 0)
        {

            skipUntil(10, aRecordStream);
            aRecordStream.skip(2);
            return;

        }

        CellFactory cellTable = workbook2.getCells();
        // the base reader's add* store this sheet's cells there
        this.cells = cellTable;

        dirtyFlag = false;

        if(workbook2.getType() == 2) {

            skipUntil(2057, aRecordStream);
            aRecordStream.skip(-2);

            if( (this.flags & 0x100) != 0) {

                Context3 chartParser =
                            new Context3(workbook2);

                workbook2.getContent().setChart(chartParser);

                ((biffVersion == 8)
                        ? new ChartRecordReader(
                    this, aRecordStream, workbook,
                    workbook2,
                    chartParser) :
                        new ObjectDrawer(this, aRecordStream, workbook,
                        workbook2,
                        chartParser)).readChartStream();

            } else {

                workbook2.setState(1);

                skipUntil(10, aRecordStream);
                aRecordStream.skip(2);

            }

        } else {

            // the compact grid (65536 x 256) of a legacy-format workbook gets the smaller store
            // (Context2 file format 5, as ParseContext.compactFormat reads it)
            if( this.context.getFileFormat() != 5 )
                cellTable.allocate(4096, 4096, 64);
            else {

                cellTable.allocate(128, 128, 16);
                dirtyFlag = true;

            }

            processRecords(aRecordStream);

            finishSheet();

        }
    }



    private void readStringRecord(TagNode someStringType){

        switch (recordType) {

            case 205:

                String bacula = readLongString(recordData);

                if( (this.textBuilder != null) && (depth > 0)) {

                    this.textBuilder.append(bacula);
                    --depth;

                } else {

                    this.altTextBuilder.append(bacula);
                    --altTextRemaining;

                }

                if(this.depth == 0 && this.textBuilder != null &&
                    someStringType.owner.source.getKind() == 2) {

                    ((TagNode) someStringType.owner.source).label =
                            BuilderResults.asString(this.textBuilder);

                    this.depth = -1;
                }

                if(this.altTextRemaining == 0 && this.altTextBuilder != null &&
                        someStringType.owner.source.getKind() == 2) {

                    ((TagNode) someStringType.owner.source).hint =
                            BuilderResults.asString(this.altTextBuilder);

                    this.altTextRemaining = -1;
                }

                break;

            case 220: {

                boolean biggies = (ByteEncoder.readShort(recordData, 4) & 1) > 0;

                if (biggies) {

                    int altTexts = ByteEncoder.readShort(recordData, 14);

                    this.altTextRemaining = altTexts;
                    this.altTextBuilder = (altTextRemaining > 0) ? new StringBuilder() : null;
                }

                int sty = ByteEncoder.readShort(recordData, 8);

                this.depth = sty;
                this.textBuilder = (depth > 0) ? new StringBuilder() : null;

            }
        }
    }

    private void initCodePage()
    {
        int codepage;

        if( this.context.getSettings().getCodePage() == 0 )
            codepage = CodecRegistry.getInstance().getCodePage();
        else
            codepage = LocaleCodes.toCodePage(this.context.getSettings().getCodePage());

        LocaleTable registry = this.context.getLocaleTable();

        this.currentKey = registry.names.lookup(codepage, true);
        this.bookName = registry.names.lookup(codepage, false);

    }
    private FontTable2 fontTable;
    private final RecordSource cellWriter;

    private void processRecords(RecordStream stream) throws IOException {
        SheetView3 view = this.session.viewDefaults.createView();
        this.callCount = 0;
        int[] cellFlags = new int[256];
        for (int i = 0; i < 256; i++) {
            cellFlags[i] = 0xF;
        }
        prepare(this.session, flags);
        resetRunState();
        this.hasSharedStrings = false;
        this.attributes = new HashMap();

        CalcSettings currentRun = this.context.getSettings().calcSettings;
        // the default style is applied once, before the first drawing record or at the end
        boolean defaultStylePending = true;
        boolean cellAdded = false;

        while (true) {
            this.recordType = stream.readShort(this.shortBuf);
            if (this.recordType == 1 || this.recordType == 2 || this.recordType == 3 || this.recordType == 4 || this.recordType == 5 || this.recordType == 7) {
                readRecordBody(stream);
            } else if (this.recordType == 6 || this.recordType == 1030) {
                if (!metadataOnly && (readFormulas || readRowInfo))
                    readCellRecord2(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 12)//CalcCount
            {
                readRecord(stream, 2);
                currentRun.setIterationCount(ByteEncoder.readShort(recordData, 0));
            } else if (this.recordType == 13)//CalcMode
            {
                readRecord(stream, 2);
                switch (ByteEncoder.readShort(recordData, 0)) {
                    case 0:
                        currentRun.setCalcMode(2);
                        break;
                    case 1:
                        currentRun.setCalcMode(0);
                        break;
                    default:
                        currentRun.setCalcMode(1);
                }
            } else if (this.recordType == 131) {
                readRecord(stream, 2);
                if (recordData[0] == 0 && recordData[1] == 0) {
                    this.workbook2.getPageSetup().setHorizontalCentered(false);
                } else {
                    this.workbook2.getPageSetup().setHorizontalCentered(true);
                }
            } else if (this.recordType == 132) {
                readRecord(stream, 2);
                if (recordData[0] == 0 && recordData[1] == 0) {
                    this.workbook2.getPageSetup().setVerticalCentered(false);
                } else {
                    this.workbook2.getPageSetup().setVerticalCentered(true);
                }
            } else if (this.recordType == 157) {
                readRecord(stream, 0);
                DefinedNameRecord filterName = workbook.getNames().find("_FILTERDATABASE", workbook2.getIndex());
                if (filterName != null) {
                    byte[] formula = filterName.getData();
                    if (formula.length == 13 && formula[2] == 59 && (formula[3] & 0xFF) == 255 && (formula[4] & 0xFF) == 255) {
                        System.arraycopy(ByteEncoder.toBytes(workbook.getExternSheetTable().indexOfRef(workbook.getSelfIndex(), workbook2.getIndex(), workbook2.getIndex())), 0, formula, 3, 2);
                    }
                    CellRange range = filterName.getRange();
                    if (range != null) {
                        workbook2.getAutoFilter().setRange(range);
                    }
                }
            } else if (this.recordType == 158) {
                readRecord(stream, 0);
                readCellValue(0, workbook2.getAutoFilter());
            } else if (this.recordType == 160) {
                readRecord(stream, 4);
                int zoomDenominator = ByteEncoder.readShort(recordData, 2) & 0xFFFF;
                if (zoomDenominator != 0) {
                    int zoom = (100 * (ByteEncoder.readShort(recordData, 0) & 0xFFFF)) / zoomDenominator;
                    view.setZoomLevel(zoom);
                }
                cellAdded = true;
            } else if (this.recordType == 161) {
                if ((flags & 0x10000) != 0) {
                    readRecord(stream, 0);
                    readSetup(this.workbook2.getPageSetup(), recordData);
                    this.recordType = stream.readShort(this.shortBuf);
                    if ((recordType & 0xFFFF) == 2204) {
                        readHeaderFooter(this.workbook2.getPageSetup(), stream, null);
                    } else {
                        stream.skip(-2);
                    }
                } else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 189) {
                if (readNumbers)
                    readFlagsTable(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 190) {
                if (readBlanks)
                    readCellFlags(stream, cellFlags);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 10)//Read End
            {
                stream.skip(2);
                // the queued cells of the last row block are stored (BaseRecordReader.finishBlock)
                finishBlock();
                advanceToRow(Integer.MAX_VALUE);
                if (defaultStylePending) {
                    if (cellWriter != null && cellWriter.getStyle() != null) {
                        workbook2.setDefaultStyle(cellWriter.getStyle());
                    }
                }
                flushPending(cellAdded);
                return;
            } else if (this.recordType == 23) {
                readRowRanges(stream);
            } else if (this.recordType == 36) {
                readColumnWidth(stream);
            } else if (this.recordType == 60) {
                skipToRecordEnd(stream);
            } else if (this.recordType == 65) {
                if (readColumnRange(stream, view.getPane())) {
                    view.pendingPane = null;
                }
            } else if (this.recordType == 77) {
                readPrinterSettings(stream);
            } else if (this.recordType == 85) {
                colorCache = null;
                readDefaultColWidth(stream);
            } else if (this.recordType == 99) {
                readRecord(stream, 2);
                this.workbook2.getProtection().setObjectsProtected(recordData[0] == 0);
            } else if (this.recordType == 125) {
                this.colorCache = null;
                readColorMap(stream, cellFlags);
            } else if (this.recordType == 129) {
                readRecord(stream, 2);
                this.workbook2.sheetOptions = ByteEncoder.readShort(recordData, 0);
                if ((this.workbook2.sheetOptions & 0x10) != 0)
                    this.workbook2.addOption(6);
                if ((this.workbook2.sheetOptions & 0x100) == 0) {
                    this.workbook2.getPageSetup().setAdjustToPercent(true);
                } else {
                    this.workbook2.getPageSetup().setAdjustToPercent(false);
                }
                if ((this.workbook2.sheetOptions & 0x40) == 0) {
                    this.workbook2.getOutlineSettings().summaryBelow = false;
                }
                if ((this.workbook2.sheetOptions & 0x80) == 0) {
                    this.workbook2.getOutlineSettings().summaryRight = false;
                }
            } else if (this.recordType == 144) {
                readSort(stream);
            } else if (this.recordType == 153) {
                colorCache = null;
                readRecord(stream, 2);
                int defaultColumnWidth = ByteEncoder.readShort(recordData, 0);
                double index;
                if (256 + SizeUtils.computeAlpha(this.workbook) > (defaultColumnWidth & 0xFFFF)) {
                    index = (defaultColumnWidth & 0xFFFF) / ((double) (256 + SizeUtils.computeAlpha(this.workbook)));
                } else {
                    index = ((defaultColumnWidth & 0xFFFF) - SizeUtils.computeAlpha(this.workbook)) / 256.0;
                }
                if (index < 0)
                    index = 0;
                this.session.getColumnSettings().setDefaultWidth(index);
            } else if (this.recordType == 155) {
                stream.skip(2);
            } else if (this.recordType == 174) {
                readScenarioManager(stream);
            } else if (this.recordType == 176) {
                readPivotView(stream);
            } else if (this.recordType == 214) {
                if (readStrings)
                    readArrayRecord(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 215) {
                this.context.pendingObjects.flush();
                // the queued cells of the last row block are stored (BaseRecordReader.finishBlock)
                finishBlock();
                advanceToRow(Integer.MAX_VALUE);
                resetRunState();
                skipToRecordEnd(stream);
            } else if (this.recordType == 221) {
                readRecord(stream, 2);
                this.workbook2.getProtection().setScenariosProtected(recordData[0] == 0);
            } else if (this.recordType == 229) {
                readMergedRegions(stream);
            } else if (this.recordType == 233) {
                readFileChunks(stream);
            } else if (this.recordType == 236) {
                if (defaultStylePending) {
                    if (cellWriter != null && cellWriter.getStyle() != null) {
                        workbook2.setDefaultStyle(cellWriter.getStyle());
                    }
                    defaultStylePending = false;
                }

                if ((flags & 0x18000300) != 0) {
                    CoordMapper oldMapper = this.colorCache;
                    if (oldMapper == null) {
                        this.colorCache = new ScaledValueReader(this.session, 0xFF);
                    } else {
                        this.session.coordMapper = oldMapper;
                    }
                    if (fontTable == null) {
                        this.session.getFontContext().begin(0);
                        fontTable = this.session.getFontContext().fontTable;

                    } else {
                        this.session.getFontContext().fontTable = fontTable;
                    }

                    SheetLoader cellReader = new SheetLoader(this, stream, this.workbook, workbook2, workbook2);
                    cellReader.load();
                    this.rowCount = cellReader.rowCount;
                    this.session.commitCells();
                    this.session.getFontContext().end();

                } else {
                    readPrintSetup(stream);
                }

            } else if (this.recordType == 239) {
                readDrawingSelection(stream);
            } else if (this.recordType == 253) {
                if (readStrings)
                    readGeometryRecord(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 426) {
                readFileInfo(stream);
            } else if (this.recordType == 429) {
                readQueryTable(stream);
            } else if (this.recordType == 432) {
                readConditionalFormat(stream);
            } else if (this.recordType == 434) {
                boolean readValidations = (flags & 0x1000) != 0;
                readRecord(stream, 4);
                if (readValidations) {
                    workbook2.getValidations().setHeader(recordData);
                }
                int count = ByteEncoder.readInt(recordData, 14);
                for (int n = 0; n < count && !stream.eof; n++) {
                    stream.skip(2);
                    if (readValidations) {
                        readRecord(stream, 0);
                        Validation validation = new ValidationParser(workbook2).parse(recordData, recordLength & 0xFFFF);
                        if (validation != null) {
                            workbook2.getValidations().add(validation);
                        }
                    } else {
                        skipToRecordEnd(stream);
                    }
                }
            } else if (this.recordType == 440) {
                readSheetName(stream);
            } else if (this.recordType == 442) {
                readSheetNameRecord(stream);
            } else if (this.recordType == 513) {
                if (readBlanks)
                    readSizeRecord(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 515) {
                if (readNumbers)
                    readCountRecord(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 516) {
                if (readStrings)
                    readTextRecord(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 517) {
                if (readBooleans || readErrors)
                    applyStyle(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 520) {
                fontTable = null;
                if (dirtyFlag) {
                    dirtyFlag = false;
                    applyDeferred(workbook2);
                }
                if (readRowInfo)
                    readXf(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 549) {
                colorCache = null;
                readNameRecord3(stream);
            } else if (this.recordType == 574) {
                view = readColumnInfo(stream, view);
            } else if (this.recordType == 638) {
                if (readNumbers)
                    readLimitRecord(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 1048) {
                readStringRecord(stream);
            } else if (this.recordType == 2057) {
                readRecord(stream, 0);
                columnCount = recordData.length > 13 ? (recordData[13] & 0xFF) : 0;
            } else if (this.recordType == 2146) {
                this.readMetrics(stream, null);
            } else if (this.recordType == 2150) {
                readChartObject(stream, workbook2.getPageSetup());
            } else if (this.recordType == 2151) {
                readRecord(stream, 13);
                if (recordData[12] == 2)
                    workbook2.getProtection().setFeatureHeader(recordData);
            } else if (this.recordType == 2152) {
                readTableRecord(stream);
            } else if (this.recordType == 2161) {
                readRecord(stream, 13);
                if (recordData[12] == 5) {
                    int featureId = ByteEncoder.readInt(recordData, 23);
                    if (featureId > workbook.maxFeatureId) {
                        workbook.maxFeatureId = featureId;
                    }
                    readFeatureHeader(stream);
                    continue;
                }
                if (workbook2.getFeatureRecords() == null) {
                    workbook2.setFeatureRecords(new ArrayList<>());
                }
                // keep the raw record together with its type and length header
                byte[] record = new byte[(recordLength & 0xFFFF) + 4];
                System.arraycopy(ByteEncoder.toBytes(recordType), 0, record, 0, 2);
                System.arraycopy(ByteEncoder.toBytes(recordLength), 0, record, 2, 2);
                System.arraycopy(recordData, 0, record, 4, recordData.length);
                ListUtil.add(workbook2.getFeatureRecords(), record);
            } else if (this.recordType == 2162 || this.recordType == 2168) {
                readEntry(stream);
            } else if (this.recordType == 2165) {
                if ((flags & 0x4000) != 0) {
                    if (workbook2.getFeatureRecords() == null) {
                        workbook2.setFeatureRecords(new ArrayList<>());
                    }
                    prependRecordHeader(stream, recordType & 0xFFFF);
                    ListUtil.add(workbook2.getFeatureRecords(), recordData);
                } else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 2167) {
                readFeatureExtension(stream);
            } else if (this.recordType == 2169) {
                readTableStyle(stream);
            } else if (this.recordType == 2171) {
                readObjectData(stream);
            } else if (this.recordType == 2174) {
                readSheetExtension(stream, null);
            } else if (this.recordType == 2187) {
                readShapeFlags(stream, view);
            } else if (this.recordType == 2197) {
                readRecord(stream, 13);
                int spid = ((recordData[12] & 0xFF) >> 3) & 7;
                SortState ci = null;
                if (spid == 2) {
                    ci = workbook2.getAutoFilter().getSortState();
                } else if (spid == 0) {
                    ci = workbook2.getSortState();
                }
                if (ci != null) {
                    readFormattingRecords(ci, stream);
                }
            } else if (this.recordType == 15) {
                readRecord(stream, 2);
                currentRun.setR1C1((ByteEncoder.readShort(recordData, 0) & 0xFFFF) == 0);
            } else if (this.recordType == 16) {
                readRecord(stream, 8);
                currentRun.setMaxChange(ByteEncoder.readDouble(recordData, 0));
            } else if (this.recordType == 17) {
                readRecord(stream, 2);
                currentRun.setIterate(recordData[0] == 1);
            } else if (this.recordType == 18) {
                readRecord(stream, 2);
                this.workbook2.getProtection().setContentsProtected(recordData[0] == 0);
            } else if (this.recordType == 19) {
                readRecord(stream, 0);
                if ((recordLength & 0xFFFF) >= 2) {
                    this.workbook2.getProtection().setPassword(ByteEncoder.readShort(recordData, 0));
                }
            } else if (this.recordType == 20) {
                readHeaderFooter(stream, this.workbook2.getPageSetup(), true);
            } else if (this.recordType == 21) {
                readHeaderFooter(stream, this.workbook2.getPageSetup(), false);
            } else if (this.recordType == 26) {
                readPageBreaks(stream, null, workbook2.getColumnBreaks());
            } else if (this.recordType == 27) {
                readPageBreaks(stream, workbook2.getRowBreaks(), null);
            } else if (this.recordType == 28) {
                readObjectLabel(stream);
            } else if (this.recordType == 29) {
                if (view.sheet == null) {
                    SheetView3 selectionView = view;
                    view.sheet = new SeriesList2(selectionView);
                }
                readSelection(stream, view.pendingPane != null, view.sheet);
            } else if (this.recordType == 38)//LeftMargin
            {
                readRecord(stream, 8);
                double leftMargin = ByteEncoder.readDouble(recordData, 0);
                if (leftMargin < 0 || leftMargin > 49) {
                    leftMargin = 0;
                }
                this.workbook2.getPageSetup().setLeftMargin(leftMargin);
            } else if (this.recordType == 39)//RightMargin
            {
                readRecord(stream, 8);
                double rightMargin = ByteEncoder.readDouble(recordData, 0);
                if (rightMargin < 0 || rightMargin > 49) {
                    rightMargin = 0;
                }
                this.workbook2.getPageSetup().setRightMargin(rightMargin);
            } else if (this.recordType == 40)//TopMargin
            {
                readRecord(stream, 8);
                double topMargin = ByteEncoder.readDouble(recordData, 0);
                if (topMargin < 0 || topMargin > 49) {
                    topMargin = 0;
                }
                this.workbook2.getPageSetup().setTopMargin(topMargin);
            } else if (this.recordType == 41)//BottomMargin
            {
                readRecord(stream, 8);
                double bottomMargin = ByteEncoder.readDouble(recordData, 0);
                if (bottomMargin < 0 || bottomMargin > 49) {
                    bottomMargin = 0;
                }
                this.workbook2.getPageSetup().setBottomMargin(bottomMargin);
            } else if (this.recordType == 42) {
                readHideFlag(stream);
            } else if (this.recordType == 43) {
                readBooleanOption(stream);
            } else if (this.recordType == 93) {
                readObjectRecord(stream);
            } else if (this.recordType == 94) {
                readRecord(stream, 0);
                currentRun.setUncalculated(true);
            } else if (this.recordType == 95) {
                readRecord(stream, 2);
                currentRun.setSaveRecalc(recordData[0] == 1);
            } else {
                if (stream.eof) {
                    return;
                }
                this.recordLength = stream.readShort(this.shortBuf);
                stream.skip(this.recordLength & 0xFFFF);
            }
        }
    }

    private void applyStyle(RecordStream stream)
    {
        this.readRecord(stream, 7);
        int rowpos = ByteEncoder.readShort(recordData, 0) & 0xFFFF;
        if (!this.isRowInRange(rowpos))
            return;

        int startCellNo = recordData[2] & 255;
        if (!isColumnInRange(startCellNo))
            return;

        int fid = ByteEncoder.readShort(recordData, 4) & 0xFFFF;
        if (recordData[7] == 0)
        {
            if (!readBooleans)
                return;

            addValue(fid > maxLevel ? 15 : fid, 2, recordData[6]!=0?FlagValue.trueValue:FlagValue.falseValue);
        }
        else
        {
            if (!readErrors)
                return;
            addValue(fid > maxLevel ? 15 : fid, 3, app.layout.text.codec.ByteBoxes.boxByte(recordData[6]));
        }
    }

    private void readCellFormat(RecordStream stream, ParentEntry entry) {
        this.readRecord(stream, 18);
        entry.setOperator(ConditionalFormat.operatorOf(recordData[13] & 0xFF));
        int offset = readFormulaOffset(18, entry.getRange());
        int len = ByteEncoder.readShort(recordData, 14) & 0xFFFF;
        if (len != 0) {
            byte[] text = new byte[len + 2];
            System.arraycopy(ByteEncoder.toBytes(len), 0, text, 0, 2);
            System.arraycopy(recordData, offset, text, 2, len);
            entry.setFormula1(text);
        }
        offset += len;
        len = ByteEncoder.readShort(recordData, 16) & 0xFFFF;
        if (len != 0) {
            byte[] text = new byte[len + 2];
            System.arraycopy(ByteEncoder.toBytes(len), 0, text, 0, 2);
            System.arraycopy(recordData, offset, text, 2, len);
            entry.setFormula2(text);
        }
        offset += len;

        offset += 2 + (ByteEncoder.readShort(recordData, offset) & 0xFFFF);

        entry.setStopIfTrue((recordData[offset] & 0xFF & 0x2) != 0);
        offset++;
        int fid = ByteEncoder.readShort(recordData, offset) & 0xFFFF;
        entry.formatIndex = fid;
        offset += 2;
        if (fid > entry.owner.formats.maxFormatIndex) {
            entry.owner.formats.maxFormatIndex = fid + 1;
        }
        if (recordData[12] == 1) {
            entry.conditionType = 0;
        } else if (recordData[12] == 2) {
            entry.conditionType = 1;
        }

        applyOpcode(entry, ByteEncoder.readShort(recordData, offset) & 0xFFFF, offset + 2, true, recordData[12] & 0xFF);
    }
   Sheet sheet;
   private String label;
   private ArrayList entries;
   private int columnCount2;
   private int runCount;
   int colorIndex;
   private PivotSet pivotSet;
   boolean active;
   private final LoadOptions options;

   // Reads a NAME record (flags, shortcut, formula, menu/description/help/status texts) into the workbook's name table.
   /**
    * Reads count characters at cursor[0] of the record (the NAME record's name and texts, an
    * XLUnicodeStringNoCch): from BIFF8 on an option byte comes first (bit 0: 16-bit characters);
    * before BIFF8 the characters are single bytes. Moves cursor[0] past them; the read stops at the
    * record's end.
    */
   private String readText(int count) {
      int pos = this.cursor[0];
      boolean wide = false;
      if (this.biffVersion >= 8) {
         wide = (this.recordData[pos] & 1) != 0;
         pos++;
      }
      String text = ByteWriter.decodeCharsClamped(this.recordData, pos, !wide, count, this.recordData.length);
      this.cursor[0] = pos + (wide ? 2 * count : count);
      return text;
   }

   /**
    * The bytes of the NAME record's name (from offset 14): its option byte (from BIFF8 on) and its
    * characters (count at offset 3). A built-in name's code is the last of them (a one-character
    * name; for a 16-bit character that is its high byte -- as the original reads it).
    */
   private int getNameByteCount() {
      int count = this.recordData[3] & 255;
      if (this.biffVersion < 8) {
         return count;
      }
      return 1 + ((this.recordData[14] & 1) != 0 ? 2 * count : count);
   }

   private void readNameEntry() {
      DefinedNameRecord name = new DefinedNameRecord(this.workbook);
      name.setOptions(ByteEncoder.readShort(this.recordData, 0));
      // the keyboard shortcut of a macro name (DefinedNameRecord keeps it as its scope byte)
      name.setScope(this.recordData[2]);
      name.setSheetIndex(ByteEncoder.readShort(this.recordData, 8) & '\uffff');
      this.updateRecord();
      byte nameLength = this.recordData[3];
      int offset;
      if (name.isBuiltIn()) {
         // The builtin code is the last byte of the name area.
         offset = this.getNameByteCount() + 14;
         byte[] data = this.recordData;
         int codeOffset = offset - 1;
         name.builtInCode = data[codeOffset];
         name.setName(NameRecord.getBuiltinName(data[codeOffset]));
         // Before BIFF 8, a name longer than one byte carries readable text after the code, which
         // replaces the builtin name.
         if (this.biffVersion < 8) {
            int length = nameLength & 255;
            if (length > 1) {
               this.cursor[0] = offset;
               String text = this.readText(length - 1);
               name.setName(text);
               offset = this.cursor[0];
            }
         }

         // An unknown code still gets a unique name. A code byte of -32 is masked to 224 and gives
         // "_UnDefined_BuiltIn_Name_224".
         if (name.getName() == null) {
            name.setName("_UnDefined_BuiltIn_Name_" + (name.builtInCode & 255));
         }
      } else {
         this.cursor[0] = 14;
         String text = this.readText(nameLength & 255);
         offset = this.cursor[0];
         // Spaces are dropped from user names before the builtin lookup.
         if (text != null && text.indexOf(32) != -1) {
            text = StringUtil.replace(text, " ", "");
         }

         name.setName(text);
         if (text != null) {
            int code = NameRecord.findBuiltin(text);
            // A user name spelled like a builtin is stored as that builtin, with type 0.
            if (code != -1) {
               byte builtin = (byte) code;
               name.builtInCode = builtin;
               name.setName(NameRecord.getBuiltinName(builtin));
               name.setOptions((short) (name.getFlags() | DefinedNameRecord.BUILT_IN));
            }
         }
      }

      int formulaLength = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
      // The definition is kept as read: a 16-bit token length, then the BIFF8 tokens -- the encoded
      // form DefinedNameRecord holds for a workbook in the compact format (ParseContext.compactFormat,
      // the 65536 x 256 grid; tokensOf(encoded, true) strips the length). (The lost convertFormula
      // step is taken as an identity: to verify with a real .xls whose names use 3-D references.)
      byte[] data = this.recordData;
      // bytes 10..13 hold the lengths of the menu, description, help and status texts
      if ((data[10] & 255) + (data[11] & 255) + (data[12] & 255) + (data[13] & 255) == 0) {
         if (formulaLength != 0) {
            // A builtin code of 1 whose formula length differs from the bytes left after the name
            // takes its formula from the record tail instead. For a 40-byte record with a formula
            // length of 11, the copy starts at 29.
            if (name.builtInCode == 1 && formulaLength != data.length - offset) {
               int start = (this.getLength() & '\uffff') - formulaLength;
               // Two extra bytes hold the formula length copied from offset 4, ahead of the token
               // bytes.
               byte[] formula = new byte[formulaLength + 2];
               System.arraycopy(this.recordData, 4, formula, 0, 2);
               System.arraycopy(this.recordData, start, formula, 2, formula.length - 2);
               name.setData(formula);
            } else {
               // Otherwise every byte after the name is treated as the formula.
               byte[] formula = new byte[data.length - offset + 2];
               System.arraycopy(data, 4, formula, 0, 2);
               System.arraycopy(this.recordData, offset, formula, 2, formula.length - 2);
               name.setData(formula);
            }
         }
      } else {
         if (formulaLength != 0) {
            int length = this.recordLength;
            // If the formula would run past the record, the offset jumps to the end, so the
            // formula stays unset and no texts are read below.
            if (offset + formulaLength > (length & '\uffff')) {
               offset = length & '\uffff';
            } else {
               byte[] formula = new byte[formulaLength + 2];
               System.arraycopy(data, 4, formula, 0, 2);
               System.arraycopy(this.recordData, offset, formula, 2, formula.length - 2);
               // The texts follow the formula, so the offset must pass it before the formula
               // buffer is replaced by its conversion.
               offset += formula.length - 2;
               name.setData(formula);
            }
         }

         // Texts are read in the order menu, description, help, status, each only when its length
         // byte is non-zero.
         if (offset < (this.recordLength & '\uffff')) {
            this.cursor[0] = offset;
            if (this.recordData[10] != 0) {
               // the custom menu text: no field on DefinedNameRecord yet, read past
               this.readText(this.recordData[10] & 255);
            }

            if (this.recordData[11] != 0) {
               name.setComment(this.readText(this.recordData[11] & 255));
            }

            if (this.recordData[12] != 0) {
               // the help topic text: no field yet, read past
               this.readText(this.recordData[12] & 255);
            }

            if (this.recordData[13] != 0) {
               // the status bar text: no field yet, read past
               this.readText(this.recordData[13] & 255);
            }
         }
      }

      // A listener on the event bus may supply a localized name. Only a non-null result replaces
      // it.
      if (this.options.isEnabled()) {
         String resolved = NameRecord.resolveName(name.getKey(), this.context.getLanguage());
         if (resolved != null) {
            EventRequest request = new EventRequest(3, resolved);
            request.source = name.getKey();
            this.context.services.getEventBus().post(request);
            Object result = request.getResult();
            if (result != null) {
               name.setName(ObjectLookup.castOrNull(result, String.class));
            }
         }
      }

      this.workbook.getNames().addName(name, false);
   }

   /**
    * Puts the base reader on row for a BIFF8 cell record: the row's RecordState is made (and added
    * to the sheet by beginRecord) when the first cell of a new row comes -- the row's buffered ROW
    * record (readXf, rowBuffers) when it came, else a new state. False when the load's row limit
    * leaves the row out (the cell is skipped).
    */
   private boolean isRowInRange(int row) {
      if (this.limited && !this.rowFilter.accepts(row)) {
         this.skipping = true;
         return false;
      }
      this.skipping = false;
      RecordState state = super.currentRow;
      if (state == null || state.index != row) {
         state = null;
         // the row's ROW record of the current block, when it came (height, format, outline)
         for (int k = 0; k < this.columnCount2; k++) {
            if (this.rowBuffers[k] != null && this.rowBuffers[k].index == row) {
               state = this.rowBuffers[k];
               break;
            }
         }
         if (state == null) {
            state = new RecordState();
            state.index = row;
         }
         super.currentRow = state;
         this.beginRecord();
      }
      return true;
   }

   /** Puts the base reader on column of the current row (isKnown): false for a column outside the sheet. */
   private boolean isColumnInRange(int column) {
      return this.isKnown(column);
   }

   /** Stores a blank cell with its format at the reader's cell (BLANK). */
   private void addBlank(int style) {
      this.addValue(style, 0, null);
   }

   /** Ends the cell just stored: the base reader stores each cell at once, so nothing is left to do. */
   private void endCell() {
   }

   private void readSizeRecord(final RecordStream stream) {
      this.readRecord(stream, 6);
      // Rows are unsigned 16-bit and columns one byte. Cells outside the range are skipped
      // entirely.
      if (this.isRowInRange(ByteEncoder.readShort(this.recordData, 0) & '\uffff') && this.isColumnInRange(this.recordData[2] & 255)) {
         int style = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         // A style index above maxLevel falls back to 15.
         if (style > this.maxLevel) {
            style = 15;
         }

         this.addBlank(style);
         this.endCell();
      }

   }

   private void readTextRecord(final RecordStream stream) {
      this.readRecord(stream, 6);
      if (this.isRowInRange(ByteEncoder.readShort(this.recordData, 0) & '\uffff') && this.isColumnInRange(this.recordData[2] & 255)) {
         int style = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         this.cursor[0] = 6;
         String text = this.readCompressedString(this.recordData, this.cursor);
         // A missing string becomes an empty cell text rather than null.
         if (text == null) {
            text = "";
         }

         if (style > this.maxLevel) {
            style = 15;
         }

         this.addString(style, text);
      }

   }

   private void resetRunState() {
      this.columnCount2 = 0;
      this.runCount = 0;
      // Rows read here are masked to 0..65535, so no real row equals this starting value.
      this.currentRow = Integer.MIN_VALUE;
   }

   private void readArrayRecord(final RecordStream stream) {
      this.readRecord(stream, 6);
      if (this.isRowInRange(ByteEncoder.readShort(this.recordData, 0) & '\uffff') && this.isColumnInRange(this.recordData[2] & 255)) {
         int runOffset = 0;
         int style = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         this.cursor[0] = 6;
         String text = this.readCompressedString(this.recordData, this.cursor);
         if (text == null) {
            text = "";
         }

         int position = this.cursor[0];
         int runs = this.recordData[position] & 255;
         ++position;
         // Runs are kept only when every two-byte run fits in the record. Otherwise the cell falls
         // back to plain text.
         if (2 * runs + position <= (this.getLength() & '\uffff')) {
            // Each run gets a four-byte slot. Only bytes 0 and 2 are filled, so 3 runs give 12
            // bytes with the rest zero. A short record leaves later slots zero.
            byte[] runData = new byte[4 * runs];

            // each two-byte run is widened to four bytes
            while (runOffset < runData.length && position + 1 < (this.getLength() & '\uffff')) {
               runData[runOffset] = this.recordData[position];
               runData[runOffset + 2] = this.recordData[position + 1];
               position += 2;
               runOffset += 4;
            }

            TextPiece piece = new TextPiece(text, runData);

            if (style > this.maxLevel) {
               style = 15;
            }
            this.addRichText(style, piece);
         } else {
            style = style > this.maxLevel ? 15 : style;
            this.addString(style, text);
         }
      }

   }

   private void loadDocument(final app.core.BlockContainer storage, ByteStream stream) throws IOException {
      this.oleStorage = storage;
      if (stream == null) {
         stream = openWorkbookStream(storage);
      }

      if (stream == null) {
         throw new FormatException(18, "Corrupted file");
      } else {
         this.readWorkbook(stream);
         // Streams over 20,000,000 bytes are released once the workbook records are read.
         if (stream.getLength() > 20000000L) {
            stream.close();
         }

         this.loadEmbeddedObjects();
         // Only the presence of the "User Names" entry is recorded, not its content.
         if (storage.getRoot().getEntry("User Names") != null) {
            this.context.getDocumentInfo().setHasUserNames(true);
         }

         this.parseXmlSection();
      }
   }

   private void readCountRecord(RecordStream stream) {
      this.readRecord(stream, 14);
      if (isRowInRange(ByteEncoder.readShort(recordData, 0) & '\uffff') && isColumnInRange(recordData[2] & 255)) {
         int style = ByteEncoder.readShort(recordData, 4) & '\uffff';
         if (style > this.maxLevel) style = 15;

         addValue(style, 1, ByteEncoder.readDouble(this.recordData, 6));
      }
   }

   // SHEETEXT (0x862): the tab colour of the sheet being read (obj null) or of a custom view's sheet settings.
   private void readSheetExtension(RecordStream stream, CustomView obj) {
      readRecord(stream, 20);
      if (obj == null) {
         int code = ByteEncoder.readInt(this.recordData, 16);
         // Colour indexes above 65 are ignored. A null obj means the values apply to the current
         // sheet.
         if (code <= 65) {
            this.sheet.setTabColorIndex(code);
         }

         // Only a 40-byte record carries the extra colour value at offset 24.
         if ((this.recordLength & '\uffff') == 40) {
            this.sheet.tabColor = readCellValue(this.recordData, 24);
         }
      } else {
         int code = ByteEncoder.readInt(this.recordData, 16);
         if (code <= 65) {
            obj.setTabColorIndex(code);
         }

         if ((this.recordLength & '\uffff') == 40) {
            obj.tabColor = readCellValue(this.recordData, 24);
         }
      }

   }

   private void readLabelRecord(RecordStream stream, CommentNode node) {
      readRecord(stream, 6);
      int firstRow = ByteEncoder.readShort(recordData, 0) & '\uffff';
      int lastRow = ByteEncoder.readShort(recordData, 2) & '\uffff';
      int firstCol = recordData[4] & 255;
      int lastCol = recordData[5] & 255;
      String comment = readStringAt(recordData, 6);
      // The range is formatted against limits of 65535 rows and 255 columns.
      String ref = CellRef.formatRange(firstRow, firstCol, lastRow, lastCol, '\uffff', 255);
      node.text = qualifyName(comment, ref);
   }

   @SneakyThrows
   private void parseXmlSection() {
      // The XML entry is parsed only when this flag bit is set and the entry is non-empty. It is
      // removed from the storage first.
      if ((this.flags & 2097152) != 0) {
         ByteBuffer2 entry = this.oleStorage.getRoot().getEntry("XML");
         if (entry != null && entry.getLength() != 0L) {
            this.oleStorage.getRoot().removeEntry("XML");
            TextDecoder.unicode().setSource(entry.getBuffer());
            TokenReader reader = null;
            WorkbookReader workbookReader = null;

            try {
               reader = PackageWriter.openReader(entry);
               workbookReader = new WorkbookReader(this.context);
               (new CssDefaultNumber(workbookReader, true)).parse(reader);
               reader.close();
            } finally {
               if (reader != null) {
                  reader.close();
               }

               if (workbookReader != null) {
                  workbookReader.dispose();
               }

            }

         }
      }
   }

   private void readLimitRecord(RecordStream stream) {
      this.readRecord(stream, 10);
      if (this.isRowInRange(ByteEncoder.readShort(this.recordData, 0) & '\uffff') && this.isColumnInRange(this.recordData[2] & 255)) {
         int style = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         if (style > this.maxLevel) {
            style = 15;
         }

         // The value is a four-byte integer at offset 6, stored with type 6.
         this.addValue(style, 6, ByteEncoder.readInt(this.recordData, 6));
      }

   }

    app.core.BlockContainer compoundFile;

    private int position;

    /** Row count still to be stored for the current sheet. */
    private int pendingRows;

    /**
     * Parses the drawing records of a part.
     *
     * <p>Picture store entries become {@link PictureRecord} objects with their image
     * payloads when the flags ask to keep them, the drawing group record fills the
     * drawing group data, and any other record is copied as raw bytes into the chunk list.</p>
     */
    private void parseEscherChildren(RecordStream stream, PartBuilder part) throws IOException {
        int continued, recVer, recInst, recType, recLen;
        readRecord(stream, 0);
        boolean isBSE = part.getKind() == 1;
        int base = isBSE ? 14 : 0;
        int len = ByteEncoder.readInt(recordData, base + 4);
        int start = base + 8;
        boolean keep = (this.flags & 0x18000000) != 0;

        int pos = start;

        while (len > 0) {
            if (pos < (recordLength&0xFFFF) && pos+8 > (recordLength&0xFFFF)) {
                // the record header is split over two records
                byte[] tmp = new byte[8];
                int l = (recordLength&0xFFFF) - pos;
                System.arraycopy(recordData, pos, tmp, 0, l);
                if (advanceRecord(stream, isBSE, false)) {
                    return;
                }
                System.arraycopy(recordData, base, tmp, l, 8-l);
                recVer = (short) ((ByteEncoder.readShort(tmp, 0) & 0xffff) >> 4);
                recInst = (byte) (tmp[0] & 0xff & 0xf);
                recType = ByteEncoder.readShort(tmp, 2);
                recLen = ByteEncoder.readInt(tmp, 4);

                pos = start - l;
            } else {
                if (pos == (recordLength&0xFFFF)) {
                    if (advanceRecord(stream, isBSE, false)) {
                        return;
                    }
                    pos = base;
                }

                recVer = (short) ((ByteEncoder.readShort(recordData, pos) & 0xffff) >> 4);
                recInst = (byte) (recordData[pos] & 0xff & 0xf);
                recType = ByteEncoder.readShort(recordData, pos+2);
                recLen = ByteEncoder.readInt(recordData, pos+4);
                pos += 8;
            }
            len -= 8+recLen;
            switch (recType) {
                case 61446: {
                    // drawing group record followed by its id clusters
                    DrawingGroupData group = part.getDrawingGroup();
                    DrawingGroupHeader header = group.getHeader();
                    header.maxShapeId = ByteEncoder.readInt(recordData, pos);
                    int clusterCount = ByteEncoder.readInt(recordData, pos+4) - 1;
                    header.savedShapeCount = ByteEncoder.readInt(recordData, pos+8);
                    header.savedDrawingCount = ByteEncoder.readInt(recordData, pos+12);
                    pos += 16;
                    for (int i = 0; i < clusterCount; i++) {
                        IdCluster cluster = new IdCluster();
                        ListUtil.add(group.getClusters(), cluster);
                        if (pos < (recordLength&0xFFFF) && pos+8 > (recordLength&0xFFFF)) {
                            byte[] tmp = new byte[8];
                            int l = (recordLength&0xFFFF) - pos;
                            System.arraycopy(recordData, pos, tmp, 0, l);
                            if (advanceRecord(stream, isBSE, false)) {
                                return;
                            }
                            System.arraycopy(recordData, base, tmp, l, 8-l);
                            cluster.drawingId = ByteEncoder.readInt(tmp, 0);
                            cluster.shapeCount = ByteEncoder.readInt(tmp, 4);
                            pos = base + 8-l;
                        } else {
                            if (pos == (recordLength&0xFFFF)) {
                                if (advanceRecord(stream, isBSE, false)) {
                                    return;
                                }
                                pos = base;
                            }
                            cluster.drawingId = ByteEncoder.readInt(recordData, pos);
                            cluster.shapeCount = ByteEncoder.readInt(recordData, pos+4);
                            pos += 8;
                        }
                        if (cluster.drawingId > (group.getMaxDrawingId() & 0xffff)) {
                            group.setMaxDrawingId(cluster.drawingId);
                        }
                    }
                    break;
                }
                case 61441: {
                    // picture store: its entries (61447) each describe one picture
                    continued = 1;
                    int remaining = recLen;
                    int count = recVer;
                    while (remaining != 0) {
                        int childType;
                        if (continued != 0) {

                            if (pos < (recordLength&0xFFFF) && pos+8 > (recordLength&0xFFFF)) {
                                byte[] tmp = new byte[8];
                                int l = (recordLength&0xFFFF) - pos;
                                System.arraycopy(recordData, pos, tmp, 0, l);
                                if (advanceRecord(stream, isBSE, false)) {
                                    return;
                                }
                                System.arraycopy(recordData, base, tmp, l, 8-l);

                                recVer = (short) ((ByteEncoder.readShort(tmp, 0) & 0xffff) >> 4);
                                childType = ByteEncoder.readShort(tmp, 2);
                                recLen = ByteEncoder.readInt(tmp, 4);
                                pos = base + 8-l;
                            }
                            else {
                                if (pos == (recordLength&0xFFFF)) {
                                    if (advanceRecord(stream, isBSE, false)) {
                                        return;
                                    }
                                    pos = base;
                                }

                                recVer = (short) ((ByteEncoder.readShort(recordData, pos) & 0xffff) >> 4);
                                recType = ByteEncoder.readShort(recordData, pos+2);
                                recLen = ByteEncoder.readInt(recordData, pos+4);
                                pos += 8;
                                childType = recType;
                            }
                        } else {
                            childType = recType;
                        }

                        if ((childType & 0xffff) != 61447) {
                            if (count > 0) {
                                throw new IOException("File is corrupted");
                            }
                            remaining -= recLen + 8;
                            if (recLen != 0) {
                                pos = copyRecordBytes(stream, base, pos, null, 0, recLen, true);
                                if (pos == -1) {
                                    return;
                                }
                            }
                            recType = childType;
                            continue;
                        }

                        count--;
                        if (recLen <= 38) {
                            recLen = 0x24;
                        }
                        remaining -= recLen + 8;

                        PictureRecord pictRec = null;
                        if (keep) {
                            pictRec = new PictureRecord();
                            part.getPictures().add(pictRec);
                            pictRec.formatType = (byte) recVer;
                        }

                        byte[] data = new byte[recLen];
                        pos = copyRecordBytes(stream, base, pos, data, 0, recLen, false);
                        if (pos == -1) {
                            return;
                        }

                        long picSize = ByteEncoder.readUInt32(data, 20);

                        byte ext = data[33];

                        boolean imgSizeZero = true;
                        for (int i = 0; i < 16; i++) {
                            if (data[i+2] != 0) {
                                imgSizeZero = false;
                                break;
                            }
                        }

                        if (keep) {
                            KeyState header2 = pictRec.getKeyState();

                            header2.versionMajor = data[0];
                            header2.versionMinor = data[1];

                            header2.flags = ByteEncoder.readUInt16(data, 18);
                            header2.sequence = ByteEncoder.readInt(data, 24);
                            header2.reserved1 = data[32];
                            header2.reserved2 = data[34];
                            header2.reserved3 = data[35];
                        }

                        int off = 0+36;
                        if (ext != 0) {
                            off += (ext & 0xFF);
                        }

                        if (recLen == 0x24) {
                            // the entry holds no picture of its own, its data follows as a separate record
                            if (imgSizeZero || (picSize & 0xFFFFFFFFL) <= 8) {
                                if (keep) {
                                    pictRec.getKeyState().uid = new byte[16];
                                }
                                recType = childType;
                                continue;
                            }

                            data = new byte[8];

                            pos = copyRecordBytes(stream, base, pos, data, 0, 8, false);
                            if (pos == -1) {
                                return;
                            }
                            recType = ByteEncoder.readShort(data, 2);
                            if ((recType & 0xffff) == 61447) {
                                recVer = (short) ((ByteEncoder.readShort(data, 0) & 0xffff) >> 4);
                                recLen = ByteEncoder.readInt(data, 4);
                                if (keep) {
                                    pictRec.getKeyState().uid = new byte[16];
                                }
                                continued = 0;
                                continue;
                            }

                            remaining -= ByteEncoder.readInt(data, 4) + 8;
                            off = 0;
                        }

                        if (off + 8 > data.length) {
                            throw new IOException("File is corrupted");
                        }

                        ImageSegment imgRec = null;
                        if (keep) {
                            imgRec = pictRec.getExtendedInfo();

                            imgRec.setSize((short) ((ByteEncoder.readShort(data, off) & 0xffff) >> 4));
                            imgRec.setMarker(ByteEncoder.readShort(data, off+2));
                        }

                        recLen = ByteEncoder.readInt(data, off+4);
                        if (recLen < 0) {
                            throw new IOException("File is corrupted");
                        }

                        int off2 = off+8;
                        if (data.length == 8) {
                            data = new byte[recLen];
                            pos = copyRecordBytes(stream, base, pos, data, 0, recLen, false);
                            if (pos == -1) {
                                return;
                            }
                            off2 = 0;
                        }

                        recLen -= data.length - off2; // bytes of the picture still to be read
                        remaining -= recLen;

                        if (keep == false) {
                            if (recLen != 0) {
                                pos = copyRecordBytes(stream, base, pos, null, 0, recLen, true);
                                if (pos == -1) {
                                    return;
                                }
                            }
                            recType = childType;
                            continued = 1;
                            continue;
                        }

                        boolean isUsePrinterCache = false;
                        boolean isOLE = false;

                        switch (recVer) {
                            case 2:
                                isOLE = true;
                                isUsePrinterCache = (imgRec.getSize() ^ 0x3D4) == 1;
                                break;
                            case 3:
                                isOLE = true;
                                isUsePrinterCache = (imgRec.getSize() ^ 0x216) == 1;
                                break;
                            case 4:
                                isOLE = true;
                                isUsePrinterCache = (imgRec.getSize() ^ 0x542) == 1;
                                break;
                            case 6:
                                isUsePrinterCache = (imgRec.getSize() ^ 0x6E0) == 1;
                                break;
                            case 7:
                                isUsePrinterCache = (imgRec.getSize() ^ 0x7A8) == 1;
                                break;
                        }

                        if (isOLE) {
                            off2 += 16;

                            if (isUsePrinterCache) {
                                imgRec.setExtraData(new byte[16]);
                                System.arraycopy(data, off2, imgRec.getExtraData(), 0, 16);
                                off2 += 16;
                            }

                            imgRec.length = ByteEncoder.readInt(data, off2);
                            int boundsOff = off2 + 4;
                            int frameWidth = ByteEncoder.readInt(data, boundsOff+8) - ByteEncoder.readInt(data, boundsOff);
                            int sizeOff = boundsOff + 16;
                            pictRec.sizeHint = (int) (ByteEncoder.readInt(data, sizeOff)*UnitConverter2.getDpi()/914400 + .5);
                            pictRec.countHint = (int) (ByteEncoder.readInt(data, sizeOff+4)*UnitConverter2.getDpi()/914400 + .5);

                            if (pictRec.formatType == 3) {
                                int width = pictRec.sizeHint;
                                if (width != 0) {
                                    pictRec.resolution = frameWidth*96/width;
                                }
                            }
                            sizeOff += 8;
                            int tagOff = sizeOff + 4;
                            imgRec.tag = data[tagOff];
                            imgRec.flag = data[tagOff+1];
                            off2 = tagOff + 2;
                        } else {
                            if (isUsePrinterCache) {
                                imgRec.setExtraData(new byte[16]);
                                System.arraycopy(data, off2, imgRec.getExtraData(), 0, 16);
                                off2 += 16;
                            }
                            imgRec.state = data[off2+16];
                            off2 += 17;
                        }
                        if (recLen < 0 || off2 > data.length) {
                            throw new IOException("File is corrupted");
                        }
                        int tail = data.length - off2;
                        imgRec.setPayload(new byte[tail + recLen]);
                        System.arraycopy(data, off2, imgRec.getPayload(), 0, tail);

                        if (recLen != 0) {
                            pos = copyRecordBytes(stream, base, pos, imgRec.getPayload(), tail, recLen, false);
                            if (pos == -1) {
                                return;
                            }
                        }
                        byte[] uid = ByteCodec.digest(imgRec.getPayload());
                        pictRec.getKeyState().uid = uid;

                        if (isOLE == false) {
                            if (recVer != 7) {
                                try {
                                    continued = 1;
                                    int imgType = ImageUtils.detectFormat(imgRec.getPayload());
                                    ImageSize video = ImageUtils.readBounds(imgRec.getPayload(), imgType);
                                    if (imgType == 0) {
                                        int[] size = Geometry.measure(pictRec.formatType == 64, imgRec.getPayload(), UnitConverter2.getDpi());
                                        pictRec.sizeHint = size[0];
                                        pictRec.countHint = size[1];
                                    } else {
                                        double d = (imgType == 2 ? 0.9d : 0.5d);
                                        pictRec.sizeHint = (int) (Math.abs(video.getWidth())*UnitConverter2.getDpi()/72.0 + .5);
                                        pictRec.countHint = (int) (Math.abs(video.getHeight())*UnitConverter2.getDpi()/72.0 + d);
                                    }
                                } catch (Exception ex) {
                                    recType = childType;
                                    continue;
                                }
                            } else {
                                pictRec.sizeHint = ByteEncoder.readInt(imgRec.getPayload(), 4);
                                pictRec.countHint = ByteEncoder.readInt(imgRec.getPayload(), 8);
                                continued = 1;
                            }
                        } else {
                            continued = 1;
                        }
                        recType = childType;
                    }
                    break;
                }
                default:
                    if (recLen < 0) {
                        ErrorInfo error = new ErrorInfo(6, "The file is corrupted.");
                        context.application.getErrorLog().report(error);
                    } else {
                        byte[] bytes = new byte[8+recLen];

                        System.arraycopy(ByteEncoder.toBytes((short) (recVer<<4 | recInst&0xff)), 0, bytes, 0, 2);
                        System.arraycopy(ByteEncoder.toBytes(recType), 0, bytes, 2, 2);
                        System.arraycopy(ByteEncoder.toBytes(recLen), 0, bytes, 4, 4);
                        pos = copyRecordBytes(stream, base, pos, bytes, 8, recLen, false);
                        if (pos == -1) {
                            return;
                        }
                        ListUtil.add(part.getChunks(), bytes);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the zoom and view flags of a sheet view.
     */
    private void readShapeFlags(RecordStream stream, SheetView3 shapeFlags) {
        readRecord(stream, 15);

        if (shapeFlags.zoomLevels != null) {
            int zoom = ByteEncoder.readShort(recordData, 12) & 0xffff;
            if (zoom >= 10 && zoom <= 400) {
                shapeFlags.zoomLevels[2] = zoom;
            }
        }

        if ((recordData[14]&0xff&0x01) != 0) {
            shapeFlags.viewMode = 2;
        }

        shapeFlags.visible = (recordData[14]&0xff&0x02) != 0;

    }

    /**
     * Reads a row of entries, each with a level and a value, starting at a given id.
     */
    private void readFlagsTable(RecordStream stream) {
        readRecord(stream, 4);

        if (!isRowInRange(ByteEncoder.readShort(recordData, 0) & 0xffff)) {
            return;
        }
        int id = ByteEncoder.readUInt16(recordData, 2);
        for (int i = 3*2; i < (recordLength&0xFFFF); i += 6) {
            if (isColumnInRange(id)) {
                if (i+6 > (recordLength&0xFFFF)) {     //sanity
                    break;
                }
                int level = ByteEncoder.readShort(recordData, i-2) & 0xffff;
                addValue(level > maxLevel ? 15 : level, 6, ByteEncoder.readInt(recordData, i));
            }
            id++;
        }
    }

    /**
     * Reads the cached cell values (records 90, continued by records 60) of an external sheet.
     */
    private void readColorRecords(RecordStream stream, ExternalLink2 externalData) {
        readRecord(stream, 0x4);
        int count = ByteEncoder.readShort(recordData, 0) & 0xffff;
        SortedEntries data2 = externalData.getOrCreateCachedSheet(
                (recordLength&0xFFFF) >= 4 ? ByteEncoder.readShort(recordData, 2) & 0xffff : 0);

        if (count == 0) {
            return;
        }

        for (int k = 0; k < count; k++) {
            if (((recordType = stream.readShort(shortBuf)) & 0xffff) != 90
                    && (recordType & 0xffff) != 60) {
                stream.skip(-2);
                return;
            }
            readRecord(stream, 0);

            int column = recordData[1]&0xFF;
            int lastColumn = recordData[0]&0xFF;

            RecordBlock extData = data2.getRow(ByteEncoder.readShort(recordData, 2) & 0xffff);

            int basePtr = 4;
            int prevColumn = -1;

            while (column <= lastColumn) {
                if (basePtr >= recordData.length) {
                    if (((recordType = stream.readShort(shortBuf)) & 0xffff) != 60) {
                        stream.skip(-2);
                        break;
                    }
                    readRecord(stream, 0);
                    basePtr = 0;
                }

                byte[] prev = recordData;
                if (prev[basePtr] != 2 && basePtr+9 > prev.length) {
                    // the value continues in the next record: join both parts
                    if (((recordType = stream.readShort(shortBuf)) & 0xffff) != 60) {
                        stream.skip(-2);
                        break;
                    }
                    readRecord(stream, 0);
                    byte[] next = recordData;
                    recordData = new byte[next.length + prev.length - basePtr];
                    System.arraycopy(prev, basePtr, recordData, 0, prev.length - basePtr);
                    System.arraycopy(next, 0, recordData, prev.length - basePtr, next.length);
                    basePtr = 0;
                }

                byte[] cur = recordData;
                switch (cur[basePtr]) {
                    case 0:
                        basePtr += 9;
                        break;
                    case 1:
                        extData.insertEntry(prevColumn, column, 1, cur, basePtr+1);
                        basePtr += 9;
                        break;
                    case 2: {
                        int valuePtr = basePtr+1;
                        extData.insertEntry(prevColumn, column, 2, cur, valuePtr);
                        int strLen = ByteEncoder.readShort(recordData, valuePtr) & 0xffff;
                        if (recordData[basePtr+3] != 0) {
                            basePtr += strLen*2 + 4;
                        } else {
                            basePtr += strLen + 4;
                        }
                        break;
                    }
                    case 4:
                        extData.insertEntry(prevColumn, column, 4, cur, basePtr+1);
                        basePtr += 9;
                        break;
                    case 16:
                        extData.insertEntry(prevColumn, column, 3, cur, basePtr+1);
                        basePtr += 9;
                        break;
                    default:
                        return;
                }
                prevColumn = column;
                column++;
            }
        }
    }

    /**
     * Reads a range of cell styles and stores their values in the given map.
     */
    private void readColorMap(RecordStream stream, int[] colorMap) {
        DefaultCellStyle ncs;
        int start, end;
        if (!continueAllowed) {
            skipToRecordEnd(stream);
            return;
        }
        readRecord(stream, 4);
        start = ByteEncoder.readShort(recordData, 0);
        end = ByteEncoder.readShort(recordData, 2) & 0xffff;

        if (end < 256) {
            for (int i = start&0xffff; i <= end && i <= 255; i++) {
                ncs = Workbook.getStyles().get(i);
                ncs.parse(recordData);
                if ((ncs.getLevel()&0xff) > (Workbook.getMaxLevel()&0xff)) {
                    Workbook.setMaxLevel(ncs.getLevel());
                }
                colorMap[i] = ncs.getValue();
            }
        } else {
            Workbook.getStyles().getDefault().parse(recordData);
            ncs = Workbook.getStyles().getDefault();
            int i = start&0xffff;
            ncs.setIndex(i);
            for (; i <= 255; i++) {
                colorMap[i] = Workbook.getStyles().getDefault().getValue();
            }
        }
    }

    /**
     * Reads a single entry with a level and a value for a row and id.
     */
    private void readGeometryRecord(RecordStream stream) {
        final int GEOMETRY_SIZE = 8;
        int rnum,type,id,sz;
        readRecord(stream, GEOMETRY_SIZE);
        rnum = ByteEncoder.readShort(recordData, 0) & 0xffff;
        if (!isRowInRange(rnum)) {
            return;
        }
        id = recordData[2] & 0xff;
        if (!isColumnInRange(id)) {
            return;
        }
        type = ByteEncoder.readShort(recordData, 4) & 0xffff;

        if (type > maxLevel) {
            type = 15;
        }

        sz = (int) ((recordLength&0xFFFF) >= 10 ? ByteEncoder.readInt(recordData, 6) : 0xffff & ByteEncoder.readShort(recordData, 6));
        // an RK number (type 6, the raw 32-bit RK as the other RK paths store it)
        addValue(type, 6, sz);
    }

    /**
     * Finishes the current sheet: stores the pending row count, scales its shapes,
     * sets the default scale and links its objects to their counterparts.
     */
    private void flushPending(boolean pagebreak) {
        if ((this.sheet.getShapeGroup() == null || this.sheet.getShapeList().getCount() != 0)
                && this.pendingRows != 0) {
            int smallestRow = this.sheet.rowData.getFirst().getPosition().getRow()&0xffff;
            workbook.getLayout().getRowTable().setRowCount(smallestRow, this.pendingRows);
        }
        this.pendingRows = 0;
        scaleShapes(this.sheet.getShapeGroup());
        if (!pagebreak) {
            int page = this.sheet.getScale();
            if (page == 0 || page == 1) {
                this.sheet.setScale(100);
            }
        }
        AbstractItemList objList = this.sheet.objects;
        if (objList != null && objList.getCount() > 0 && this.sheet.objectMap != null) {
            for (MethodInfo obj : (Iterable<MethodInfo>) this.sheet.objects) {
                ByteUtils video = sheet.objectMap.find(obj.key);
                if (video != null) {
                    obj.subset = video;
                    video.owner = obj;
                }
            }
        }
    }

    /**
     * Collects the following continuation records into the data of the text object.
     */
    private void readAllChunks(RecordStream stream, TagNode textObj) {
        ByteBuffer2 tmp = new ByteBuffer2();
        while (nextContinueRecord(stream, true)) {
            prependRecordHeader(stream, recordType&0xffff);
            tmp.write(recordData, 0, recordData.length);

            if (textObj.getKind() == 2) {
                readStringRecord(textObj);
            }

        }
        tmp.flush();
        textObj.data = tmp.toByteArray();
    }
    private String partKey;
    protected byte[] rand;
    HashMap nameMap;
    private ArrayList chunkBuf;
    private ArrayList groupList;
    private int rowCursor;
    private int colCursor;
    /** 2 字节记录头缓冲 */
    private final byte[] lenBuf = new byte[2];
    /** 传引用用的单元素数组 */
    int[] refSlot;
    private int subCount;
    private int fontSkipBytes;
    private HashMap visited;
    int bookFlags;

    /**
     * 读取主值与次值及其类型，返回读取之后的偏移。
     */
    private int readCellValue(int dataOff, ColorRef ref) {
        // the AUTOFILTER data lies in the record just read
        this.rand = this.recordData;
        int off = dataOff + 24;
        boolean isD9 = false;
        boolean isNull = false;
        ValueCell vp = null;

        try {
            vp = new ValueCell(ByteEncoder.readUInt16(rand, dataOff + 0) & 0xffff);
            vp.flags = ByteEncoder.readUInt16(rand, dataOff + 2);
            int ro = dataOff + 4;
            switch (rand[ro]) {
                case 0:
                    // 不填充值
                    isD9 = true;
                    break;
                case 2:
                    vp.primary = NumberCodec.decode(rand, ro + 2);
                    break;
                case 4:
                    vp.primary = ByteEncoder.readDouble(rand, ro+2);
                    break;
                case 6: // STRING
                    int rl = rand[ro+6] & 0xff;
                    refSlot[0] = off;
                    String rs = readStringWithOffset(rand, refSlot, rl);
                    off = refSlot[0];
                    vp.primary = rs;
                    break;
                case 8: // BOOLEAN / 错误值
                    if (rand[ro+3] == 1) {
                        switch(rand[ro+2]) {
                            case 0:vp.primary = "#NULL!"; break;
                            case 7:vp.primary = "#DIV/0!"; break;
                            case 15:vp.primary = "#VALUE!"; break;
                            case 36:vp.primary = "#NUM!"; break;
                            case 29:vp.primary = "#NAME?"; break;
                            case 23:vp.primary = "#REF!"; break;
                            case 42:vp.primary = "#N/A"; break;
                        }
                    } else {
                        vp.primary = rand[ro+2] == 1;
                    }
                    break;
                case 12:
                    vp.kind = 2;
                    isNull = true;
                    break;
                case 13:
                    vp.kind = 4;
                    isNull = true;
                    break;
                default:
                    break;
            }

            if (!isD9 && !isNull)
                switch (rand[ro+1]) {
                    case 0:
                        vp.kind = (byte) 6;
                        break;
                    case 1:
                        vp.kind = (byte) 1;
                        break;
                    case 2:
                        vp.kind = (byte) 2;
                        break;
                    case 3:
                        vp.kind = (byte) 0;
                        break;
                    case 4:
                        vp.kind = (byte) 3;
                        break;
                    case 5:
                        vp.kind = (byte) 4;
                        break;
                    case 6:
                        vp.kind = (byte) 5;
                        break;
                }

            isD9 = false;
            isNull = false;
            ro += 10;

            switch (rand[ro]) {
                case 0:
                    // 不填充值
                    isD9 = true;
                    break;
                case 2:
                    vp.secondary = NumberCodec.decode(rand, ro + 2);
                    break;
                case 4:
                    vp.secondary = ByteEncoder.readDouble(rand, ro+2);
                    break;
                case 6: // STRING
                    int rl = rand[ro+6] & 0xff;
                    refSlot[0] = off;
                    String rs = readStringWithOffset(rand, refSlot, rl);
                    off = refSlot[0];
                    vp.secondary = rs;
                    break;
                case 8: // BOOLEAN / 错误值
                    if (rand[ro+3] == 1) {
                        switch(rand[ro+2]) {
                            case 0:vp.secondary = "#NULL!"; break;
                            case 7:vp.secondary = "#DIV/0!"; break;
                            case 15:vp.secondary = "#VALUE!"; break;
                            case 36:vp.secondary = "#NUM!"; break;
                            case 29:vp.secondary = "#NAME?"; break;
                            case 23:vp.secondary = "#REF!"; break;
                            case 42:vp.secondary = "#N/A"; break;
                        }
                    } else {
                        vp.secondary = rand[ro+2] == 1;
                    }
                    break;
                case 12:
                    vp.secondaryKind = 2;
                    isNull = true;
                    break;
                case 13:
                    vp.secondaryKind = 4;
                    isNull = true;
                    break;
                default:
                    break;
            }

            if (!isD9 && !isNull)
                switch (rand[ro+1]) {
                    case 0:
                        vp.secondaryKind = (byte) 6;
                        break;
                    case 1:
                        vp.secondaryKind = (byte) 1;
                        break;
                    case 2:
                        vp.secondaryKind = (byte) 2;
                        break;
                    case 3:
                        vp.secondaryKind = (byte) 0;
                        break;
                    case 4:
                        vp.secondaryKind = (byte) 3;
                        break;
                    case 5:
                        vp.secondaryKind = (byte) 4;
                        break;
                    case 6:
                        vp.secondaryKind = (byte) 5;
                        break;
                }
        } finally {
            applyRecordCell(ref, vp);
        }

        return off;
    }
    private void readStyleRow(RecordStream qn, boolean includeAll, SeriesList2 srb) {
        int cur;
        if ((bookFlags & 0x180fffff) == 0) {
            skipToRecordEnd(qn);
        } else {
            readRecord(qn, 7);
            SeriesEntry pgp = new SeriesEntry(rand[0] & 0xff);
            pgp.setKind(rand[0]);
            pgp.setIndex(ByteEncoder.readUInt16(rand, 1));
            pgp.setCount(ByteEncoder.readShort(rand, 3));
            pgp.setFlags(ByteEncoder.readUInt16(rand, 5));
            cur = 9;

            // 每项 6 字节
            while (cur + 6 <= rand.length) {
                SlotEntry cg = new SlotEntry();
                cg.first = ByteEncoder.readUInt16(rand, cur) & 65535;
                cg.second = ByteEncoder.readUInt16(rand, cur + 2) & 65535;
                cg.level = rand[cur + 4] & 255;
                cg.kind = rand[cur + 5] & 255;
                ListUtil.add(pgp.getSlots(), cg);
                cur += 6;
            }

            if ((includeAll || pgp.getKind() == 3)) {
                srb.addItem(pgp);
            }
        }
    }

    private int readPtgToken(int par, ObjectItem cst) {
        int bo = par;
        switch (rand[par]) {
            case 1:
                cst.setType(3);
                bo = readPropertyBlock(par + 1, cst);
                break;
            case 2:
                cst.setType(2);
                bo = par + 3;
                break;
            case 3:
                cst.setType(1);
                bo = par + 3;
                break;
            case 7:
                cst.setType(0);
                bo = readPropertyBlock(par + 1, cst);
                break;
            case 4:
                cst.setType(4);
                bo = readPropertyBlock(par + 1, cst);
                break;
            case 5:
                cst.setType(5);
                bo = readPropertyBlock(par + 1, cst);
        }

        return bo;
    }

    private void loadRecordBytes(RecordStream qn, AbstractPart part) {
        readRecord(qn, 0);
        byte[] tb = new byte[rand.length - 4];
        System.arraycopy(rand, 4, tb, 0, rand.length - 4);
        part.settings.setBytes(tb);
    }

    static String readStringRecord(byte[] brr, int[] par) {
        int off = par[0];
        short len = ByteEncoder.readShort(brr, off);
        par[0] = off + 2;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < len; ++i) {
            appendRichText(sb, brr, par);
        }

        return BuilderResults.asString(sb);
    }
    private int readFormulaRecord(int bo, CellStyle2 tp) {
        int foc = ByteEncoder.readUInt16(rand, bo) & 65535;
        int nro = bo + 2 + 2;

        if (foc == 0) {
            nro += 2;
            return nro;
        } else {
            int start = nro;
            nro = readCellAttributes(rand, nro, tp, recordLength & 65535);
            int fo = foc - (nro - start);
            if (fo == 0) {
                return nro;
            } else {
                nro += 6;
                int tl = 65535 & ByteEncoder.readUInt16(rand, nro);
                FormulaCache cc = new FormulaCache();
                nro = readRecords(cc, rand, nro + 2, tl);
                cc.load(tp, bookName, partKey);
                if (start + foc == nro) {
                    return nro;
                } else {
                    return bo + 6 + foc;
                }
            }
        }
    }
    private int findRecordEnd(int dataOff, CellStyle2 cellStyle, int recordLen) {
        if (dataOff >= rand.length) return dataOff;
        int bo = dataOff;
        int nro = readCellAttributes(rand, dataOff, cellStyle, recordLength & 0xffff);
        int fo = recordLen - (nro - bo);
        if (fo == 0) return nro;
        nro += 6;
        int tl = ByteEncoder.readUInt16(rand, nro) & 0xffff;
        FormulaCache cc = new FormulaCache();
        nro = readRecords(cc, rand, nro + 2, tl);
        cc.load(cellStyle, bookName, partKey);
        return nro;
    }

    private int copyRecordBytes(RecordStream qn, int nextOff, int offset, byte[] dst, int sf, int len, boolean fg) {
        int offEnd = offset + len;
        if (offEnd > (recordLength & 0xffff)) {
            int sfEnd = sf + len;
            // 跨越记录边界时逐段复制，并读入后续记录
            while (sfEnd - sf > (recordLength & 0xffff) - offset) {
                int sl = (recordLength & 0xffff) - offset;
                if (!fg) System.arraycopy(rand, offset, dst, sf, sl);
                sf += sl;
                boolean r = readBof(qn, nextOff != 0, fg);
                if (r) return -1;
                offset = nextOff;
            }
            int alen = sfEnd - sf;
            if (!fg) System.arraycopy(rand, offset, dst, sf, alen);
            offset += alen;
        } else {
            if (!fg) System.arraycopy(rand, offset, dst, sf, len);
            offset = offEnd;
        }
        return offset;
    }

    private void readSheetBlock(RecordStream qn, ExternalBookBlock bz) {
        String[] csa = null;
        int fi = 0;
        int cv = 0;
        int si = 0;
        int ci = 0;

        while(advanceRecord(qn, true)) {
            switch (recordType) {
                case 205:
                    this.readRecord(qn, 2);
                    csa[cv++] = ByteWriter.readString(rand, 0);
                    break;
                case 208:
                    this.readRecord(qn, 0);
                    bz.filters = new Filter[(int) ByteEncoder.readShort(rand, 0)];
                    bz.multiSheet = ((rand[5] & 255) & 128) != 0;
                    if (!bz.multiSheet) {
                        bz.pageItems = new String[ByteEncoder.readShort(rand, 4)][];
                    } else {
                        bz.pageItems = new String[1][];
                    }

                    for(int i = 0; i < bz.filters.length; ++i) {
                        bz.filters[i] = new Filter(bz, ByteEncoder.readShort(rand, 2));
                    }
                    break;
                case 210:
                    this.readRecord(qn, 0);
                    int[] fsi = new int[rand.length / 2];

                    for(int i = 0; i < fsi.length; ++i) {
                        fsi[i] = ByteEncoder.readUInt16(rand, i * 2) & '\uffff';
                    }

                    bz.filters[ci].positions = fsi;
                    ++ci;
                    break;
                case 209:
                    this.readRecord(qn, 2);
                    csa = new String[ByteEncoder.readUInt16(rand, 0)];
                    bz.pageItems[si] = csa;
                    ++si;
                    cv = 0;
                    break;
                case 437:
                    this.readLabelCell(qn, bz.filters[fi].source);
                    ++fi;
                    break;
                case 2148:
                    this.loadRecordBytes(qn, bz.part);
                    break;
                case 81:
                    this.readLabelRecord(qn, bz.filters[fi].source);
                    ++fi;
                    break;
                case 82:
                    this.readFormulaText(qn, bz.filters[fi].source);
                    ++fi;
            }
        }

    }

    /**
     * 读取颜色描述：色调及按类型给出的颜色值。
     */
    private ColorSpec readNumberValue(byte[] ba, int off) {
        ColorSpec nc = new ColorSpec(false);
        double tint = ByteEncoder.readShort(ba, off + 2) * 1.0D / 32767.0D;
        nc.setAmount(tint);
        int ro;
        switch (ba[off]) {
            case 0:
                nc.setDirectFlag(true);
                break;
            case 1:
                ro = ByteEncoder.readInt(ba, off + 4);
                if (ro >= 64) {
                    nc.setMode(1, ro);
                } else {
                    nc.setMode(3, ro);
                }
                break;
            case 2:
                int rgb = ((ba[off + 4] & 255) << 16) + ((ba[off + 5] & 255) << 8) + (ba[off + 6] & 255);
                nc.setMode(2, rgb);
                break;
            case 3:
                ro = ByteEncoder.readInt(ba, off + 4);
                nc.setMode(4, ro);
        }
        return nc;
    }
    private void readCellFlags(RecordStream qn, int[] wval) {
        readRecord(qn, 2);
        int lms;
        if (!isRowInRange(ByteEncoder.readUInt16(rand, 0) & 65535)) {
            return;
        }
        int lm = rand[2] & 255;
        if (SelectionState.isActive()) {
            lms = SelectionState.index;
        } else {
            lms = -1;
        }

        for (int i = 4; i < rand.length - 2; i += 2) {
            if (isColumnInRange(lm)) {
                int c = ByteEncoder.readUInt16(rand, i) & 65535;
                int b = c > maxLevel ? 15 : c;

                boolean f2;
                if (lms < 0) {
                    f2 = b == (wval[lm] & '\uffff');
                } else {
                    f2 = lms == b;
                }

                setLevel(b);
                if (this.done) {
                    this.onMatch();
                } else if (f2) {
                    this.onMismatch();
                }
            }

            ++lm;
        }

        if (!this.done) {
            finishAt(lm - 1);
        }

    }

    private static void appendRichText(StringBuilder s, byte[] b, int[] p) {
        int off = p[0];
        int sl = ByteEncoder.readInt(b, off);
        p[0] = off + 4;

        while (sl > 0) {
            String part = ByteWriter.readStringBounded(b, p);
            sl -= part.length();
            s.append(part);
        }
    }
    
    /**
     * SELECTION (0x1D): the selection of one pane (pnn: 0 bottom right, 1 top right, 2 bottom
     * left, 3 top left), as a CellEntry of the view's pane selections: the active cell, the index
     * of the range holding it and the selected ranges (RefU: rows 2 bytes each, columns 1 byte
     * each). A view without a pane has only the top-left one, so its selection is kept as pane 3
     * whatever pnn says.
     */
    private void readSelection(RecordStream stream, boolean hasPane, SeriesList2 selections) {
        readRecord(stream, 9);
        int length = this.recordLength & 0xFFFF;
        CellEntry entry = new CellEntry(hasPane ? this.recordData[0] & 0xFF : 3);
        entry.setRow(ByteEncoder.readUInt16(this.recordData, 1) & 0xFFFF);
        entry.setColumn(ByteEncoder.readUInt16(this.recordData, 3) & 0xFFFF);
        entry.setActiveIndex(ByteEncoder.readUInt16(this.recordData, 5) & 0xFFFF);
        int count = ByteEncoder.readUInt16(this.recordData, 7) & 0xFFFF;
        int offset = 9;
        for (int i = 0; i < count && offset + 6 <= length; i++, offset += 6) {
            entry.getRanges().add(CellRange.of(ByteEncoder.readUInt16(this.recordData, offset) & 0xFFFF,
                    this.recordData[offset + 4] & 0xFF, ByteEncoder.readUInt16(this.recordData, offset + 2) & 0xFFFF,
                    this.recordData[offset + 5] & 0xFF));
        }
        selections.addItem(entry);
    }

    private boolean readColumnRange(RecordStream qn, FieldInfo fi) {
        readRecord(qn, 9);
        fi.setSplitY(ByteEncoder.readUInt16(rand, 2));
        fi.setSplitX(ByteEncoder.readUInt16(rand, 0));
        fi.setTopRow(ByteEncoder.readUInt16(rand, 4));
        fi.setLeftColumn(ByteEncoder.readUInt16(rand, 6));
        fi.setActivePane(rand[8]);
        return fi.getSize() > 16383;
    }

    private void readLabelCell(RecordStream qn, CommentNode nr) {
        this.readRecord(qn, 2);
        String rs = CharsetTable.nameOf(rand[0]);
        nr.text = qualifyName(readStringAt(rand, 2), rs);
    }

    // 读取下一条记录的类型；遇到下列记录类型时回退记录头并返回 false
    private boolean advanceRecord(RecordStream qn, boolean core) {
        this.recordType = qn.readShort(lenBuf);
        switch (recordType) {
            case 133:
            case 140:
            case 352:
            case 425:
            case 2198:
                break;
            case 213:
                if (!core) return true;
                break;
            default:
                return true;
        }

        qn.skip(-2);
        return false;
    }

    private ArrayList cellList2;

    private boolean readBof(RecordStream stream, boolean xls, boolean skipImmediate) {
        recordType = stream.readShort(shortBuf);

        if (xls) {
            if ((0xFFFF & recordType) != 2150) {
                ErrorInfo error = new ErrorInfo(6, "File is corrupted");
                context.getDiagnostics().getLog().add(error);
                stream.skip(-2);
                return true;
            }
            if (skipImmediate) {
                skipToRecordEnd(stream);
            } else {
                readRecord(stream, 0);
            }
        } else {
            if (recordType != 60 && recordType != 235) {
                ErrorInfo error = new ErrorInfo(6, "File is corrupted");
                context.getDiagnostics().getLog().add(error);
                stream.skip(-2);
                return true;
            }
            if (skipImmediate) {
                skipToRecordEnd(stream);
            } else {
                readRecord(stream, 0);
            }
        }
        return false;
    }

    private String readLongString(byte[] data) {
        int[] offset = new int[]{4};
        int remaining = ByteEncoder.readShort(data, offset[0]);
        StringBuilder builder = new StringBuilder();

        while (remaining > 0) {
            String part = ByteWriter.readString(data, offset);
            remaining -= part.length();
            builder.append(part);
        }

        return BuilderResults.asString(builder);
    }

static int readCellAttributes(byte[] data, int offset, CellStyle2 style, int sheetProtection) {
    Workbook2 workbook2 = style.getWorkbook();
    long mask = ByteEncoder.readUInt32(data, offset) & 0xFFFFFFFFL;
    int protection = ByteEncoder.readShort(data, offset + 4);
    boolean invertedBorders = (data[offset + 4] & 0xFF & 0x01) != 0;
    int index = offset + 6;

    if (mask == 0L) {
        return index;
    }

    // number format (flag 16384), by index or as a user format string (option bit 0)
    if ((mask & 0x2000000L) != 0L) {
        if (!invertedBorders) {
            int fontIndex2 = data[index + 1] & 0xFF;
            int i = 0;
            while (i < workbook2.getFormats().size()) {
                DefinedName definedFont = (DefinedName) workbook2.getFormats().get(i);
                if (definedFont.getIndex() != fontIndex2) {
                    i++;
                } else {
                    String stringBuffer = definedFont.getFormatCode();
                    if (stringBuffer != null && !"".equals(stringBuffer)) {
                        style.setNumberFormat(stringBuffer);
                    }
                    break;
                }
            }
            style.setNumberFormatIndex(fontIndex2);
            style.markDirty(16384);
            index += 2;
        } else {
            int nameLength = 0xFFFF & ByteEncoder.readShort(data, index);
            index += 2;
            if (nameLength > 0) {
                int[] position = new int[]{index};
                style.setNumberFormat(readPrefixedString(data, position));
                index = position[0];
            }
        }
    }

    // font block
    if ((0x4000000L & mask) != 0L) {
        boolean newAlgorithmLegacyParentFlag =
                ByteEncoder.readInt(data, index + 92) == 0;
        boolean backModeSimple =
                ByteEncoder.readInt(data, index + 96) == 0;
        boolean moreBorders =
                ByteEncoder.readInt(data, index + 100) == 0;
        boolean reverse90 =
                (data[index + 88] & 0xFF & 0x02) == 0x00;
        boolean reverseAlgo =
                (data[index + 88] & 0xFF & 0x80) == 0x00;
        int ibst = ByteEncoder.readInt(data, index + 64);

        if (ibst != -1) {
            style.getFont().setHeight((short) (ibst / 20));
        }
        if (reverse90) {
            style.getFont().setItalic((data[index + 68] & 0xFF & 0x02) != 0x00);
        }
        if (moreBorders) {
            style.getFont().setWeight(0xFFFF & ByteEncoder.readShort(data, index + 72));
        }
        if (reverseAlgo) {
            style.getFont().setStrikeout((data[index + 68] & 0xFF & 0x80) != 0x00);
        }
        if (newAlgorithmLegacyParentFlag) {
            short alcv = ByteEncoder.readShort(data, index + 74);
            switch (alcv) {
            case 1:
                style.getFont().setSuperscript(true);
                break;
            case 2:
                style.getFont().setSubscript(true);
                break;
            }
        }
        if (backModeSimple) {
            short bmcBackPattern2 = ByteEncoder.readShort(data, index + 76);
            switch (bmcBackPattern2) {
            case 0:
                style.getFont().setUnderline(0);
                break;
            case 1:
                style.getFont().setUnderline(1);
                break;
            case 2:
                style.getFont().setUnderline(2);
                break;
            case 0x0021:
                style.getFont().setUnderline(3);
                break;
            case 0x0022:
                style.getFont().setUnderline(4);
                break;
            default:
                break;
            }
        }
        int fontIndex = ByteEncoder.readInt(data, index + 80);
        if (fontIndex != -1) {
            style.getFont().setColor(workbook2.getPalette().getColor(fontIndex));
        }

        index += 118;
    }

    // alignment block
    if ((0x8000000L & mask) != 0L) {
        if ((1L & mask) == 0L) {
            style.setHorizontalAlignment(BorderStyle.fromCode(data[index] & 0xFF & 0x0007, false));
        }
        if ((2L & mask) == 0L) {
            style.setVerticalAlignment(BorderStyle.fromCode((data[index] & 0xFF & 0x0070) >> 4, true));
        }
        if ((4L & mask) == 0L) {
            style.setWrapText((data[index] & 0xFF & 0x0008) != 0x00);
        }
        if ((8L & mask) == 0L) {
            style.setRotation(data[index + 1]);
        }
        if ((0x10L & mask) == 0L) {
            style.setJustifyLast((data[index] & 0xFF & 0x0080) != 0x00);
        }
        if ((0x20L & mask) == 0L) {
            int fillPattern = data[index + 2] & 0xFF & 0x0F;
            int reversePattern = data[index + 4] & 0xFF;

            if (reversePattern != 0x00FF) {
                style.setIndent(reversePattern);
            } else {
                style.setIndent(fillPattern);
            }
        }
        if ((0x40L & mask) == 0L) {
            style.setShrinkToFit((data[index + 2] & 0xFF & 0x10) != 0x00);
        }
        if ((0x80L & mask) == 0L) {
            style.setMergeCells((data[index + 2] & 0xFF & 0x20) != 0x00);
        }
        if ((0x80000000L & mask) != 0L) {
            int readingOrder = data[index + 2] & 0xFF & 0xC0;
            switch (readingOrder >> 6) {
            case 0:
                style.setReadingOrder(0);
                break;
            case 1:
                style.setReadingOrder(1);
                break;
            case 2:
                style.setReadingOrder(2);
                break;
            }
        }

        index += 8;
    }

    // border block
    if ((mask & 0x10000000L) != 0L) {
        if ((protection & 0xFFFF & 4) != 0) {
            style.getBorders().present = true;
        }
        int lineStyles = ByteEncoder.readShort(data, index);
        long colors = ByteEncoder.readShort(data, index + 2) & 0xFFFF;
        if ((mask & 0x400L) == 0L) {
            style.getBorders().get(1).setLineStyle(lineStyles & 0xFFFF & 0xF);
            style.getBorders().get(1).setColor(workbook2.getPalette().getColor((int) (colors & 0xFFFFFFFFL & 0x3FL)));
        }
        if ((0x800L & mask) == 0L) {
            style.getBorders().get(2).setLineStyle((lineStyles & 0xFFFF & 0xF0) >> 4);
            style.getBorders().get(2).setColor(workbook2.getPalette().getColor((int) ((colors & 0xFFFFFFFFL & 0x3F8L) >> 7)));
        }
        long colorBits = colors & 0xFFFFFFFFL;
        boolean diagonalDown = (colorBits & 0x4000L) != 0L;
        boolean diagonalUp = (colorBits & 0x8000L) != 0L;
        long moreColors = ByteEncoder.readUInt32(data, index + 4);
        if ((mask & 0x1000L) == 0L) {
            style.getBorders().get(4).setLineStyle((lineStyles & 0xFFFF & 0xF00) >> 8);
            style.getBorders().get(4).setColor(workbook2.getPalette().getColor((int) (moreColors & 0xFFFFFFFFL & 0x3FL)));
        }
        if ((0x2000L & mask) == 0L) {
            style.getBorders().get(8).setLineStyle((lineStyles & 0xFFFF & 0xF000) >> 12);
            style.getBorders().get(8).setColor(workbook2.getPalette().getColor((int) ((moreColors & 0xFFFFFFFFL & 0x3F8L) >> 7)));
        }
        if ((0x4000L & mask) == 0L && diagonalDown) {
            BorderLine edge = style.getBorders().get(16);
            long diagonal = moreColors & 0xFFFFFFFFL;
            edge.setLineStyle((int) ((diagonal & 0x1E00000L) >> 21));
            style.getBorders().get(16).setColor(workbook2.getPalette().getColor((int) ((0x1FC00L & diagonal) >> 14)));
        }
        if ((mask & 0x8000L) == 0L && diagonalUp) {
            BorderLine edge = style.getBorders().get(32);
            long diagonal = moreColors & 0xFFFFFFFFL;
            edge.setLineStyle((int) ((diagonal & 0x1E00000L) >> 21));
            style.getBorders().get(32).setColor(workbook2.getPalette().getColor((int) ((diagonal & 0x1FC00L) >> 14)));
        }
        index += 8;
    }

    // pattern block
    if ((0x20000000L & mask) != 0L) {
        if ((0x10000L & mask) == 0L) {
            style.setFillPattern((data[index + 1] & 0xFF) >> 2);
        }

        if ((0x20000L & mask) == 0L) {
            int idx = data[index + 2] & 0xFF & 0x7F;
            style.setForegroundColor(workbook2.getPalette().getColor(idx));
        }

        if ((0x40000L & mask) == 0L) {
            int idx = (0xFFFF & ByteEncoder.readShort(data, index + 2) & 0x3F80) >> 7;
            style.setBackgroundColor(workbook2.getPalette().getColor(idx));
        }
        index += 4;
    }

    // protection block
    if ((0x40000000L & mask) != 0L) {
        if ((0x100L & mask) == 0L) {
            style.setLocked((data[index] & 0xFF & 0x01) != 0x00);
        }

        if ((0x200L & mask) == 0L) {
            style.setHidden((data[index] & 0xFF & 0x02) != 0x00);
        }
        index += 2;
    }
    return index;
}

    static ByteBuffer2 findWorkbookStream(app.core.BlockContainer file) {
        // some workbooks r called Book instead of Workbook
        ByteBuffer2 stream = file.getRoot().getStream("Workbook");
        if (stream == null) {
            stream = file.getRoot().getStream("WORKBOOK");
            file.getRoot().setStreamName("WORKBOOK");
        } else {
            file.getRoot().setStreamName("Workbook");
        }

        if (stream == null) {
            stream = file.getRoot().getStream("Book");
            if (stream != null) {
                byte[] header = new byte[6];
                stream.read(header, 0, 6);
                // the stream has to start with a BOF record
                if (header[0] == 9 && header[1] == 8 && header[2] == 16 && header[3] == 0 && header[4] == 0 && header[5] == 6) {
                    file.getRoot().setStreamName("Book");
                    stream.seek(-6L, 1);
                    return stream;
                }

                return null;
            }
        }

        return stream;
    }

    private static String readRichString(byte[] data, int[] offset) {
        StringBuilder sb = new StringBuilder();
        appendRichText(sb, data, offset);
        return BuilderResults.asString(sb);
    }

    private ColorSpec readCellValue(byte[] data, int offset) {
        ColorSpec value = new ColorSpec(false);
        byte valueType = data[offset];

        switch(valueType) {
            case 1:
                value.setMode(3, ByteEncoder.readInt(data, offset + 4));
                break;
            case 2:
                // the color components are taken from the current record
                int argb = Color2.argb(0xFF & recordData[offset + 7], 0xFF & recordData[offset + 4], 0xFF & recordData[offset + 5], 0xFF & recordData[offset + 6]).getArgb();
                value.setMode(2, argb);
                break;
            case 3:
                value.setMode(4, ByteEncoder.readInt(data, offset + 4));
                break;
            case 4:
                return value;
        }

        value.setAmount(ByteEncoder.readDouble(data, offset + 8));
        return value;
    }

    private void readDefaultColWidth(RecordStream stream) {
        this.readRecord(stream, 2);
        int width = 0xFFFF & ByteEncoder.readShort(recordData, 0);
        if (width != 8) {
            if (width == 12 && "\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af".equals(workbook.getDefaultFont().getName())) {
                double columnWidth = width + (double)(workbook.unitWidth - workbook.padding) / (double)workbook.unitWidth;
                sheet.getColumnDefaults().defaultColumnWidth = columnWidth;
                sheet.getColumnDefaults().standardColumnWidth = columnWidth;
            } else {
                double columnWidth = width * 8 < 12 ? (double)(width * 8) / 12.0 : (double)(width * 8 - 5) / 7.0;
                sheet.getColumnDefaults().defaultColumnWidth = columnWidth;
                sheet.getColumnDefaults().standardColumnWidth = columnWidth;
            }
        }

        int type = stream.readShort(shortBuf);
        this.recordType = type;
        if ((type & 65535) == 512) {
            this.readRecord(stream, 0);
        } else {
            stream.skip(-2);
        }
    }

    private void readXf(RecordStream stream) {
        if (hasSharedStrings) {
            hasSharedStrings = false;
            flushPending();
            advanceToRow(Integer.MAX_VALUE);
            resetRunState();
        } else if (columnCount2 >= rowBuffers.length) {
            flushPending();
            advanceToRow(Integer.MAX_VALUE);
            resetRunState();
        }

        readRecord(stream, 16);
        int xfIndex = 0xFFFF & ByteEncoder.readShort(recordData, 0);
        RecordState state = new RecordState();
        state.index = xfIndex;
        rowBuffers[columnCount2++] = state;

        int isStyle = recordData[7] & 255 & 0x80;
        int code = ByteEncoder.readShort(recordData, 6);
        state.code = (short) Math.min(isStyle != 0 ? code & Short.MAX_VALUE : code, 0x1FFE);
        state.flags = recordData[12];
        state.extFlags = recordData[15];
        state.status = (this.recordData[14] & 0xFF)
                | ((state.extFlags & 0xFF & 0x0F) << 8);
        if (state.status < 15 || state.status > this.maxLevel) {
            state.status = 15;
        }
        state.extFlags = (byte) (state.extFlags & 0xF0);

        byte level = state.getLowNibbleValue();
        if ((level & 255) > (this.sheet.getMaxOutlineLevel() & 255)) {
            this.sheet.setMaxOutlineLevel(level);
        }
    }

    private void readSheetName(RecordStream stream) {
        readRecord(stream, 0);
        addHyperlink(workbook2.getHyperlinks(), recordData);
        recordType = stream.readShort(shortBuf);
        if ((recordType & 0xFFFF) == 2048) {
            readRecord(stream, 0);
            if (workbook2.getHyperlinks().getCount() != 0) {
                Hyperlink2 link = workbook2.getHyperlinks().get(workbook2.getHyperlinks().getCount() - 1);
                link.setTarget(TextDecoder.unicode().decode(recordData, 10, recordData.length - 12));
            }
        } else {
            stream.skip(-2);
        }
    }

    private void readRecordLoop(RecordStream stream, CommentNode state) {
        while (advanceRecord(stream, true)) {
            switch (recordType) {
                case 81:
                    readLabelRecord(stream, state);
                    break;
                case 82:
                    readFormulaText(stream, state);
                    break;
                case 437:
                    readLabelCell(stream, state);
                    break;
                case 2148:
                    loadRecordBytes(stream, state.anchor);
            }
        }
    }

    private void readRangeFlags(RecordStream stream) {
        readRecord(stream, 6);
        int count = 0xFFFF & ByteEncoder.readShort(recordData, 4);
        CellRange bounds = new CellRange();
        if (count != 0) {
            int pos = 6;

            for(int n = 0; n < count; ++n) {
                if (pos + 8 > (recordLength & 0xFFFF)) {
                    if (pos != (recordLength & 0xFFFF)) {
                        // the range is split between this record and the following CONTINUE record
                        byte[] range = new byte[8];
                        int head = (recordLength & 0xFFFF) - pos;
                        System.arraycopy(recordData, pos, range, 0, head);
                        recordType = stream.readShort(shortBuf);
                        if ((recordType & 0xFFFF) != 60) {
                            stream.skip(-2);
                            return;
                        }

                        readRecord(stream, 0);
                        pos = 8 - head;
                        System.arraycopy(recordData, 0, range, head, pos);
                        bounds.firstRow = 0xFFFF & ByteEncoder.readShort(range, 0);
                        bounds.lastRow = 0xFFFF & ByteEncoder.readShort(range, 2);
                        bounds.firstColumn = ByteEncoder.readShort(range, 4);
                        bounds.lastColumn = ByteEncoder.readShort(range, 6);

                        for(int row = bounds.firstRow; row <= bounds.lastRow; ++row) {
                            for(int column = bounds.firstColumn; column <= bounds.lastColumn; ++column) {
                                sheet.getCell(row, column).setMerged(true);
                            }
                        }

                        continue;
                    }

                    recordType = stream.readShort(shortBuf);
                    if ((recordType & 0xFFFF) != 60) {
                        stream.skip(-2);
                        return;
                    }

                    readRecord(stream, 0);
                    pos = 0;
                }

                bounds.firstRow = 0xFFFF & ByteEncoder.readShort(recordData, pos);
                bounds.lastRow = 0xFFFF & ByteEncoder.readShort(recordData, pos + 2);
                bounds.firstColumn = ByteEncoder.readShort(recordData, pos + 4);
                bounds.lastColumn = ByteEncoder.readShort(recordData, pos + 6);

                for(int row = bounds.firstRow; row <= bounds.lastRow; ++row) {
                    for(int column = bounds.firstColumn; column <= bounds.lastColumn; ++column) {
                        sheet.getCell(row, column).setMerged(true);
                    }
                }

                pos += 8;
            }

        }
    }

    private static String readFilePath(byte[] data, int[] offset) {
        offset[0] += 16;
        short upLevels = ByteEncoder.readShort(data, offset[0]);
        offset[0] += 2;
        int length = ByteEncoder.readInt(data, offset[0]);
        offset[0] += 4;
        String path;
        if (length > 1) {
            path = TextDecoder.ansi().decode(data, offset[0], length - 1);
        } else {
            path = null;
        }

        // each level up is written as a "..\" prefix
        if (upLevels > 0) {
            StringBuilder prefix = new StringBuilder();

            for(int i = 0; i < upLevels; ++i) {
                prefix.append("..\\");
            }

            path = BuilderResults.asString(prefix) + path;
        }

        offset[0] += length + 24;
        int extraLength = ByteEncoder.readInt(data, offset[0]);
        if (extraLength != 0) {
            int pathLength = ByteEncoder.readInt(data, offset[0] + 4);
            path = TextDecoder.unicode().decode(data, offset[0] + 10, pathLength);
        }

        offset[0] += extraLength + 4;
        return path;
    }

    private void readPrintSetup(RecordStream stream) {
        recordLength = stream.readShort(shortBuf);
        stream.skip(recordLength & 0xFFFF);
        recordType = stream.readShort(shortBuf);

        if ((recordType & 0xFFFF) == 93) {
            recordLength = stream.readShort(shortBuf);
            stream.skip(4);
            stream.readFully(shortBuf);
            stream.skip((recordLength & 0xFFFF) - 6);
            if (shortBuf[0] == 5) {
                readHeaderBlock(stream);
            }
        } else {
            stream.skip(-2);
        }
    }
    private IntStack boundSheetOffsets;
    private static final AttributeIndex FONT_NAMES = new AttributeIndex(
            "Berlin Sans FB Demi", "Aharoni", "Monotype Corsiva",
            "\uFF2D\uFF33 \uFF30\u30B4\u30B7\u30C3\u30AF");

    private void readSheetRecords3(RecordStream stream) {
        readRecord(stream, 8);
        int count1 = ByteEncoder.readUInt16(recordData, 0) & 0xFFFF;
        Table table = Session.current.createTable();
        table.currentIndex = ByteEncoder.readUInt16(recordData, 2) & 0xFFFF;
        table.shownIndex = ByteEncoder.readUInt16(recordData, 4) & 0xFFFF;
        int count2 = ByteEncoder.readUInt16(recordData, 6) & 0xFFFF;
        if (count2 > 0) {
            table.resultRefs = new ArrayList();
            cursor[0] = 8;
            readEntries(recordData, cursor, count2, table.resultRefs);
        }
        for (; count1 > 0; count1--) {
            recordType = stream.readShort(shortBuf);
            if (recordType == 0x3C || recordType == 0xAF) {
                readRecord(stream, 7);
                Scenario row = new Scenario();
                table.add(row);
                int cellCount = ByteEncoder.readUInt16(recordData, 0) & 0xFFFF;
                row.locked = recordData[2] != 0;
                row.hidden = recordData[3] != 0;
                int rt = recordData[4] & 0xFF;
                int cap1 = recordData[5] & 0xFF;
                int cap2 = recordData[6] & 0xFF;
                cursor[0] = 7;
                row.name = readStringIndexed(recordData, cursor, rt, cap2);
                int nextOffset = cursor[0];
                if (cap2 != 0) {
                    cursor[0] = nextOffset;
                    row.user = readNameString(recordData, cursor, cap2);
                    nextOffset = cursor[0];
                }
                if (cap1 != 0) {
                    cursor[0] = nextOffset;
                    row.comment = readNameString(recordData, cursor, cap1);
                    nextOffset = cursor[0];
                }
                for (int i = 0; i < cellCount; i++) {
                    CellReference ref = new CellReference();
                    row.getInputCells().add(ref);
                    ref.row = (ByteEncoder.readUInt16(recordData, nextOffset) & 0xFFFF);
                    ref.column = (ByteEncoder.readShort(recordData, nextOffset + 2) & 0x3FFF);
                    ref.flagged = (recordData[nextOffset + 3] & 255 & 0x40) != 0;
                    nextOffset += 4;
                }
                for (int i = 0; i < cellCount; i++) {
                    CellReference ref = (CellReference) row.getInputCells().get(i);
                    cursor[0] = nextOffset;
                    if (!readRichString(cursor, stream, ref)) {
                        return;
                    }
                    nextOffset = cursor[0];
                }
                if (nextOffset + cellCount * 2 >= (recordLength & 0xFFFF)) continue;
                if ((recordType & 0xFFFF) != 0x3C && (recordType & 0xFFFF) != 0xAF) {
                    stream.skip(-2);
                    return;
                }
                readRecord(stream, 0);
                continue;
            }
            stream.skip(-2);
            return;
        }
    }

    private void applyNameRecord(byte[] data) {
        int header = ByteEncoder.readUInt16(data, 0) & 0xFFFF;
        int idx = header & 0xFFF;
        String name;
        int pageIdx = -1;
        if ((header & 0x8000) == 0) {
            name = readStringRecord(data);
        } else {
            pageIdx = data[2] & 0xFF;
            name = BuiltinStyleNames.get(pageIdx, data[3] & 0xFF);
        }
        if (!StringUtil.isEmpty(name) && idx < workbook.getStyles().getCount()) {
            CellStyle2 cd = workbook.getStyles().get(idx);
            cd.setName(name);
            if (pageIdx != -1) {
                cd.setBuiltInId(pageIdx);
            }
        }
    }

    private void readTableRecord(RecordStream stream) {
        reader.reset();
        reader.skip(12);
        byte tableType = reader.readByte();
        if (tableType != 2 && tableType != 3) {
            return;
        }
        reader.skip(6);
        int rangeCount = reader.readShort() & 0xFFFF;
        reader.skip(6);
        ArrayList rangeList = new ArrayList();
        for (int i = 0; i < rangeCount; i++) {
            CellRange rng = new CellRange();
            rng.firstRow = reader.readWord() & 0xFFFF;
            rng.lastRow = reader.readWord() & 0xFFFF;
            rng.firstColumn = reader.readWord() & 0xFFFF;
            rng.lastColumn = reader.readWord() & 0xFFFF;
            ListUtil.add(rangeList, rng);
        }
        int extra = reader.readInt();
        if (tableType == 3) {
            int lastIdx = workbook2.getFieldMarkers().appendNew();
            FieldMarker fmr = workbook2.getFieldMarkers().get(lastIdx);
            fmr.entries = rangeList;
            fmr.flags = extra;
        } else {
            ProtectionFeature ft = new ProtectionFeature(workbook2.getProtectionFeatures());
            ft.ranges = rangeList;
            boolean hasExtra = extra != 0;
            RecordCursor rdr = reader;
            if (rdr.position + 4 > (rdr.length & 0xFFFF)) {
                return;
            }
            ft.setFlags(rdr.readShort());
            reader.skip(2);
            ft.setValue(reader.readValue());
            if (hasExtra) {
                RecordCursor rdr2 = reader;
                if (rdr2.position + 4 < (rdr2.length & 0xFFFF)) {
                    int len = reader.readInt() + 4;
                    int available = (rdr2.length & 0xFFFF) - (rdr2.position - 4);
                    if (len >= 4 && len <= available) {
                        ft.data = new byte[len];
                        reader.skip(-4);
                        reader.read(ft.data, 0, len);
                    }
                }
            }
            workbook2.getProtectionFeatures().add(ft);
        }
    }

    private int normalizeCode(int code) {
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 20:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
            case 39:
            case 41:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 52:
            case 55:
            case 61:
            case 64:
            case 66:
            case 81:
            case 82:
            case 84:
            case 86:
            case 90:
            case 91:
            case 213:
            case 216:
            case 218:
            case 351:
            case 354:
            case 358:
            case 420:
            case 886:
            case 961:
            case 962:
            case 963:
            case 964:
            case 965:
            case 966:
            case 971:
            case 972:
            case 974:
            case 981:
                return code;
        }
        return 0;
    }

    private void readObjectData(RecordStream stream) {
        if ((flags & 0x4000) == 0) {
            skipToRecordEnd(stream);
            return;
        }
        readRecord(stream, 18);
        short tp = ByteEncoder.readShort(recordData, 12);
        int objectVer = ByteEncoder.readInt(recordData, 14);
        ByteUtils shape = workbook2.getTables().getById(objectVer);
        if (shape == null) {
            return;
        }
        if (tp == 0) {
            int commentLen = ByteEncoder.readInt(recordData, 18);
            ByteEncoder.readInt(recordData, 22);
            int fmlaLen = ByteEncoder.readInt(recordData, 26);
            ByteEncoder.readInt(recordData, 30);
            int fmlaNumberLen = ByteEncoder.readInt(recordData, 34);
            ByteEncoder.readInt(recordData, 38);
            int fontStyleLen = ByteEncoder.readInt(recordData, 42);
            int dtValidLen = ByteEncoder.readInt(recordData, 46);
            int formatLen = ByteEncoder.readInt(recordData, 50);
            int offset = 54;
            if (commentLen != 0) {
                CellStyle2 comment = new CellStyle2(workbook);
                comment.setKind((byte) 0);
                offset = findRecordEnd(54, comment, commentLen);
                shape.setHeaderFormat(comment);
            }
            if (fmlaLen != 0) {
                CellStyle2 fmla = new CellStyle2(workbook);
                fmla.setKind((byte) 0);
                offset = findRecordEnd(offset, fmla, fmlaLen);
                shape.setDataFormat(fmla);
            }
            if (fmlaNumberLen != 0) {
                CellStyle2 fmlaNumber = new CellStyle2(workbook);
                fmlaNumber.setKind((byte) 0);
                offset = findRecordEnd(offset, fmlaNumber, fmlaNumberLen);
                shape.setTotalsFormat(fmlaNumber);
            }
            if (fontStyleLen != 0) {
                CellStyle2 fontStyle = new CellStyle2(workbook);
                fontStyle.setKind((byte) 0);
                offset = findRecordEnd(offset, fontStyle, fontStyleLen);
                shape.setBorderFormat(fontStyle);
            }
            if (dtValidLen != 0) {
                CellStyle2 dtValid = new CellStyle2(workbook);
                dtValid.setKind((byte) 0);
                offset = findRecordEnd(offset, dtValid, dtValidLen);
                shape.setHeaderBorderFormat(dtValid);
            }
            if (formatLen != 0) {
                CellStyle2 formatData = new CellStyle2(workbook);
                formatData.setKind((byte) 0);
                findRecordEnd(offset, formatData, formatLen);
                shape.setTotalsBorderFormat(formatData);
            }
        } else if (tp == 1) {
            int flag = recordData[18] & 0xFF;
            shape.setShowFirstColumn((flag & 1) != 0);
            shape.setShowLastColumn((flag & 2) != 0);
            shape.setShowRowStripes((flag & 4) != 0);
            shape.setShowColumnStripes((flag & 8) != 0);
            int[] inpxoffset = new int[]{20};
            String text = readPrefixedString(recordData, inpxoffset);
            int next = inpxoffset[0];
            if (StringUtil.isEmpty(text)) {
                shape.setStyleIndex(0);
            } else {
                shape.setStyleName(text);
            }
        } else if (tp == 2) {
            int[] datoffset = new int[]{18};
            String dropDownLabel = readPrefixedString(recordData, datoffset);
            shape.setLabel(dropDownLabel);
            int next = datoffset[0];
            dropDownLabel = readPrefixedString(recordData, datoffset);
            shape.setComment(dropDownLabel);
            next = datoffset[0];
        }
    }

    private static String readPrefixedString(byte[] data, int[] rfoffset) {
        int length = ByteEncoder.readUInt16(data, rfoffset[0]) & 0xFFFF;
        String text;
        if (data[rfoffset[0] + 2] == 0) {
            text = TextDecoder.latin1().decode(data, rfoffset[0] + 3, length);
            rfoffset[0] = rfoffset[0] + 3 + length;
        } else {
            text = TextDecoder.unicode().decode(data, rfoffset[0] + 3, length *= 2);
            rfoffset[0] = rfoffset[0] + 3 + length;
        }
        return text;
    }

    private void readEntry(RecordStream stream) {
        if ((flags & 0x4000) == 0) {
            skipToRecordEnd(stream);
            return;
        }
        recordData = readRecordData(stream);
        if (recordData == null) {
            return;
        }
        ByteUtils hyperlinkEntry = new ByteUtils(workbook2.getTables());
        hyperlinkEntry.setStyleIndex(0);
        workbook2.getTables().add(hyperlinkEntry);
        boolean compressed = false;
        if (recordData[12] != 5) {
            compressed = true;
            hyperlinkEntry.rawData = recordData;
        }
        int count = ByteEncoder.readUInt16(recordData, 19) & 0xFFFF;
        ByteEncoder.readInt(recordData, 21);
        int offset = 27;
        if (offset + count * 8 > (getLength() & 0xFFFF)) {
            return;
        }
        ArrayList ranges = new ArrayList();
        for (int i = 0; i < count; i++) {
            CellRange range = new CellRange();
            range.firstRow = (ByteEncoder.readUInt16(recordData, offset) & 0xFFFF);
            range.lastRow = (ByteEncoder.readUInt16(recordData, offset + 2) & 0xFFFF);
            range.firstColumn = (ByteEncoder.readUInt16(recordData, offset + 4) & 0xFFFF);
            range.lastColumn = (ByteEncoder.readUInt16(recordData, offset + 6) & 0xFFFF);
            offset += 8;
            ListUtil.add(ranges, range);
        }
        int flagsOffset = offset + 28;
        hyperlinkEntry.setFlags(ByteEncoder.readInt(recordData, flagsOffset));
        CellRange firstRange = (CellRange) ranges.get(0);
        if (hyperlinkEntry.isSingleCell()) {
            workbook2.getTables().removeAt(workbook2.getTables().getCount() - 1);
            readShapeRecord(firstRange, offset, hyperlinkEntry);
        } else {
            hyperlinkEntry.setFirstRow(firstRange.firstRow);
            hyperlinkEntry.setLastRow(firstRange.lastRow);
            hyperlinkEntry.setFirstColumn(firstRange.firstColumn);
            hyperlinkEntry.setLastColumn(firstRange.lastColumn);
            switch (recordData[offset]) {
                case 1:
                    hyperlinkEntry.sourceType = 1;
                    hyperlinkEntry.rawData = recordData;
                    compressed = true;
                    break;
                case 2:
                    hyperlinkEntry.sourceType = 2;
                    break;
                case 3:
                    hyperlinkEntry.sourceType = 3;
                    break;
                default:
                    hyperlinkEntry.sourceType = 0;
            }
            hyperlinkEntry.setId(ByteEncoder.readInt(recordData, offset + 4));
            if (compressed) {
                return;
            }
            boolean linkMode = recordData[offset + 8] == 1;
            if (!linkMode) {
                hyperlinkEntry.setHeaderRowCount(0);
            } else if (hyperlinkEntry.getHeaderRowCount() == 0) {
                hyperlinkEntry.setHeaderRowCount(1);
            }
            boolean template = recordData[offset + 12] == 1;
            hyperlinkEntry.setFlags(ByteEncoder.readInt(recordData, flagsOffset));
            if ((hyperlinkEntry.getFlags() & 2) != 0) {
                hyperlinkEntry.getAutoFilter().setRange(hyperlinkEntry.getArea(), false);
            }
            hyperlinkEntry.setTotalsRowShown(template);
            hyperlinkEntry.setCachePosition(ByteEncoder.readInt(recordData, offset + 32));
            hyperlinkEntry.setCacheSize(ByteEncoder.readInt(recordData, offset + 36));
            hyperlinkEntry.setCacheLength(ByteEncoder.readInt(recordData, offset + 40));
            hyperlinkEntry.setEditMode(ByteEncoder.readInt(recordData, offset + 44));
            hyperlinkEntry.setHashParam(new byte[16]);
            System.arraycopy(recordData, offset + 48, hyperlinkEntry.getHashParam(), 0, 16);
            offset += 64;
            int[] nameOffset = new int[]{offset};
            String srcInfo = readPrefixedString(recordData, nameOffset);
            hyperlinkEntry.setName(srcInfo);
            offset = nameOffset[0];

            int propCount = ByteEncoder.readUInt16(recordData, offset) & 0xFFFF;
            offset += 2;
            if (hyperlinkEntry.hasSharePointName()) {
                int[] base = new int[]{offset};
                String srcCaption = readPrefixedString(recordData, base);
                hyperlinkEntry.setSharePointName(srcCaption);
                offset = base[0];
            }
            if (hyperlinkEntry.hasEntryId()) {
                int[] base = new int[]{offset};
                String srcTitle = readPrefixedString(recordData, base);
                hyperlinkEntry.setEntryId(srcTitle);
                offset = base[0];
            }
            for (int i = 0; i < propCount; i++) {
                Property prop = new Property(hyperlinkEntry.getColumns());
                hyperlinkEntry.getColumns().add(prop);
                prop.id = ByteEncoder.readInt(recordData, offset);
                prop.dataType = ByteEncoder.readInt(recordData, offset + 4);
                int propFlag = ByteEncoder.readInt(recordData, offset + 8);
                prop.setTotalsFunction(recordData[offset + 12] & 0xFF);
                int attrStyleLen = ByteEncoder.readInt(recordData, offset + 16);
                ByteEncoder.readInt(recordData, offset + 20);
                long tailFlags = ByteEncoder.readUInt32(recordData, offset + 24) & 0xFFFFFFFFL;
                int numberFormatLen = ByteEncoder.readInt(recordData, offset + 28);
                ByteEncoder.readInt(recordData, offset + 32);
                offset += 36;
                int[] filterOffset = new int[]{offset};
                String filter = readPrefixedString(recordData, filterOffset);
                offset = filterOffset[0];
                prop.setLabel(filter);
                prop.setName(filter);
                if (!hyperlinkEntry.isSingleCell()) {
                    int[] colOffset = new int[]{offset};
                    String col = readPrefixedString(recordData, colOffset);
                    offset = colOffset[0];
                    prop.setLabel(col);
                }
                if (attrStyleLen > 0) {
                    CellStyle2 properties = new CellStyle2(workbook);
                    offset = findRecordEnd(offset, properties, attrStyleLen);
                    prop.setTotalsFormat(properties);
                }
                if (numberFormatLen > 0) {
                    CellStyle2 numProperty = new CellStyle2(workbook);
                    offset = findRecordEnd(offset, numProperty, numberFormatLen);
                    prop.setInsertRowFormat(numProperty);
                }
                if ((tailFlags & 1) != 0) {
                    int formulaSize = ByteEncoder.readInt(recordData, offset);
                    if (formulaSize != 0) {
                        readCellValue(offset + 6, hyperlinkEntry.getAutoFilter());
                    }
                    offset += 6 + formulaSize;
                }
                if ((tailFlags & 4) != 0) {
                    int count2 = ByteEncoder.readUInt16(recordData, offset) & 0xFFFF;
                    offset += 2;
                    if (count2 > 0) {
                        LinkNode systemParams = new LinkNode();
                        systemParams.setType(XmlDataTypes.fromCode(propFlag));
                        systemParams.singleNode = (recordData[offset] & 255 & 0x4) != 0;
                        systemParams.setMapId(ByteEncoder.readInt(recordData, offset += 4));
                        int[] soff = new int[]{offset += 4};
                        systemParams.setPath(ByteWriter.readString(recordData, soff));
                        offset = soff[0];
                        prop.setLink(systemParams);
                    }
                }
                if ((tailFlags & 8) != 0) {
                    int size = (ByteEncoder.readUInt16(recordData, offset) & 0xFFFF) + 2;
                    prop.formula = new byte[size];
                    System.arraycopy(recordData, offset, prop.formula, 0, size);
                    offset += size;
                }
                if ((tailFlags & 0x80) != 0) {
                    int size = (ByteEncoder.readUInt16(recordData, offset) & 0xFFFF) + 2;
                    prop.totalsFormula = new byte[size];
                    System.arraycopy(recordData, offset, prop.totalsFormula, 0, size);
                    prop.totalsIsArray = (tailFlags & 0x100) != 0;
                    offset += size;
                }
                if ((tailFlags & 0x400) != 0) {
                    int[] textOffset = new int[]{offset};
                    String text = readPrefixedString(recordData, textOffset);
                    prop.setTotalsLabel(text);
                    offset = textOffset[0];
                }
                if (recordData[12] == 1) {
                    ByteEncoder.readInt(recordData, offset);
                    offset += 4;
                    ByteEncoder.readInt(recordData, offset);
                    offset += 4;
                    ByteEncoder.readUInt32(recordData, offset);
                    offset += 4;
                    long tail = ByteEncoder.readUInt32(recordData, offset) & 0xFFFFFFFFL;
                    offset += 4;
                    if ((tail & 0x10L) != 0) {
                        // skip the cached value; its size depends on the column's data type
                        switch (prop.dataType) {
                            case 1:
                            case 8:
                            case 11:
                                int valueSize = ByteEncoder.readUInt16(recordData, offset) & 0xFFFF;
                                offset += 2;
                                valueSize = recordData[offset + 2] == 0 ? valueSize + 3 : 3 + valueSize * 2;
                                offset += valueSize;
                                break;
                            case 2:
                                offset += 8;
                                break;
                            case 3:
                                offset += 4;
                                break;
                            case 4:
                            case 6:
                                offset += 8;
                                break;
                        }

                    }
                    if ((tail & 0x40L) != 0) {
                        offset += 2 + (ByteEncoder.readUInt16(recordData, offset) & 0xFFFF);
                    }
                    offset += 2 + 2;
                }
                if (hyperlinkEntry.sourceType == 3) {
                    prop.setSharePointId(ByteEncoder.readInt(recordData, offset));
                    offset += 4;
                }
                if (!linkMode && !hyperlinkEntry.isSingleCell()) {
                    int size = ByteEncoder.readInt(recordData, offset);
                    offset += 4;
                    if (size != 0) {
                        CellStyle2 numFormat = new CellStyle2(workbook);
                        offset = findRecordEnd(offset, numFormat, size);
                        prop.setDataFormat(numFormat);
                    }
                    // the style name is read only to move past it
                    if ((tailFlags & 0x200L) != 0) {
                        int[] cmdOffset = new int[]{offset};
                        readPrefixedString(recordData, cmdOffset);
                        offset = cmdOffset[0];
                    }
                }

            }
        }
    }

    private void skipUntil(int target, RecordStream stream) {
        while ((recordType = stream.readShort(shortBuf)) != target) {
            stream.skip((recordLength = stream.readShort(shortBuf)) & 0xFFFF);
        }
    }

    private void readEntry2(RecordStream stream)
    {
        while (true)
        {
            int type = stream.readShort(shortBuf);
            recordType = type;
            // 2162 and 2168 are the two record types handled by readEntryRecord
            if ((type & 0xffff) != 2162 && (type & 0xffff) != 2168)
            {
                stream.skip(-2);
                return;
            }
            readEntry(stream);
        }
    }

    private void addFontRecord(byte[] bytes)
    {
        TextRun font = new TextRun(workbook, null, false);
        readFont(font, bytes);
        // font index 4 is never used, so indexes above 3 are shifted by one
        font.setIndex(workbook.getFonts().getCount() > 3 ? workbook.getFonts().getCount() + 1 : workbook.getFonts().getCount());
        workbook.getFonts().add(font);
    }

    private byte[] readJoinedRecord(RecordStream stream)
    {
        readRecord(stream, 0);
        byte[] joined = data;
        while (true)
        {
            int type = stream.readShort(shortBuf);
            recordType = type;
            byte[] merged;
            if ((type & 0xffff) == 2165)
            {
                // continuation with a 12 byte header
                readRecord(stream, 0);
                merged = new byte[joined.length + (recordLength & 0xffff) - 12];
                System.arraycopy(joined, 0, merged, 0, joined.length);
                System.arraycopy(data, 12, merged, joined.length, (0xffff & recordLength) - 12);
            } else
            {
                if ((type & 0xffff) != 2066)
                {
                    stream.skip(-2);
                    return joined;
                }
                // continuation with a 4 byte header
                readRecord(stream, 0);
                merged = new byte[joined.length + (recordLength & 0xffff) - 4];
                System.arraycopy(joined, 0, merged, 0, joined.length);
                System.arraycopy(data, 4, merged, joined.length, (0xffff & recordLength) - 4);
            }
            joined = merged;
        }
    }

    @Override
    protected Object decodeValue(byte[] bytes)
    {
        int high = (bytes[3] & 0xff) << 8 | (bytes[4] & 0xff) << 16;
        return bytes[5] & 0xff | high;
    }

    void readBorder(BorderLine border, byte[] bytes, int offset)
    {
        boolean[] autoFlags = {false};
        border.color = readColor(bytes, offset, autoFlags);
        boolean isAutomatic = autoFlags[0];
        border.applyStyle(LineStyleMapper.fromCode(data[offset + 8] & 0xff));
    }

    void handleFilePass(RecordStream stream)
    {
        readRecord(stream, 5);
        int failed = 1;
        isEncrypted = true;
        byte[] bytes = data;
        if (bytes[0] == 0 && bytes[1] == 0)
        {
            verifyPassword(stream, 2);
            return;
        }
        byte version = bytes[4];
        String missingPasswordMessage = "Please provide password for the Workbook file.";
        if (version == 1)
        {
            context.getSettings().setEncryptionType(1);
            byte[] rc4Key = new byte[16];
            byte[] saltData1 = new byte[16];
            byte[] verifierHash = new byte[16];
            System.arraycopy(data, 6, rc4Key, 0, 16);
            System.arraycopy(data, 22, saltData1, 0, 16);
            System.arraycopy(data, 38, verifierHash, 0, 16);
            ColorSet rc4 = new ColorSet();
            String pwd = context.getSettings().getPassword();
            if (StringUtil.isEmpty(pwd))
            {
                pwd = "VelvetSweatshop";
            }
            if (!rc4.verify(pwd, rc4Key, saltData1, verifierHash))
            {
                if (!"VelvetSweatshop".equals(pwd))
                {
                    rc4 = new ColorSet();
                    if (rc4.verify("VelvetSweatshop", rc4Key, saltData1, verifierHash))
                    {
                        failed = 0;
                    }
                }
                if (failed != 0)
                {
                    throw new FormatException(8, !StringUtil.isEmpty(context.getSettings().getPassword()) ? "Invalid password." : missingPasswordMessage);
                }
            }
            copyPreviewStreams(stream.source, oleStorage, rc4);
        } else
        {
            int dataLen = ByteEncoder.readInt(bytes, 10);
            if (dataLen < 34 || !fitsInRecord(data, 46, dataLen - 34) || !fitsInRecord(data, dataLen + 14, 4))
            {
                throw new FormatException(18, "The file is corrupted.");
            }
            long providerType = ByteEncoder.readUInt32(data, 22);
            long algIdHash = ByteEncoder.readUInt32(data, 26);
            long algIdKey = ByteEncoder.readUInt32(data, 30);
            long keyLength = ByteEncoder.readUInt32(data, 34);
            String algIdHashValue = TextDecoder.unicode().decode(data, 46, dataLen - 34);
            context.getSettings().setEncryptionType(3);
            SectionInfo settings = context.getSettings();
            int keySize = (int) (algIdKey & 0xffffffffL);
            settings.setKeySize(keySize);
            int providerOffset = dataLen + 14;
            int saltLength = ByteEncoder.readInt(data, providerOffset);
            int saltOffset = providerOffset + 4;
            if (!fitsInRecord(data, saltOffset, saltLength) || !fitsInRecord(data, saltOffset + saltLength, saltLength)
                    || !fitsInRecord(data, saltOffset + saltLength + saltLength, 4))
            {
                throw new FormatException(18, "The file is corrupted.");
            }
            byte[] saltData = new byte[saltLength];
            byte[] encryptedVerifier = new byte[saltLength];
            System.arraycopy(data, saltOffset, saltData, 0, saltLength);
            int verifierOffset = saltOffset + saltLength;
            System.arraycopy(data, verifierOffset, encryptedVerifier, 0, saltLength);
            int hashOffset = verifierOffset + saltLength;
            int hashDataLen = ByteEncoder.readInt(data, hashOffset);
            if (!fitsInRecord(data, hashOffset + 4, hashDataLen))
            {
                throw new FormatException(18, "The file is corrupted.");
            }
            byte[] verifierHash = new byte[hashDataLen];
            System.arraycopy(data, hashOffset + 4, verifierHash, 0, hashDataLen);
            try
            {
                String pwd;
                if (StringUtil.isEmpty(context.getSettings().getPassword()))
                {
                    pwd = "VelvetSweatshop";
                } else
                {
                    pwd = context.getSettings().getPassword();
                }
                ArrayFormula arrayFormula = new ArrayFormula(pwd, saltData, algIdHashValue, keyLength, 0L, algIdHash, providerType, algIdKey);
                if (!arrayFormula.verify(encryptedVerifier, verifierHash))
                {
                    if (!"VelvetSweatshop".equals(pwd))
                    {
                        new ArrayFormula("VelvetSweatshop", saltData, algIdHashValue, keyLength, 0L, algIdHash, providerType, algIdKey).verify(encryptedVerifier, verifierHash);
                    }
                    throw new FormatException(8, "Invalid password.");
                }
                copyEncryptionStreams(stream.source, oleStorage, arrayFormula);
                context.getSettings().setEncryptionType(3);
                context.getSettings().setKeySize(keySize);
            }
            catch (Exception exception)
            {
                throw new FormatException(8, !StringUtil.isEmpty(context.getSettings().getPassword()) ? "Invalid password." : missingPasswordMessage);
            }
        }
    }

    private static boolean fitsInRecord(byte[] bytes, int offset, int length)
    {
        return offset >= 0 && length >= 0 && offset <= bytes.length && length <= bytes.length - offset;
    }

    void ignoreRecord(RecordStream stream)
    {
    }

    void readRowRanges(RecordStream stream)
    {
        if (!forceRead && (flags & 0x180fffff) == 0)
        {
            skipToRecordEnd(stream);
            return;
        }
        findEmptySlot();
        readRecord(stream, 2);
        byte[] bytes = data;
        int index = 0;
        int count = ByteEncoder.readUInt16(bytes, 0);
        workbook.getExternSheetTable().clear();
        int rangeCount = count & 0xffff;
        byte[] current = data;
        if (rangeCount * 6 + 2 > current.length)
        {
            // the ranges go on in CONTINUE records
            int fitting = (current.length - 2) / 6;
            for (int i = 0; i < fitting; i++)
            {
                byte[] record = data;
                int offset = i * 6;
                int first = ByteEncoder.readUInt16(record, offset + 2);
                int second = ByteEncoder.readUInt16(data, offset + 4);
                int third = ByteEncoder.readUInt16(data, offset + 6);
                workbook.getExternSheetTable().addRef(first & 0xffff, second & 0xffff, third & 0xffff);
            }
            while (((recordType = stream.readShort(shortBuf)) & 0xffff) == 60)
            {
                readRecord(stream, 0);
                int continued = data.length / 6;
                for (int j = 0; j < continued; j++)
                {
                    byte[] record = data;
                    int offset = j * 6;
                    int first = ByteEncoder.readUInt16(record, offset);
                    int second = ByteEncoder.readUInt16(data, offset + 2);
                    int third = ByteEncoder.readUInt16(data, offset + 4);
                    workbook.getExternSheetTable().addRef(first & 0xffff, second & 0xffff, third & 0xffff);
                }
            }
            stream.skip(-2);
            return;
        }
        for (; index < rangeCount; index++)
        {
            byte[] record = data;
            int offset = index * 6;
            int first = ByteEncoder.readUInt16(record, offset + 2);
            int second = ByteEncoder.readUInt16(data, offset + 4);
            int third = ByteEncoder.readUInt16(data, offset + 6);
            workbook.getExternSheetTable().addRef(first & 0xffff, second & 0xffff, third & 0xffff);
        }
    }

    void readFont(TextRun font, byte[] bytes)
    {
        int height = ByteEncoder.readUInt16(bytes, 0);
        if ((height & 0xffff) > 0)
        {
            font.setHeight((short) height);
        }
        font.setHeightUnit(1);
        if ((bytes[2] & 0xff & 1) == 1)
        {
            font.weight = 700;
        } else
        {
            font.weight = 400;
        }
        font.setItalic((bytes[2] & 0xff & 2) != 0);
        font.setStrikeout((bytes[2] & 0xff & 8) != 0);
        int colorIndex = 0xffff & ByteEncoder.readUInt16(bytes, 4);
        CellColor color = font.getColor();
        if (colorIndex < 64 && colorIndex >= 0)
        {
            color.set(3, colorIndex);
        } else
        {
            color.setAutomatic(true);
        }
        font.setColor(color);
        font.setWeight(ByteEncoder.readUInt16(bytes, 6));
        byte script = bytes[8];
        if (script != 1)
        {
            if (script == 2)
            {
                font.setSubscript(true);
            }
        } else
        {
            font.setSuperscript(true);
        }
        byte underline = bytes[10];
        if (underline != 1)
        {
            if (underline != 2)
            {
                if (underline != 33)
                {
                    if (underline != 34)
                    {
                        font.setUnderline(0);
                    } else
                    {
                        font.setUnderline(4);
                    }
                } else
                {
                    font.setUnderline(3);
                }
            } else
            {
                font.setUnderline(2);
            }
        } else
        {
            font.setUnderline(1);
        }
        int[] offsetHolder = this.cursor;
        offsetHolder[0] = 14;
        font.setFontName(readUnicodeString(bytes, offsetHolder));
        font.setFamily(bytes[11]);
        font.setCharset(bytes[12]);
        registerCharset(font.getCharset(), true);
        // some font names imply a bold or italic face
        int nameIndex = FONT_NAMES.indexOf(font.name);
        if (nameIndex != 0 && nameIndex != 1)
        {
            if (nameIndex == 2)
            {
                font.setItalic(true);
            }
        } else
        {
            font.weight = 700;
        }
    }

    String getSubject()
    {
        return subject;
    }

    void readConditionalFormat(ParentEntry condition)
    {
        // the CF record just read
        byte[] data = this.recordData;
        byte kind = data[0];
        int operator = 1;
        if (kind != 1)
        {
            if (kind == 2)
            {
                condition.conditionType = 1;
            }
        } else
        {
            condition.conditionType = 0;
        }
        byte[] bytes = data;
        switch (bytes[1])
        {
            case 0:
                condition.operator = 6;
                break;
            case 1:
                condition.operator = 0;
                break;
            case 2:
                condition.operator = 7;
                break;
            case 3:
                condition.operator = operator;
                break;
            case 4:
                operator = 8;
                condition.operator = operator;
                break;
            case 5:
                condition.operator = 2;
                break;
            case 6:
                condition.operator = 4;
                break;
            case 7:
                operator = 3;
                condition.operator = operator;
                break;
            case 8:
                operator = 5;
                condition.operator = operator;
                break;
            default:
                break;
        }
        short firstLength = ByteEncoder.readShort(bytes, 2);
        int formulaOffset = readCellAttributes(data, 6, condition.getStyle(), recordLength & 0xffff);
        byte[] firstFormula = new byte[firstLength + 2];
        System.arraycopy(ByteEncoder.toBytes(firstLength), 0, firstFormula, 0, 2);
        System.arraycopy(data, formulaOffset, firstFormula, 2, firstLength);
        condition.setFormula1(firstFormula);
        int conditionOperator = condition.operator;
        // only these two operators take a second formula
        if (conditionOperator == 0 || conditionOperator == 7)
        {
            int secondOffset = formulaOffset + firstLength;
            short secondLength = ByteEncoder.readShort(data, 4);
            byte[] secondFormula = new byte[secondLength + 2];
            System.arraycopy(ByteEncoder.toBytes(secondLength), 0, secondFormula, 0, 2);
            System.arraycopy(data, secondOffset, secondFormula, 2, secondLength);
            condition.setFormula2(secondFormula);
        }
    }

    void readSheetRecords(RecordStream stream)
    {
        applyPendingRecords();
        do
        {
            readRecord(stream, 6);
            readBoundSheetRecord(stream);
        } while (((recordType = stream.readShort(shortBuf)) & 0xffff) == 133);
        stream.skip(-2);
    }

    String getTitle()
    {
        return currentKey;
    }

    void skipBlock(RecordStream stream)
        throws IOException
    {
        stream.skip((recordLength = stream.readShort(shortBuf)) & 0xffff);
    }

    int findEmptySlot()
    {
        SheetOwner list = workbook.getExternalBooks();
        for (int i = 0; i < list.getCount(); i++)
        {
            if (list.get(i).isWorkbookLink())
            {
                workbook.setSelfIndex(i);
                return i;
            }
        }
        ExternalLink2 column = new ExternalLink2(1);
        workbook.setSelfIndex(list.getCount());
        list.add(column);
        return workbook.getSelfIndex();
    }

    void readBof(RecordStream stream)
    {
        if (((recordType = stream.readShort(shortBuf)) & 0xffff) != 2057)
        {
            oleStorage.corrupted = true;
            throw new FormatException(18, "The file is corrupted.");
        }
        stream.readFully(data = new byte[recordLength = stream.readShort(shortBuf)]);
        byte[] bytes = data;
        if (bytes[1] == 6)
        {
            if ((bytes[0] & 0xff) == 128)
            {
                throw new FormatException(20, "This Excel files contains Microsoft Graph Charts.");
            }
            return;
        }
        if (bytes[1] == 5)
        {
            throw new FormatException(20, "This Excel files contains (Excel95 or earlier file format) records.");
        }
        throw new FormatException(20, "Bad Workbook file format.");
    }

    /**
     * Sets the line style (1 to 13, the BIFF8 border codes) of the border on side borderIndex
     * (one side bit of BorderSet). 0 (no line) or an unknown code leaves the side without a line
     * style.
     */
    void applyBorderStyle(CellStyle2 style, int lineStyle, int borderIndex)
    {
        BorderLine border;
        int value;
        switch (lineStyle)
        {
            case 1:
                border = style.getBorders().get(borderIndex);
                value = 1;
                break;
            case 2:
                border = style.getBorders().get(borderIndex);
                value = 2;
                break;
            case 3:
                border = style.getBorders().get(borderIndex);
                value = 3;
                break;
            case 4:
                border = style.getBorders().get(borderIndex);
                value = 4;
                break;
            case 5:
                border = style.getBorders().get(borderIndex);
                value = 5;
                break;
            case 6:
                border = style.getBorders().get(borderIndex);
                value = 6;
                break;
            case 7:
                border = style.getBorders().get(borderIndex);
                value = 7;
                break;
            case 8:
                border = style.getBorders().get(borderIndex);
                value = 8;
                break;
            case 9:
                border = style.getBorders().get(borderIndex);
                value = 9;
                break;
            case 10:
                border = style.getBorders().get(borderIndex);
                value = 10;
                break;
            case 11:
                border = style.getBorders().get(borderIndex);
                value = 11;
                break;
            case 12:
                border = style.getBorders().get(borderIndex);
                value = 12;
                break;
            case 13:
                border = style.getBorders().get(borderIndex);
                value = 13;
                break;
            default:
                {
                    BorderLine none = style.getBorders().peek(borderIndex);
                    if (none != null) {
                        none.setLineStyle(0);
                    }
                    return;
                }
        }
        border.setLineStyle(value);
    }

    void loadEmbeddedObjects()
    {
        for (int i = 0; i < workbook.getCount(); i++)
        {
            if (workbook.get(i).getDrawing() != null && workbook.get(i).getObjects().getCount() != 0)
            {
                for (ImageObject imageObject : (Iterable<ImageObject>) workbook.get(i).getObjects())
                {
                    int objectId = imageObject.getObjectId();
                    Workbook2 book = workbook;
                    if (objectId > book.maxObjectId)
                    {
                        book.maxObjectId = imageObject.getObjectId();
                    }
                    if (!imageObject.isEmbedded() || imageObject.isLoaded())
                    {
                        continue;
                    }
                    String storageName = "MBD" + DateTimeFormatter.toHexString(imageObject.getObjectId());
                    app.core.StorageDirectory directoryStorage = oleStorage.getRoot().getStorage(storageName);
                    if (directoryStorage == null)
                    {
                        imageObject.setNeedsLoad(false);
                        continue;
                    }
                    imageObject.setClassId(directoryStorage.getClassId());
                    ByteBuffer2 buffer;
                    if (StructTreeRoot.isOle10Native(directoryStorage))
                    {
                        buffer = directoryStorage.getStream("\u0001Ole10Native");
                        imageObject.setOle10Native(true);
                    } else if (StructTreeRoot.isOleObject(directoryStorage))
                    {
                        buffer = null;
                        ProbedFormat pdfObject = StructTreeRoot.detect(null, null, directoryStorage, null);
                        imageObject.setFileType(pdfObject.getType());
                        boolean isPackage;
                        if (imageObject.getFileType() == 33)
                        {
                            if (directoryStorage.getStorage("MAPIMessage") != null)
                            {
                                Guid guid = directoryStorage.getClassId();
                                directoryStorage = directoryStorage.getStorage("MAPIMessage");
                                directoryStorage.setClassId(guid);
                            }
                            isPackage = false;
                        } else if (directoryStorage.getStream("Package") != null)
                        {
                            buffer = directoryStorage.getStream("Package");
                            if (imageObject.getFileType() == 255)
                            {
                                imageObject.setFileType(StructTreeRoot.detectPackage(buffer).getType());
                            }
                            isPackage = StructTreeRoot.isPackageType(imageObject.getFileType());
                        } else
                        {
                            if (pdfObject.getType() == 31)
                            {
                                imageObject.label = pdfObject.label;
                            }
                            isPackage = false;
                        }
                        if (!isPackage)
                        {
                            // keep the whole storage as a compound file
                            app.core.BlockContainer compoundFile = new app.core.BlockContainer(directoryStorage);
                            buffer = new ByteBuffer2();
                            compoundFile.save(buffer);
                        }
                    } else
                    {
                        buffer = directoryStorage.getStream("CONTENTS");
                        directoryStorage.remove("CONTENTS");
                    }
                    if (buffer == null)
                    {
                        continue;
                    }
                    oleStorage.getRoot().remove(storageName);
                    imageObject.setNeedsLoad(false);
                    if (imageObject.isLinked())
                    {
                        imageObject.setOleData(buffer, directoryStorage, true);
                        continue;
                    }
                    imageObject.data = buffer.toByteArray();
                }
            }
        }
    }

    void readObjectLabel(RecordStream stream)
    {
        if ((flags & 0x18000300) == 0)
        {
            skipToRecordEnd(stream);
            return;
        }
        readRecord(stream, 8);
        int objectId = ByteEncoder.readUInt16(data, 6) & 0xffff;
        Shape found = null;
        for (Shape shape : (Iterable<Shape>) workbook2.getShapes())
        {
            if (shape.getId() == objectId)
            {
                found = shape;
                break;
            }
        }
        if (found != null && found instanceof CommentShape)
        {
            Comment comment = ((CommentShape) found).getComment();
            comment.setRow(ByteEncoder.readUInt16(data, 0) & 0xffff);
            comment.setColumn(data[2] & 0xff);
            workbook2.getComments().add(comment);
            comment.setVisible(true);
            int length = ByteEncoder.readUInt16(data, 8) & 0xffff;
            comment.author = data[10] == 0 ? TextDecoder.latin1().decode(data, 11, length) : TextDecoder.unicode().decode(data, 11, length * 2);
        }
    }

    void readWorkbook(ByteStream source) throws IOException
    {
        RecordStream stream = new RecordStream(source);
        workbook.beginLoad();
        if (!continueAllowed)
        {
            ((IndexTable) workbook.getIndexTable()).clear();
        }
        boolean failed = true;
        try
        {
            readGlobals(stream);
            EntryList entries = context.entries;
            entryCount = entries == null ? 0 : entries.getCount();
            maxLevel = workbook.getIndexTable().size() - 1;
            int selfIndex = findEmptySlot();
            for (int i = 0; i < workbook.getCount(); i++)
            {
                workbook.getExternSheetTable().addRef(selfIndex, i, i);
            }
            resetState();
            readSheets(stream);
            failed = false;
        }
        catch (FormatException exception)
        {
            if (exception.getCode() != 18 && exception.getCode() != 6)
            {
                throw exception;
            }
            LoadWarning warning = new LoadWarning(6, "File is corrupted");
            context.getSettings().getWarnings().add(warning);
        }
        finishLoading(failed);
        resetState();
    }

    void storeRawRecord(RecordStream stream)
    {
        if ((flags & 0x100000) != 0)
        {
            prependRecordHeader(stream, recordType & 0xffff);
            if (workbook.getExtraData().getRecords() == null)
            {
                workbook.getExtraData().setRecords(new ArrayList<>());
            }
            ListUtil.add(workbook.getExtraData().getRecords(), data);
        } else
        {
            skipToRecordEnd(stream);
        }
    }

    byte[] getData()
    {
        return data;
    }

    int getLength()
    {
        return recordLength;
    }

    int readCellFormat(CellStyle2 style, byte[] bytes)
    {
        int xfIndex = resolveXfIndex(style, ByteEncoder.readUInt16(bytes, 0) & 0xffff);
        applyLinkUrl(style, 0xffff & ByteEncoder.readUInt16(bytes, 2));
        style.setLocked((bytes[4] & 0xff & 1) != 0);
        style.setHidden((2 & (bytes[4] & 0xff)) != 0);
        if ((bytes[4] & 0xff & 8) != 0)
        {
            style.setQuotePrefix(true);
        }
        style.setCellXf((bytes[4] & 0xff & 4) == 0);
        if (!style.isCellXf())
        {
            style.parentIndex = 4095;
        } else
        {
            int low;
            byte high;
            if ((bytes[5] & 0xff) == 255)
            {
                if ((bytes[4] & 0xff & 0xf0) == 240)
                {
                    style.parentIndex = 0;
                } else
                {
                    low = (bytes[4] & 0xff & 0xf0) >> 4;
                    high = bytes[5];
                    style.parentIndex = low + ((high & 0xff) << 4);
                }
            } else
            {
                low = (bytes[4] & 0xff & 0xf0) >> 4;
                high = bytes[5];
                style.parentIndex = low + ((high & 0xff) << 4);
            }
        }
        int horizontal = bytes[6] & 0xff & 7;
        hasDefault = false;
        style.setVerticalAlignment(BorderStyle.fromCode((bytes[6] & 0xff & 0x70) >> 4, true));
        style.setHorizontalAlignment(BorderStyle.fromCode(horizontal, false));
        if (style.getHorizontalAlignment() != 1792)
        {
            style.markDirty(32768);
            hasDefault = true;
        }
        if (style.getVerticalAlignment() != 528)
        {
            style.markDirty(65536);
            hasDefault = true;
        }
        if ((bytes[6] & 0xff & 8) == 0)
        {
            style.setWrapText(false);
        } else
        {
            style.setWrapText(true);
            hasDefault = true;
        }
        style.setVerticalAlignment(BorderStyle.fromCode((bytes[6] & 0xff & 0x70) >> 4, true)); // (read before the default test above)
        return xfIndex;
    }

    /**
     * Data of the current record.
     */
    protected byte[] data;

    private String subject;
    private int entryCount;

    private RecordHandler recordHandler;

    boolean isEncrypted;
    boolean processed;
    private boolean optionSet;
    private CoordMapper coordMapper;
    private HashMap recordMap;
    private boolean finalized;
    private final byte[] shortBuffer = new byte[2];
    private final RecordState[] recordStates = new RecordState[32];
    private int[] tabIds = null;
    private int maxTabId;

    // Reads a string whose characters may continue into the following records (types 60 and 519)
    String readContinuedString(RecordStream stream) {
        readRecordData(stream, 3);
        int totalChars = ByteEncoder.readUInt16(recordData, 0) & 0xffff;
        byte[] data = recordData;
        boolean compressed;
        if ((data[2] & 0xff & 1) == 0) {
            compressed = true;
        } else {
            compressed = false;
        }
        int hasExtended = (data[2] & 0xff & 4) != 0 ? 1 : 0;
        int offset = (((data[2] & 0xff & 8) != 0 ? 1 : 0) != 0 ? 2 : 0) + 3 + (hasExtended == 0 ? 0 : 4);
        int charCount = ((recordLength & 0xffff) - offset) / (compressed ? 1 : 2);
        String text = ByteWriter.decodeChars(data, offset, compressed, charCount);
        int readChars;
        for (int remaining = totalChars - charCount; remaining > 0; remaining -= readChars) {
            int type = stream.readShort(shortBuffer);
            recordType = type;
            if (type != 60 && type != 519) {
                stream.skip(-2);
                return text;
            }
            readRecordData(stream, 1);
            boolean continueCompressed;
            if ((recordData[0] & 0xff & 1) == 0) {
                continueCompressed = true;
            } else {
                continueCompressed = false;
            }
            readChars = ((recordLength & 0xffff) - 1) / (continueCompressed ? 1 : 2);
            text = text + ByteWriter.decodeChars(recordData, 1, continueCompressed, readChars);
        }
        return text;
    }

    int readRecordData(RecordStream stream, int minLength) {
        int length = stream.readShort(shortBuffer);
        recordLength = length;
        if ((length & 0xffff) < minLength) {
            throw new FormatException(6, "Invalid data!");
        }
        if ((length & 0xffff) != 0) {
            stream.readFully(recordData = new byte[length]);
        } else {
            recordData = null;
        }
        return recordLength;
    }

    void processVbaProject(app.core.BlockContainer storage, ByteStream stream) throws IOException {
        if (XmlSignatureVerifier.hasSignature(storage)) {
            context.getSettings().signed = true;
            context.signatureVerifier = new XmlSignatureVerifier(storage);
        }
        oleStorage = storage;
        this.context.loading = true;
        loadDocument(storage, stream);
        app.core.StorageDirectory vbaProjectStorage = storage.getRoot().getEntry("_VBA_PROJECT_CUR");
        if (vbaProjectStorage != null) {
            if (workbook.keepsMacros()) {
                workbook.addPart(new VbaProject(context, vbaProjectStorage, null));
            }
            storage.getRoot().removeEntry("_VBA_PROJECT_CUR");
        }
        if ((flags & 0x800000) != 0) {
            try {
                applyDocumentProperties(oleStorage, workbook);
            } catch (Exception e) {
                // document properties are optional
            }
        }
        this.context.loading = false;
    }

    DefinedName readDefinedName(RecordStream stream) {
        readRecordData(stream, 2);
        DefinedName name = new DefinedName();
        name.parse(recordData);
        return name;
    }

    // skips a STRING record (519) and its CONTINUE records (60); SheetRecordReader2 overrides it
    void skipContinueRecords(RecordStream stream) {
        int type;
        do {
            skipRecord(stream);
            type = stream.readShort(shortBuffer);
            recordType = type;
        } while (type == 60 || type == 519);
        stream.skip(-2);
    }

    /**
     * Reads the (BIFF8, 16-bit counted) file or path string at offset of the record: null when empty,
     * a leading 0x02 marker dropped (readEncodedString). The hook SheetRecordReader2 overrides for its
     * 8-bit counted strings.
     */
    String readStringAt(byte[] data, int offset) {
        return this.readEncodedString(data, offset);
    }

    String readEncodedString(byte[] data, int offset) {
        if ((ByteEncoder.readUInt16(recordData, offset) & 0xffff) == 0) {
            return null;
        }
        String text = ByteWriter.readString(recordData, offset);
        return TextNormalizer.normalize(text.charAt(0) == '\u0002' ? text.substring(1) : text);
    }

    void skipIgnoredRecord(RecordStream stream) {
        skipRecord(stream);
    }

    String readCursorString(byte[] data, int[] position) {
        return ByteWriter.readStringAt(data, position);
    }

    void readTextEntries(RecordStream stream) {
        int unset = 0;
        readRecordData(stream, 0);
        TextEntryGroup group = workbook2.getTextEntryGroup();
        short options = ByteEncoder.readShort(this.recordData, 0);
        group.setVisible((options & 1) != 0);
        group.setLocked((options & 0x10) != 0);
        group.kind = (byte) (options >> 5 & 0x1f);
        byte[] data = recordData;
        int firstLength = data[2] & 0xff;
        int secondLength = data[3] & 0xff;
        int thirdLength = data[4] & 0xff;
        int position = 5;
        if (firstLength > 0 && (data[5] == 0 ? firstLength : firstLength << 1) + 5 <= data.length) {
            int[] pos = {5};
            String text = ByteWriter.readStringCounted(data, pos, firstLength);
            position = pos[0];
            TextEntry entry = new TextEntry(group);
            entry.position = 0;
            entry.flag = (options & 2) == 0 ? 0 : 1;
            entry.text = text;
            group.add(entry);
        }
        if (secondLength > 0) {
            byte[] current = recordData;
            if ((current[position] == 0 ? secondLength : secondLength << 1) + position <= current.length) {
                int[] pos = {position};
                String text = ByteWriter.readStringCounted(current, pos, secondLength);
                position = pos[0];
                TextEntry entry = new TextEntry(group);
                entry.position = 1;
                entry.flag = (options & 4) == 0 ? 0 : 1;
                entry.text = text;
                group.add(entry);
            }
        }
        if (thirdLength > 0) {
            byte[] current = recordData;
            if ((current[position] == 0 ? thirdLength : thirdLength << 1) + position <= current.length) {
                int[] pos = {position};
                String text = ByteWriter.readStringCounted(current, pos, thirdLength);
                int end = pos[0];
                TextEntry entry = new TextEntry(group);
                entry.position = 2;
                entry.flag = (options & 8) != 0 ? 1 : unset;
                entry.text = text;
                group.add(entry);
            }
        }
    }

    String readStringAt(byte[] data, int[] position, int length) {
        return readCursorString(recordData, cursor);
    }

    void readRanges(RecordStream stream, RangeTarget target, RangeSink sink) {
        int i = 0;
        readRecordData(stream, 0);
        if ((recordLength & 0xffff) == 0) {
            return;
        }
        int count = ByteEncoder.readUInt16(recordData, 0);
        for (; i < (count & 0xffff) && i < 1024; i++) {
            byte[] data = recordData;
            int base = i * 6;
            int index = ByteEncoder.readUInt16(data, base + 2) & 0xffff;
            int first = ByteEncoder.readUInt16(recordData, base + 4) & 0xffff;
            int last = ByteEncoder.readUInt16(recordData, base + 6) & 0xffff;
            if (last < first) {
                int swap = first;
                first = last;
                last = swap;
            }
            if (target != null) {
                target.addRange(index, first, last);
            } else {
                sink.addRange(first, last, index);
            }
        }
    }

    void afterRead() {}

    void readPrinterSettings(RecordStream stream) {
        int length = recordLength = stream.readShort(shortBuffer);
        if ((flags & 0x10000) == 0) {
            stream.skip(length & 0xffff);
            return;
        }
        if ((stream.readShort(shortBuffer) & 0xffff) != 0) {
            stream.skip((recordLength & 0xffff) - 2);
            return;
        }
        int totalLength = (recordLength & 0xffff) - 2;
        byte[] first = new byte[totalLength];
        stream.readFully(first);
        ArrayList parts = new ArrayList<>();
        ListUtil.add(parts, first);
        // The data may go on in further records of type 77 or 60
        while (true) {
            int type = stream.readShort(shortBuffer);
            recordType = type;
            int partLength;
            if ((type & 0xffff) == 77) {
                recordLength = stream.readShort(shortBuffer);
                stream.readShort(shortBuffer);
                partLength = (recordLength & 0xffff) - 2;
                byte[] part = new byte[partLength];
                stream.readFully(part);
                ListUtil.add(parts, part);
            } else {
                if ((type & 0xffff) != 60) {
                    stream.skip(-2);
                    byte[] combined = new byte[totalLength];
                    int written = 0;
                    for (int i = 0; i < parts.size(); i++) {
                        byte[] part = (byte[]) parts.get(i);
                        System.arraycopy(part, 0, combined, written, part.length);
                        written += part.length;
                    }
                    workbook2.getPageSetup().getPrinter().setDeviceData(combined);
                    return;
                }
                readRecordData(stream, 0);
                ListUtil.add(parts, recordData);
                partLength = recordLength & 0xffff;
            }
            totalLength += partLength;
        }
    }

    void readDrawingRecord(RecordStream stream, SheetModel sheet) {
        if ((flags & 0x8000000) == 0) {
            skipRecord(stream);
            return;
        }
        readRecordData(stream, 14);
        byte[] data = recordData;
        ShapeGroup group;
        int offset;
        if (data[16] == 2 && (data[17] & 0xff) == 240) {
            int instance = ByteEncoder.readShort(data, 22) >> 4;
            group = new ShapeGroup(workbook, workbook2, workbook.getHeaderFooterDrawing(), sheet, instance);
            sheet.addGroup(group);
            group.getFrame().getBounds().setLeft(ByteEncoder.readInt(recordData, 30));
            group.getFrame().getBounds().setTop(ByteEncoder.readInt(recordData, 34));
            offset = 46 + (ByteEncoder.readInt(recordData, 50) + 8);
        } else {
            group = null;
            offset = 14;
        }
        if (group == null) {
            group = sheet.getDefaultGroup();
        }
        int shapeIndex = 1;
        Shape shape = null;
        // Walks the nested drawing records, each with an 8-byte header
        while (offset < (recordLength & 0xffff)) {
            switch (ByteEncoder.readUInt16(recordData, offset + 2)) {
                case 61444:
                    shape = new ChildShape(group);
                    shape.setData(null);
                    shape.setIndex(shapeIndex);
                    group.addShape(shape);
                    offset += 8;
                    shapeIndex++;
                    continue;
                case 61450:
                    shape.getRecord().getHeader().setType((short) ((ByteEncoder.readUInt16(recordData, offset) & 0xffff) >> 4));
                    offset += 8;
                    shape.getRecord().getHeader().setId(ByteEncoder.readInt(recordData, offset));
                    shape.getRecord().getHeader().setFlags(ByteEncoder.readInt(recordData, offset + 4));
                    break;
                case 61451:
                    {
                        shape.getRecord().getProperties().clear();
                        int propertyCount = ByteEncoder.readShort(recordData, offset) >> 4;
                        offset += 8;
                        int propertyOffset = offset;
                        offset = propertyCount * 6 + offset;
                        for (int i = 0; i < propertyCount; i++) {
                            int id = ByteEncoder.readUInt16(recordData, propertyOffset);
                            int value = ByteEncoder.readInt(recordData, propertyOffset + 2);
                            if ((id & 0xffff & 0x8000) != 0) {
                                // complex property: its data follows the property table
                                if (value != 0) {
                                    if (value < 0 || offset < 0 || value > recordData.length - offset) {
                                        throw new FormatException(6, "Invalid data!");
                                    }
                                    byte[] complexData = new byte[value];
                                    System.arraycopy(recordData, offset, complexData, 0, value);
                                    shape.getRecord().getProperties().set(id, 4, complexData);
                                    offset += value;
                                }
                            } else {
                                shape.getRecord().getProperties().set(id, 0, value);
                            }
                            propertyOffset += 6;
                        }
                        continue;
                    }
                case 61456:
                    offset += 8;
                    shape.setAnchor(0, false, 0.0, 0.0, ByteEncoder.readInt(recordData, offset), ByteEncoder.readInt(recordData, offset + 4));
                    break;
                default:
                    offset += ByteEncoder.readInt(recordData, offset + 4) + 8;
                    continue;
            }
            offset += 8;
        }
    }

    void applyLinkUrl(CellStyle2 style, int linkIndex) {
        for (int i = 0; i < workbook.getDefinedNames().size(); i++) {
            DefinedName name = (DefinedName) workbook.getDefinedNames().get(i);
            if (name.getIndex() == linkIndex) {
                int options;
                if (name.getTarget() != null && !"".equals(name.getTarget())) {
                    style.target = name.getTarget();
                    if (LinkUtil.matches(style.getAddress(), style.target)) {
                        options = style.options | 0x80;
                    } else {
                        options = style.options & ~0x80;
                    }
                } else {
                    style.target = "";
                    options = style.options & ~0x80;
                }
                style.options = (short) options;
            }
        }
        style.setLinkIndex(linkIndex);
    }

    void readHeaderFooter(RecordStream stream, HeaderFooterInfo sheet, boolean footer) {
        readRecordData(stream, 0);
        if ((recordLength & 0xffff) <= 2) {
            return;
        }
        cursor[0] = 0;
        String text = readCurrentString();
        if (StringUtil.isEmpty(text)) {
            return;
        }
        String[] parts;
        if (footer) {
            if (sheet.footerSections() == null) {
                return;
            }
            parts = sheet.footerSections();
        } else {
            if (sheet.headerSections() == null) {
                return;
            }
            parts = sheet.headerSections();
        }
        HeaderFooterInfo.split(text, parts);
    }

    void skipRecord(RecordStream stream) {
        stream.skip((recordLength = stream.readShort(shortBuffer)) & 0xffff);
    }

    // Reads the records of the workbook globals up to the end-of-file record
    void readGlobals(RecordStream stream) throws IOException {
        readFileHeader(stream);
        if (reader == null) {
            reader = new RecordCursor(stream.source);
        }
        while (!stream.eof) {
            int type = recordType = stream.readShort(shortBuffer);
            boolean flag = true;
            int index = 0;
            int length;
            DrawingGroup drawingGroup;
            switch (type) {
                case 10:
                    {
                        stream.skip(2);
                        if (!finalized) {
                            if (cellList != null) {
                                applyPendingRecords();
                            } else {
                                ((WorkbookModel) workbook.getModel()).finishLoad();
                            }
                        }
                        Workbook2 book = workbook;
                        int charWidth = book.unitWidth;
                        int padding = book.padding;
                        double columnWidth = (double) (((charWidth * 8 + padding) / 8 + 1) * 8 - padding) / charWidth;
                        for (; index < workbook.getCount(); index++) {
                            workbook.get(index).getColumnDefaults().defaultColumnWidth = columnWidth;
                        }
                        ContextFinalizer.finish(context);
                        return;
                    }
                case 14:
                    {
                        readRecordData(stream, 2);
                        if (recordData[0] == 0) {
                            context.calculation.options.setPrecisionAsDisplayed(true);
                        }
                        continue;
                    }
                case 18:
                    {
                        readRecordData(stream, 0);
                        if ((recordLength & 0xffff) != 0 && recordData[0] == 1) {
                            workbook.getProtection().structureLocked = true;
                        }
                        continue;
                    }
                case 19:
                    {
                        readRecordData(stream, 2);
                        int passwordHash = ByteEncoder.readUInt16(recordData, 0);
                        if ((passwordHash & 0xffff) != 0) {
                            workbook.getProtection().setPasswordHash(passwordHash);
                        }
                        continue;
                    }
                case 23:
                    readRowRanges(stream);
                    continue;
                case 24:
                    readObjectRecords(stream);
                    continue;
                case 25:
                    {
                        readRecordData(stream, 0);
                        if ((recordLength & 0xffff) != 0 && recordData[0] == 1) {
                            workbook.getProtection().windowsLocked = true;
                        }
                        continue;
                    }
                case 30:
                case 1054:
                    readDefinedNames(stream);
                    continue;
                case 34:
                    {
                        readRecordData(stream, 0);
                        byte[] data = recordData;
                        if (data != null && data[0] != 0) {
                            context.getSettings().setDate1904(true);
                        }
                        continue;
                    }
                case 47:
                    handleFilePass(stream);
                    continue;
                case 49:
                case 561:
                    readContinuedRecords2(stream);
                    continue;
                case 60:
                    break;
                case 61:
                    readDimensions(stream);
                    continue;
                case 66:
                    {
                        readRecordData(stream, 2);
                        short codePage = ByteEncoder.readShort(recordData, 0);
                        if (codePage >= 0 && codePage <= 65535) {
                            workbook.setCodePage(codePage);
                            applyCodePage(codePage, false);
                        }
                        continue;
                    }
                case 67:
                case 224:
                case 579:
                case 1091:
                    readRecordsUntilEnd(stream);
                    continue;
                case 91:
                    {
                        readRecordData(stream, 4);
                        FileSharing sharing = context.getSettings().getFileSharing();
                        if (recordData[0] != 1) {
                            flag = false;
                        }
                        sharing.setReadOnlyRecommended(flag);
                        sharing.setPasswordHash(ByteEncoder.readUInt16(recordData, 2));
                        continue;
                    }
                case 92:
                case 193:
                case 194:
                case 195:
                case 225:
                case 226:
                    skipIgnoredRecord(stream);
                    continue;
                case 96:
                    context.fileFormat = 52;
                    length = stream.readShort(shortBuffer);
                    recordLength = length;
                    stream.skip(length & 0xffff);
                    continue;
                case 133:
                    readSheetRecords(stream);
                    continue;
                case 134:
                    {
                        readRecordData(stream, 0);
                        continue;
                    }
                case 140:
                    readWindowFlags(stream);
                    continue;
                case 141:
                    {
                        readRecordData(stream, 2);
                        byte display = recordData[0];
                        if (display != 0) {
                            if (display != 1) {
                                if (display != 2) {
                                    continue;
                                }
                                context.getSettings().setObjectDisplay(2);
                                continue;
                            }
                            context.getSettings().setObjectDisplay(1);
                            continue;
                        }
                        context.getSettings().setObjectDisplay(0);
                        continue;
                    }
                case 146:
                    readPalette(stream);
                    continue;
                case 156:
                    {
                        readRecordData(stream, 2);
                        workbook.getExtraData().setFunctionGroupCount(ByteEncoder.readUInt16(recordData, 0));
                        continue;
                    }
                case 211:
                    {
                        int skipLength = stream.readShort(shortBuffer);
                        recordLength = skipLength;
                        if ((skipLength & 0xffff) != 0) {
                            stream.skip(skipLength & 0xffff);
                        }
                        if ((flags & 0x2000000) != 0) {
                            workbook.setHasVbaProject(true);
                        }
                        continue;
                    }
                case 213:
                    readShapeList(stream);
                    continue;
                case 218:
                    {
                        readRecordData(stream, 2);
                        context.getSettings().setBookOptions(ByteEncoder.readShort(recordData, 0));
                        continue;
                    }
                case 222:
                    {
                        readRecordData(stream, 8);
                        int firstRow = ByteEncoder.readUInt16(recordData, 2) & 0xffff;
                        int lastRow = ByteEncoder.readUInt16(recordData, 4) & 0xffff;
                        byte[] data = recordData;
                        int firstColumn = data[6] & 0xff;
                        int lastColumn = data[7] & 0xff;
                        workbook.setOleSize(firstRow, lastRow, firstColumn, lastColumn);
                        continue;
                    }
                case 235:
                    if ((flags & 0x18000300) != 0) {
                        drawingGroup = workbook.getDrawing();
                        readDrawingGroup(stream, drawingGroup);
                        continue;
                    }
                    break;
                case 252:
                    // SST (+ CONTINUE records): readContinuedRecords is the shared string reader
                    readContinuedRecords(stream);
                    continue;
                case 317:
                    {
                        readRecordData(stream, 0);
                        int dataLength = recordLength;
                        if ((dataLength & 0xffff) > 0) {
                            tabIds = new int[(dataLength & 0xffff) / 2];
                            while (true) {
                                int[] ids = tabIds;
                                if (index >= ids.length) {
                                    break;
                                }
                                ids[index] = ByteEncoder.readUInt16(recordData, index * 2) & 0xffff;
                                int[] current = tabIds;
                                // a zero id drops the whole list
                                if (current[index] == 0) {
                                    tabIds = null;
                                    maxTabId = 1;
                                    break;
                                }
                                if (current[index] > maxTabId) {
                                    maxTabId = current[index];
                                }
                                index++;
                            }
                        }
                        continue;
                    }
                case 352:
                    {
                        readRecordData(stream, 2);
                        byte[] data = recordData;
                        if (data[0] == 0 && data[1] == 0) {
                            continue;
                        }
                        workbook.setNaturalLanguage(true);
                        continue;
                    }
                case 425:
                    readSegmentHeader(stream);
                    continue;
                case 430:
                    readNameRecord(stream);
                    continue;
                case 431:
                    {
                        readRecordData(stream, 2);
                        workbook.getExtraData().setRevisionLock(recordData);
                        continue;
                    }
                case 442:
                    {
                        readRecordData(stream, 3);
                        int[] position = this.cursor;
                        position[0] = 0;
                        workbook.setCodeName(readCursorString(recordData, position));
                        continue;
                    }
                case 444:
                    {
                        readRecordData(stream, 2);
                        workbook.getExtraData().setRevisionPassword(recordData);
                        continue;
                    }
                case 445:
                    {
                        int skipLength = stream.readShort(shortBuffer);
                        recordLength = skipLength;
                        if ((skipLength & 0xffff) != 0) {
                            stream.skip(skipLength & 0xffff);
                        }
                        workbook.setDoubleStream(true);
                        continue;
                    }
                case 449:
                    {
                        readRecordData(stream, 8);
                        int recalcId = ByteEncoder.readInt(recordData, 4);
                        if (recalcId > 0) {
                            context.calculation.options.setRecalcId(IntParser.format(recalcId));
                        }
                        continue;
                    }
                case 659:
                    readContinuations(stream);
                    continue;
                case 2147:
                    if ((flags & 0x100000) != 0) {
                        readRecordData(stream, 20);
                        context.getSettings().getExtension().parse(recordData);
                        continue;
                    }
                    break;
                case 2148:
                    if ((flags & 0x100000) != 0) {
                        readRecordData(stream, 0);
                        ListUtil.add(workbook.getExtraData().getExtensionRecords(), recordData);
                        continue;
                    }
                    break;
                case 2150:
                    if ((flags & 0x18000300) != 0) {
                        drawingGroup = workbook.getHeaderFooterDrawing();
                        readDrawingGroup(stream, drawingGroup);
                        continue;
                    }
                    break;
                case 2166:
                    readDataConnection(stream);
                    continue;
                case 2172:
                    checkRecordCount(stream);
                    continue;
                case 2173:
                    readFormatExtension(stream);
                    continue;
                case 2180:
                    readFeatureData(stream);
                    continue;
                case 2188:
                    {
                        readRecordData(stream, 2);
                        SectionInfo settings = context.getSettings();
                        if (recordData[12] != 0) {
                            flag = false;
                        }
                        settings.setCompatibilityCheck(flag);
                        continue;
                    }
                case 2189:
                    readDifferentialFormat(stream);
                    continue;
                case 2190:
                    readStringTable(stream);
                    continue;
                case 2196:
                    readExtraStyleData(stream);
                    continue;
                case 2198:
                    applyTheme(stream);
                    continue;
                default:
                    length = stream.readShort(shortBuffer);
                    recordLength = length;
                    stream.skip(length & 0xffff);
                    continue;
            }
            skipRecord(stream);
        }
    }
   boolean clearItems;
   Sheet currentSheet;
   ReaderState readerState;
   private int auxIndex;
   private PivotSet sheetOffsets = new PivotSet(4);
   private StringBuilder textBuffer;
   private StringBuilder nameBuffer;
   private int textLength;
   private boolean finished2;

   void readSheets(RecordStream stream) throws IOException {
      RecordSource source = this.cellWriter;
      if(source != null) {
         int[] order = source.getSheetInfo().getOrder();
         if(order != null) {
            // Order entries at or beyond the offset list are ignored, both in this check and in
            // the reading loop below.
            int offsetCount = this.sheetOffsets.size();
            boolean allKnown = true;
            for(int sheetIndex : order) {
               if(sheetIndex < offsetCount && this.sheetOffsets.get(sheetIndex) < 0) {
                  allKnown = false;
                  break;
               }
            }

            // every listed sheet has a known offset: read them in the given order
            if(allKnown) {
               for(int sheetIndex : order) {
                  if(sheetIndex < offsetCount) {
                     stream.source.seek(this.sheetOffsets.get(sheetIndex));
                     this.currentSheet = this.workbook.get(sheetIndex);
                     this.readSheet(stream);
                  }
               }

               return;
            }
         }
      }

      FlagArray done = FlagArray.create(this.workbook.getCount());
      // Reading stops once fewer than 12 bytes remain after the current position.
      int limit = (int)stream.source.getLength() - 12;
      int sheetIndex = 0;
      sheetLoop:
      while(sheetIndex < done.size()) {
         int position = (int)stream.position();
         if(position > limit) {
            break;
         }

         if(done.get(sheetIndex)) {
            do {
               ++sheetIndex;
            } while(sheetIndex < done.size() && done.get(sheetIndex));

            // Every remaining sheet has already been read.
            if(sheetIndex == done.size()) {
               return;
            }
         }

         // the stream may be positioned at another sheet than the next expected one
         if(sheetIndex < this.sheetOffsets.size() && this.sheetOffsets.get(sheetIndex) != position) {
            // The search runs from the end, so with duplicate offsets the highest index wins. The
            // loop then restarts without advancing sheetIndex.
            for(int other = this.sheetOffsets.size() - 1; other > -1; --other) {
               if(this.sheetOffsets.get(other) == position) {
                  done.set(other, true);
                  this.currentSheet = this.workbook.get(other);
                  this.readSheet(stream);
                  continue sheetLoop;
               }
            }
         }

         done.set(sheetIndex, true);
         this.currentSheet = this.workbook.get(sheetIndex);
         this.readSheet(stream);
         ++sheetIndex;
      }
   }

   // DCONNAME (82): a consolidation source given by a defined name (and the file it is in); the
   // hook SheetRecordReader2 overrides for its 8-bit counted strings (was named readLabelCell2 and
   // never called; readRecordLoop calls readFormulaText).
   void readFormulaText(RecordStream stream, CommentNode node) {
      this.readRecord(stream, 0);
      this.cursor[0] = 0;
      // The second string is read from cursor[0] as it stands after this read.
      String text = this.readCompressedString(this.recordData, this.cursor);
      String name;
      // A leading "=" is dropped before the name is qualified.
      if(text.startsWith("=")) {
         name = text.substring(1);
      } else {
         name = text;
      }

      String qualified = this.qualifyName(this.readStringAt(this.recordData, this.cursor[0]), name);
      node.text = qualified;
   }

   void readCellRecord2(RecordStream stream) {
      this.readRecord(stream, 6);
      int row = ByteEncoder.readShort(this.recordData, 0) & '\uffff';
      // With readAll set, a filtered row or column is still read (as skipped) so its trailing
      // records are consumed.
      if(!this.isRowInRange(row) && !this.readAll) {
         return;
      }

      int column = this.recordData[2] & 255;
      boolean skip = this.skipping;
      if(!skip && !this.isKnown(column)) {
         if(!this.readAll) {
            return;
         }

         skip = true;
      }

      boolean recalc;
      int styleIndex;
      int valueType;
      boolean hasValue;
      Object value;
      byte[] tokens;
      // Decoding happens only when the record is longer than baseRow + 16 bytes.
      if(!skip && (this.recordLength & '\uffff') - (this.baseRow + 16) > 0) {
         if(this.readAll) {
            int size = payloadSize(this.recordData, this.recordLength & '\uffff', this.baseRow + 16);
            byte[] raw = new byte[size];
            System.arraycopy(this.recordData, this.baseRow + 16, raw, 0, size);
            tokens = this.transformData(raw);
            recalc = (this.recordData[14] & 255 & 1) != 0;
         } else {
            tokens = null;
            recalc = false;
         }

         styleIndex = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         // A style index above maxLevel falls back to 15.
         if(styleIndex > this.maxLevel) {
            styleIndex = 15;
         }

         byte[] data = this.recordData;
         valueType = 0;
         hasValue = false;
         value = null;
         // 0xFFFF in bytes 12 and 13 marks a non-numeric cached result whose kind is in byte 6
         if((data[12] & 255) == 255 && (data[13] & 255) == 255) {
            byte resultType = data[6];
            // Result types 0 and 3 carry no value here, so value stays null. A following string
            // record may fill it in.
            if(resultType == 0 || resultType == 3) {
               hasValue = this.readStrings || this.readAll;
            } else if(resultType == 1) {
               if(this.readBooleans || this.readAll) {
                  value = data[8] == 0 ? FlagValue.falseValue : FlagValue.trueValue;
                  valueType = 2;
                  hasValue = true;
               }
            } else if(resultType == 2) {
               if(this.readErrors || this.readAll) {
                  value = Byte.valueOf(data[8]);
                  valueType = 3;
                  hasValue = true;
               }
            } else if(this.readNumbers || this.readAll) {
               value = ByteEncoder.readDouble(data, 6);
               valueType = 1;
               hasValue = true;
            }
         } else if(this.readNumbers || this.readAll) {
            value = ByteEncoder.readDouble(data, 6);
            valueType = 1;
            hasValue = true;
         }
      } else {
         tokens = null;
         recalc = false;
         styleIndex = -1;
         valueType = 0;
         hasValue = false;
         value = null;
      }

      ConnectionInfo pending = null;
      // Consumes the follow-on records that belong to this cell until some other record type
      // appears.
      while(true) {
         this.recordType = stream.readShort(this.shortBuf);
         int type = this.recordType;
         if(type == 519) {
            if(!this.readStrings && !this.readAll) {
               this.skipContinueRecords(stream);
            } else {
               value = this.readContinuedString(stream);
               valueType = 4;
               hasValue = true;
            }

            continue;
         }

         Object added;
         if(type == 545) {
            if(!this.readAll) {
               this.skipToRecordEnd(stream);
               continue;
            }

            this.readRecord(stream, 6);
            int firstRow = ByteEncoder.readShort(this.recordData, 0) & '\uffff';
            byte[] data = this.recordData;
            CellRange range = CellRange.of(firstRow, data[4] & 255, ByteEncoder.readShort(data, 2) & '\uffff', this.recordData[5] & 255);
            // With skipCellData set, complete ranges are dropped. Otherwise simple ranges are
            // dropped only when this cell itself is being skipped.
            if(this.skipping ? range.isExtended() : skip && range.isEmbedded()) {
               continue;
            }

            int length = this.recordLength & '\uffff';
            int offset = this.baseRow;
            int size = payloadSize(this.recordData, length, offset + 8);
            byte[] raw = new byte[size];
            System.arraycopy(this.recordData, offset + 8, raw, 0, size);
            byte[] transformed = this.transformData(raw);
            pending = new ConnectionInfo(row, column, range, transformed);
            pending.setDisplay(true);
            // A simple range stays pending so it can take this cell's formula. It is not added as
            // a record of its own.
            if(range.isEmbedded()) {
               continue;
            }

            added = this.limited ? this.wrapRecord(pending) : pending;
         } else if(type == 566) {
            if(!this.readAll) {
               this.skipToRecordEnd(stream);
               continue;
            }

            this.readRecord(stream, 12);
            int firstRow = ByteEncoder.readShort(this.recordData, 0) & '\uffff';
            byte[] data = this.recordData;
            CellRange range = CellRange.of(firstRow, data[4] & 255, ByteEncoder.readShort(data, 2) & '\uffff', this.recordData[5] & 255);
            if(this.skipping ? range.isExtended() : skip && range.isEmbedded()) {
               continue;
            }

            TextFrame frame = new TextFrame(row, column, range);
            pending = frame;
            frame.setFlags(this.recordData[6]);
            if(frame.isPrimaryFlag()) {
               frame.primaryStart = ByteEncoder.readShort(this.recordData, 8) & '\uffff';
               frame.primaryEnd = ByteEncoder.readShort(this.recordData, 10) & '\uffff';
               frame.secondaryStart = ByteEncoder.readShort(this.recordData, 12) & '\uffff';
               frame.secondaryEnd = ByteEncoder.readShort(this.recordData, 14) & '\uffff';
            } else if(!frame.useSecondaryRange()) {
               frame.primaryStart = ByteEncoder.readShort(this.recordData, 8) & '\uffff';
               frame.primaryEnd = ByteEncoder.readShort(this.recordData, 10) & '\uffff';
            } else {
               frame.secondaryStart = ByteEncoder.readShort(this.recordData, 8) & '\uffff';
               frame.secondaryEnd = ByteEncoder.readShort(this.recordData, 10) & '\uffff';
            }

            if(!this.limited || range.isEmbedded()) {
               continue;
            }

            added = this.wrapRecord(pending);
         } else if(type == 1212) {
            if(!this.readAll) {
               this.skipToRecordEnd(stream);
               continue;
            }

            this.readRecord(stream, 6);
            int firstRow = ByteEncoder.readShort(this.recordData, 0) & '\uffff';
            byte[] data = this.recordData;
            CellRange range = CellRange.of(firstRow, data[4] & 255, ByteEncoder.readShort(data, 2) & '\uffff', this.recordData[5] & 255);
            if(this.skipping ? range.isExtended() : skip && range.isEmbedded()) {
               continue;
            }

            int size = payloadSize(this.recordData, this.recordLength & '\uffff', 8);
            byte[] raw = new byte[size];
            System.arraycopy(this.recordData, 8, raw, 0, size);
            byte[] transformed = this.transformData(raw);
            pending = new ConnectionInfo(row, column, range, transformed);
            if(!this.limited || range.isEmbedded()) {
               continue;
            }

            added = this.wrapRecord(pending);
         } else {
            // The type just read belongs to the next record, not to this cell, so the stream steps
            // back two bytes for the caller to read it again.
            stream.skip(-2);
            if(!skip && !this.skipping && tokens != null) {
               if(!this.readAll) {
                  if(hasValue) {
                     if(valueType == 4) {
                        this.addString(styleIndex, (String)value);
                     } else {
                        this.addValue(styleIndex, valueType, value);
                     }
                  }

                  return;
               }

               // A pending range record takes the cell's tokens and cached value and is stored in
               // place of a plain cell.
               if(pending != null) {
                  pending.alwaysCalc = recalc;
                  pending.setTarget(tokens);
                  pending.type = valueType;
                  pending.value = value;
                  this.addRecord(styleIndex, pending);
                  return;
               }

               ArrayValue2 cell = new ArrayValue2(row, column);
               cell.setAlwaysCalc(recalc);
               cell.bytes = tokens;
               cell.type = valueType;
               cell.value = value;
               // A token stream that starts with 5, 0 and then 1 (or 2 in extended mode) is first
               // offered to tryPutShared. Only if that declines is the cell stored as an ordinary
               // record.
               if(tokens.length > 2 && tokens[0] == 5 && tokens[1] == 0 && (tokens[2] == 1 || this.limited && tokens[2] == 2) && this.tryAddDerived(styleIndex, cell)) {
                  return;
               }

               this.addRecord(styleIndex, cell);
            }

            return;
         }

         this.queueCell(added);
      }
   }

   /**
    * Clamps to the bytes actually held and never goes below zero, e.g. length 30, data of 26
    * bytes, offset 20 gives 6.
    */
   private static int payloadSize(byte[] data, int length, int offset) {
      int size = Math.min(length, data.length) - offset;
      return size > 0 ? size : 0;
   }

   int headerSize() {
      return 2;
   }

   byte[] transformData(byte[] data) {
      return data;
   }

   void readHeaderBlock(RecordStream stream) {
      this.recordType = stream.readShort(this.shortBuf);
      int type = this.recordType & '\uffff';
      // After a 2057 record, the 18 bytes after its type are skipped, then every record up to type
      // 10, whose remaining two bytes are consumed.
      if(type == 2057) {
         stream.skip(18);

         while(true) {
            this.recordType = stream.readShort(this.shortBuf);
            if(this.recordType == 10) {
               stream.skip(2);
               return;
            }

            this.skipToRecordEnd(stream);
         }
      } else {
         this.skipToRecordEnd(stream);
      }
   }

   void readRecordType(RecordStream stream) {
      this.recordType = stream.readShort(this.shortBuf);
      this.prependRecordHeader(stream, this.recordType & '\uffff');
   }

   void resetState() {
   }

   void applyStyleFlags(CellStyle2 style, int colors) {
      // Pattern 0 leaves both colors automatic. Otherwise an index from 0 to 63 is explicit and
      // anything else is automatic.
      if(style.fillPattern == 0) {
         style.fillColor = null;
      } else {
         style.markDirty(4194304);
         // low 7 bits hold the foreground index, the next 7 bits the background index
         int foreground = colors & 127;
         if(foreground >= 0 && foreground < 64) {
            style.setForegroundColor(style.getWorkbook().getPalette().getColor(foreground));
            style.markDirty(8388608);
         } else {
            style.fillColor = null;
         }

         int background = colors >> 7 & 127;
         if(background >= 0 && background < 64) {
            style.setBackgroundColor(style.getWorkbook().getPalette().getColor(background));
            style.markDirty(16777216);
            return;
         }
      }

      style.backgroundColor = null;
   }

   int resolveXfIndex(CellStyle2 style, int index) {
      byte shifted;
      // Indexes above 4 shift down by one, so 4 and 5 both give 4. An index past the format list
      // falls back to 0, and the index actually used is returned.
      if(index > 4) {
         shifted = 1;
      } else {
         shifted = 0;
      }

      int adjusted = index;
      if(shifted != 0) {
         adjusted = index - 1;
      }

      index = adjusted;
      if(adjusted >= this.workbook.getNumberFormats().getCount()) {
         index = 0;
      }

      style.getNumberFormat().assign(this.workbook.getNumberFormats().formatAt(index), null);
      return index;
   }

   void applyBorderFlags(CellStyle2 style, byte[] data, int offset) {
      if(style.isCellXf()) {
         // Mask 252 keeps bits 2 to 7. For a cell XF a set bit means the attribute is used, while
         // a style XF stores the inverse.
         style.setApplyFlags((255 & data[offset] & 252) >> 2);
         if(!style.hasOwnFlags() && this.hasDefault) {
            int parent = style.parentIndex;
            // A cell XF without its own flags inherits unless it has a valid parent (index above
            // 0) that has its own flags.
            if(parent <= 0 || parent >= style.getWorkbook().getStyles().getCount() || !style.getWorkbook().getStyles().get(style.parentIndex).hasOwnFlags()) {
               style.setInherited(true);
            }
         }
      } else {
         style.setApplyFlags((~(255 & data[offset]) & 252) >> 2);
      }

   }

   int readXfRecord(CellStyle2 style, byte[] data) {
      int result = this.readCellFormat(style, data);
      int value = data[7] & 255;
      if(value > 90 && (data[7] & 255) != 255) {
         // Values above 90, except 255, become 90 minus the value, e.g. 135 becomes -45. Values 0
         // to 90 and 255 are kept.
         value = 90 - (data[7] & 255);
      } else {
         value = data[7] & 255;
      }

      style.setRotation(value);
      style.setIndent(255 & data[8] & 15);
      style.setShrinkToFit((data[8] & 255 & 16) != 0);
      style.setReadingOrder((data[8] & 255 & 192) >> 6);
      this.applyBorderStyle(style, data[10] & 255 & 15, 1);
      this.applyBorderStyle(style, (data[10] & 255 & 240) >> 4, 2);
      this.applyBorderStyle(style, data[11] & 255 & 15, 4);
      this.applyBorderStyle(style, (data[11] & 255 & 240) >> 4, 8);
      value = data[12] & 255 & 127;
      // Indexes below 64 are palette entries; 64 (the automatic border color) leaves the color
      // null, and the other system indexes take the palette's answer for them.
      if(value >= 0 && value < 64) {
         style.getBorders().get(1).color = style.getWorkbook().getPalette().getColor(value);
      } else {
         style.getBorders().get(1).color = value == 64 ? null : style.getWorkbook().getPalette().getColor(value);
      }

      // This index spans two bytes: bit 7 of byte 12 is the low bit, and the low six bits of byte
      // 13 sit above it. E.g. 0x80 and 0x05 give 1 + 10 = 11.
      value = ((data[12] & 255 & 128) >> 7) + ((data[13] & 255 & 63) << 1);
      if(value >= 0 && value < 64) {
         style.getBorders().get(2).color = style.getWorkbook().getPalette().getColor(value);
      } else {
         style.getBorders().get(2).color = value == 64 ? null : style.getWorkbook().getPalette().getColor(value);
      }

      // The top two bits of byte 13 pick the diagonals: 1 sets border 16, 2 sets border 32, 3 sets
      // both sharing one color, and 0 leaves them unchanged.
      int diagonalMode = (data[13] & 255 & 192) >> 6;
      value = data[14] & 255 & 127;
      if(value >= 0 && value < 64) {
         style.getBorders().get(4).color = style.getWorkbook().getPalette().getColor(value);
      } else {
         style.getBorders().get(4).color = value == 64 ? null : style.getWorkbook().getPalette().getColor(value);
      }

      value = ((data[14] & 255 & 128) >> 7) + ((data[15] & 255 & 63) << 1);
      if(value >= 0 && value < 64) {
         style.getBorders().get(8).color = style.getWorkbook().getPalette().getColor(value);
      } else {
         style.getBorders().get(8).color = value == 64 ? null : style.getWorkbook().getPalette().getColor(value);
      }

      // A seven-bit index built from the top two bits of byte 15 and the low five bits of byte 16.
      value = ((data[15] & 255 & 192) >> 6) + ((data[16] & 255 & 31) << 2);
      Color2 diagonalColor;
      if(value >= 0 && value < 64) {
         diagonalColor = style.getWorkbook().getPalette().getColor(value);
      } else {
         diagonalColor = value == 64 ? null : style.getWorkbook().getPalette().getColor(value);
      }

      // A four-bit value built from the top three bits of byte 16 and the low bit of byte 17.
      value = ((data[16] & 255 & 224) >> 5) + ((data[17] & 255 & 1) << 3);
      switch(diagonalMode) {
      case 1:
         style.getBorders().get(16).color = diagonalColor;
         this.applyBorderStyle(style, value, 16);
         break;
      case 2:
         style.getBorders().get(32).color = diagonalColor;
         this.applyBorderStyle(style, value, 32);
         break;
      case 3:
         style.getBorders().get(16).color = diagonalColor;
         this.applyBorderStyle(style, value, 16);
         style.getBorders().get(32).color = diagonalColor;
         this.applyBorderStyle(style, value, 32);
      }

      // The fill pattern is the top six bits of byte 17.
      value = (data[17] & 255 & 252) >> 2;
      style.setFillPattern(value);
      this.applyStyleFlags(style, ByteEncoder.readUInt16(data, 18));
      if((data[19] & 255 & 64) != 0) {
         style.setButton(true);
      }

      this.applyBorderFlags(style, data, 9);
      return result;
   }

   void postProcess(boolean full) {
      // Clamps the active sheet, e.g. 5 sheets with active index 7 becomes 4.
      if(this.workbook.getActiveIndex() >= this.workbook.getCount()) {
         Workbook2 book = this.workbook;
         book.setActiveIndex(book.getCount() - 1);
      }

      if(this.extended) {
         this.workbook.normalize();
      }

      // Sheet items are removed only when clearItems and full are both set.
      if(!this.clearItems || !full) {
         if(!this.finished2) {
            this.workbook.nameCache = null;
         } else if(this.workbook.nameCache != null) {
            this.workbook.getNameTable().rebuild(null, 1);
         }
      } else {
         this.workbook.nameCache = null;

         for(int sheetIndex = 0; sheetIndex < this.workbook.getCount(); ++sheetIndex) {
            if(this.workbook.get(sheetIndex).items != null) {
               for(int itemIndex = this.workbook.get(sheetIndex).items.getCount() - 1; itemIndex >= 0; --itemIndex) {
                  this.workbook.get(sheetIndex).items.remove(itemIndex, true);
               }
            }
         }
      }

      if(full) {
         if(this.workbook.getFonts().getCount() == 0) {
            this.workbook.createDefaults(1);
         }

         if(this.workbook.getStyles().getCount() == 0) {
            this.workbook.createDefaults(48);
         }
      }

      // The try wraps the whole loop, so the first exception also skips every later context
      // refresh.
      try {
         Iterator sheets = this.workbook.iterator();
         while(sheets.hasNext()) {
            for(Context context : (Iterable<Context>)((Sheet)sheets.next()).getContexts()) {
               if(StringUtil.isEmpty(context.getSource()) || context.getItems().getCount() <= 0 || context.getItems().get(0).getLink() == null
                     || context.getItems().get(0).getLink().getType() == 1) {
                  continue;
               }

               context.refresh();
            }
         }
      } catch (Exception ignored) {
      }

      // From here full is reused as an all-unlocked flag.
      full = true;
      Iterator sheetIterator = this.workbook.iterator();

      boolean unlocked;
      // The scan stops at the first sheet in state 2 or with a lock key. The workbook lock is
      // cleared only if no sheet has either.
      while(true) {
         unlocked = full;
         if(sheetIterator.hasNext()) {
            Sheet sheet = (Sheet)sheetIterator.next();
            check: {
               if(sheet.getState() != 2) {
                  unlocked = full;
                  if(sheet.getLockKey() == null) {
                     break check;
                  }
               }

               unlocked = false;
            }

            full = unlocked;
            if(unlocked) {
               continue;
            }
         }
         break;
      }

      if(unlocked) {
         this.workbook.setLockKey(null);
      }

      // The link table is dropped when no sheet's main link or context link has a target.
      if(this.workbook.links != null) {
         boolean unused = true;
         Iterator sheets = this.workbook.iterator();

         sheetLoop:
         while(sheets.hasNext()) {
            Sheet sheet = (Sheet)sheets.next();
            if(sheet.getMainLink() != null && sheet.getMainLink().target != null) {
               unused = false;
               break;
            }

            if(sheet.getContexts() == null) {
               continue;
            }

            Iterator contexts = sheet.getContexts().iterator();
            while(contexts.hasNext()) {
               LinkInfo link = ((Context)contexts.next()).link;
               if(link != null && link.target != null) {
                  unused = false;
                  break sheetLoop;
               }
            }
         }

         if(unused) {
            this.workbook.links = null;
         }

      }
   }

   void readNameRecord3(RecordStream stream) {
      this.readRecord(stream, 4);
      byte mode = this.recordData[0];
      int value = ByteEncoder.readShort(this.recordData, 2);
      int next = stream.readShort(this.shortBuf) & '\uffff';
      // A following record of type 128 suppresses the settings entirely.
      if(next != 128) {
         this.pageSettings.setMode(mode);
         // The value is applied unless the settings are default and unmodified and the default
         // font is the fourth FONT_NAMES entry at size 12.
         if(!this.pageSettings.isDefault() || this.pageSettings.isModified() || FONT_NAMES.indexOf(this.workbook.getDefaultFont().getName()) != 3 || this.workbook.getDefaultFont().getSize() != 12) {
            this.pageSettings.setValue(value);
         }
      }

      // The peeked type is pushed back so the caller sees the next record intact, whether or not
      // the value was applied.
      stream.skip(-2);
   }

    int readRecords(FormulaCache cache, byte[] data, int offset, int len) {
        int count = 0;
        while (count < len && offset < data.length) {
            int id = data[offset] & 0xff;
            CellValue value = new CellValue();
            value.kind = id;
            // The length counts from the record's first byte, so end = offset + dataLen. A zero
            // length could never advance, so it stops reading.
            int dataLen = ByteEncoder.readShort(data, offset + 2) & 0xffff;
            if (dataLen == 0) {
                // On a zero or overrunning length, the current recordLength field is returned
                // rather than an offset.
                return recordLength;
            }
            int end = offset + dataLen;
            if (end > data.length) {
                return recordLength;
            }

            switch (id) {
                case 0:
                case 1: {
                    int r = data[offset + 4] & 0xff;
                    int g = data[offset + 5] & 0xff;
                    int b = data[offset + 6] & 0xff;
                    value.payload = Color2.rgb(r, g, b);
                    cache.addValue(value);
                    break;
                }
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13: {
                    ColorSpec num = readNumberValue(data, offset + 4);
                    value.payload = num;
                    cache.addValue(value);
                    break;
                }
                case 6: {
                    // The fixed part of this record needs 52 bytes: a 4-byte header, 4 bytes of
                    // mode, 8 skipped, four 8-byte doubles and a 4-byte item count.
                    if (offset + 52 > end) {
                        return recordLength;
                    }
                    ChartSeries series = new ChartSeries(null, null);
                    value.payload = series;
                    int mode = data[offset + 4];
                    int pos = offset + 4 + 4;
                    ChartSeries.FillRect axis;
                    if (mode == 0) {
                        series.setMode(0);
                        series.setBaseValue(ByteEncoder.readDouble(data, pos));
                        pos += 8;
                        series.getRange().left = (int) (ByteEncoder.readDouble(data, pos) * 100000.0);
                        series.getRange().top = (int) (ByteEncoder.readDouble(data, pos + 8) * 100000.0);
                        series.getRange().right = (int) (ByteEncoder.readDouble(data, pos + 16) * 100000.0);
                        axis = series.getRange();
                    } else {
                        axis = series.getRange();
                        series.setMode(2);
                        pos += 8;
                        series.getRange().left = (int) (ByteEncoder.readDouble(data, pos) * 100000.0);
                        series.getRange().top = (int) (ByteEncoder.readDouble(data, pos + 8) * 100000.0);
                        series.getRange().right = (int) (ByteEncoder.readDouble(data, pos + 16) * 100000.0);
                        axis = series.getRange();
                    }
                    axis.bottom = (int) (ByteEncoder.readDouble(data, pos + 24) * 100000.0);
                    int pos2 = pos + 32;
                    int size = ByteEncoder.readShort(data, pos2);
                    pos2 += 4;
                    for (int i = 0; i < size; i++) {
                        // Each item takes 22 bytes: a type byte and its operand in the first 6,
                        // then two 8-byte doubles. An unknown type byte still consumes all 22.
                        if (pos2 + 22 > end) {
                            return recordLength;
                        }
                        TimeValue block = new TimeValue(series.getPoints());
                        block.state.setAutoFlag(false);
                        series.getPoints().addItem(block);
                        switch (data[pos2]) {
                            case 1:
                                block.state.setMode(3, ByteEncoder.readShort(data, pos2 + 2));
                                break;
                            case 2: {
                                // Three bytes are packed big-endian into 24 bits, so 0x12, 0x34,
                                // 0x56 gives 0x123456.
                                int code = ((data[pos2 + 2] & 255) << 16) + ((data[pos2 + 3] & 255) << 8)
                                        + (data[pos2 + 4] & 255);
                                block.state.setMode(2, code);
                                break;
                            }
                            case 3:
                                block.state.setMode(4, ByteEncoder.readShort(data, pos2 + 2));
                                break;
                        }
                        pos2 += 6;
                        block.setSeconds(ByteEncoder.readDouble(data, pos2) * 100.0);
                        block.state.setAmount(ByteEncoder.readDouble(data, pos2 + 8));
                        pos2 += 16;
                    }
                    cache.addValue(value);
                    break;
                }
                case 14: {
                    short num = data[offset + 4];
                    value.payload = (int) (num & 0xff);
                    cache.addValue(value);
                    break;
                }
                case 15: {
                    Number num = ByteEncoder.readInt(data, offset + 4);
                    value.payload = num;
                    cache.addValue(value);
                    break;
                }
                // Unknown ids add nothing to the cache but still count toward len.
                default:
                    break;
            }
            count++;
            offset = end;
        }
        // The returned offset is the start of the first record not read.
        return offset;
    }

    void readEntries(byte[] data, int[] cursor, int limit, ArrayList out) {
        int pos = cursor[0];
        // Each entry consumes 8 bytes. cursor[0] ends after the last one so the caller can
        // continue from there.
        for (int i = 0; i < limit; i++) {
            CellRange bounds = new CellRange();
            bounds.firstIndex = ByteEncoder.readShort(data, pos) & 0xffff;
            bounds.secondIndex = ByteEncoder.readShort(data, pos + 2) & 0xffff;
            bounds.firstValue = ByteEncoder.readInt(data, pos + 4);
            bounds.secondValue = ByteEncoder.readInt(data, pos + 6);
            pos += 8;
            ListUtil.add(out, bounds);
        }
        cursor[0] = pos;
    }

    void verifyPassword(RecordStream stream, int offset) {
        String password = this.context.getSettings().getPassword();
        if (this.context.getSettings().getPassword() == null || "".equals(this.context.getSettings().getPassword())) {
            // Default password Excel uses when none is set.
            password = "VelvetSweatshop";
        }
        int word1 = ByteEncoder.readShort(this.recordData, offset);
        // On a match, the password state is cleared and the cipher installed for the storage. Any
        // mismatch throws FormatException code 8.
        if (PasswordCipher.verify(password, ByteEncoder.readShort(this.recordData, offset + 2), word1)) {
            this.context.getWorkbook().setPasswordState(0);
            copyDatabaseCursors(stream.source, this.oleStorage, new PasswordCipher(password));
            return;
        }

        throw new FormatException(8, "Invalid password.");
    }

    int readHeader(RecordStream stream, int required) {
        int len = stream.readShort(this.shortBuf);
        this.recordLength = len;
        // The unsigned length must reach the minimum or FormatException code 6 is thrown. The body
        // is then skipped, not buffered.
        if ((len & 0xffff) < required) {
            throw new FormatException(6, "Invalid data!");
        }
        stream.skip(len & 0xffff);
        return this.recordLength;
    }

    @Override
    protected void writeRecordHeader(byte[] header, int id, int length) {
        // The id goes little-endian into bytes 3 and 4. The length keeps only its low byte, so 300
        // is written as 44.
        ByteEncoder.writeShort(header, 3, (short) id);
        header[5] = (byte) length;
    }

    String readCurrentString() {
        return readCompressedString(this.recordData, this.cursor);
    }

    /**
     * Puts the reader on row (the old random-access entry point; the cell records now use
     * isRowInRange directly, which also takes the row's buffered ROW record).
     */
    boolean seekRow(int row) {
        return this.isRowInRange(row);
    }

    boolean readRichString(int[] cursor, RecordStream stream, CellReference out) {
        int len;
        boolean wideChars;
        int pos = cursor[0];
        if (pos >= (this.recordLength & 0xffff)) {
            this.recordType = stream.readShort(this.shortBuf);
            // Only record types 60 and 175 continue a string. Any other type is pushed back with
            // skip(-2), so the caller reads it next, and false is returned.
            if ((this.recordType & 0xffff) == 60 || (this.recordType & 0xffff) == 175) {
                readRecord(stream, 0);
                pos = 0;
            } else {
                stream.skip(-2);
                return false;
            }
        }
        // The 3-byte header (16-bit character count plus option byte) is itself split across
        // records. The 0 to 2 bytes still here are copied first and the rest taken from the start
        // of the next record.
        if (pos + 3 > (this.recordLength & 0xffff)) {
            int count = (this.recordLength & 0xffff) - pos;
            byte[] start = new byte[3];
            System.arraycopy(this.recordData, pos, start, 0, count);
            this.recordType = stream.readShort(this.shortBuf);
            if ((this.recordType & 0xffff) == 60 || (this.recordType & 0xffff) == 175) {
                readRecord(stream, 0);
                System.arraycopy(this.recordData, 0, start, count, 3 - count);
                int nChars = ByteEncoder.readShort(start, 0) & 0xffff;
                wideChars = start[2] == 0;
                out.label = ByteWriter.decodeChars(this.recordData, 3 - count, wideChars, nChars);
                out.label.length();
                if (!wideChars) {
                    out.label.length();
                }
                return true;
            }

            stream.skip(-2);
            return false;
        }

        len = ByteEncoder.readShort(this.recordData, pos) & 0xffff;
        wideChars = this.recordData[pos + 2] == 0;
        // An option byte of zero means one byte per character; any other value doubles the byte
        // count. For example, 5 characters with option 1 take 3 + 10 = 13 bytes.
        int totalLen = len + 3 + (wideChars ? 0 : len);
        if (pos + totalLen > (this.recordLength & 0xffff)) {
            int avail = (this.recordLength & 0xffff) - pos;
            byte[] fullData = new byte[totalLen];
            System.arraycopy(this.recordData, pos, fullData, 0, avail);
            this.recordType = stream.readShort(this.shortBuf);
            if ((this.recordType & 0xffff) == 60 || (this.recordType & 0xffff) == 175) {
                readRecord(stream, 0);
                System.arraycopy(this.recordData, 0, fullData, avail, totalLen - avail);
                out.label = ByteWriter.decodeChars(fullData, 3, wideChars, len);
                return true;
            }

            stream.skip(-2);
            return false;
        }

        out.label = ByteWriter.decodeChars(this.recordData, pos + 3, wideChars, len);
        // The cursor is advanced only on this in-record path.
        cursor[0] = pos + totalLen;
        return true;
    }

    void readDimensions(RecordStream stream) {
        // Without flag bit 0x100000, the record is skipped unread.
        if ((this.flags & 0x100000) == 0) {
            skipToRecordEnd(stream);
            return;
        }

        RenderSettings3 settings;
        // The first call fills the existing styleList[0]; every later call appends a new settings
        // entry.
        if (this.done) {
            settings = new RenderSettings3();
            this.context.getSettings().renderSettings.add(settings);
        } else {
            settings = (RenderSettings3) this.context.getSettings().renderSettings.get(0);
            this.done = true;
        }

        readRecord(stream, 18);
        settings.marginLeft = ByteEncoder.readShort(this.recordData, 0) & 0xffff;
        settings.marginTop = ByteEncoder.readShort(this.recordData, 2) & 0xffff;
        settings.maxHeight = ByteEncoder.readShort(this.recordData, 4) & 0xffff;
        settings.maxWidth = ByteEncoder.readShort(this.recordData, 6) & 0xffff;
        int flags = this.recordData[8] & 0xff;
        if ((byte) (flags & 1) != 0) {
            settings.mode = 1;
        }
        settings.verbose = (byte) (flags & 2) != 0;
        settings.antialias = (byte) (flags & 8) != 0;
        settings.smooth = (byte) (flags & 16) != 0;
        settings.enabled = (byte) (flags & 32) != 0;
        settings.count = ByteEncoder.readShort(this.recordData, 10) & 0xffff;
        settings.kind = ByteEncoder.readShort(this.recordData, 12) & 0xffff;
        settings.timeout = ByteEncoder.readShort(this.recordData, 16) & 0xffff;
    }

    ColorSpec readRkNumber(byte[] data, int offset, boolean[] neg) {
        // neg[0] is reset on every call and set only for type 4.
        neg[0] = false;
        ColorSpec value = new ColorSpec(false);
        // The raw 32-bit value is scaled so 32767 gives 1.0.
        value.setAmount(ByteEncoder.readInt(data, offset + 2) / 32767.0);
        // The type comes from bits 1 to 7 of the first byte, so 0x04 gives type 2 and bit 0 is
        // ignored.
        int flags = (data[offset] & 0xff & 0xfe) >> 1;
        boolean isBool = flags == 4;
        boolean isInt = flags == 2;
        boolean isChar = flags == 3;
        boolean isIndex = flags == 1;
        if (isInt) {
            value.setMode(2, ((data[offset + 4] & 255) << 16) + ((data[offset + 5] & 255) << 8)
                    + (data[offset + 6] & 255));
            return value;
        } else if (isChar && (data[offset + 1] & 255) < 64) {
            value.setMode(4, data[offset + 1] & 255);
            return value;
        } else if (isIndex && (data[offset + 1] & 255) < 64) {
            value.setMode(3, data[offset + 1] & 255);
            return value;
        } else if (isBool) {
            neg[0] = true;
            return value;
        }

        value.setDirectFlag(true);
        return value;
    }

    void prependRecordHeader(RecordStream stream, int id) {
        readRecord(stream, 0);
        if (this.recordData == null || this.recordData.length == 0) {
            this.recordData = new byte[4];
            System.arraycopy(ByteEncoder.toBytes(id), 0, this.recordData, 0, 2);
            return;
        }

        // The result is id, 16-bit length, then the old body. A 10-byte body becomes 14 bytes with
        // length 10. Empty data yields just the id followed by a zero length.
        byte[] newData = new byte[this.recordData.length + 4];
        System.arraycopy(ByteEncoder.toBytes(id), 0, newData, 0, 2);
        System.arraycopy(ByteEncoder.toBytes(this.recordData.length), 0, newData, 2, 2);
        System.arraycopy(this.recordData, 0, newData, 4, this.recordData.length);
        this.recordData = newData;
    }

    SheetView3 readColumnInfo(RecordStream stream, SheetView3 view) {
        // The first call fills the view passed in. Each later call creates and registers a new
        // view on the sheet.
        if (++this.callCount > 1) {
            view = new SheetView3(this.book.sheet);
            this.book.sheet.views.add(view);
        }

        readRecord(stream, 10);
        view.flags = (ByteEncoder.readShort(this.recordData, 0) & 0xffff) & 0x3ff;
        // frozen panes (fFrozen): the PANE record that follows fills the view's pane
        view.pendingPane = (this.recordData[0] & 8) != 0 ? view.getPane() : null;
        if ((this.recordData[1] & 255 & 8) != 0) {
            view.viewMode = 1;
        }
        view.firstRow = ByteEncoder.readShort(this.recordData, 2) & 0xffff;
        view.firstCol = this.recordData[4] & 255 & 255;
        // Longer records carry zoom values at bytes 10 and 12, where zero keeps the existing
        // level. Shorter ones treat bytes 6 to 8 as RGB, and only a palette index above 0 is
        // stored.
        if ((this.recordLength & 0xffff) > 10) {
            view.defaultWidth = this.recordData[6] & 255;
            int h = ByteEncoder.readShort(this.recordData, 10) & 0xffff;
            if (h != 0) {
                view.zoomLevels[1] = h;
            }
            int v = ByteEncoder.readShort(this.recordData, 12) & 0xffff;
            if (v != 0) {
                view.zoomLevels[0] = v;
            }
        } else if (this.recordData[6] != 0 || this.recordData[7] != 0 || this.recordData[8] != 0) {
            int colourIndex = this.workbook.getPalette().indexOf(Color2
                    .fromArgb(0, this.recordData[6] & 255, this.recordData[7] & 255, this.recordData[8] & 255));
            if (colourIndex > 0) {
                view.defaultWidth = colourIndex;
            }
        }
        return view;
    }

    String readStringFromIndex(int maxLen) {
        return ByteWriter.readStringLimited(this.recordData, this.cursor, maxLen, this.recordLength & 0xffff);
    }

    String qualifyName(String sheetName, String name) {
        // A null or empty sheet name leaves the name unqualified.
        if (sheetName == null || "".equals(sheetName)) {
            return name;
        }

        if (SheetNameRules.needsQuoting(sheetName)) {
            // Embedded quotes are doubled inside the quoting, so Q1's becomes 'Q1''s'!A1.
            return "'" + StringUtil.replace(sheetName, "'", "''") + "'!" + name;
        }

        return sheetName + "!" + name;
    }

    // PRINTHEADERS (42): whether the sheet prints its row and column headings.
    void readHideFlag(RecordStream stream) {
        readRecord(stream, 2);
        // Any nonzero byte in the two-byte body turns the flag on.
        if (this.recordData[0] == 0 && this.recordData[1] == 0) {
            this.workbook2.getPageSetup().setPrintHeadings(false);
        } else {
            this.workbook2.getPageSetup().setPrintHeadings(true);
        }
    }

    String readStringRecord(byte[] data) {
        // This overwrites the shared cursor and always starts two bytes into data.
        this.cursor[0] = 2;
        return readCompressedString(data, this.cursor);
    }

    String readUnicodeString(byte[] data, int[] cursor) {
        int pos = cursor[0];
        int len = data[pos] & 0xff;
        byte option = data[pos + 1];
        int charPos = pos + 1;
        boolean ascii = true;
        // Option 0 or 1 is followed by the characters. With any other value, the byte at pos + 1
        // is taken as the first character, at one byte each. With length 4 and option 1, the
        // cursor ends at pos + 10.
        if (option == 0) {
            charPos = pos + 2;
        } else if (option == 1) {
            charPos = pos + 2;
            ascii = false;
        }
        cursor[0] = charPos + len + (ascii ? 0 : len);
        return ByteWriter.decodeChars(data, charPos, ascii, len);
    }

    String readStringWithOffset(byte[] data, int[] cursor, int maxLen) {
        return ByteWriter.readStringLimited(data, cursor, maxLen, this.recordLength & 0xffff);
    }

    /**
     * Reads a scenario's user or comment text at offsets[0] (at most length characters, as
     * readStringWithOffset reads the record's strings); SheetRecordReader2 overrides it for its format.
     */
    String readNameString(byte[] bytes, int[] offsets, int length) {
        return this.readStringWithOffset(bytes, offsets, length);
    }

    String readStringIndexed(byte[] data, int[] cursor, int maxLen, int count) {
        return readStringWithOffset(this.recordData, this.cursor, maxLen);
    }

    // PRINTGRIDLINES (43): whether the sheet prints its gridlines.
    void readBooleanOption(RecordStream stream) {
        readRecord(stream, 2);
        if (this.recordData[0] == 0 && this.recordData[1] == 0) {
            this.workbook2.getPageSetup().setPrintGridLines(false);
        } else {
            this.workbook2.getPageSetup().setPrintGridLines(true);
        }
    }

    @Override
    protected Object hashKey(ArrayValue2 args) {
        // The anchor cell's key as decodeValue reads it from a tExp token (row << 8 | the 8-bit
        // BIFF8 column), so a shared formula and the cells pointing at it meet under one key.
        int a = args.row;
        int b = args.column & 0xff;
        a <<= 8;
        return a | b;
    }

    void applyOption(int id, boolean value) {
    }

    void readRecordBody(RecordStream stream) {
        skipToRecordEnd(stream);
    }
}
