package app.layout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import office.core.sheet.diag.log.Log;
import office.core.sheet.util.binary.ByteUtil;
import office.core.sheet.util.binary.list.ListUtil;
import office.core.sheet.util.text.font.FontFallback;

class BiffRecordReader extends BaseRecordReader
{
    private static final FontFallback FALLBACK_FONTS = new FontFallback("Berlin Sans FB Demi", "Aharoni", "Monotype Corsiva",
        "\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af");

    private boolean closed;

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

    RowCursor cursor;

    private ArrayList pendingRecords;

    private ArrayList extraRecords;

    private int maxLevel;

    private int drawingRow;

    private int columnCount;

    private int baseRow;

    private boolean firstPassDone;

    private int finished;

    private int bufferPosition;

    CompoundFile oleStorage;

    private final byte[] shortBuf = new byte[2];

    private final ValueCell[] rowBuffers = new ValueCell[32];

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

    private final Context2 context;

    final Workbook2 workbook;

    private final CellFactory cellFactory;

    final int flagsInit;

    final Grid grid;

    int flags;

    final boolean isStandard;

    BiffRecordReader(Context2 ctx, CellFactory factory, int i)
    {
        super(ctx.getWorkbook(), factory);

        this.context = ctx;
        this.workbook = ctx.getWorkbook();
        this.cellFactory = factory;
        this.flagsInit = i;

        if (factory == null)
        {
            this.grid = new Grid(Integer.MAX_VALUE);
            this.flags = Integer.MAX_VALUE;
        }
        else
        {
            this.grid = factory.getGrid();
            this.flags = this.grid.getFlags();
        }

        this.isStandard = (this.flags & 67108864) != 0;
    }

    static void applyRecordCell(ColorRef cellRef, FormulaSource source)
    {
        FormulaCell formula = source.create(cellRef.formulas);
        cellRef.formulas.add(formula);
        cellRef.dirty = false;
    }

    private void readStringRecord(RecordStream stream)
    {
        readRecord(stream, 6);

        int valueLength = ByteUtil.readInt(this.recordData, 2);

        int nameLength = this.recordData[6] & 255;
        int valueOffset = nameLength + 7;

        if (valueOffset > (this.recordLength & 65535))
        {
            return;
        }

        String name = TextCodec.singleByte().decode(this.recordData, 7, nameLength);

        String value;

        int copied = (this.recordLength & 65535) - valueOffset;

        if (valueLength > copied)
        {
            byte[] bytes = new byte[valueLength];
            System.arraycopy(this.recordData, valueOffset, bytes, 0, copied);

            // the rest of the value follows in continuation records
            while (copied < valueLength)
            {
                this.recordType = stream.readType(this.shortBuf);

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

            value = TextCodec.utf16().decode(bytes, 0, valueLength);
        }
        else
        {
            value = TextCodec.utf16().decode(this.recordData, valueOffset, valueLength);
        }

        this.workbook2.getProperties().put(name, value);
    }

    // Moves through the buffered entries up to the given row, flushing the rows passed on the way.
    private boolean advanceToRow(int i)
    {
        int position = this.bufferPosition;
        int count = this.finished;

        if (position >= count)
        {
            return false;
        }

        ValueCell[] buffers = this.rowBuffers;

        if ((currentEntry = buffers[position]).row == this.baseRow)
        {
            int next = position + 1;
            this.bufferPosition = next;

            if (next == count)
            {
                return false;
            }

            currentEntry = buffers[next];
        }

        int row = currentEntry.row;
        this.baseRow = row;

        if (row == i)
        {
            return true;
        }

        if (row > i)
        {
            return false;
        }

        int nextRow;

        do
        {
            if ((!continueAllowed || rowFilter.accepts(this.baseRow))
                && hasPendingRow())
            {
                flushRow();
            }

            int next = this.bufferPosition + 1;
            this.bufferPosition = next;

            if (next == this.finished)
            {
                return false;
            }

            nextRow = (currentEntry = this.rowBuffers[next]).row;
            this.baseRow = nextRow;

            if (nextRow == i)
            {
                return true;
            }
        }
        while (nextRow <= i);

        return false;
    }

    private void readFormulaRecord(RecordStream stream)
    {
        readRecord(stream, 44);

        int row = ByteUtil.readShort(this.recordData, 12) & 65535;
        int ptgSize = ByteUtil.readInt(this.recordData, 40);

        ColorRef cellRef;

        if (this.recordData[34] == 8 || ptgSize == -1)
        {
            cellRef = this.workbook2.getDefaultCellRef();
        }
        else
        {
            TextBlock textBlock = this.workbook2.getTextBlocks().find(ptgSize);

            if (textBlock == null)
            {
                return;
            }

            cellRef = textBlock.getCellRef();
        }

        FormulaCell variable = new FormulaCell(cellRef.getId(), row);
        variable.setEnabled(ByteUtil.readInt(this.recordData, 14) == 1);

        int sharedFormulaCount = ByteUtil.readInt(this.recordData, 18);

        int externNameCount = ByteUtil.readInt(this.recordData, 22);

        if (sharedFormulaCount != 0 || externNameCount != 0)
        {
            return;
        }

        int formulaCount = ByteUtil.readInt(this.recordData, 26);

        int macroNameCount = ByteUtil.readInt(this.recordData, 30);

        CompositeArray array = new CompositeArray();
        int index = 0;

        for (; index < formulaCount; index++)
        {
            if (((this.recordType = stream.readType(this.shortBuf)) & 65535) != 2175)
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
                    array.setName(str);
                }
            }
            else if (this.recordData[12] == 12)
            {
                array.setFlag(true);
            }
        }

        for (index = 0; index < macroNameCount; index++)
        {
            if (((this.recordType = stream.readType(this.shortBuf)) & 65535) != 2175)
            {
                stream.skip(-2);
                return;
            }

            readRecord(stream, 33);

            RangeEntry macroName = new RangeEntry();
            macroName.setFirstRow(ByteUtil.getShort(this.recordData, 12));
            macroName.setLastRow(ByteUtil.getShort(this.recordData, 14));
            macroName.setValue(ByteUtil.readInt(this.recordData, 16));
            macroName.setFirstColumn(ByteUtil.getShort(this.recordData, 20));
            macroName.setLastColumn(ByteUtil.getShort(this.recordData, 22));
            macroName.setOption(ByteUtil.getShort(this.recordData, 24));

            switch (this.recordData[32])
            {
                case 1:
                    macroName.setKind(3);
                    break;

                case 2:
                    macroName.setKind(0);
                    break;

                case 3:
                    macroName.setKind(1);
                    break;

                case 4:
                    macroName.setKind(2);
                    break;

                case 5:
                    macroName.setKind(4);
                    break;

                default:
                    macroName.setKind(5);
            }

            array.add(macroName);
        }

        variable.setArray(array);
        variable.setType(3);

        cellRef.formulas.add(variable);
    }

    private void readShapeRecord(Bounds bounds, int startOffset, TextBlock textBlock)
    {
        ChartLabels chartLabels = new ChartLabels(this.workbook2);
        this.workbook2.getLabelGroups().add(chartLabels);

        chartLabels.bounds = bounds;
        chartLabels.setId(ByteUtil.readInt(this.recordData, startOffset + 4));

        boolean hasFlag = (this.recordData[startOffset + 8] == 1);

        byte flags = this.recordData[startOffset + 12];

        int subObjCount = ByteUtil.readInt(this.recordData, startOffset + 28);

        int val2 = ByteUtil.readInt(this.recordData, startOffset + 32);

        int val3 = ByteUtil.readInt(this.recordData, startOffset + 36);

        int objCount = ByteUtil.readInt(this.recordData, startOffset + 40);

        int val5 = ByteUtil.readInt(this.recordData, startOffset + 44);

        byte[] idData = new byte[16];
        System.arraycopy(this.recordData, startOffset + 48, idData, 0, 16);

        int[] position = {startOffset + 64};
        readPrefixedString(this.recordData, position);
        int idx = position[0];

        int fontCount = ByteUtil.readShort(this.recordData, idx) & 65535;
        idx += 2;

        if (textBlock.hasPrefix())
        {
            int[] next = {idx};
            readPrefixedString(this.recordData, next);
            idx = next[0];
        }

        if (textBlock.hasSuffix())
        {
            int[] next = {idx};
            readPrefixedString(this.recordData, next);
            idx = next[0];
        }

        for (int i = 0; i < fontCount; i++)
        {
            chartLabels.addFont(new FontDescriptor());

            chartLabels.current().setId(ByteUtil.readInt(this.recordData, idx));

            int fontType = ByteUtil.readInt(this.recordData, idx + 4);
            int fontBold = ByteUtil.readInt(this.recordData, idx + 8);
            byte scriptFlags = this.recordData[idx + 12];
            int underlineType = ByteUtil.readInt(this.recordData, idx + 16);
            int fontFlags = ByteUtil.readInt(this.recordData, idx + 20);
            long cellRef = ByteUtil.readUInt(this.recordData, idx + 24);

            int fontWeight = ByteUtil.readInt(this.recordData, idx + 28);
            int fontSize = ByteUtil.readInt(this.recordData, idx + 32);

            idx += 36;

            int[] textPosition = {idx};
            String text = readPrefixedString(this.recordData, textPosition);
            idx = textPosition[0];
            chartLabels.current().addText(text);

            if (!textBlock.isSimple())
            {
                int[] altPosition = {idx};
                String altText = readPrefixedString(this.recordData, altPosition);
                idx = altPosition[0];
                chartLabels.current().addText(altText);
            }

            if (underlineType > 0)
            {
                idx = findRecordEnd(idx, new ObjectDef(this.workbook), underlineType);
            }

            if (fontWeight > 0)
            {
                idx = findRecordEnd(idx, new ObjectDef(this.workbook), fontWeight);
            }

            long options = cellRef & 0xffffffffL;

            if ((options & 1) != 0)
            {
                int cellLength = ByteUtil.readInt(this.recordData, idx);

                if (cellLength != 0)
                {
                    readCellRecord(idx + 6, textBlock.getCellRef());
                }

                idx += cellLength + 6;
            }

            if ((options & 4) != 0)
            {
                int linkCount = ByteUtil.readShort(this.recordData, idx) & 65535;

                idx += 2;

                if (linkCount > 0)
                {
                    LinkNode linkNode = new LinkNode();
                    linkNode.setType(LinkTypes.fromCode(fontBold));
                    linkNode.flagged = ((this.recordData[idx] & 255 & 4) != 0);

                    idx += 4;

                    linkNode.setFlags(ByteUtil.readInt(this.recordData, idx));

                    int[] linkPosition = {idx + 4};

                    linkNode.setTarget(StringUtil2.readString(this.recordData, linkPosition));
                    idx = linkPosition[0];

                    chartLabels.current().setLink(linkNode);
                }
            }

            if ((options & 8) != 0)
            {
                idx += (ByteUtil.readShort(this.recordData, idx) & 65535) + 2;
            }

            if ((options & 128) != 0)
            {
                idx += (ByteUtil.readShort(this.recordData, idx) & 65535) + 2;
            }

            if ((options & 1024) != 0)
            {
                int[] skipPosition = {idx};

                readPrefixedString(this.recordData, skipPosition);
                idx = skipPosition[0];
            }

            if (this.recordData[12] == 1)
            {
                int altTextLength = ByteUtil.readInt(this.recordData, idx);
                idx += 4;

                int descriptionLength = ByteUtil.readInt(this.recordData, idx);
                idx += 4;

                ByteUtil.readUInt(this.recordData, idx);
                idx += 4;

                long altTextFlags = ByteUtil.readUInt(this.recordData, idx) & 0xffffffffL;
                idx += 4;

                if ((altTextFlags & 16) != 0)
                {
                    switch (fontType)
                    {
                        case 1:
                        case 11:
                        {
                            int length = ByteUtil.readShort(this.recordData, idx) & 65535;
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
                            int length = ByteUtil.readShort(this.recordData, idx) & 65535;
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
                    idx += (ByteUtil.readShort(this.recordData, idx) & 65535) + 2;
                }

                idx += 4;
            }
            else if (this.recordData[12] == 3)
            {
                idx += 4;
            }

            if (!hasFlag && !textBlock.isSimple())
            {
                int textLength = ByteUtil.readInt(this.recordData, idx);

                idx += 4;

                if (textLength != 0)
                {
                    idx = findRecordEnd(idx, new ObjectDef(this.workbook), textLength);
                }

                if ((options & 512) != 0)
                {
                    StringUtil2.readStringAt(this.recordData, idx);
                }
            }
        }
    }

    private void readFileChunks(RecordStream stream) throws IOException
    {
        ArrayList list = new ArrayList<>();

        stream.skip(-2);

        readFullRecord(stream);

        ListUtil.add(list, this.recordData);

        byte[] data = this.recordData;
        int totalSize = data.length - 12;
        int length = ByteUtil.readInt(data, 8);

        for (length -= totalSize; length > 0; length -= totalSize)
        {
            readFullRecord(stream);

            short val = ByteUtil.getShort(this.recordData, 0);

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

            this.recordType = stream.readType(this.shortBuf);
        }
        while (this.recordType == 67 || this.recordType == 224 || this.recordType == 579 || this.recordType == 1091);

        stream.skip(-2);
    }

    private void readFormattingRecords(RuleGroup ruleGroup, RecordStream stream)
    {
        ruleGroup.setEnabled((this.recordData[12] & 255 & 1) != 0);
        ruleGroup.setHidden((this.recordData[12] & 255 & 2) != 0);

        if ((this.recordData[12] & 255 & 4) != 0)
        {
            ruleGroup.mode = 1;
        }

        Bounds region = new Bounds();
        region.id = ByteUtil.readInt(this.recordData, 14);
        region.top = ByteUtil.readShort(this.recordData, 18) & 65535;
        region.bottom = ByteUtil.readShort(this.recordData, 22) & 65535;
        region.column = ByteUtil.readShort(this.recordData, 26) & 65535;

        ruleGroup.setBounds(region);

        int val4 = ByteUtil.readInt(this.recordData, 30);

        while (val4 > 0)
        {
            val4--;

            if (((this.recordType = stream.readType(this.shortBuf)) & 65535) != 2175)
            {
                stream.skip(-2);
                break;
            }

            readRecord(stream, 0);

            int val6 = ByteUtil.readShort(this.recordData, 12);

            NumberedElement rule = new NumberedElement(ruleGroup);

            int val8 = val6 & 65535;

            int type = val8 >> 1 & 15;

            switch (type)
            {
                case 0:
                {
                    int textLength = ByteUtil.readInt(this.recordData, 38);

                    String text = null;

                    if (textLength > 0)
                    {
                        if (this.recordData[42] == 0)
                        {
                            text = TextCodec.singleByte().decode(this.recordData, 43, textLength);
                        }
                        else
                        {
                            text = TextCodec.utf16().decode(this.recordData, 43, textLength * 2);
                        }
                    }

                    rule.text = text;
                    break;
                }

                case 1:
                case 2:
                {
                    int col1 = ByteUtil.readInt(this.recordData, 30);
                    rule.setValue(col1);
                    break;
                }

                case 3:
                    rule.setTypedValue(ValueTypes.of(ByteUtil.readInt(this.recordData, 30)), ByteUtil.readInt(this.recordData, 34));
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
                first = ByteUtil.readInt(this.recordData, 14);
                last = ByteUtil.readInt(this.recordData, 18);
            }
            else
            {
                first = ByteUtil.readInt(this.recordData, 22);
                last = ByteUtil.readInt(this.recordData, 26);
            }

            rule.index = first;

            for (; first < last; first++)
            {
                NumberedElement rule2 = new NumberedElement(ruleGroup);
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
            this.workbook2.title = StringUtil2.decode(this.recordData, 3, this.recordData.length - 3);
        }
        else
        {
            this.workbook2.title = TextCodec.utf16().decode(this.recordData, 3, this.recordData.length - 3);
        }
    }

    private void readDefinedNames(RecordStream stream)
    {
        this.definedNames = new HashMap<>();

        do
        {
            if (this.isStandard)
            {
                DefinedName name = readFormatRecord(stream);

                ListUtil.add(this.workbook.getFormats(), name);

                if ((this.recordLength & 65535) > 2)
                {
                    int index1 = ByteUtil.readShort(this.recordData, 0) & 65535;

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

            this.recordType = stream.readType(this.shortBuf);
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

            if (index > this.reader.size())
            {
                Log.warn("BundleSheets: Sheet index is greater than that in bundlesheets");

                for (int i = this.reader.size(); i < index; i++)
                {
                    this.reader.add(-1);
                }
            }

            Sheet foundSheet = this.workbook.get(index);

            int[] order = this.sheetOrder;

            if (order != null && index < order.length)
            {
                foundSheet.tabValue = order[index];
                this.workbook.tabSetting = this.tabSetting;
            }

            this.reader.add(ByteUtil.readInt(this.recordData, 0));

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
            throw new ErrorException(6, "Invalid sheet name info");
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
        if (!this.readsContinues)
        {
            do
            {
                skipToRecordEnd(stream);
            }
            while (((this.recordType = stream.readType(this.shortBuf)) & 65535) == 60);

            stream.skip(-2);

            return;
        }

        ArrayList chunks = new ArrayList<>();

        readRecord(stream, 8);
        ListUtil.add(chunks, this.recordData);

        while (((this.recordType = stream.readType(this.shortBuf)) & 65535) == 60)
        {
            readRecord(stream, 0);
            ListUtil.add(chunks, this.recordData);
        }

        stream.skip(-2);

        ChunkedRecordParser parser = new ChunkedRecordParser(chunks, this.workbook);
        parser.parse();
    }

    private void readDrawingRecord(RecordStream stream)
    {
        Sheet sheet;
        RecordParser parser = new RecordParser(this.context, sheet = this.host.sheet, stream, sheet, (byte) this.drawingRow, this.columnCount);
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

            this.target.setInput(data, 0, -1);
            this.target.scan(this);

            return this.text0;
        }

        @Override
        public boolean readChunk()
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
                event = this.target.readText(false);
            }

            this.text0 = event;
            return res;
        }
    }
}
