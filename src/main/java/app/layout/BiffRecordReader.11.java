package app.layout;

import app.layout.support.text.fonts.AttributeIndex;
import app.layout.support.util.ByteEncoder;
import app.layout.support.util.CollectionUtils;
import app.layout.support.util.StringUtil;
import java.util.ArrayList;

class BiffRecordReader extends FontMapBase {
    final SheetModel2 workbook;
    CompoundFile oleStorage;
    protected int recordType;
    protected int recordLength;
    protected byte[] recordData;
    private boolean hasSharedStrings;
    int[] cursor;
    private boolean finished;
    Sheet workbook2;
    private int callCount;
    private IntStack boundSheetOffsets;
    private static final AttributeIndex FONT_NAMES = new AttributeIndex(
            "Berlin Sans FB Demi", "Aharoni", "Monotype Corsiva",
            "\uFF2D\uFF33 \uFF30\u30B4\u30B7\u30C3\u30AF");
    private final byte[] shortBuf = new byte[2];
    RecordCursor reader;
    int flags;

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
                Row2 row = new Row2();
                table.add(row);
                int cellCount = ByteEncoder.readUInt16(recordData, 0) & 0xFFFF;
                row.setLocked(recordData[2] != 0);
                row.setHidden(recordData[3] != 0);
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
                    row.getCells().add(ref);
                    ref.row = (ByteEncoder.readUInt16(recordData, nextOffset) & 0xFFFF);
                    ref.column = (ByteEncoder.readInt16(recordData, nextOffset + 2) & 0x3FFF);
                    ref.flagged = (recordData[nextOffset + 3] & 255 & 0x40) != 0;
                    nextOffset += 4;
                }
                for (int i = 0; i < cellCount; i++) {
                    CellReference ref = row.getCells().get(i);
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
                cd.builtinId = pageIdx;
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
            CollectionUtils.shared.add(rangeList, rng);
        }
        int extra = reader.readInt();
        if (tableType == 3) {
            int lastIdx = workbook2.getFieldMarkers().appendNew();
            FieldMarker fmr = workbook2.getFieldMarkers().get(lastIdx);
            fmr.ranges = rangeList;
            fmr.value = extra;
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
        short tp = ByteEncoder.readInt16(recordData, 12);
        int objectVer = ByteEncoder.readInt32(recordData, 14);
        ByteUtils shape = workbook2.getTables().findById(objectVer);
        if (shape == null) {
            return;
        }
        if (tp == 0) {
            int commentLen = ByteEncoder.readInt32(recordData, 18);
            ByteEncoder.readInt32(recordData, 22);
            int fmlaLen = ByteEncoder.readInt32(recordData, 26);
            ByteEncoder.readInt32(recordData, 30);
            int fmlaNumberLen = ByteEncoder.readInt32(recordData, 34);
            ByteEncoder.readInt32(recordData, 38);
            int fontStyleLen = ByteEncoder.readInt32(recordData, 42);
            int dtValidLen = ByteEncoder.readInt32(recordData, 46);
            int formatLen = ByteEncoder.readInt32(recordData, 50);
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
            shape.setDisplayName(dropDownLabel);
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
            text = TextDecoder.utf16().decode(data, rfoffset[0] + 3, length *= 2);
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
        ByteEncoder.readInt32(recordData, 21);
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
            CollectionUtils.shared.add(ranges, range);
        }
        int flagsOffset = offset + 28;
        hyperlinkEntry.setFlags(ByteEncoder.readInt32(recordData, flagsOffset));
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
            hyperlinkEntry.setId(ByteEncoder.readInt32(recordData, offset + 4));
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
            hyperlinkEntry.setFlags(ByteEncoder.readInt32(recordData, flagsOffset));
            if ((hyperlinkEntry.getFlags() & 2) != 0) {
                hyperlinkEntry.getAutoFilter().setRange(hyperlinkEntry.getArea(), false);
            }
            hyperlinkEntry.setTotalsRowShown(template);
            hyperlinkEntry.setCachePosition(ByteEncoder.readInt32(recordData, offset + 32));
            hyperlinkEntry.setCacheSize(ByteEncoder.readInt32(recordData, offset + 36));
            hyperlinkEntry.setCacheLength(ByteEncoder.readInt32(recordData, offset + 40));
            hyperlinkEntry.setEditMode(ByteEncoder.readInt32(recordData, offset + 44));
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
                prop.id = ByteEncoder.readInt32(recordData, offset);
                prop.dataType = ByteEncoder.readInt32(recordData, offset + 4);
                int propFlag = ByteEncoder.readInt32(recordData, offset + 8);
                prop.setTotalsFunction(recordData[offset + 12] & 0xFF);
                int attrStyleLen = ByteEncoder.readInt32(recordData, offset + 16);
                ByteEncoder.readInt32(recordData, offset + 20);
                long tailFlags = ByteEncoder.readUInt32(recordData, offset + 24) & 0xFFFFFFFFL;
                int numberFormatLen = ByteEncoder.readInt32(recordData, offset + 28);
                ByteEncoder.readInt32(recordData, offset + 32);
                offset += 36;
                int[] filterOffset = new int[]{offset};
                String filter = readPrefixedString(recordData, filterOffset);
                offset = filterOffset[0];
                prop.setCaption(filter);
                prop.setFieldName(filter);
                if (!hyperlinkEntry.isSingleCell()) {
                    int[] colOffset = new int[]{offset};
                    String col = readPrefixedString(recordData, colOffset);
                    offset = colOffset[0];
                    prop.setCaption(col);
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
                    int formulaSize = ByteEncoder.readInt32(recordData, offset);
                    if (formulaSize != 0) {
                        readCellRecord(offset + 6, hyperlinkEntry.getAutoFilter());
                    }
                    offset += 6 + formulaSize;
                }
                if ((tailFlags & 4) != 0) {
                    int count2 = ByteEncoder.readUInt16(recordData, offset) & 0xFFFF;
                    offset += 2;
                    if (count2 > 0) {
                        Hyperlink systemParams = new Hyperlink();
                        systemParams.setDataType(XmlDataTypes.fromCode(propFlag));
                        systemParams.singleNode = (recordData[offset] & 255 & 0x4) != 0;
                        systemParams.setMapId(ByteEncoder.readInt32(recordData, offset += 4));
                        int[] soff = new int[]{offset += 4};
                        systemParams.setXpath(XlStrings.read(recordData, soff));
                        offset = soff[0];
                        prop.setXmlMap(systemParams);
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
                    ByteEncoder.readInt32(recordData, offset);
                    offset += 4;
                    ByteEncoder.readInt32(recordData, offset);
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
                    prop.setSharePointId(ByteEncoder.readInt32(recordData, offset));
                    offset += 4;
                }
                if (!linkMode && !hyperlinkEntry.isSingleCell()) {
                    int size = ByteEncoder.readInt32(recordData, offset);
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
}
