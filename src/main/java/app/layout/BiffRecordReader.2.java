package app.layout;

import app.layout.common.util.ByteEncoder;
import app.layout.common.util.Guid;
import app.layout.common.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;

class BiffRecordReader extends BaseRecordReader {
    final Workbook2 workbook;
    final ColorFilterBase cellSink;
    private final Context2 context;
    protected int recordType;
    protected byte[] recordData;
    private final byte[] shortBuf = new byte[2];
    boolean done;
    HashMap definedNames;
    int flags;

    /**
     * Stores the current record and each following record of a continuation type in the workbook's
     * record cache. It stops at the first record of another type.
     */
    private void readRecordChain(RecordStream stream) {
        while (true) {
            // The mask keeps the type in the range 0 to 65535 even if recordType holds a
            // sign-extended value.
            prependRecordHeader(stream, recordType & 0xFFFF);
            // The list is created by the first chained record that gets stored.
            if (workbook.getRecordCache().records == null)
                workbook.getRecordCache().records = new ArrayList<>();
            workbook.getRecordCache().records.add(recordData);
            recordType = stream.readRecordType(shortBuf);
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
        workbook.getCellFlagsList().addItem(props);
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
        props.index = ByteEncoder.readUShort(recordData, 48) & 0xFFFF;
        props.name = StringUtil2.readString(recordData, 50);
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
        RecordBase chartObj = SheetOwner.createObject(recLen, context);
        context.getObjects().addItem(chartObj);
        // count is set after the add, so it holds the object's 1-based position in the list.
        chartObj.count = context.getObjects().getCount();
        short propFlags = ByteEncoder.readShort(recordData, off[0]);
        off[0] += 2;
        chartObj.setEnabled((propFlags & 0x0001) != 0);
        boolean isTable = false;
        if (recLen == 4) {
            TableNode2 tableChart = (TableNode2) chartObj;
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
            TableNode2 tableChart = (TableNode2) chartObj;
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
                    TableNode2 tableChart = (TableNode2) chartObj;
                    tableChart.label3 = label3;
            }
        }

        if (styleCount > 0 && chartObj.isFlagEighty()) {
            AttributeList filters = chartObj.getStyle();
            for (int i = 0; i < styleCount; i++) {
                Attribute attribute = new Attribute(chartObj);
                filters.addItem(attribute);
                attribute.name = readRichString(recordData, off);
                // Only the low 3 bits select the mode. Modes other than 0 and 1 read no value.
                int mode = recordData[off[0]] & 0xFF & 7;
                off[0] += 2;
                ByteEncoder.readShort(recordData, off[0]);
                off[0] += 2;
                attribute.enabled = (recordData[off[0]] & 0xFF & 1) != 0;
                off[0] += 2;
                switch (mode) {
                    case 0:
                        attribute.valueType = 1;
                        attribute.setValue(readRichString(recordData, off));
                        break;
                    case 1:
                        attribute.valueType = 2;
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
                TableNode2 tableChart = (TableNode2) chartObj;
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
                TableNode2 tableChart = (TableNode2) chartObj;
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
            case 2: entry.kind = 2; entry.setStyle(new StyleEntry(entry)); break;
            case 3: entry.kind = 3; entry.setLine(new LineEntry(entry)); break;
            case 4: entry.kind = 4; entry.setCharMapping(new CharMapping(entry)); break;
            case 5: entry.kind = 5; {
                ViewSettings settings = new ViewSettings();
                entry.setViewSettings(settings);
                // Bit 0 is inverted here: a clear bit turns auto zoom on.
                settings.setAutoZoom((recordData[dataPos] & 0xFF & 1) == 0);
                settings.setPercentMode((recordData[dataPos] & 0xFF & 2) != 0);
                settings.setZoom(ByteEncoder.readUShort(recordData, dataPos + 1));
            } break;
            case 7: entry.kind = 6; break;
            case 8: {
                // With no text data, or text that does not decode, the entry's kind is left
                // unchanged.
                if (entry.getTextData() == null) {
                    break;
                }
                String str = new StringRecordReader().decode(entry.getTextData());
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
                entry.getTop10().setValue(ByteEncoder.readUShort(recordData, dataPos)); break;
            case 26: entry.kind = 17; entry.getTop10().setTop(false); entry.getTop10().setPercent(false);
                entry.getTop10().setValue(ByteEncoder.readUShort(recordData, dataPos)); break;
            case 27: entry.kind = 7; break;
            case 29: entry.kind = 17; entry.getTop10().setTop(true); entry.getTop10().setPercent(true);
                entry.getTop10().setValue(ByteEncoder.readUShort(recordData, dataPos)); break;
            case 30: entry.kind = 17; entry.getTop10().setTop(false); entry.getTop10().setPercent(true);
                entry.getTop10().setValue(ByteEncoder.readUShort(recordData, dataPos)); break;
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
                StyleEntry style;
                if (entry.getKind() != 2) {
                    entry.kind = 2; style = new StyleEntry(entry); entry.setStyle(style);
                }
                else {
                    style = entry.getStyle();
                }
                // The point count is at byte 3 of a 6-byte header.
                int count = recordData[pos + 3] & 0xFF;
                pos += 6;
                for (int i = 0; i < count; i++) {
                    DataPoint point = new DataPoint(entry);
                    int next = readPtgToken(pos, point);
                    // Points map to slots by index and count. Index 0 is always min. With count 2,
                    // index 1 is max. With count 3, index 1 is mid and index 2 is max.
                    if (i == 0) {
                        style.minPoint = point;
                    } else if (i == 2 || count == 2) {
                        style.maxPoint = point;
                    } else {
                        style.midPoint = point;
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
                DataPoint minPoint = new DataPoint(entry);
                int posInRec = readPtgToken(pos, minPoint);
                DataPoint maxPoint = new DataPoint(entry);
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
                entry.getViewSettings().setZoom(ByteEncoder.readUShort(recordData, pos + 1));
            } break;
            case 6: {
                if (entry.getKind() != 4) {
                    entry.kind = 4; entry.setCharMapping(new CharMapping(entry));
                }
                pos += 3;
                int count = recordData[pos] & 0xFF;
                pos++;
                entry.getCharMapping().setIconSet(IconSetTypes.fromId(recordData[pos] & 0xFF));
                pos++;
                // A clear bit 0 means the value is shown. Bit 2 reverses the order.
                entry.getCharMapping().setShowValue((recordData[pos] & 0xFF & 1) == 0);
                entry.getCharMapping().reverse = (recordData[pos] & 0xFF & 4) != 0;
                pos++;
                for (int i = 0; i < count; i++) {
                    DataPoint point = new DataPoint(entry);
                    entry.getCharMapping().getPoints().addItem(point);
                    pos = readPtgToken(pos, point);
                    // The byte right after each token holds the comparison flag. That byte and 4
                    // more are skipped.
                    point.setGreaterOrEqual(recordData[pos] == 1);
                    pos += 5;
                }
            } break;
        }
    }

    /**
     * Parses a byte array through ByteDecoder callbacks and keeps the single string that readChunk
     * captures.
     */
    private class StringRecordReader extends ForwardingListener {
        private String text;

        StringRecordReader() {
            super(new ByteDecoder());
        }

        String decode(byte[] bytes) {
            if (bytes == null) return null;
            target.setData(bytes, 0, -1);
            target.parse(this);
            return text;
        }

        // reads one string on the first call, clears it and stops on the next
        @Override
        public boolean readChunk() {
            String current = text;
            boolean result = true;
            String str;
            if (current != null) {
                str = null;
            } else {
                // Skips one byte before the string.
                target.skip(1);
                CodeCursor par = target;
                result = false;
                str = par.readString(false);
            }
            text = str;
            return result;
        }
    }
}
