package app.layout;

import app.text.codec.ByteEncoder;
import java.io.IOException;
import java.util.ArrayList;

class SheetRecordReader2 extends BiffRecordReader {
    private boolean codePageSet;
    private boolean namesLinked;
    private int defaultXf;
    int pos;
    int auxPos;
    byte[] sourceBytes;
    final int[] pendingOffsets;
    int stackDepth;
    TextDecoder codec;
    final ArrayList names;
    private final ArrayList sheetIndexes;
    private ArrayList refs;

    SheetRecordReader2(Context2 context, RecordSource source) {
        super(context, source, 7);
        pendingOffsets = new int[12];
        stackDepth = -2;
        codec = TextDecoder.forCodePage(1251);
        names = new ArrayList();
        context.getLabels().readIndex = 0;
        sheetIndexes = new ArrayList();
        this.refs = new ArrayList();
    }

    @Override
    void handleFilePass(RecordStream stream) {
        this.readRecord(stream, 4);
        this.verifyPassword(stream, 0);
    }

    @Override
    void ignoreRecord(RecordStream stream) {
        if (this.defaultXf == 0) {
            this.defaultXf = this.context.getWorkbook().getExternSheetTable().findRef(this.context.getSelfBookIndex(), 65535, 65535, true);
        }
        this.refs = new ArrayList();
        this.readDefinedNames(stream);
    }

    void readDefinedNames(RecordStream stream) {
        try {
            IntStack refStack = new IntStack();
            this.readRecord(stream, 1);
            byte lengthByte = this.getData()[0];
            int textLength = (this.getLength() & 0xFFFF) - 1;
            String text = this.codec.decode(this.getData(), 1, textLength);
            ExternalLink2 book = new ExternalLink2();
            int ref = this.defaultXf;
            int selfBook = this.context.getSelfBookIndex();
            if (text.length() > 1) {
                if (text.charAt(0) == '\u0003') {
                    String sheetName = text.substring(1);
                    Sheet sheet = this.context.findSheet(sheetName);
                    if (sheet != null) {
                        int sheetIndex = sheet.getIndex();
                        ref = this.context.getWorkbook().getExternSheetTable().findRef(selfBook, sheetIndex, sheetIndex, true);
                        book = this.context.getWorkbook().getExternalBooks().get(selfBook);
                    }
                } else {
                    int typeIndex = text.indexOf(3);
                    int closeIndex = text.indexOf(93);
                    book = new ExternalLink2();
                    if (typeIndex != -1 && closeIndex == -1) {
                        book.setFullPath(text);
                        book.setKind(3);
                        int bookIndex = this.context.getWorkbook().getExternalBooks().indexOf(book);
                        if (bookIndex == -1) {
                            this.context.getWorkbook().getExternalBooks().add(book);
                            bookIndex = this.context.getWorkbook().getExternalBooks().getCount() - 1;
                        } else {
                            book = this.context.getWorkbook().getExternalBooks().get(bookIndex);
                        }
                        ref = this.context.getWorkbook().getExternSheetTable().findRef(bookIndex, 65534, 65534, true);
                    } else if (closeIndex != -1) {
                        int start = text.charAt(0) == '\'' ? 1 : 0;
                        closeIndex = text.indexOf(93);
                        String bookName = StringUtil.replace(text.substring(start, start + (closeIndex - start)), "[", "");
                        String sheetName = text.substring(closeIndex + 1, closeIndex + 1 + (text.length() - closeIndex - start - 1));
                        int bookIndex = this.context.getWorkbook().getExternalBooks().indexOfName(bookName);
                        if (bookIndex == -1) {
                            book = new ExternalLink2(0);
                            book.target = bookName;
                            this.context.getWorkbook().getExternalBooks().add(book);
                            bookIndex = this.context.getWorkbook().getExternalBooks().getCount() - 1;
                        } else {
                            book = this.context.getWorkbook().getExternalBooks().get(bookIndex);
                        }
                        int sheetIndex = book.indexOfSheetName(sheetName);
                        if (sheetIndex == -1) {
                            sheetIndex = book.getSheetNames() == null ? 0 : book.getSheetNames().length;
                            String[] sheetNames = new String[sheetIndex + 1];
                            if (sheetIndex != 0) {
                                System.arraycopy(book.getSheetNames(), 0, sheetNames, 0, book.getSheetNames().length);
                            }
                            sheetNames[sheetIndex] = sheetName;
                            book.setSheetNames(sheetNames);
                        }
                        ref = this.context.getWorkbook().getExternSheetTable().findRef(bookIndex, sheetIndex, sheetIndex, true);
                    } else {
                        int[] parsed = FormulaParser.parseReference(this.context, text, false, -1);
                        ref = parsed[0];
                        int bookIndex = parsed[1];
                        book = this.context.getWorkbook().getExternalBooks().get(bookIndex);
                    }
                }
            }
            refStack.push(ref);
            this.refs.add(refStack);
            do {
                int recordType = this.reader.nextRecordType() & 0xFFFF;
                if (recordType == 35) {
                    this.reader.readHeader();
                    if (book != null) {
                        DefinedNameRecord definedNameRecord = new DefinedNameRecord(book);
                        definedNameRecord.setOptions(this.reader.readOptions());
                        definedNameRecord.setScope(this.reader.readScope());
                        if (definedNameRecord.isBuiltIn()) {
                            this.reader.advance(2);
                            String builtinName = null;
                            switch (definedNameRecord.builtInCode = this.reader.readByte() & 0xFF) {
                                case 0: {
                                    builtinName = "CONSOLIDATE_AREA";
                                    break;
                                }
                                case 1: {
                                    builtinName = "AUTO_OPEN";
                                    break;
                                }
                                case 2: {
                                    builtinName = "AUTO_CLOSE";
                                    break;
                                }
                                case 3: {
                                    builtinName = "EXTRACT";
                                    break;
                                }
                                case 4: {
                                    builtinName = "DATABASE";
                                    break;
                                }
                                case 5: {
                                    builtinName = "CRITERIA";
                                    break;
                                }
                                case 6: {
                                    builtinName = "PRINT_AREA";
                                    break;
                                }
                                case 7: {
                                    builtinName = "PRINT_TITLES";
                                    break;
                                }
                                case 8: {
                                    builtinName = "RECORDER";
                                    break;
                                }
                                case 9: {
                                    builtinName = "DATA_FORM";
                                    break;
                                }
                                case 10: {
                                    builtinName = "AUTO_ACTIVATE";
                                    break;
                                }
                                case 11: {
                                    builtinName = "AUTO_DEACTIVATE";
                                    break;
                                }
                                case 12: {
                                    builtinName = "SHEET_TITLE";
                                    break;
                                }
                                case 13: {
                                    builtinName = "_FILTERDATABASE";
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            if (builtinName != null) {
                                definedNameRecord.setName(builtinName);
                            }
                        } else {
                            int[] offsets = this.cursor;
                            RecordCursor recordCursor = this.reader;
                            offsets[0] = recordCursor.offset;
                            String nameText = this.readUnicodeString(recordCursor.data, offsets);
                            definedNameRecord.setName(nameText);
                        }
                        int nameIndex = book.findDefinedName(definedNameRecord.getName(), -1, true);
                        if (nameIndex == -1) {
                            ListUtil.add(book.getDefinedNames(), definedNameRecord);
                            nameIndex = book.getDefinedNames().size() - 1;
                        }
                        refStack.push(nameIndex);
                    }
                    continue;
                }
                if (recordType == 23) {
                    this.reader.seek(-2);
                    this.readDefinedNames(stream);
                    continue;
                }
                if (recordType == 89) {
                    RecordCursor recordCursor = this.reader;
                    recordCursor.seek(recordCursor.length & 0xFFFF);
                    continue;
                }
                if (recordType == 90) {
                    RecordCursor recordCursor = this.reader;
                    recordCursor.seek(recordCursor.length & 0xFFFF);
                    continue;
                }
                this.reader.pushBack();
                break;
            } while (true);
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    String readNameString(byte[] bytes, int[] offsets, int length) {
        return this.readUnicodeString(bytes, this.cursor);
    }

    @Override
    void resetState() {
        if (this.namesLinked) {
            return;
        }
        for (int i = 0; i < this.names.size(); ++i) {
            String name = (String) this.names.get(i);
            int start = 0;
            if (name.charAt(0) == '\'') {
                start = 1;
            }
            if (name.charAt(start) == '\u0003') {
                String sheetName = name.substring(1);
                Sheet sheet = this.context.findSheet(sheetName);
                if (sheet == null) continue;
                TreeNode2 textPosition = this.context.getWorkbook().getExternSheetTable().getEntry(i);
                textPosition.row = textPosition.column = sheet.getIndex();
                continue;
            }
            if (name.charAt(start) != '\u0001' || name.indexOf(93) == -1) continue;
            int closeIndex = name.indexOf(93);
            String bookName = StringUtil.replace(name.substring(start, start + (closeIndex - start)), "[", "");
            String sheetName = name.substring(closeIndex + 1, closeIndex + 1 + (name.length() - closeIndex - start - 1));
            int bookIndex = this.context.getWorkbook().getExternalBooks().indexOfName(bookName);
            ExternalLink2 column;
            if (bookIndex == -1) {
                column = new ExternalLink2(0);
                column.target = bookName;
                this.context.getWorkbook().getExternalBooks().add(column);
                bookIndex = this.context.getWorkbook().getExternalBooks().getCount() - 1;
            } else {
                column = this.context.getWorkbook().getExternalBooks().get(bookIndex);
            }
            int sheetIndex = column.indexOfSheetName(sheetName);
            if (sheetIndex == -1) {
                sheetIndex = column.getSheetNames() == null ? 0 : column.getSheetNames().length;
                String[] sheetNames = new String[sheetIndex + 1];
                if (sheetIndex != 0) {
                    System.arraycopy(column.getSheetNames(), 0, sheetNames, 0, column.getSheetNames().length);
                }
                sheetNames[sheetIndex] = sheetName;
                column.setSheetNames(sheetNames);
            }
            TreeNode2 textPosition = this.context.getWorkbook().getExternSheetTable().getEntry(i);
            textPosition.index = bookIndex;
            textPosition.column = sheetIndex;
            textPosition.row = sheetIndex;
        }
        for (int i = 0; i < this.sheetIndexes.size(); ++i) {
            TreeNode2 textPosition;
            int sheetRef = AngleMath.toInt(this.sheetIndexes.get(i));
            DefinedNameRecord nameRef = this.workbook.getNames().get(i);
            if (nameRef.getSheetIndex() != 0 || sheetRef <= 0 || (textPosition = this.context.getWorkbook().getExternSheetTable().getEntry(sheetRef - 1)) == null) continue;
            nameRef.setSheetIndex((textPosition.column & 0xFFFF) + 1);
        }
        this.namesLinked = true;
    }

    @Override
    void skipBlock(RecordStream stream) throws IOException {
        this.readRecord(stream, 4);
        short objectType = ByteEncoder.readShort(this.recordData, 4);
        short flags = ByteEncoder.readShort(this.recordData, 8);
        short leftColumn = ByteEncoder.readShort(this.recordData, 10);
        short leftOffset = ByteEncoder.readShort(this.recordData, 12);
        short topRow = ByteEncoder.readShort(this.recordData, 14);
        short topOffset = ByteEncoder.readShort(this.recordData, 16);
        short rightColumn = ByteEncoder.readShort(this.recordData, 18);
        short rightOffset = ByteEncoder.readShort(this.recordData, 20);
        short bottomRow = ByteEncoder.readShort(this.recordData, 22);
        short bottomOffset = ByteEncoder.readShort(this.recordData, 24);
        short macroLength = ByteEncoder.readShort(this.recordData, 26);
        SheetContext obj = this.createCellRecord(objectType);
        if (obj == null) {
            return;
        }
        // Drop-down arrows that belong to the sheet's auto filter are not imported as shapes
        if (obj.getType() == 20 && this.workbook2.hasActiveRange()) {
            ObjectData objectData = new ObjectData(this.workbook2.getAutoFilter().getRange(), this.workbook2.getSheet());
            short right;
            if (leftColumn == 255 && rightColumn == 0) {
                right = 256;
            } else {
                right = rightColumn;
            }
            if (topRow == objectData.getRange().firstRow && bottomRow == objectData.getRange().firstRow + 1 && right - leftColumn >= 1 && right <= objectData.getRange().lastColumn + 1 && leftColumn >= objectData.getRange().firstColumn) {
                return;
            }
        }
        obj.setAnchor(2, topRow, topOffset, leftColumn, leftOffset, bottomRow, bottomOffset, rightColumn, rightOffset);
        this.workbook2.getShapes().add(obj);
        if ((flags & 0x10) != 0) {
            obj.setLocked(true);
        }
        if ((flags & 0x200) == 0) {
            obj.setPrintDisabled(true);
        }
        if ((flags & 0x400) != 0) {
            obj.setDisabled(true);
        }
        switch (objectType) {
            case 1: {
                this.readFlagsCell(obj, 34);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 9: {
                this.readCellBody(obj, 34, false, true, macroLength);
                break;
            }
            case 6:
            case 7:
            case 14: {
                this.readCellBody(obj, 34, true, true, macroLength);
                break;
            }
            case 8: {
                this.readObjectData(obj, 34, stream, macroLength);
                break;
            }
            case 11:
            case 12:
            case 19: {
                this.readFormulaCell(obj, 34, true, true, macroLength);
                break;
            }
            case 17: {
                this.readFormulaCell(obj, 34, false, true, macroLength);
                break;
            }
            default: {
                break;
            }
        }
        if (objectType == 5) {
            new ObjectDrawer(this, stream, this.workbook, this.workbook2, ((ChartProvider) obj).getChart()).read();
        }
    }

    @Override
    void skipRecord(RecordStream stream) {
    }

    @Override
    String readCurrentString() {
        return this.readUnicodeString(this.getData(), this.cursor);
    }

    @Override
    int headerSize() {
        return 1;
    }

    @Override
    String readStringRecord(byte[] bytes) {
        this.cursor[0] = 2;
        return this.readUnicodeString(bytes, this.cursor);
    }

    @Override
    void skipContinueRecords(RecordStream stream) {
        this.readHeader(stream, 2);
    }

    @Override
    String readContinuedString(RecordStream stream) {
        this.readRecord(stream, 2);
        this.cursor[0] = 0;
        return this.readCompressedString(this.getData(), this.cursor);
    }

    @Override
    DefinedName readDefinedName(RecordStream stream) {
        this.readRecord(stream, 3);
        DefinedName definedName = new DefinedName();
        int index = ByteEncoder.readShort(this.getData(), 0);
        this.cursor[0] = 2;
        String text = this.readUnicodeString(this.getData(), this.cursor);
        definedName.set(text, index);
        return definedName;
    }

    @Override
    String readStringAt(byte[] bytes, int offset) {
        if ((0xFF & this.recordData[offset]) == 0) {
            return null;
        }
        this.cursor[0] = offset;
        String text = this.readUnicodeString(bytes, this.cursor);
        if (text.charAt(0) == '\u0002') {
            text = text.substring(1);
        }
        return ExternalLink2.decodePath(text);
    }

    @Override
    void readMergedCells(RecordStream stream, PageBreaks pageBreaks, EntryList2 entryList2) {
        this.readRecord(stream, 2);
        int count = ByteEncoder.readShort(this.getData(), 0);
        for (int i = 0; i < (count & 0xFFFF) && i < 1024; ++i) {
            int value = ByteEncoder.readShort(this.getData(), 2 + i * 2) & 0xFFFF;
            if (pageBreaks != null) {
                pageBreaks.addBreak(value);
                continue;
            }
            entryList2.add(value);
        }
    }

    @Override
    String readCompressedString(byte[] bytes, int[] offsets) {
        if (offsets[0] + (0xFF & bytes[offsets[0]]) > (this.getLength() & 0xFFFF)) {
            return "";
        }
        int length = ByteEncoder.readShort(bytes, offsets[0]);
        int start = offsets[0] + 2;
        length = (offsets[0] = start + length) > (this.getLength() & 0xFFFF) ? (this.getLength() & 0xFFFF) - start : length;
        return this.codec.decode(bytes, start, length);
    }

    @Override
    void readDefinedNameRecord(RecordStream stream) {
        this.readRecord(stream, 0);
    }

    @Override
    void onEndRecord() {
        this.sheetIndexes.add(Integer.valueOf(ByteEncoder.readShort(this.recordData, 6) & 0xFFFF));
    }

    @Override
    void readExtendedRecord(RecordStream stream) {
        this.readRowBlocks(stream);
    }

    @Override
    void readSheetRecords(RecordStream stream) {
        super.readSheetRecords(stream);
        for (int i = 0; i < this.workbook.getNames().getCount(); ++i) {
            DefinedNameRecord nameRef = this.workbook.getNames().get(i);
            int nameIndex = nameRef.getSheetIndex() - 1;
            int sheetRef = AngleMath.toInt(this.sheetIndexes.get(i));
            if (sheetRef >= 1) {
                nameIndex = sheetRef - 1;
            }
            if (nameIndex < 0 || nameIndex >= this.names.size()) continue;
            String name = (String) this.names.get(nameIndex);
            if (name.charAt(0) == '\u0003') {
                name = name.substring(1);
            }
            Sheet sheet = this.context.findSheet(name);
            if (sheet == null) continue;
            nameRef.setSheetIndex(sheet.getIndex() + 1);
        }
    }

    @Override
    void readRowRanges(RecordStream stream) {
        this.skipToRecordEnd();
        this.readRecord(stream, 1);
        byte lengthByte = this.getData()[0];
        int length = (this.getLength() & 0xFFFF) - 1;
        String name = this.codec.decode(this.getData(), 1, length);
        this.names.add(name);
        if ("\u0000".equals(name)) {
            this.context.getWorkbook().getExternSheetTable().addRef(0, 65534, 65534);
        } else {
            this.context.getWorkbook().getExternSheetTable().addRef(0, 0, 0);
        }
    }

    private int readCellPosition(SheetContext sheetContext, int offset) {
        int color = 0xFF & this.recordData[offset];
        int style = 0xFF & this.recordData[offset + 1];
        int weight = 0xFF & this.recordData[offset + 2];
        int autoFlags = 0xFF & this.recordData[offset + 3];
        int next = offset + 4;
        CellFormat6 cellFormat6 = sheetContext.getLine();
        if ((autoFlags & 1) != 0) {
            cellFormat6.setLineStyle(0);
            return next;
        }
        if (style == 255) {
            cellFormat6.setLineStyle(1);
            return next;
        }
        cellFormat6.setLineStyle(2);
        cellFormat6.getSolidFill().color.setMode(3, color);
        switch (style) {
            default: {
                break;
            }
            case 4: {
                cellFormat6.setDashType(2);
                break;
            }
            case 3: {
                cellFormat6.setDashType(1);
                break;
            }
            case 2: {
                cellFormat6.setDashType(5);
                break;
            }
            case 1: {
                cellFormat6.setDashType(0);
            }
        }
        switch (weight) {
            default: {
                break;
            }
            case 3: {
                cellFormat6.setWidth(3.0);
                break;
            }
            case 2: {
                cellFormat6.setWidth(2.0);
                break;
            }
            case 1: {
                cellFormat6.setWidth(1.0);
                break;
            }
            case 0: {
                cellFormat6.setWidth(0.25);
            }
        }
        return next;
    }

    private int readCellHeader(SheetContext sheetContext, int offset) {
        int background = 0xFF & this.recordData[offset];
        int foreground = 0xFF & this.recordData[offset + 1];
        int pattern = 0xFF & this.recordData[offset + 2];
        int autoFlags = 0xFF & this.recordData[offset + 3];
        int next = offset + 4;
        if ((autoFlags & 1) != 0) {
            return next;
        }
        ShapeFill painter = sheetContext.getFill();
        switch (pattern) {
            default: {
                int patternType = SheetRecordReader2.mapFontCode(pattern);
                if (patternType == 50) break;
                painter.setFillType(5);
                painter.getPattern().setPatternType(patternType);
                painter.getPattern().foreground.setMode(3, foreground);
                painter.getPattern().background.setMode(3, background);
                break;
            }
            case 1: {
                painter.setFillType(2);
                painter.getSolidFill().color.setMode(3, foreground);
                break;
            }
            case 0: {
                break;
            }
        }
        return next;
    }

    private SheetContext createCellRecord(int type) {
        switch (type) {
            case 0:
                return new GroupShape(this.workbook2.getShapes());
            case 1:
                return new LineShape(this.workbook2.getShapes());
            case 2:
                return new RectangleShape(this.workbook2.getShapes());
            case 3:
                return new OvalShape(this.workbook2.getShapes());
            case 4:
                return new ArcObject(this.workbook2.getShapes());
            case 5: {
                // The chart object of the model: a TextRunNode (OBJ type 5) showing a new ChartModel of
                // this sheet; the sheet keeps it in getShapes (skipBlock adds it), there is no separate
                // chart list.
                return new TextRunNode(this.workbook2.getShapes(), new ChartModel(this.workbook, this.workbook2));
            }
            case 6:
                return new TextBoxShape(this.workbook2.getShapes());
            case 7:
                return new ButtonShape(this.workbook2.getShapes());
            case 8:
                if (54 > (this.getLength() & 0xFFFF)) {
                    return null;
                }
                // Pictures backed by an embedded storage become image objects
                if (ByteEncoder.readInt(this.recordData, 50) != 0) {
                    String storageName = "MBD" + String.format("%08X", ByteEncoder.readInt(this.recordData, (this.recordLength & 0xFFFF) - 4));
                    if (this.oleStorage != null && this.oleStorage.getRoot().findStorage(storageName) != null) {
                        return new ImageObject(this.workbook2.getShapes());
                    }
                }
                return new PictureCell(this.workbook2.getShapes());
            case 9:
                return new PolygonObject(this.workbook2.getShapes());
            case 11:
                return new CheckBoxShape(this.workbook2.getShapes());
            case 12:
                return new BooleanCell(this.workbook2.getShapes());
            case 13:
                return new TextBoxShape(this.workbook2.getShapes());
            case 14:
                return new LabelShape(this.workbook2.getShapes());
            case 15:
                return new DialogShape(this.workbook2.getShapes());
            case 16:
                return new ScrollBarModel(this.workbook2.getShapes());
            case 17:
                return new ShapeCell(this.workbook2.getShapes());
            case 18:
                return new ListComponent(this.workbook2.getShapes());
            case 19:
                return new GroupShape(this.workbook2.getShapes());
            case 20:
                return new DropDownShape(this.workbook2.getShapes());
            default:
                return new GenericShape(this.workbook2.getShapes());
        }
    }

    private static int mapFontCode(int code) {
        switch (code) {
            case 2:
                return 7;
            case 3:
                return 9;
            case 4:
                return 13;
            case 5:
                return 25;
            case 6:
                return 24;
            case 7:
                return 16;
            case 8:
                return 17;
            case 9:
                return 46;
            case 10:
                return 42;
            case 11:
                return 21;
            case 12:
                return 20;
            case 13:
                return 14;
            case 14:
                return 15;
            case 15:
                return 44;
            case 16:
                return 5;
            case 17:
                return 4;
            case 18:
                return 3;
            default:
                return 50;
        }
    }

    private int readCellBody(SheetContext sheetContext, int offset, boolean hasText, boolean hasName, int macroLength) {
        int flagsOffset = this.readCellPosition(sheetContext, this.readCellHeader(sheetContext, offset));
        short flags = ByteEncoder.readShort(this.recordData, flagsOffset);
        int paragraphIndex = 1;
        switch (sheetContext.getType()) {
            case 2:
            case 6: {
                if ((flags & 1) != 0) {
                    sheetContext.setShapeType(2);
                }
                if ((flags & 2) != 0) {
                    sheetContext.setShadow(true);
                    break;
                }
                break;
            }
            case 4: {
                switch (0xFF & this.recordData[flagsOffset]) {
                    default: {
                        break;
                    }
                    case 1: {
                        sheetContext.setFlipHorizontal(true);
                        break;
                    }
                    case 2: {
                        sheetContext.setFlipHorizontal(true);
                    }
                    case 3: {
                        sheetContext.setFlipVertical(true);
                    }
                }
            }
        }
        int next = flagsOffset + 2;
        short textLength;
        if (hasText) {
            textLength = ByteEncoder.readShort(this.recordData, next);
            next += 2;
            int fieldOffset = next + 2;
            ByteEncoder.readShort(this.recordData, fieldOffset);
            fieldOffset += 2;
            ByteEncoder.readShort(this.recordData, fieldOffset);
            fieldOffset += 4;
            short alignment = ByteEncoder.readShort(this.recordData, fieldOffset);
            fieldOffset += 2;
            ByteEncoder.readShort(this.recordData, fieldOffset);
            next = fieldOffset + 2 + 12;
            if (sheetContext.getType() == 6 && (alignment & 0xE) >> 1 == 1) {
                sheetContext.getData().getBodyFormat().setInsetLeft(2.88);
                sheetContext.getData().getBodyFormat().setInsetRight(0.0);
            }
            TextBodyFormat bodyFormat = sheetContext.getData().getBodyFormat();
            switch ((alignment & 0xE) >> 1) {
                default: {
                    break;
                }
                case 4: {
                    bodyFormat.setHorizontalAlignment(1821);
                    break;
                }
                case 3: {
                    bodyFormat.setHorizontalAlignment(259);
                    sheetContext.getData().getParagraphFormat().setAlignment(259);
                    break;
                }
                case 2: {
                    bodyFormat.setHorizontalAlignment(1802);
                    sheetContext.getData().getParagraphFormat().setAlignment(1802);
                    break;
                }
                case 1: {
                    bodyFormat.setHorizontalAlignment(257);
                }
            }
            switch ((alignment & 0x70) >> 4) {
                default: {
                    break;
                }
                case 4: {
                    bodyFormat.setVerticalAlignment(1821);
                    break;
                }
                case 3: {
                    bodyFormat.setVerticalAlignment(259);
                    break;
                }
                case 2: {
                    bodyFormat.setVerticalAlignment(1802);
                    break;
                }
                case 1: {
                    bodyFormat.setVerticalAlignment(257);
                }
            }
        } else {
            textLength = 0;
        }
        if (sheetContext.getType() == 9) {
            next += 22;
        }
        if (hasName) {
            if (sheetContext.getType() == 5) {
                next += 18;
            }
            if (next < (this.recordLength & 0xFFFF) && (0xFF & this.recordData[next]) + next < (this.recordLength & 0xFFFF)) {
                short formulaSize = ByteEncoder.readShort(this.recordData, next);
                if (formulaSize + 6 + formulaSize % 2 != macroLength) {
                    this.cursor[0] = next;
                    int nameLength = 0xFF & this.recordData[next];
                    String name = this.readUnicodeString(this.recordData, this.cursor);
                    next = this.cursor[0];
                    if (next < this.recordData.length) {
                        if (!StringUtil.isEmpty(name)) {
                            sheetContext.setName(name);
                            int padded = nameLength + 1;
                            next += padded <= 4 ? 4 - padded : padded % 2;
                        } else {
                            ++next;
                        }
                    }
                }
            }
        }
        if (macroLength > 0 && next + 6 < (this.recordLength & 0xFFFF)) {
            short macroSize = ByteEncoder.readShort(this.recordData, next);
            next = this.alignLength(next + (macroSize + 6), macroSize, 0);
        }
        if (hasText && next + textLength < (this.recordLength & 0xFFFF)) {
            this.cursor[0] = next;
            String text = this.readStringWithOffset(this.recordData, this.cursor, textLength);
            next = this.cursor[0];
            if (text.length() % 2 != 0) {
                ++next;
            }
            sheetContext.getData().text = text;
            ParagraphList paragraphs = sheetContext.getData().getParagraphs();
            int count = paragraphs.count();
            for (; paragraphIndex < count; ++paragraphIndex) {
                paragraphs.get(paragraphIndex).setAlignment(paragraphs.get(0).getAlignment());
            }
            // Formatting runs: 8 bytes each, the next run's start marks the current run's end
            while (true) {
                int runEnd = next + 8;
                if (runEnd > (this.recordLength & 0xFFFF)) {
                    return next;
                }
                short runStart = ByteEncoder.readShort(this.recordData, next);
                int fontIndex = ByteEncoder.readShort(this.recordData, next + 2);
                if (fontIndex > 4) {
                    --fontIndex;
                }
                next += 10;
                short nextStart;
                if (next < (this.recordLength & 0xFFFF)) {
                    nextStart = ByteEncoder.readShort(this.recordData, runEnd);
                } else {
                    nextStart = runStart;
                }
                if (runStart < text.length() && runStart != nextStart && fontIndex < this.context.getWorkbook().getFonts().getCount() && fontIndex >= 0) {
                    (runStart == 0 && nextStart - runStart == text.length() ? sheetContext.getFont() : sheetContext.getData().getRun(runStart, nextStart - runStart).getFont()).copyFrom(this.context.getWorkbook().getFonts().get(fontIndex), null);
                }
                next = runEnd;
            }
        }
        return next;
    }

    private int alignLength(int offset, int length, int extra) {
        int aligned;
        if (length != 0) {
            int total = length + extra;
            aligned = total <= 4 ? offset + (4 - total) : offset + total % 2;
        } else {
            aligned = offset + 1;
        }
        return aligned;
    }

    private int readFlagsCell(SheetContext sheetContext, int offset) {
        int styleOffset = this.readCellPosition(sheetContext, offset);
        int next = styleOffset + 2;
        int length = this.recordLength;
        if (next > (0xFFFF & length)) {
            return length;
        }
        short arrowStyle = ByteEncoder.readShort(this.recordData, styleOffset);
        CellFormat6 fillFormat = sheetContext.getLine();
        int arrowLength = 0;
        int arrowWidth;
        switch ((arrowStyle & 0xF0) >> 4) {
            case 1: {
                arrowWidth = 1;
                break;
            }
            case 2: {
                arrowWidth = 2;
                break;
            }
            default: {
                arrowWidth = 0;
            }
        }
        switch ((arrowStyle & 0xF00) >> 8) {
            default: {
                break;
            }
            case 2: {
                arrowLength = 2;
                break;
            }
            case 1: {
                arrowLength = 1;
            }
        }
        switch (arrowStyle & 0xF) {
            default: {
                break;
            }
            case 4: {
                fillFormat.setStartArrowType(1);
                fillFormat.setEndArrowType(1);
                fillFormat.setEndArrowLength(arrowLength);
                fillFormat.setEndArrowWidth(arrowWidth);
                fillFormat.setStartArrowLength(arrowLength);
                fillFormat.setStartArrowWidth(arrowWidth);
                break;
            }
            case 3: {
                fillFormat.setStartArrowType(5);
                fillFormat.setEndArrowType(5);
                fillFormat.setEndArrowLength(arrowLength);
                fillFormat.setEndArrowWidth(arrowWidth);
                fillFormat.setStartArrowLength(arrowLength);
                fillFormat.setStartArrowWidth(arrowWidth);
                break;
            }
            case 2: {
                fillFormat.setEndArrowType(1);
                fillFormat.setEndArrowLength(arrowLength);
                fillFormat.setEndArrowWidth(arrowWidth);
                break;
            }
            case 1: {
                fillFormat.setEndArrowType(5);
                fillFormat.setEndArrowLength(arrowLength);
                fillFormat.setEndArrowWidth(arrowWidth);
            }
        }
        switch (0xFF & this.recordData[next]) {
            default: {
                break;
            }
            case 3: {
                sheetContext.setFlipVertical(true);
                break;
            }
            case 2: {
                sheetContext.setFlipHorizontal(true);
                sheetContext.setFlipVertical(true);
                break;
            }
            case 1: {
                sheetContext.setFlipHorizontal(true);
            }
        }
        return next + 2;
    }

    @Override
    String readStringFromIndex(int length) {
        String text = this.codec.decode(this.getData(), this.cursor[0], length);
        this.cursor[0] += length;
        return text;
    }

    @Override
    String readUnicodeString(byte[] bytes, int[] offsets) {
        int offset = offsets[0];
        int length = 0xFF & bytes[offset];
        int start = offset + 1;
        offsets[0] = start + length;
        return this.codec.decode(bytes, start, length);
    }

    @Override
    String readStringWithOffset(byte[] bytes, int[] offsets, int length) {
        int start = offsets[0];
        offsets[0] = start + length;
        return this.codec.decode(bytes, start, length);
    }

    private int readFormulaCell(SheetContext sheetContext, int offset, boolean hasText, boolean hasName, int macroLength) {
        int flagsOffset = this.readCellPosition(sheetContext, this.readCellHeader(sheetContext, offset));
        ByteEncoder.readShort(this.recordData, flagsOffset);
        int next = flagsOffset + 2;
        if (sheetContext.getType() == 12) {
            next += 10;
            ByteEncoder.readInt(this.recordData, next);
        }
        if (sheetContext.getType() == 11) {
            next += 32;
        } else if (sheetContext.getType() == 19) {
            next += 38;
        } else if (sheetContext.getType() == 17) {
            ShapeCell shapeCell = (ShapeCell) sheetContext;
            int field = next + 4;
            shapeCell.setValue(ByteEncoder.readShort(this.recordData, field) & 0xFFFF);
            field += 2;
            shapeCell.minimum = ByteEncoder.readShort(this.recordData, field) & 0xFFFF;
            field += 2;
            shapeCell.maximum = ByteEncoder.readShort(this.recordData, field) & 0xFFFF;
            field += 2;
            shapeCell.increment = ByteEncoder.readShort(this.recordData, field) & 0xFFFF;
            field += 2;
            shapeCell.pageIncrement = ByteEncoder.readShort(this.recordData, field) & 0xFFFF;
            field += 2;
            shapeCell.setHorizontal((ByteEncoder.readShort(this.recordData, field) & 0xFFFF) == 1);
            field += 2;
            shapeCell.barWidth = ByteEncoder.readShort(this.recordData, field) & 0xFFFF;
            next = field + 2 + 2;
        } else {
            next += 34;
        }
        int nameLength;
        if (hasName) {
            this.cursor[0] = next;
            nameLength = 0xFF & this.recordData[next];
            if (!(sheetContext.getType() == 12 && this.context.getFileFormat() == 6 && nameLength != 0 && this.recordData[next + 1] == 0)) {
                String name = this.readUnicodeString(this.recordData, this.cursor);
                next = this.cursor[0];
                if (next < this.recordData.length) {
                    if (!StringUtil.isEmpty(name)) {
                        sheetContext.setName(name);
                        int padded = nameLength + 1;
                        if (padded <= 4) {
                            next += 4 - padded;
                        } else {
                            next += padded % 2;
                        }
                    } else {
                        ++next;
                    }
                }
            }
        } else {
            nameLength = 0;
        }
        if (nameLength == 0) {
            next -= 2;
        }
        next += ByteEncoder.readShort(this.recordData, next) + 2;
        if (sheetContext.getType() != 19) {
            if (next >= (this.recordLength & 0xFFFF)) {
                return next;
            }
            short formulaSize = ByteEncoder.readShort(this.recordData, next);
            int afterFormula = next + formulaSize + 2;
            if (formulaSize != 0) {
                next += 2;
                short tokenLength = ByteEncoder.readShort(this.recordData, next);
                int tokenStart = next + 6;
                byte[] formula = new byte[tokenLength + 2];
                System.arraycopy(this.recordData, tokenStart - 6, formula, 0, 2);
                System.arraycopy(this.recordData, tokenStart, formula, 2, tokenLength);
                byte[] converted = this.transformData(formula);
                int convertedLength = converted.length - 2;
                byte[] tokens = new byte[convertedLength];
                System.arraycopy(converted, 2, tokens, 0, convertedLength);
                sheetContext.formula = tokens;
            }
            next = afterFormula;
        }
        if (hasText) {
            short textLength = ByteEncoder.readShort(this.recordData, next);
            next += 2;
            this.cursor[0] = next;
            String text = this.readStringWithOffset(this.recordData, this.cursor, textLength);
            next = this.cursor[0] + textLength % 2;
            sheetContext.getData().text = text;
            sheetContext.getFont().setFontName("Microsoft YaHei UI");
            sheetContext.getFont().setFontSize(9);
            int objectType = sheetContext.getType();
            if (objectType == 11 || objectType == 12) {
                sheetContext.getData().getBodyFormat().setVerticalAlignment(1802);
            }
        }
        if (sheetContext.getType() == 12) {
            this.readBooleanFlag(sheetContext, next);
        }
        return next;
    }

    private void readObjectData(SheetContext sheetContext, int offset, RecordStream stream, int macroLength) {
        int next = this.readCellBody(sheetContext, offset, false, false, macroLength);
        if (sheetContext.getType() == 8) {
            int formulaFlag = ByteEncoder.readInt(this.recordData, next + 6);
            // The sheet keeps its pictures in its one drawing list (Sheet.getShapes), where skipBlock
            // already added this object; there is no separate picture list to register it in.
            PictureCell pictureCell = (PictureCell) sheetContext;
            int nameOffset = next + 16;
            byte[] data = this.recordData;
            if (nameOffset < data.length) {
                int nameLength = data[nameOffset] & 0xFF;
                if (nameLength != 0) {
                    if (nameLength + nameOffset + 1 > (this.recordLength & 0xFFFF)) {
                        return;
                    }
                    this.cursor[0] = nameOffset;
                    String name = this.readUnicodeString(data, this.cursor);
                    sheetContext.setName(name);
                    nameOffset = this.cursor[0];
                    if (!StringUtil.isEmpty(name)) {
                        int padded = name.length() + 1;
                        nameOffset = (padded <= 4 ? 4 - padded : padded % 2) + nameOffset;
                    }
                }
            }
            if (formulaFlag != 0 && nameOffset + 2 < (this.recordLength & 0xFFFF)) {
                short formulaSize = ByteEncoder.readShort(this.recordData, nameOffset);
                if (formulaSize + 6 + nameOffset <= (this.recordLength & 0xFFFF)) {
                    byte[] formula = new byte[formulaSize + 2];
                    System.arraycopy(this.recordData, nameOffset, formula, 0, 2);
                    nameOffset += 6;
                    System.arraycopy(this.recordData, nameOffset, formula, 2, formulaSize);
                    byte[] converted = this.transformData(formula);
                    int convertedLength = converted.length - 2;
                    byte[] tokens = new byte[convertedLength];
                    System.arraycopy(converted, 2, tokens, 0, convertedLength);
                    pictureCell.formula = tokens;
                    pictureCell.hasFormula = true;
                }
            }
        } else {
            // As for pictures: the OLE object is already in Sheet.getShapes (added by skipBlock).
            ImageObject imageObject = (ImageObject) sheetContext;
            next += 6;
            ByteEncoder.readInt(this.recordData, next);
            int nameOffset = next + 6 + 4;
            if (ByteEncoder.readInt(this.recordData, nameOffset) != 5) {
                byte[] data = this.recordData;
                if ((data[nameOffset] & 0xFF) != 0) {
                    this.cursor[0] = nameOffset;
                    String name = this.readUnicodeString(data, this.cursor);
                    if (!StringUtil.isEmpty(name) && name.charAt(0) != '\u0000') {
                        sheetContext.setName(name);
                    }
                    nameOffset = this.cursor[0];
                }
            }
            int textOffset = nameOffset + 12;
            if (textOffset < (this.recordLength & 0xFFFF)) {
                short textLength = ByteEncoder.readShort(this.recordData, textOffset);
                if (textLength != 0 && textLength + textOffset > (this.recordLength & 0xFFFF)) {
                    if (sheetContext.isPrintDisabled()) {
                        sheetContext.setPrintDisabled(false);
                    }
                    textOffset -= 6;
                    textLength = ByteEncoder.readShort(this.recordData, textOffset);
                }
                int textStart = textOffset + 2;
                if (textLength != 0 && textLength + textStart < (this.recordLength & 0xFFFF)) {
                    this.cursor[0] = textStart;
                    imageObject.setAltText(this.readStringWithOffset(this.recordData, this.cursor, textLength));
                    textStart = this.cursor[0];
                }
            }
            imageObject.setStorageId(ByteEncoder.readInt(this.recordData, (this.recordLength & 0xFFFF) - 4));
        }
        byte[] header = new byte[2];
        if ((stream.readShort(header) & 0xFFFF) != 127) {
            stream.skip(-2);
            return;
        }
        this.readRecord(stream, 8);
        short format = ByteEncoder.readShort(this.recordData, 0);
        ByteEncoder.readShort(this.recordData, 2);
        int remaining = ByteEncoder.readInt(this.recordData, 4);
        ByteSink image;
        int source;
        if (format == 9) {
            // Put a BMP file header in front of the device-independent bitmap data
            if (remaining < 12) {
                return;
            }
            int size = remaining - 12 + 54;
            byte[] bmpHeader = new byte[54];
            bmpHeader[0] = 66;
            bmpHeader[1] = 77;
            System.arraycopy(ByteEncoder.toBytes(size), 0, bmpHeader, 2, 4);
            bmpHeader[10] = 54;
            bmpHeader[14] = 40;
            System.arraycopy(this.recordData, 12, bmpHeader, 18, 2);
            System.arraycopy(this.recordData, 14, bmpHeader, 22, 2);
            bmpHeader[26] = 1;
            bmpHeader[28] = 24;
            System.arraycopy(ByteEncoder.toBytes(size - 54), 0, bmpHeader, 34, 4);
            image = new ByteSink(Math.min(size, 0xFFFF));
            image.write(bmpHeader, 0, 54);
            remaining -= 12;
            source = 20;
        } else {
            if (format == 2) {
                short skip = ByteEncoder.readShort(this.recordData, 8);
                if (skip == 0 && 20 < (this.recordLength & 0xFFFF) && ByteEncoder.readLong(this.recordData, 8) == 0L) {
                    int signature = ByteEncoder.readInt(this.recordData, 16);
                    if (signature == 589825 || signature == 589824) {
                        skip = 8;
                    }
                }
                source = 8 + skip;
                remaining -= skip;
            } else {
                source = 8;
            }
            if (remaining < 0) {
                return;
            }
            image = new ByteSink(Math.min(remaining, 0xFFFF));
        }
        while (remaining > 0) {
            int chunk = (0xFFFF & this.recordLength) - source;
            if (chunk > remaining) {
                chunk = remaining;
            }
            image.write(this.recordData, source, chunk);
            remaining -= chunk;
            if (remaining > 0) {
                stream.readShort(header);
                this.readRecord(stream, 0);
                source = 0;
            }
        }
        byte[] imageData = image.toByteArray();
        if (sheetContext.getType() == 8) {
            ((PictureCell) sheetContext).setImageData(imageData);
        } else {
            ((ImageObject) sheetContext).setImageData(imageData);
        }
    }

    private void writeRefPtg(ByteSink output, ByteSink tail) {
        int ref;
        output.writeByte(this.sourceBytes[this.pos]);
        short refIndex = ByteEncoder.readShort(this.sourceBytes, this.pos + 1);
        int nameIndex = ByteEncoder.readShort(this.sourceBytes, this.pos + 11);
        if (refIndex < 0) {
            int sheetIndex = Math.abs(refIndex) - 1;
            ref = this.context.getWorkbook().getExternSheetTable().findRef(this.context.getSelfBookIndex(), sheetIndex, sheetIndex, true);
            --nameIndex;
        } else {
            int stackIndex = Math.abs(refIndex) - 1;
            if (stackIndex >= 0 && stackIndex < this.refs.size()) {
                IntStack refStack = (IntStack) this.refs.get(stackIndex);
                if (nameIndex < refStack.size()) {
                    ref = refStack.get(0);
                    nameIndex = refStack.get(nameIndex);
                } else {
                    ref = this.defaultXf;
                }
            } else {
                ref = this.defaultXf;
            }
        }
        output.write(ByteEncoder.toBytes(ref), 0, 2);
        output.write(ByteEncoder.toBytes(nameIndex + 1), 0, 2);
        output.skip(2);
        this.pos += 25;
    }

    void writeBytes3(ByteSink output, ByteSink tail) {
        output.write(this.sourceBytes, this.pos, 3);
        this.pos += 3;
    }

    void writeBytes4(ByteSink output, ByteSink tail) {
        output.write(this.sourceBytes, this.pos, 4);
        this.pos += 4;
    }

    void writeBytes3Ptg(ByteSink output, ByteSink tail) {
        output.write(this.sourceBytes, this.pos, 3);
        output.skip(2);
        this.pos += 15;
    }

    void writeBytes5(ByteSink output, ByteSink tail) {
        output.write(this.sourceBytes, this.pos, 5);
        this.pos += 5;
    }

    void skipBytes5(ByteSink output, ByteSink tail) {
        this.pos += 5;
    }

    void skipBytes11(ByteSink output, ByteSink tail) {
        this.pos += 11;
    }

    void writeArrayPtg(ByteSink output, ByteSink tail) {
        output.write(this.sourceBytes, this.pos, 8);
        this.pos += 8;
        int columns = 0xFF & this.sourceBytes[this.auxPos];
        short rows = ByteEncoder.readShort(this.sourceBytes, this.auxPos + 1);
        this.auxPos += 3;
        if (rows == 0) {
            rows = 256;
        }
        tail.writeByte((byte) (columns - 1));
        tail.writeShort((short) (rows - 1));
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < columns; ++j) {
                int valueOffset = this.auxPos;
                byte valueType = this.sourceBytes[valueOffset];
                if (valueType != 0 && valueType != 1) {
                    if (valueType == 2) {
                        this.auxPos = valueOffset + 1;
                        tail.writeByte(this.sourceBytes[valueOffset]);
                        this.cursor[0] = this.auxPos;
                        String text = this.readUnicodeString(this.sourceBytes, this.cursor);
                        this.auxPos = this.cursor[0];
                        tail.writeString(text, true);
                        continue;
                    }
                    if (valueType != 4 && valueType != 16) continue;
                }
                tail.write(this.sourceBytes, valueOffset, 9);
                this.auxPos += 9;
            }
        }
    }

    void writeJumpPlaceholder(boolean wide, ByteSink output, ByteSink tail) {
        int extra = wide ? 4 : 0;
        output.write(this.sourceBytes, this.pos, extra + 1);
        this.pos += extra + 1;
        this.pendingOffsets[this.stackDepth += 2] = ByteEncoder.readShort(this.sourceBytes, this.pos);
        this.pendingOffsets[this.stackDepth + 1] = output.size();
        output.skip(2);
        this.pos += 2;
    }

    private void writeRefValue(boolean external, boolean error, ByteSink output, ByteSink tail) {
        output.writeByte(this.sourceBytes[this.pos]);
        ++this.pos;
        if (external) {
            short refIndex = ByteEncoder.readShort(this.sourceBytes, this.pos);
            short lastSheet = ByteEncoder.readShort(this.sourceBytes, this.pos + 12);
            if (refIndex < 0) {
                short firstSheet = ByteEncoder.readShort(this.sourceBytes, this.pos + 10);
                output.write(ByteEncoder.toBytes(this.context.getWorkbook().getExternSheetTable().findRef(this.context.getSelfBookIndex(), firstSheet, lastSheet, true)), 0, 2);
            } else {
                output.write(ByteEncoder.toBytes(this.resolveRefIndex(Math.abs(refIndex) - 1, lastSheet)), 0, 2);
            }
            this.pos += 14;
        }
        if (error) {
            this.pos += 3;
            output.skip(4);
        } else {
            // Row flags move from the high bits of the row to a separate column word
            output.writeByte(this.sourceBytes[this.pos]);
            ++this.pos;
            output.writeByte((byte) (this.sourceBytes[this.pos] & 0xFF & 0x3F));
            int rowFlags = this.sourceBytes[this.pos] & 0xFF & 0xC0;
            ++this.pos;
            output.writeByte(this.sourceBytes[this.pos]);
            output.writeByte((byte) rowFlags);
            ++this.pos;
        }
    }

    private void writeRefPtgWide(boolean external, boolean error, ByteSink output, ByteSink tail) {
        output.writeByte(this.sourceBytes[this.pos]);
        ++this.pos;
        if (external) {
            short refIndex = ByteEncoder.readShort(this.sourceBytes, this.pos);
            short lastSheet = ByteEncoder.readShort(this.sourceBytes, this.pos + 12);
            if (refIndex < 0) {
                short firstSheet = ByteEncoder.readShort(this.sourceBytes, this.pos + 10);
                output.write(ByteEncoder.toBytes(this.context.getWorkbook().getExternSheetTable().findRef(this.context.getSelfBookIndex(), firstSheet, lastSheet, true)), 0, 2);
            } else {
                output.write(ByteEncoder.toBytes(this.resolveRefIndex(Math.abs(refIndex) - 1, lastSheet)), 0, 2);
            }
            this.pos += 14;
        }
        if (error) {
            this.pos += 6;
            output.skip(8);
        } else {
            output.writeByte(this.sourceBytes[this.pos]);
            ++this.pos;
            output.writeByte((byte) (this.sourceBytes[this.pos] & 0xFF & 0x3F));
            int firstRowFlags = this.sourceBytes[this.pos] & 0xFF & 0xC0;
            ++this.pos;
            output.writeByte(this.sourceBytes[this.pos]);
            ++this.pos;
            output.writeByte((byte) (this.sourceBytes[this.pos] & 0xFF & 0x3F));
            int lastRowFlags = this.sourceBytes[this.pos] & 0xFF & 0xC0;
            ++this.pos;
            output.writeByte(this.sourceBytes[this.pos]);
            output.writeByte((byte) firstRowFlags);
            ++this.pos;
            output.writeByte(this.sourceBytes[this.pos]);
            output.writeByte((byte) lastRowFlags);
            ++this.pos;
        }
    }

    private int resolveRefIndex(int stackIndex, int lastSheet) {
        int ref;
        if (stackIndex >= 0 && stackIndex < this.refs.size()) {
            ref = ((IntStack) this.refs.get(stackIndex)).get(0);
            if (stackIndex != lastSheet) {
                TreeNode2 first = this.context.getWorkbook().getExternSheetTable().getEntry(ref);
                TreeNode2 last = this.context.getWorkbook().getExternSheetTable().getEntry(lastSheet);
                if (first != null && last != null) {
                    ref = this.context.getWorkbook().getExternSheetTable().findRef(first.index & 0xFFFF, first.column & 0xFFFF, last.column & 0xFFFF, true);
                }
            }
        } else {
            ref = this.defaultXf;
        }
        return ref;
    }

    @Override
    void readObjectLabel(RecordStream recordStream) {
        this.readRecord(recordStream, 4);
        try {
            short objectId = ByteEncoder.readShort(this.getData(), 0);
            int kind = 0xFF & this.getData()[2];
            this.cursor[0] = 4;
            String label = this.readCompressedString(this.getData(), this.cursor);
            int index = this.context2.getLabels().indexOf(objectId, kind);
            this.context2.getLabels().get(index).setText(label);
        } catch (Exception exception) {
        }
    }

    @Override
    boolean readRichString(int[] offsets, RecordStream recordStream, CellReference cellReference) {
        cellReference.text = this.readUnicodeString(this.recordData, offsets);
        return true;
    }

    @Override
    void readContinuedBlob(RecordStream recordStream) {
        this.readRecord(recordStream, 0);
    }

    @Override
    void applyOption(int codePage, boolean useDefault) {
        if (useDefault) {
            if (this.codePageSet) {
                return;
            }
            codePage = 1251;
        }
        this.codec = TextDecoder.forCodePage(codePage);
        this.codePageSet = true;
    }

    @Override
    void readFormulaText(RecordStream recordStream, CommentNode commentNode) {
        this.readRecord(recordStream, 0);
        this.cursor[0] = 0;
        String text = this.readUnicodeString(this.recordData, this.cursor);
        if (text.startsWith("=")) {
            text = text.substring(1);
        }
        text = this.qualifyName(this.readStringAt(this.recordData, this.cursor[0]), text);
        commentNode.text = text;
    }

    @Override
    void readEntries(byte[] bytes, int[] offsets, int count, ArrayList list) {
        int offset = offsets[0];
        for (int i = 0; i < count; ++i) {
            CellRange cellRange = new CellRange();
            cellRange.firstRow = ByteEncoder.readShort(bytes, offset) & 0xFFFF;
            cellRange.lastRow = ByteEncoder.readShort(bytes, offset + 2) & 0xFFFF;
            cellRange.firstColumn = 0xFF & bytes[offset + 4];
            cellRange.lastColumn = 0xFF & bytes[offset + 5];
            offset += 6;
            ListUtil.add(list, cellRange);
        }
        offsets[0] = offset;
    }

    @Override
    String readStringIndexed(byte[] bytes, int[] offsets, int length, int terminator) {
        int start = offsets[0];
        for (int i = start + length; i < (this.recordLength & 0xFFFF); ++i) {
            if ((0xFF & bytes[i]) == terminator) {
                length = i - start;
                break;
            }
        }
        return this.readStringWithOffset(bytes, this.cursor, length);
    }

    private void readBooleanFlag(SheetContext sheetContext, int offset) {
        BooleanCell booleanCell = (BooleanCell) sheetContext;
        byte[] data = this.recordData;
        booleanCell.checked = data[offset] != 0;
        if ((ByteEncoder.readShort(data, offset + 2 + 4) & 1) == 0) {
            sheetContext.setShadow(true);
        }
    }

    @Override
    int readXfRecord(CellStyle2 styleSheetCell, byte[] bytes) {
        int result = this.readCellFormat(styleSheetCell, bytes);
        switch ((bytes[7] & 0xFF) & 3) {
            default: {
                break;
            }
            case 2: {
                styleSheetCell.setRotation(90);
                break;
            }
            case 3: {
                styleSheetCell.setRotation(-90);
                break;
            }
            case 1: {
                styleSheetCell.setRotation(255);
            }
        }
        int fillBits = ByteEncoder.readInt(bytes, 8);
        styleSheetCell.fillPattern = (fillBits >> 16) & 0x3F;
        this.applyStyleFlags(styleSheetCell, fillBits);
        this.setBitField(styleSheetCell, 8, fillBits, 22, 25);
        int borderBits = ByteEncoder.readInt(bytes, 12);
        this.setBitField(styleSheetCell, 4, borderBits, 0, 9);
        this.setBitField(styleSheetCell, 1, borderBits, 3, 16);
        this.setBitField(styleSheetCell, 2, borderBits, 6, 23);
        this.applyBorderFlags(styleSheetCell, bytes, 7);
        return result;
    }

    private void setBitField(CellStyle2 styleSheetCell, int side, int bits, int styleShift, int colorShift) {
        int colorIndex = bits >> colorShift & 127;
        int style = bits >> styleShift & 7;
        this.applyBorderStyle(styleSheetCell, style, side);
        if (colorIndex < 0 || colorIndex >= 64) {
            styleSheetCell.getBorders().get(side).color = colorIndex == 64 ? null : styleSheetCell.getWorkbook().getPalette().getColor(colorIndex); // as BRR's BIFF8 XF: 64 = automatic
        } else {
            styleSheetCell.getBorders().get(side).color = styleSheetCell.getWorkbook().getPalette().getColor(colorIndex);
        }
    }

    @Override
    byte[] transformData(byte[] bytes) {
        this.stackDepth = -2;
        this.sourceBytes = bytes;
        ByteSink output = new ByteSink(bytes.length);
        output.skip(2);
        ByteSink tail = new ByteSink(bytes.length);
        this.pos = 0;
        short length = ByteEncoder.readShort(bytes, 0);
        this.pos += 2;
        this.auxPos = this.pos + length;
        int end = this.pos + length;
        while (this.pos < end) {
            int start = this.pos;
            byte token = bytes[start];
            int copyLength = 0;
            // Jump tokens open a pending offset that the following tokens count down
            boolean jumpToken = false;
            switch (token) {
                case 1:
                case 2: {
                    this.writeBytes5(output, tail);
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22: {
                    copyLength = 1;
                    break;
                }
                case 23: {
                    output.writeByte(bytes[start]);
                    this.cursor[0] = this.pos + 1;
                    String text = this.readUnicodeString(this.sourceBytes, this.cursor);
                    this.pos = this.cursor[0];
                    output.writeString(text, false);
                    break;
                }
                case 24: {
                    if (bytes[start + 1] == 25) {
                        copyLength = 14;
                    } else if (bytes[start + 1] == 29) {
                        copyLength = 6;
                    } else {
                        copyLength = 1;
                    }
                    break;
                }
                case 25: {
                    byte attribute = bytes[start + 1];
                    if (attribute == 2 || attribute == 8) {
                        this.pos = start + 4;
                    } else if (attribute == 4) {
                        this.pos += (ByteEncoder.readShort(bytes, start + 2) & 0xFFFF) * 2 + 6;
                    } else {
                        copyLength = 4;
                    }
                    break;
                }
                case 26: {
                    this.skipBytes11(output, tail);
                    break;
                }
                case 27: {
                    this.skipBytes5(output, tail);
                    break;
                }
                case 28:
                case 29: {
                    copyLength = 2;
                    break;
                }
                case 30: {
                    copyLength = 3;
                    break;
                }
                case 31: {
                    copyLength = 9;
                    break;
                }
                case 32:
                case 64:
                case 96: {
                    this.writeArrayPtg(output, tail);
                    break;
                }
                case 33:
                case 65:
                case 97: {
                    this.writeBytes3(output, tail);
                    break;
                }
                case 34:
                case 66:
                case 98: {
                    this.writeBytes4(output, tail);
                    break;
                }
                case 35:
                case 67:
                case 99: {
                    this.writeBytes3Ptg(output, tail);
                    break;
                }
                case 36:
                case 44:
                case 68:
                case 76:
                case 100:
                case 108: {
                    this.writeRefValue(false, false, output, tail);
                    break;
                }
                case 37:
                case 45:
                case 69:
                case 77:
                case 101:
                case 109: {
                    this.writeRefPtgWide(false, false, output, tail);
                    break;
                }
                case 38:
                case 39:
                case 40:
                case 70:
                case 71:
                case 72:
                case 102:
                case 103:
                case 104: {
                    this.writeJumpPlaceholder(true, output, tail);
                    jumpToken = true;
                    break;
                }
                case 41:
                case 73:
                case 105: {
                    this.writeJumpPlaceholder(false, output, tail);
                    jumpToken = true;
                    break;
                }
                case 42:
                case 74:
                case 106: {
                    this.writeRefValue(false, true, output, tail);
                    break;
                }
                case 43:
                case 75:
                case 107: {
                    this.writeRefPtgWide(false, true, output, tail);
                    break;
                }
                case 56:
                case 88:
                case 120: {
                    output.writeByte((byte) (bytes[start] & 0xFF & 0x3F | 0x22));
                    output.writeByte(bytes[this.pos + 1]);
                    output.writeByte(bytes[this.pos + 2]);
                    output.writeByte((byte) -128);
                    this.pos += 3;
                    break;
                }
                case 57:
                case 89:
                case 121: {
                    this.writeRefPtg(output, tail);
                    break;
                }
                case 58:
                case 90:
                case 122: {
                    this.writeRefValue(true, false, output, tail);
                    break;
                }
                case 59:
                case 91:
                case 123: {
                    this.writeRefPtgWide(true, false, output, tail);
                    break;
                }
                case 60:
                case 92:
                case 124: {
                    this.writeRefValue(true, true, output, tail);
                    break;
                }
                case 61:
                case 93:
                case 125: {
                    this.writeRefPtgWide(true, true, output, tail);
                    break;
                }
                default: {
                    this.pos = start + 1;
                }
            }
            if (copyLength != 0) {
                output.write(this.sourceBytes, this.pos, copyLength);
                this.pos += copyLength;
            }
            int depth = this.stackDepth;
            if (depth >= 0 && !jumpToken) {
                int consumed = this.pos - start;
                this.pendingOffsets[depth] -= consumed;
                if (this.pendingOffsets[depth] <= 0) {
                    output.writeAt(this.pendingOffsets[this.stackDepth + 1], ByteEncoder.toBytes(output.size() - this.pendingOffsets[this.stackDepth + 1] - 2), 0, 2);
                    this.stackDepth -= 2;
                }
            }
        }
        output.writeAt(0, ByteEncoder.toBytes(output.size() - 2), 0, 2);
        if (tail.size() != 0) {
            output.write(tail.buffer, 0, tail.size());
        }
        return output.toByteArray();
    }
}
