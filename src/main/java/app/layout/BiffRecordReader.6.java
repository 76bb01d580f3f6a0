package app.layout;

import app.layout.common.util.ByteEncoder;
import app.layout.common.util.CollectionUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class BiffRecordReader extends BaseRecordReader {
    private String bookName;
    int baseRow;
    private String currentKey;
    private int callCount;
    int flags;
    private FontTable2 fontTable;
    private CoordMapper colorCache;
    private HashMap attributes;
    private int columnCount;
    private int rowCount;
    int maxLevel;
    boolean hasDefault;
    private final Context2 context;
    private boolean hasSharedStrings;
    private final RecordSource cellWriter;
    final SheetModel2 workbook;
    Sheet workbook2;
    private final byte[] shortBuf = new byte[2];
    private int bufferPosition;
    private boolean dirtyFlag;
    protected int recordType;
    protected int recordLength;
    protected byte[] recordData;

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

        CalcSettings currentRun = this.context.bookSettings.calcSettings;
        // the default style is applied once, before the first drawing record or at the end
        boolean defaultStylePending = true;
        boolean cellAdded = false;

        while (true) {
            this.recordType = stream.readShort(this.shortBuf);
            if (this.recordType == 1 || this.recordType == 2 || this.recordType == 3 || this.recordType == 4 || this.recordType == 5 || this.recordType == 7) {
                readRecordBody(stream);
            } else if (this.recordType == 6 || this.recordType == 1030) {
                if (!skipFormulas && (readFormulas || readRowInfo))
                    readFormula(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 12)//CalcCount
            {
                readRecord(stream, 2);
                currentRun.setIterationCount(ByteEncoder.getShort(recordData, 0));
            } else if (this.recordType == 13)//CalcMode
            {
                readRecord(stream, 2);
                switch (ByteEncoder.getShort(recordData, 0)) {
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
                    this.session.getPageSetup().setHorizontallyCentered(false);
                } else {
                    this.session.getPageSetup().setHorizontallyCentered(true);
                }
            } else if (this.recordType == 132) {
                readRecord(stream, 2);
                if (recordData[0] == 0 && recordData[1] == 0) {
                    this.session.getPageSetup().setVerticallyCentered(false);
                } else {
                    this.session.getPageSetup().setVerticallyCentered(true);
                }
            } else if (this.recordType == 157) {
                readRecord(stream, 0);
                DefinedName filterName = workbook.getNames().find("_FILTERDATABASE", workbook2.getIndex());
                if (filterName != null) {
                    byte[] formula = filterName.getFormula();
                    if (formula.length == 13 && formula[2] == 59 && (formula[3] & 0xFF) == 255 && (formula[4] & 0xFF) == 255) {
                        System.arraycopy(ByteEncoder.toShortBytes(workbook.getSheetIndexTable().lookup(workbook.getBookIndex(), workbook2.getIndex())), 0, formula, 3, 2);
                    }
                    CellRange range = filterName.getRange();
                    if (range != null) {
                        workbook2.getAutoFilter().setRange(range);
                    }
                }
            } else if (this.recordType == 158) {
                readRecord(stream, 0);
                applyAutoFilter(0, workbook2.getAutoFilter());
            } else if (this.recordType == 160) {
                readRecord(stream, 4);
                int zoomDenominator = ByteEncoder.getShort(recordData, 2) & 0xFFFF;
                if (zoomDenominator != 0) {
                    int zoom = (100 * (ByteEncoder.getShort(recordData, 0) & 0xFFFF)) / zoomDenominator;
                    view.setZoomLevel(zoom);
                }
                cellAdded = true;
            } else if (this.recordType == 161) {
                if ((flags & 0x10000) != 0) {
                    readRecord(stream, 0);
                    this.session.getPageSetup().setSetupData(recordData);
                    this.recordType = stream.readShort(this.shortBuf);
                    if ((recordType & 0xFFFF) == 2204) {
                        readSetupExtension(this.session.getPageSetup(), stream, null);
                    } else {
                        stream.skip(-2);
                    }
                } else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 189) {
                if (readNumbers)
                    readMulRk(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 190) {
                if (readBlanks)
                    readMulBlank(stream, cellFlags);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 10)//Read End
            {
                stream.skip(2);
                flushRows();
                advanceToRow(Integer.MAX_VALUE);
                if (defaultStylePending) {
                    if (cellWriter != null && cellWriter.getStyle() != null) {
                        workbook2.setDefaultStyle(cellWriter.getStyle());
                    }
                }
                flushPending(cellAdded);
                return;
            } else if (this.recordType == 23) {
                readExternSheet(stream);
            } else if (this.recordType == 36) {
                readColumnWidth(stream);
            } else if (this.recordType == 60) {
                skipToRecordEnd(stream);
            } else if (this.recordType == 65) {
                if (readPane(stream, view.getPane())) {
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
                this.workbook2.sheetOptions = ByteEncoder.getWord(recordData, 0);
                if ((this.workbook2.sheetOptions & 0x10) != 0)
                    this.workbook2.addOption(6);
                if ((this.workbook2.sheetOptions & 0x100) == 0) {
                    this.session.getPageSetup().setUsePercentScale(true);
                } else {
                    this.session.getPageSetup().setUsePercentScale(false);
                }
                if ((this.workbook2.sheetOptions & 0x40) == 0) {
                    this.workbook2.getOutline().summaryBelow = false;
                }
                if ((this.workbook2.sheetOptions & 0x80) == 0) {
                    this.workbook2.getOutline().summaryRight = false;
                }
            } else if (this.recordType == 144) {
                readSort(stream);
            } else if (this.recordType == 153) {
                colorCache = null;
                readRecord(stream, 2);
                int defaultColumnWidth = ByteEncoder.getShort(recordData, 0);
                double index;
                if (256 + WidthMetrics.computeAlpha(this.workbook) > (defaultColumnWidth & 0xFFFF)) {
                    index = (defaultColumnWidth & 0xFFFF) / ((double) (256 + WidthMetrics.computeAlpha(this.workbook)));
                } else {
                    index = ((defaultColumnWidth & 0xFFFF) - WidthMetrics.computeAlpha(this.workbook)) / 256.0;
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
                flushRows();
                advanceToRow(Integer.MAX_VALUE);
                resetRunState();
                skipToRecordEnd(stream);
            } else if (this.recordType == 221) {
                readRecord(stream, 2);
                this.workbook2.getProtection().setScenariosProtected(recordData[0] == 0);
            } else if (this.recordType == 229) {
                readMergedCells(stream);
            } else if (this.recordType == 233) {
                readBackground(stream);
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
                readUserViewBegin(stream);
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
                int count = ByteEncoder.getInt(recordData, 14);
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
                readCodeName(stream);
            } else if (this.recordType == 513) {
                if (readBlanks)
                    readSizeRecord(stream);
                else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 515) {
                if (readNumbers)
                    readNumberRecord(stream);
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
                readDefaultRowHeight(stream);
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
                    int featureId = ByteEncoder.getInt(recordData, 23);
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
                System.arraycopy(ByteEncoder.toShortBytes(recordType), 0, record, 0, 2);
                System.arraycopy(ByteEncoder.toShortBytes(recordLength), 0, record, 2, 2);
                System.arraycopy(recordData, 0, record, 4, recordData.length);
                CollectionUtils.ListUtil.add(workbook2.getFeatureRecords(), record);
            } else if (this.recordType == 2162 || this.recordType == 2168) {
                readFeatureRecord(stream);
            } else if (this.recordType == 2165) {
                if ((flags & 0x4000) != 0) {
                    if (workbook2.getFeatureRecords() == null) {
                        workbook2.setFeatureRecords(new ArrayList<>());
                    }
                    prependRecordHeader(stream, recordType & 0xFFFF);
                    CollectionUtils.ListUtil.add(workbook2.getFeatureRecords(), recordData);
                } else
                    skipToRecordEnd(stream);
            } else if (this.recordType == 2167) {
                readFeatureExtension(stream);
            } else if (this.recordType == 2169) {
                readTableStyle(stream);
            } else if (this.recordType == 2171) {
                readListFeature(stream);
            } else if (this.recordType == 2174) {
                readSheetExtension(stream);
            } else if (this.recordType == 2187) {
                readShapeFlags(stream, view);
            } else if (this.recordType == 2197) {
                readRecord(stream, 13);
                int spid = ((recordData[12] & 0xFF) >> 3) & 7;
                ClassInfo ci = null;
                if (spid == 2) {
                    ci = workbook2.getAutoFilter().getClassInfo();
                } else if (spid == 0) {
                    ci = workbook2.getSheetClassInfo();
                }
                if (ci != null) {
                    readFormattingRecords(ci, stream);
                }
            } else if (this.recordType == 15) {
                readRecord(stream, 2);
                currentRun.setR1C1((ByteEncoder.getShort(recordData, 0) & 0xFFFF) == 0);
            } else if (this.recordType == 16) {
                readRecord(stream, 8);
                currentRun.setMaxChange(ByteEncoder.getDouble(recordData, 0));
            } else if (this.recordType == 17) {
                readRecord(stream, 2);
                currentRun.setIterate(recordData[0] == 1);
            } else if (this.recordType == 18) {
                readRecord(stream, 2);
                this.workbook2.getProtection().setContentsProtected(recordData[0] == 0);
            } else if (this.recordType == 19) {
                readRecord(stream, 0);
                if ((recordLength & 0xFFFF) >= 2) {
                    this.workbook2.getProtection().setPassword(ByteEncoder.getShort(recordData, 0));
                }
            } else if (this.recordType == 20) {
                readHeaderFooter(stream, this.session.getPageSetup(), true);
            } else if (this.recordType == 21) {
                readHeaderFooter(stream, this.session.getPageSetup(), false);
            } else if (this.recordType == 26) {
                readPageBreaks(stream, null, workbook2.getColumnBreaks());
            } else if (this.recordType == 27) {
                readPageBreaks(stream, workbook2.getRowBreaks(), null);
            } else if (this.recordType == 28) {
                readObjectLabel(stream);
            } else if (this.recordType == 29) {
                if (view.selection == null) {
                    SheetView3 selectionView = workbook2.createView();
                    view.selection = new Selection(selectionView);
                }
                readSelection(stream, view.pendingPane != null, view.selection);
            } else if (this.recordType == 38)//LeftMargin
            {
                readRecord(stream, 8);
                double leftMargin = ByteEncoder.getDouble(recordData, 0);
                if (leftMargin < 0 || leftMargin > 49) {
                    leftMargin = 0;
                }
                this.session.getPageSetup().setLeftMargin(leftMargin);
            } else if (this.recordType == 39)//RightMargin
            {
                readRecord(stream, 8);
                double rightMargin = ByteEncoder.getDouble(recordData, 0);
                if (rightMargin < 0 || rightMargin > 49) {
                    rightMargin = 0;
                }
                this.session.getPageSetup().setRightMargin(rightMargin);
            } else if (this.recordType == 40)//TopMargin
            {
                readRecord(stream, 8);
                double topMargin = ByteEncoder.getDouble(recordData, 0);
                if (topMargin < 0 || topMargin > 49) {
                    topMargin = 0;
                }
                this.session.getPageSetup().setTopMargin(topMargin);
            } else if (this.recordType == 41)//BottomMargin
            {
                readRecord(stream, 8);
                double bottomMargin = ByteEncoder.getDouble(recordData, 0);
                if (bottomMargin < 0 || bottomMargin > 49) {
                    bottomMargin = 0;
                }
                this.session.getPageSetup().setBottomMargin(bottomMargin);
            } else if (this.recordType == 42) {
                readHideFlag(stream);
            } else if (this.recordType == 43) {
                readGridlineFlag(stream);
            } else if (this.recordType == 93) {
                readObject(stream);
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
        int rowpos = ByteEncoder.getShort(recordData, 0) & 0xFFFF;
        if (!this.seekRow(rowpos))
            return;

        int startCellNo = recordData[2] & 255;
        if (!acceptColumn(startCellNo))
            return;

        int fid = ByteEncoder.getShort(recordData, 4) & 0xFFFF;
        if (recordData[7] == 0)
        {
            if (!readBooleans)
                return;

            storeCell(fid > maxLevel ? 15 : fid, 2, recordData[6]!=0?WorkbookConstants.trueValue:WorkbookConstants.falseValue);
        }
        else
        {
            if (!readErrors)
                return;
            storeCell(fid > maxLevel ? 15 : fid, 3, app.layout.text.codec.ByteBoxes.boxByte(recordData[6]));
        }
    }

    private void readCellFormat(RecordStream stream, ParentEntry entry) {
        this.readRecord(stream, 18);
        entry.borderStyle = BorderStyle.fromCode(recordData[13]);
        int offset = readFormulaOffset(18, entry.getRange());
        int len = ByteEncoder.getShort(recordData, 14) & 0xFFFF;
        if (len != 0) {
            byte[] text = new byte[len + 2];
            System.arraycopy(ByteEncoder.toShortBytes(len), 0, text, 0, 2);
            System.arraycopy(recordData, offset, text, 2, len);
            entry.setFormula1(text);
        }
        offset += len;
        len = ByteEncoder.getShort(recordData, 16) & 0xFFFF;
        if (len != 0) {
            byte[] text = new byte[len + 2];
            System.arraycopy(ByteEncoder.toShortBytes(len), 0, text, 0, 2);
            System.arraycopy(recordData, offset, text, 2, len);
            entry.setFormula2(text);
        }
        offset += len;

        offset += 2 + (ByteEncoder.getShort(recordData, offset) & 0xFFFF);

        entry.setStopIfTrue((recordData[offset] & 0xFF & 0x2) != 0);
        offset++;
        int fid = ByteEncoder.getShort(recordData, offset) & 0xFFFF;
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

        applyOpcode(entry, ByteEncoder.getShort(recordData, offset) & 0xFFFF, offset + 2, true, recordData[12] & 0xFF);
    }
}
