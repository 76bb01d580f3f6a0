package app.layout;

import app.layout.common.util.ByteEncoder;
import app.layout.common.util.IntParser;
import app.layout.common.util.StringUtil;
import app.layout.common.util.collect.CollectionUtils;
import app.layout.common.util.io.ByteStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class BiffRecordReader extends BaseRecordReader {
    boolean processed;
    Document workbook2;
    private boolean optionSet;
    private CoordMapper coordMapper;
    private PivotSet boundSheetOffsets;
    private HashMap recordMap;
    protected int recordType;
    protected int recordLength;
    protected byte[] recordData;
    private boolean finalized;
    RecordCursor reader;
    private ArrayList cellList;
    CompoundFile oleStorage;
    private final byte[] shortBuffer = new byte[2];
    private final RecordState[] recordStates = new RecordState[32];
    private int[] tabIds = null;
    private int maxTabId;
    int[] cursor;
    private MetricSource metricSource;
    private final Context2 context;
    final Workbook2 workbook;
    private final RecordSource cellWriter;
    final ColorFilterBase cellSink;
    int flags;
    final boolean continueAllowed;

    // Reads a string whose characters may continue into the following records (types 60 and 519)
    String readContinuedString(RecordStream stream) {
        readRecordData(stream, 3);
        int totalChars = ByteEncoder.getUShort(recordData, 0) & 0xffff;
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
        String text = StringDecoder.decodeChars(data, offset, compressed, charCount);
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
            text = text + StringDecoder.decodeChars(recordData, 1, continueCompressed, readChars);
        }
        return text;
    }

    int readRecordData(RecordStream stream, int minLength) {
        int length = stream.readShort(shortBuffer);
        recordLength = length;
        if ((length & 0xffff) < minLength) {
            throw new RecordFormatException(6, "Invalid data!");
        }
        if ((length & 0xffff) != 0) {
            stream.readFully(recordData = new byte[length]);
        } else {
            recordData = null;
        }
        return recordLength;
    }

    void processVbaProject(CompoundFile storage, ByteStream stream) throws IOException {
        if (XmlSignatureVerifier.hasSignature(storage)) {
            context.getBookSettings().signed = true;
            context.signatureVerifier = new XmlSignatureVerifier(storage);
        }
        oleStorage = storage;
        workbook.getView().getViewSettings().loading = true;
        loadDocument(storage, stream);
        DirectoryStorage vbaProjectStorage = storage.getRoot().getEntry("_VBA_PROJECT_CUR");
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
        workbook.getView().getViewSettings().loading = false;
    }

    DefinedName readDefinedName(RecordStream stream) {
        readRecordData(stream, 2);
        DefinedName name = new DefinedName();
        name.parse(recordData);
        return name;
    }

    void skipContinuedRecords(RecordStream stream) {
        int type;
        do {
            skipRecord(stream);
            type = stream.readShort(shortBuffer);
            recordType = type;
        } while (type == 60 || type == 519);
        stream.skip(-2);
    }

    String readEncodedString(byte[] data, int offset) {
        if ((ByteEncoder.getUShort(recordData, offset) & 0xffff) == 0) {
            return null;
        }
        String text = StringDecoder.readCounted(recordData, offset);
        return TextNormalizer.normalize(text.charAt(0) == '\u0002' ? text.substring(1) : text);
    }

    void skipIgnoredRecord(RecordStream stream) {
        skipRecord(stream);
    }

    String readCursorString(byte[] data, int[] position) {
        return StringDecoder.readAt(data, position);
    }

    void readTextEntries(RecordStream stream) {
        int unset = 0;
        readRecordData(stream, 0);
        TextEntryGroup group = workbook2.getTextEntryGroup();
        short options = ByteEncoder.getShort(currentData(), 0);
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
            String text = StringDecoder.readCharsAt(data, pos, firstLength);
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
                String text = StringDecoder.readCharsAt(current, pos, secondLength);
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
                String text = StringDecoder.readCharsAt(current, pos, thirdLength);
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
        int count = ByteEncoder.getUShort(recordData, 0);
        for (; i < (count & 0xffff) && i < 1024; i++) {
            byte[] data = recordData;
            int base = i * 6;
            int index = ByteEncoder.getUShort(data, base + 2) & 0xffff;
            int first = ByteEncoder.getUShort(recordData, base + 4) & 0xffff;
            int last = ByteEncoder.getUShort(recordData, base + 6) & 0xffff;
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
        CollectionUtils.add(parts, first);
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
                CollectionUtils.add(parts, part);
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
                CollectionUtils.add(parts, recordData);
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
            int instance = ByteEncoder.getShort(data, 22) >> 4;
            group = new ShapeGroup(workbook, workbook2, workbook.getHeaderFooterDrawing(), sheet, instance);
            sheet.addGroup(group);
            group.getFrame().getBounds().setLeft(ByteEncoder.getInt(recordData, 30));
            group.getFrame().getBounds().setTop(ByteEncoder.getInt(recordData, 34));
            offset = 46 + (ByteEncoder.getInt(recordData, 50) + 8);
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
            switch (ByteEncoder.getUShort(recordData, offset + 2)) {
                case 61444:
                    shape = new ChildShape(group);
                    shape.setData(null);
                    shape.setIndex(shapeIndex);
                    group.addShape(shape);
                    offset += 8;
                    shapeIndex++;
                    continue;
                case 61450:
                    shape.getRecord().getHeader().setType((short) ((ByteEncoder.getUShort(recordData, offset) & 0xffff) >> 4));
                    offset += 8;
                    shape.getRecord().getHeader().setId(ByteEncoder.getInt(recordData, offset));
                    shape.getRecord().getHeader().setFlags(ByteEncoder.getInt(recordData, offset + 4));
                    break;
                case 61451:
                    {
                        shape.getRecord().getProperties().clear();
                        int propertyCount = ByteEncoder.getShort(recordData, offset) >> 4;
                        offset += 8;
                        int propertyOffset = offset;
                        offset = propertyCount * 6 + offset;
                        for (int i = 0; i < propertyCount; i++) {
                            int id = ByteEncoder.getUShort(recordData, propertyOffset);
                            int value = ByteEncoder.getInt(recordData, propertyOffset + 2);
                            if ((id & 0xffff & 0x8000) != 0) {
                                // complex property: its data follows the property table
                                if (value != 0) {
                                    if (value < 0 || offset < 0 || value > recordData.length - offset) {
                                        throw new RecordFormatException(6, "Invalid data!");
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
                    shape.setAnchor(0, false, 0.0, 0.0, ByteEncoder.getInt(recordData, offset), ByteEncoder.getInt(recordData, offset + 4));
                    break;
                default:
                    offset += ByteEncoder.getInt(recordData, offset + 4) + 8;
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

    void readHeaderFooter(RecordStream stream, SheetModel sheet, boolean footer) {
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
            if (sheet.footerParts == null) {
                sheet.footerParts = new String[3];
            }
            parts = sheet.footerParts;
        } else {
            if (sheet.headerParts == null) {
                sheet.headerParts = new String[3];
            }
            parts = sheet.headerParts;
        }
        SheetModel.splitParts(text, parts);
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
                        int charWidth = book.charWidth;
                        int padding = book.charPadding;
                        double columnWidth = (double) (((charWidth * 8 + padding) / 8 + 1) * 8 - padding) / charWidth;
                        for (; index < workbook.getCount(); index++) {
                            workbook.get(index).getSheetData().getFormat().defaultColumnWidth = columnWidth;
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
                        int passwordHash = ByteEncoder.getUShort(recordData, 0);
                        if ((passwordHash & 0xffff) != 0) {
                            workbook.getProtection().setPasswordHash(passwordHash);
                        }
                        continue;
                    }
                case 23:
                    readExternSheet(stream);
                    continue;
                case 24:
                    readName(stream);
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
                    readNumberFormat(stream);
                    continue;
                case 34:
                    {
                        readRecordData(stream, 0);
                        byte[] data = recordData;
                        if (data != null && data[0] != 0) {
                            context.getBookSettings().setDate1904(true);
                        }
                        continue;
                    }
                case 47:
                    handleFilePass(stream);
                    continue;
                case 49:
                case 561:
                    readFont(stream);
                    continue;
                case 60:
                    break;
                case 61:
                    readWindow(stream);
                    continue;
                case 66:
                    {
                        readRecordData(stream, 2);
                        short codePage = ByteEncoder.getShort(recordData, 0);
                        if (codePage >= 0 && codePage <= 65535) {
                            workbook.getView().getViewSettings().codePage = codePage;
                            applyCodePage(workbook.getView().getViewSettings().codePage, false);
                        }
                        continue;
                    }
                case 67:
                case 224:
                case 579:
                case 1091:
                    readExtendedFormat(stream);
                    continue;
                case 91:
                    {
                        readRecordData(stream, 4);
                        FileSharing sharing = context.getBookSettings().getFileSharing();
                        if (recordData[0] != 1) {
                            flag = false;
                        }
                        sharing.setReadOnlyRecommended(flag);
                        sharing.setPasswordHash(ByteEncoder.getUShort(recordData, 2));
                        continue;
                    }
                case 92:
                case 193:
                case 194:
                case 195:
                case 225:
                case 226:
                    skipInterfaceRecord(stream);
                    continue;
                case 96:
                    context.fileFormat = 52;
                    length = stream.readShort(shortBuffer);
                    recordLength = length;
                    stream.skip(length & 0xffff);
                    continue;
                case 133:
                    readBoundSheet(stream);
                    continue;
                case 134:
                    {
                        readRecordData(stream, 0);
                        continue;
                    }
                case 140:
                    readCountry(stream);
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
                                context.getBookSettings().setObjectDisplay(2);
                                continue;
                            }
                            context.getBookSettings().setObjectDisplay(1);
                            continue;
                        }
                        context.getBookSettings().setObjectDisplay(0);
                        continue;
                    }
                case 146:
                    readPalette(stream);
                    continue;
                case 156:
                    {
                        readRecordData(stream, 2);
                        workbook.getExtraData().setFunctionGroupCount(ByteEncoder.getUShort(recordData, 0));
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
                    readPivotStreamId(stream);
                    continue;
                case 218:
                    {
                        readRecordData(stream, 2);
                        context.getBookSettings().setBookOptions(ByteEncoder.getShort(recordData, 0));
                        continue;
                    }
                case 222:
                    {
                        readRecordData(stream, 8);
                        int firstRow = ByteEncoder.getUShort(recordData, 2) & 0xffff;
                        int lastRow = ByteEncoder.getUShort(recordData, 4) & 0xffff;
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
                    readSharedStrings(stream);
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
                                ids[index] = ByteEncoder.getUShort(recordData, index * 2) & 0xffff;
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
                    readUserView(stream);
                    continue;
                case 430:
                    readSupportingBook(stream);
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
                        int recalcId = ByteEncoder.getInt(recordData, 4);
                        if (recalcId > 0) {
                            context.calculation.options.setRecalcId(IntParser.fromInt(recalcId));
                        }
                        continue;
                    }
                case 659:
                    readStyle(stream);
                    continue;
                case 2147:
                    if ((flags & 0x100000) != 0) {
                        readRecordData(stream, 20);
                        context.getBookSettings().getExtension().parse(recordData);
                        continue;
                    }
                    break;
                case 2148:
                    if ((flags & 0x100000) != 0) {
                        readRecordData(stream, 0);
                        CollectionUtils.add(workbook.getExtraData().getExtensionRecords(), recordData);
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
                    readFormatChecksum(stream);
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
                        BookSettings settings = context.getBookSettings();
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
                    readTableStyles(stream);
                    continue;
                case 2196:
                    readExtraStyleData(stream);
                    continue;
                case 2198:
                    readTheme(stream);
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
}
