package app.layout;

import app.layout.base.util.ByteEncoder;
import app.layout.base.util.CollectionUtils;
import app.layout.base.util.StringUtil;
import app.layout.output.codec.LittleEndianWriter;
import java.util.ArrayList;

// Reads records from a BIFF workbook stream.
class BiffRecordReader extends FontMapBase {
    protected int recordType, recordLength;
    protected byte[] recordData;

    private int rowCount;
    private int columnCount, firstRow, currentRow;
    private boolean hasSharedStrings;

    private int columnCount2, colIndex;

    private final byte[] shortBuf = new byte[2];

    private final RecordState[] rowBuffers = new RecordState[32];
    private int[] bufferIndexes = null;
    int[] cursor;
    private int callCount;
    private PivotSet boundSheetOffsets;
    private StringBuilder altTextBuilder;
    private int depth;
    boolean done;
    private boolean finished2;

    final Workbook2 workbook;
    int flags;
    private final Context2 context;
    CompoundFile oleStorage;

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
                    value.payload = Color2.fromRgb(r, g, b);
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
                    ChartAxis axis;
                    if (mode == 0) {
                        series.axisModel = new ChartScale();
                        series.getScale().scale = (int) (ByteEncoder.readDouble(data, pos) * 6000.0);
                        pos += 8;
                        series.getAxis().left = (int) (ByteEncoder.readDouble(data, pos) * 100000.0);
                        series.getAxis().top = (int) (ByteEncoder.readDouble(data, pos + 8) * 100000.0);
                        series.getAxis().width = (int) (ByteEncoder.readDouble(data, pos + 16) * 100000.0);
                        axis = series.getAxis();
                    } else {
                        series.axisModel = new ChartAxis();
                        series.ensureAxis().kind = 1;
                        pos += 8;
                        series.ensureAxis().left = (int) (ByteEncoder.readDouble(data, pos) * 100000.0);
                        series.ensureAxis().top = (int) (ByteEncoder.readDouble(data, pos + 8) * 100000.0);
                        series.ensureAxis().width = (int) (ByteEncoder.readDouble(data, pos + 16) * 100000.0);
                        axis = series.ensureAxis();
                    }
                    axis.height = (int) (ByteEncoder.readDouble(data, pos + 24) * 100000.0);
                    int pos2 = pos + 32;
                    int size = ByteEncoder.readWord(data, pos2);
                    pos2 += 4;
                    for (int i = 0; i < size; i++) {
                        // Each item takes 22 bytes: a type byte and its operand in the first 6,
                        // then two 8-byte doubles. An unknown type byte still consumes all 22.
                        if (pos2 + 22 > end) {
                            return recordLength;
                        }
                        TimeValue block = new TimeValue(series.getItems());
                        block.state.setAutoFlag(false);
                        series.getItems().addItem(block);
                        switch (data[pos2]) {
                            case 1:
                                block.state.setMode(3, ByteEncoder.readWord(data, pos2 + 2));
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
                                block.state.setMode(4, ByteEncoder.readWord(data, pos2 + 2));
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
            Bounds bounds = new Bounds();
            bounds.firstIndex = ByteEncoder.readShort(data, pos) & 0xffff;
            bounds.secondIndex = ByteEncoder.readShort(data, pos + 2) & 0xffff;
            bounds.firstValue = ByteEncoder.readInt(data, pos + 4);
            bounds.secondValue = ByteEncoder.readInt(data, pos + 6);
            pos += 8;
            CollectionUtils.ListUtil.add(out, bounds);
        }
        cursor[0] = pos;
    }

    void verifyPassword(RecordStream stream, int offset) {
        String password = this.context.getDocument().getPassword();
        if (this.context.getDocument().getPassword() == null || "".equals(this.context.getDocument().getPassword())) {
            // Default password Excel uses when none is set.
            password = "VelvetSweatshop";
        }
        int word1 = ByteEncoder.readShort(this.recordData, offset);
        // On a match, the password state is cleared and the cipher installed for the storage. Any
        // mismatch throws FormatException code 8.
        if (PasswordCipher.verify(password, ByteEncoder.readShort(this.recordData, offset + 2), word1)) {
            this.context.getDocument().setPasswordState(0);
            copyDatabaseCursors(stream.source, this.oleStorage, new PasswordCipher(password));
            return;
        }

        throw new FormatException(8, "Invalid password.");
    }

    int readHeader(RecordStream stream, int required) {
        int len = stream.readWord(this.shortBuf);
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
    protected void writeHeader(byte[] header, int id, int length) {
        // The id goes little-endian into bytes 3 and 4. The length keeps only its low byte, so 300
        // is written as 44.
        LittleEndianWriter.putShort(header, 3, (short) id);
        header[5] = (byte) length;
    }

    String readCurrentString() {
        return readCompressedString(this.recordData, this.cursor);
    }

    @Override
    boolean seekRow(int row) {
        this.hasSharedStrings = true;
        // Asking for the current row again returns the cached status without reloading it.
        if (this.currentRow == row) {
            return !this.exhausted;
        }

        resetRow();
        int count = this.columnCount2;
        found: {
            usePending: {
                if (count > 0) {
                    if (row > this.currentRow) {
                        if (advanceToRow(row)) {
                            break found;
                        }
                    } else {
                        if (this.colIndex >= count) {
                            this.colIndex = count - 1;
                        }
                        int index = this.colIndex;
                        // Scanning back from colIndex assumes rowBuffers[0..columnCount2) is
                        // ordered by ascending row. An exact match reuses that buffer; a lower row
                        // leaves colIndex one past it as the insert point; no match falls through
                        // to pendingState.
                        int bufferedRow = (this.activeState = this.rowBuffers[index]).row;
                        this.currentRow = bufferedRow;
                        passed: {
                            if (row < bufferedRow) {
                                if (index > 0) {
                                    index--;
                                    while (true) {
                                        this.colIndex = index;
                                        bufferedRow = (this.activeState = this.rowBuffers[index]).row;
                                        this.currentRow = bufferedRow;
                                        if (bufferedRow == row) {
                                            break found;
                                        }

                                        if (bufferedRow < row) {
                                            break passed;
                                        }

                                        if (index == 0) {
                                            break;
                                        }

                                        index--;
                                    }
                                }
                                break usePending;
                            }
                            if (row <= bufferedRow) {
                                break found;
                            }
                        }
                        this.colIndex = index + 1;
                    }
                }
            }
            this.currentRow = row;
            RecordState state = this.pendingState;
            state.row = row;
            this.activeState = state;
        }
        // A row the filter rejects marks the reader exhausted and returns false, even when a
        // buffered state was found for it.
        if (this.filtered && !this.rowFilter.accepts(row)) {
            this.exhausted = true;
            return false;
        }
        return loadRow();
    }

    boolean readRichString(int[] cursor, RecordStream stream, CellReference out) {
        int len;
        boolean wideChars;
        int pos = cursor[0];
        if (pos >= (this.recordLength & 0xffff)) {
            this.recordType = stream.readWord(this.shortBuf);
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
            this.recordType = stream.readWord(this.shortBuf);
            if ((this.recordType & 0xffff) == 60 || (this.recordType & 0xffff) == 175) {
                readRecord(stream, 0);
                System.arraycopy(this.recordData, 0, start, count, 3 - count);
                int nChars = ByteEncoder.readShort(start, 0) & 0xffff;
                wideChars = start[2] == 0;
                out.label = StringCodec.decodeChars(this.recordData, 3 - count, wideChars, nChars);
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
            this.recordType = stream.readWord(this.shortBuf);
            if ((this.recordType & 0xffff) == 60 || (this.recordType & 0xffff) == 175) {
                readRecord(stream, 0);
                System.arraycopy(this.recordData, 0, fullData, avail, totalLen - avail);
                out.label = StringCodec.decodeChars(fullData, 3, wideChars, len);
                return true;
            }

            stream.skip(-2);
            return false;
        }

        out.label = StringCodec.decodeChars(this.recordData, pos + 3, wideChars, len);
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
            this.context.getDocument().styleList.add(settings);
        } else {
            settings = (RenderSettings3) this.context.getDocument().styleList.get(0);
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
            System.arraycopy(ByteEncoder.encodeShort(id), 0, this.recordData, 0, 2);
            return;
        }

        // The result is id, 16-bit length, then the old body. A 10-byte body becomes 14 bytes with
        // length 10. Empty data yields just the id followed by a zero length.
        byte[] newData = new byte[this.recordData.length + 4];
        System.arraycopy(ByteEncoder.encodeShort(id), 0, newData, 0, 2);
        System.arraycopy(ByteEncoder.encodeShort(this.recordData.length), 0, newData, 2, 2);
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
        return StringCodec.readStringLimited(this.recordData, this.cursor, maxLen, this.recordLength & 0xffff);
    }

    String qualifyName(String sheetName, String name) {
        // A null or empty sheet name leaves the name unqualified.
        if (sheetName == null || "".equals(sheetName)) {
            return name;
        }

        if (FormulaUtil.needsQuotes(sheetName)) {
            // Embedded quotes are doubled inside the quoting, so Q1's becomes 'Q1''s'!A1.
            return "'" + StringUtil.replace(sheetName, "'", "''") + "'!" + name;
        }

        return sheetName + "!" + name;
    }

    void readHideFlag(RecordStream stream) {
        readRecord(stream, 2);
        // Any nonzero byte in the two-byte body turns the flag on.
        if (this.recordData[0] == 0 && this.recordData[1] == 0) {
            this.book.getSheetOptions().setHideFlag(false);
        } else {
            this.book.getSheetOptions().setHideFlag(true);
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
        return StringCodec.decodeChars(data, charPos, ascii, len);
    }

    String readStringWithOffset(byte[] data, int[] cursor, int maxLen) {
        return StringCodec.readStringLimited(data, cursor, maxLen, this.recordLength & 0xffff);
    }

    String readStringIndexed(byte[] data, int[] cursor, int maxLen, int count) {
        return readStringWithOffset(this.recordData, this.cursor, maxLen);
    }

    void readBooleanOption(RecordStream stream) {
        readRecord(stream, 2);
        if (this.recordData[0] == 0 && this.recordData[1] == 0) {
            this.book.getSheetOptions().setOptionFlag(false);
        } else {
            this.book.getSheetOptions().setOptionFlag(true);
        }
    }

    @Override
    protected Object toRecordKey(ArrayValue2 args) {
        int a = args.highByte;
        int b = args.lowByte;
        // The high byte goes above the low one, so 0x12 and 0x34 give 0x1234.
        a <<= 8;
        return a | b;
    }

    void applyOption(int id, boolean value) {
    }

    void readRecordBody(RecordStream stream) {
        skipToRecordEnd(stream);
    }

    private class StringRecordReader extends ForwardingListener {
        private String text;

        StringRecordReader() {
            super(new ByteDecoder());
        }

        String decode(byte[] src) {
            // Null input yields null without touching the decoder.
            if (src == null) {
                return null;
            }

            this.target.setInput(src, 0, -1);
            this.target.parse(this);
            return this.text;
        }

        @Override
        public boolean readChunk() {
            // Calls alternate. One with text pending clears it and returns true; otherwise one
            // unit is skipped, text is read and false returned.
            if (this.text != null) {
                this.text = null;
                return true;
            }
            this.target.advance(1);
            this.text = this.target.readText(false);
            return false;
        }
    }
}
