/*
 * Decodes a stream of binary records, read through a ByteReader2 cursor, into node objects that
 * are added to the view held by a ResourceHolder. parseSection reads opcodes until 403 and hands
 * each one it knows to a reader method. The loop, block, procedure and function readers then read
 * their own child records until each meets its closing opcode. All readers share the fields data
 * (the current record's bytes), opcode and offset, and every nested read overwrites data, so a
 * reader takes its own fields before it reads any child. parseSection must run first, because it
 * sets the reader and context that every other method uses.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SectionParser {

    /**
     * Bytes of the record read most recently. Every reader reassigns it, so fields must be taken
     * from it before the next readRecordData call, including one made inside a nested reader.
     */
    private byte[] data;
    /**
     * Set only by parseSection; each new node is built against its view.
     */
    private ResourceHolder context;
    /**
     * Supplies the workbook handed to text runs and to range decoding.
     */
    private Context2 pool;
    /**
     * Maps the low 24 bits of a value's style field to a style, and supplies the pivot caches used
     * when a formula value is parsed.
     */
    private WorkbookReader symbols;
    private ByteReader2 reader;
    /**
     * Cursor position used with seek to skip a record body that is not decoded.
     */
    private int offset;
    /**
     * Last opcode read. readRange's loop condition tests this field, so nested readers also
     * overwrite it.
     */
    private int opcode;

    /**
     * Turns a 3-bit token into a type code. Tokens 0, 6 and 7 give 0. readProcedure treats a
     * nonzero secondary result as a sign that a cached value comes first.
     */
    static int toTypeCode(int token) {
        switch (token) {
            case 1: return 6;
            case 2: return 1;
            case 3: return 4;
            case 4: return 2;
            case 5: return 5;
            default: return 0;
        }
    }

    /**
     * Decodes one text run that starts at offset and returns the offset just past it. The steps
     * add up to 64+4+4+2+2+1+1+10+4+8 = 100 bytes, which is why readProcedure divides by 100 to
     * count runs.
     */
    private int readEntry(TextRun entry, int offset) {
        // The name occupies a 64-byte fixed-width field.
        entry.setFontName(ByteWriter.readFixedString(data, offset));
        offset += 64;

        int fontSize = ByteEncoder.readInt(data, offset);
        entry.setFontSize(fontSize);
        offset += 4;

        // Only bits 1 and 7 of the first byte are used; the other three bytes of this 4-byte field
        // are skipped.
        entry.setItalic((data[offset] & 0xff & 2) != 0);
        entry.setStrikeout((data[offset] & 0xff & 128) != 0);
        offset += 4;

        entry.setColorIndex(ByteEncoder.readShort(data, offset));
        offset += 2;

        // A byte other than 1 or 2 leaves both superscript and subscript unset. The field spans 2
        // bytes.
        switch (data[offset]) {
            case 1:
                entry.setSuperscript(true);
                break;
            case 2:
                entry.setSubscript(true);
                break;
        }

        offset += 2;

        // Values 1 to 4 are passed through unchanged; any other byte leaves the underline at its
        // default.
        switch (data[offset]) {
            case 1:
                entry.setUnderline(1);
                break;
            case 2:
                entry.setUnderline(2);
                break;
            case 3:
                entry.setUnderline(3);
                break;
            case 4:
                entry.setUnderline(4);
                break;
        }

        offset += 1;
        entry.setFamily(data[offset]);
        offset += 1;
        entry.setCharset(data[offset]);
        // Skips the charset byte and the 9 bytes after it.
        offset += 10;

        String type = null;
        // A scheme is set only for bytes 1 and 2; otherwise it is left unset.
        switch (data[offset]) {
            case 1:
                type = "Major";
                entry.setScheme(type);
                break;
            case 2:
                type = "Minor";
                entry.setScheme(type);
                break;
        }

        offset += 4;
        // A one-element array lets readFillTransform hand back a boolean alongside the properties
        // it returns.
        boolean[] flag = new boolean[1];
        entry.applyProperties(RecordDecoder.readFillTransform(data, offset, flag));
        boolean isFirst = flag[0];
        // The 8 bytes of the transform finish the 100-byte run.
        offset += 8;

        return offset;
    }

    /**
     * Decodes the 14-byte header that starts most records: a 4-byte length, a 4-byte id, a 2-byte
     * type, a flag byte, an owner byte and a 2-byte count at 12. This is why record-specific
     * fields start at offset 14. For example, a flag byte of 0x35 gives flagOne true, flagTwo
     * false, flagFour true, flagEight false and extra 3.
     */
    static HeaderWriter5 parseHeader(byte[] bytes, int index) {
        HeaderWriter5 info = new HeaderWriter5();
        info.length = ByteEncoder.readInt(bytes, index);
        index += 4;
        info.id = ByteEncoder.readInt(bytes, index);

        index += 4;
        info.type = ByteEncoder.readShort(bytes, index);
        index += 2;
        info.flagOne = (bytes[index] & 0xff & 0x01) != 0;
        info.flagTwo = (bytes[index] & 0xff & 0x02) != 0;
        info.flagFour = (bytes[index] & 0xff & 0x04) != 0;
        info.flagEight = (bytes[index] & 0xff & 0x08) != 0;
        info.extra = (bytes[index] & 0xff) >> 4;
        info.owner = bytes[index + 1] & 0xff;
        index += 2;
        info.count = ByteEncoder.readShort(bytes, index);

        return info;
    }

        /**
         * Copies a block made of two length-prefixed parts: a 4-byte length a, then a bytes, then
         * a 4-byte length b, then b bytes. For a=3 and b=5, the copy takes 3+8+5 = 16 bytes. The
         * caller advances by the length of the returned array.
         */
        private static byte[] copyBlock(byte[] bytes, int index) {
            int chunkOne     = ByteEncoder.readInt(bytes, index);           // bytes[index     ..index+3]
            int chunkTwo = ByteEncoder.readInt(bytes, index + chunkOne + 4); // bytes[index+a+4 ..index+a+7]
            int byteCount = chunkOne + 8 + chunkTwo;
            byte[] result   = new byte[byteCount];
            System.arraycopy(bytes, index, result, 0, byteCount);
            return result;
        }

    /**
     * reader and context stay unset here; parseSection assigns them before any record is read.
     */
    SectionParser(Context2 pool, WorkbookReader symbols) {
        this.symbols = symbols;
        this.pool = pool;

    }

    /**
     * The guid is read at 14 and the integer at 30, the 16 bytes after it. The header count
     * becomes the node's index.
     */
    private FormatRecord3 readModule() {
        ModuleNode m = new ModuleNode(context.getView());
        data = reader.readRecordData();
        HeaderWriter5 header = parseHeader(data, 0);
        m.index = header.count;
        m.id = header.id;
        m.guid = ByteWriter.readGuid(data, 14);
        m.value = ByteEncoder.readInt(data, 30);
        return m;
    }

    /**
     * Skips the record whose opcode the caller has just read, then scans records until opcode 506.
     * Each 507 record is decoded as a range and replaces any earlier one, so the last one wins.
     * The method returns null if no 507 appears before 506.
     */
    private BlockBox readRange() {

        int start = reader.nextRecordOffset();
        offset = start;
        reader.seek(offset);

        BlockBox range = null;
        do {
            opcode = reader.readOpcode();

            switch (opcode) {
                case 507:
                    data = reader.readRecordData();
                    range = RecordDecoder.readPlaceObject(data, 0, pool.getWorkbook());
                    // the revision's differential format (BrtDXF), read whole:
                    // it is kept as one BlockBox, so it has no separate start and
                    // end parts to copy.
                    break;
                // 506 falls through to the loop condition, which ends the scan. Its body is then
                // skipped after the loop.
                case 506:
                    break;
                default:
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    break;
            }
        } while (opcode != 506);

        // Moves past the 506 record so the caller's next readOpcode sees the record after the
        // range.
        offset = reader.nextRecordOffset();
        reader.seek(offset);
        return range;
    }

    /**
     * count is masked to unsigned, so a stored 0xFFFF reads as 65535. Bytes 4 to 7 are not read.
     * The name at 34 is read only when the hidden bit is set; otherwise it keeps its default.
     */
    FormatRecord3 readCodeHeader() {
        CellFlagsRecord codeHeader = new CellFlagsRecord(context.getView());
        data = reader.readRecordData();
        codeHeader.count = ByteEncoder.readShort(data, 0) & 0xffff;
        codeHeader.flags = data[2];
        codeHeader.hidden = (data[3] & 0xff & 0x01) != 0;
        codeHeader.locked = (data[3] & 0xff & 0x02) != 0;
        codeHeader.target = ByteWriter.readBounds(data, 8);
        codeHeader.firstIndex = ByteEncoder.readInt(data, 24);
        codeHeader.lastIndex = ByteEncoder.readInt(data, 28);
        codeHeader.cachedIndex = ByteEncoder.readShort(data, 32);
        if (codeHeader.hidden) {
            codeHeader.name = StringDecoder.readString(data, 34);
        }
        return codeHeader;
    }

    /**
     * Runs until opcode 403, which is the loop's only exit. Each known opcode is passed to its
     * reader, which consumes that record plus any nested records, and the resulting node is added
     * to the view. Unknown records are skipped whole.
     */
    void parseSection(ByteReader2 reader, ResourceHolder context) {
        // Both fields must be set before the loop, because every reader method reads them.
        this.reader = reader;
        this.context = context;

        do {
            opcode = reader.readOpcode();
            switch (opcode) {
                case 416:
                    context.getView().addRecord(readAttribute());
                    break;
                case 415:
                    context.getView().addRecord(readClassInfo());
                    break;
                case 421:
                    context.getView().addRecord(readConstant());
                    break;
                case 414:
                    context.getView().addRecord(readNameRef());
                    break;
                case 418:
                    context.getView().addRecord(readModule());
                    break;
                case 412:
                    context.getView().addRecord(readUuidRef());
                    break;
                case 405:
                    context.getView().addRecord(readLoop());
                    break;
                case 407:
                    context.getView().addRecord(readBlock());
                    break;
                case 413:
                    context.getView().addRecord(readLabel());
                    break;
                case 409:
                    // readProcedure returns null for records whose header type is not 8; those
                    // records are consumed but not added.
                    FormatRecord3 r = readProcedure();
                    if (r != null) {
                        context.getView().addRecord(r);
                    }
                    break;
                case 419:
                    context.getView().addRecord(readFunctionDef());
                    break;
                case 403:
                    // Skips the body of the 403 record, so the caller resumes after this section.
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    return;
                default:
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    break;
            }
        } while (true);
    }

    /**
     * The id comes from the header count rather than the header id. The type id, length and text
     * follow the header at 14, 18 and 22.
     */
    FormatRecord3 readConstant() {
        ConstantNode c = new ConstantNode(context.getView());
        data = reader.readRecordData();
        HeaderWriter5 header = parseHeader(data, 0);

        c.id = header.count;
        c.typeId = ByteEncoder.readInt(data, 14);
        c.length = ByteEncoder.readInt(data, 18);
        c.text = StringDecoder.readString(data, 22);
        return c;

    }

    /**
     * The id comes from the header count. The minimum and maximum are two ints at 14 and 18,
     * followed by a visibility byte at 22.
     */
    FormatRecord3 readAttribute() {
        AttributeNode a = new AttributeNode(context.getView());
        data = reader.readRecordData();

        HeaderWriter5 header = parseHeader(data, 0);
        a.id = header.count;
        a.minValue = ByteEncoder.readInt(data, 14);
        a.maxValue = ByteEncoder.readInt(data, 18);
        // Bit 0 is tested after bit 1, so when both are set visibility ends as 1. When neither is
        // set, it keeps its default.
        if ((data[22] & 0xff & 0x02) != 0) {
            a.visibility = 0;
        }

        if ((data[22] & 0xff & 0x01) != 0) {
            a.visibility = 1;
        }

        a.readOnly = (data[24] & 0xff & 0x02) != 0;
        a.isSigned = (data[24] & 0xff & 0x80) != 0;
        a.isArray = (data[25] & 0xff & 0x01) != 0;

        // Copies the 16 bytes at 26 to 41; the two ints that follow start at 42.
        a.uuid = new byte[16];

        System.arraycopy(data, 26, a.uuid, 0, 16);

        a.offsetA = ByteEncoder.readInt(data, 42);
        // sizeB is an end position, not a length. An offset of 10 and a stored 6 give 16.
        a.sizeB = a.offsetA + ByteEncoder.readInt(data, 46);

        a.setLabel(StringDecoder.readString(data, 50));
        return a;
    }

    /**
     * isClass is true only when the header type is 34. After the fixed fields, a run of
     * length-prefixed strings and two copyBlock blocks starts at 37, and each field's offset
     * depends on the lengths of those before it.
     */
    FormatRecord3 readClassInfo() {
        SourceRecord source = new SourceRecord(context.getView());
        data = reader.readRecordData();
        HeaderWriter5 header = parseHeader(data, 0);
        source.id = header.id;
        source.hasFlagOne = header.flagOne;
        source.hasFlagTwo = header.flagTwo;
        source.isClass = header.type == 34;
        source.parentIndex = ByteEncoder.readShort(data, 14);
        source.publicFlag = (data[16] & 0xff & 0x01) != 0;
        source.staticFlag = (data[16] & 0xff & 0x02) != 0;
        // Bytes 19 and 25 share one layout: bit 1 is a flag and the upper six bits are a kind. For
        // example, 0x0E sets the flag and gives kind 3.
        source.finalFlag = (data[19] & 0xff & 0x02) != 0;
        int nativeIndex = (data[19] & 0xff) >> 2;
        source.setPrimaryKind((byte)nativeIndex);

        source.setPrimaryValue(data[20]);

        // Only bit 0 of the short at 21 is used.
        source.primaryEnabled = (ByteEncoder.readShort(data, 21) & 0x01) != 0;

        source.abstractFlag = (data[25] & 0xff & 0x02) != 0;
        nativeIndex = (data[25] & 0xff) >> 2;
        source.setSecondaryKind((byte)nativeIndex);

        source.setSecondaryValue(data[26]);

        source.secondaryEnabled = (ByteEncoder.readShort(data, 27) & 0x01) != 0;


        // each string is stored as a 4-byte prefix followed by two bytes per character
        int offset = 37;
        source.baseName = StringDecoder.readString(data, offset);
        // A 5-character base name advances the offset by 4 + 10 = 14.
        offset += 4 + source.baseName.length() * 2;

        // The block's total length, from copyBlock, is how far the next string starts after it.
        source.classBytes = copyBlock(data, offset);
        offset += source.classBytes.length;

        source.superName = StringDecoder.readString(data, offset);
        // When a string comes back null, only its 4-byte prefix is skipped.
        offset += 4;
        if (source.superName != null) {
            offset += source.superName.length() * 2;
        }

        source.interfaceName = StringDecoder.readString(data, offset);
        offset += 4;
        if (source.interfaceName != null) {
            offset += source.interfaceName.length() * 2;
        }

        source.sourceName = StringDecoder.readString(data, offset);
        offset += 4;
        if (source.sourceName != null) {
            offset += source.sourceName.length() * 2;
        }

        source.innerName = StringDecoder.readString(data, offset);
        offset += 4;
        if (source.innerName != null) {
            offset += source.innerName.length() * 2;
        }

        source.outerName = StringDecoder.readString(data, offset);
        offset += 4;

        if (source.outerName != null) {
            offset += source.outerName.length() * 2;
        }

        source.typeBytes = copyBlock(data, offset);
        offset += source.typeBytes.length;

        source.packageName = StringDecoder.readString(data, offset);
        offset += 4;
        if (source.packageName != null) {
            offset += source.packageName.length() * 2;
        }

        source.moduleName = StringDecoder.readString(data, offset);
        offset += 4;
        if (source.moduleName != null) {
            offset += source.moduleName.length() * 2;
        }

        source.versionName = StringDecoder.readString(data, offset);
        offset += 4;
        if (source.versionName != null) {
            offset += source.versionName.length() * 2;
        }

        source.docText = StringDecoder.readString(data, offset);
        offset += 4;
        if (source.docText != null) {
            offset += source.docText.length() * 2;
        }

        source.docName = StringDecoder.readString(data, offset);
        if (source.docName != null) {
            offset += source.docName.length() * 2;
        }

        return source;
    }

    /**
     * Two strings follow the header back to back. The one stored first goes to second, and its
     * length sets where first starts.
     */
    FormatRecord3 readLabel() {

        LabelNode l = new LabelNode(context.getView());
        data = reader.readRecordData();
        HeaderWriter5 header = parseHeader(data, 0);
        l.id = header.id;
        l.flagOne = header.flagOne;
        l.flagTwo = header.flagTwo;
        l.index = header.count;

        int arrayOffset = 14;
        l.second =  StringDecoder.readString(data, arrayOffset);
        arrayOffset += 4 + (l.second.length() * 2);
        l.first =  StringDecoder.readString(data, arrayOffset);
        arrayOffset += 4 + (l.first.length() * 2);

        return l;
    }

    /**
     * The header's two flags become locked and visible. The level at 14 is read as unsigned 16
     * bits, and the label starts right after it at 16.
     */
    FormatRecord3 readNameRef() {
        ScoreBox s = new ScoreBox(context.getView());
        data = reader.readRecordData();
        HeaderWriter5 header = parseHeader(data, 0);
        s.id = header.id;
        s.locked = header.flagOne;
        s.visible = header.flagTwo;
        s.index = header.count;
        s.level = ByteEncoder.readShort(data, 14) & 0xFFFF;
        s.label = StringDecoder.readString(data, 16);
        return s;
    }

    FormatRecord3 readUuidRef() {
        Metadata m = new Metadata(context.getView());
        data = reader.readRecordData();
        HeaderWriter5 header = parseHeader(data, 0);

        // kind is 1 only for header type 0x2C and 0 for any other type. The 16 bytes at 14 are
        // copied as the guid.
        if (header.type == 0x2C) {
            m.kind = 1;
        } else {
            m.kind = 0;
        }

        m.guid = new byte[16];
        System.arraycopy(data, 14, m.guid, 0, 16);
        return m;
    }

    FormatRecord3 readLoop() {

        LoopNode l = new LoopNode(context.getView());
        data = reader.readRecordData();
        HeaderWriter5 header = parseHeader(data, 0);

        l.id = header.id;
        l.flagOne = header.flagOne;
        l.flagTwo = header.flagTwo;
        l.index = header.count;
        // Types 0 to 3 map to kinds 5 down to 2; any other type leaves kind at its default.
        switch (header.type) {
            case 0:
                l.kind = 5;
                break;
            case 1:
                l.kind = 4;
                break;
            case 2:
                l.kind = 3;
                break;
            case 3:
                l.kind = 2;
                break;
        }
        // Only bit 0 of byte 14 is used. Bytes 15 to 17 are not read, and the bounds start at 18.
        l.enabled = (data[14] & 0xff & 0x01) != 0;
        l.range = ByteWriter.readBounds(data, 18);

        boolean isFirst = true;

        // Collects child records into the loop's items until opcode 406. Header records,
        // procedures and function definitions are kept, a null procedure is dropped, and every
        // other record is skipped.
        while (isFirst) {
            opcode = reader.readOpcode();

            switch (opcode) {
                case 404:
                    l.getItems().addRecord(readCodeHeader());
                    break;
                case 406:
                    isFirst = false;
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    break;
                case 409:
                    FormatRecord3 r = readProcedure();
                    if (r != null) {
                        l.getItems().addRecord(r);
                    }
                    break;
                case 419:
                    l.getItems().addRecord(readFunctionDef());
                    break;
                default:
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    break;
            }
        }

        return l;
    }

    /**
     * Two 16-byte bounds follow the header at 14 and 30. The unsigned line width is at 46, and
     * child records are read until opcode 408.
     */
    FormatRecord3 readBlock() {
        SignEntity b = new SignEntity(context.getView());
        data = reader.readRecordData();

        HeaderWriter5 header = parseHeader(data, 0);
        header.copyToBlock(b);

        int arrayOffset = 14;
        b.frontText = ByteWriter.readBounds(data, arrayOffset);
        arrayOffset += 16;

        b.backText = ByteWriter.readBounds(data, arrayOffset);
        arrayOffset += 16;

        b.lineWidth = (ByteEncoder.readShort(data, arrayOffset) & 0xFFFF);

        boolean isRunning = true;

        while (isRunning) {
            opcode = reader.readOpcode();

            switch (opcode) {
                case 404:
                    b.getEditor().addRecord(readCodeHeader());
                    break;
                case 408:
                    isRunning = false;
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    break;
                case 419:
                    b.getEditor().addRecord(readFunctionDef());
                    break;
                case 409:
                    FormatRecord3 r = readProcedure();
                    if (r != null) {
                        b.getEditor().addRecord(r);
                    }
                    break;
                default:
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    break;
            }
        }

        return b;
    }

    /**
     * Builds a procedure node from the record, then collects up to two values and two ranges from
     * the child records until opcode 410. Only header type 8 yields a node; all other types return
     * null after their children are consumed. The column is truncated to a short, so 70000 becomes
     * 4464.
     */
    FormatRecord3 readProcedure() {
        ProcedureNode p = new ProcedureNode(context.getView());
        data = reader.readRecordData();
        HeaderWriter5 header = parseHeader(data, 0);
        header.copyToBlock(p);

        p.row = ByteEncoder.readInt(data, 14);
        p.column = (short) (ByteEncoder.readInt(data, 18));

        int primaryTypeHint = 0;
        int secondaryTypeHint = 0;
        boolean isConnected = false;
        // The flag word, level, state byte and text runs exist only for header type 8. For other
        // types the hints stay 0 and no text runs are created.
        if (header.type == 0x08) {
            // Bits 0-2 and 3-5 hold the two type tokens, and bits 6 to 13 are single flags.
            short flags = ByteEncoder.readShort(data, 22);
            //0-2
            primaryTypeHint = toTypeCode(flags & 0x07);
            //3-5
            secondaryTypeHint = toTypeCode((flags >> 3) & 0x07);
            p.hidden = (flags & 0x40) != 0;
            p.locked = (flags & 0x80) != 0;
            p.hasInputStyle = (flags & 0x100) != 0;
            isConnected = (flags & 0x200) != 0;
            p.calculated = (flags & 0x400) != 0;
            p.shared = (flags & 0x800) != 0;
            p.hasOutputStyle = (flags & 0x1000) != 0;
            boolean isModified = (flags & 0x2000) != 0;

            p.level = (data[24] & 0xff);
            p.visible = (data[25] & 0xff & 0x01) != 0;
            p.checked = (data[25] & 0xff & 0x02) != 0;
            p.dirty = (data[25] & 0xff & 0x04) != 0;
            boolean isQuiet = (data[25] & 0xff & 0x08) != 0;

            int fragmentCount = ByteEncoder.readInt(data, 26);

            // This local offset shadows the field, leaving the shared cursor position untouched.
            // Runs start at 34, right after the 4-byte byte count at 30.
            int offset = 4 + 30;
            if (offset <= data.length) {
                // The count is a byte total split into 100-byte runs, clamped to what remains in
                // the record. For a count of 250 in a 284-byte record: 250/100 = 2 runs, and
                // (284-34)/100 = 2 available, so 2 runs are read. A negative count clamps to 0.
                int entryCount = ByteEncoder.readInt(data, 30) / 100;
                int availableEntries = (data.length - offset) / 100;
                entryCount = Math.max(0, Math.min(entryCount, availableEntries));
                p.textRuns = new TextRun[entryCount];
                for (int i = 0; i < p.textRuns.length; i++) {
                    p.textRuns[i] = new TextRun(pool.getWorkbook(), null, false);
                    offset = readEntry(p.textRuns[i], offset);
                }
            }


        }

        // Both arrays hold two entries. Once a slot array is full, further value or range records
        // are still read but not kept.
        boolean isRunning = true;
        CellValue3[] values = new CellValue3[2];
        int numArrays = 0;
        int numReferences = 0;
        BlockBox[] ranges = new BlockBox[2];
        while (isRunning) {
            opcode = reader.readOpcode();
            switch (opcode) {
                case 410:
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    isRunning = false;
                    break;
                // Every value record shares one prefix: an int at 0 passed to CellValue3, a style
                // field at 4 whose low 24 bits are mapped, and the payload at 8. For example,
                // 0x01000005 maps style 5. This case keeps the payload as a string with type 4.
                case 6:
                    int sheetOffset;

                    data = reader.readRecordData();
                    if (numArrays < values.length) {
                        values[numArrays] = new CellValue3(ByteEncoder.readInt(data, 0));
                        sheetOffset = ByteEncoder.readInt(data, 4);
                        values[numArrays].styleIndex = symbols.mapStyle(sheetOffset & 0xFFFFFF);
                        values[numArrays].type = 4;
                        values[numArrays].value = StringDecoder.readString(data, 8);
                        numArrays++;
                    }
                    break;
                // This case stores only the int and the style, with no type or payload.
                case 1:
                    data = reader.readRecordData();
                    if (numArrays < values.length) {
                        values[numArrays] = new CellValue3(ByteEncoder.readInt(data, 0));
                        sheetOffset = ByteEncoder.readInt(data, 4);
                        values[numArrays].styleIndex = symbols.mapStyle(sheetOffset & 0xFFFFFF);
                        numArrays++;
                    }
                    break;
                case 2:
                    data = reader.readRecordData();
                    if (numArrays < values.length) {
                        values[numArrays] = new CellValue3(ByteEncoder.readInt(data, 0));
                        sheetOffset = ByteEncoder.readInt(data, 4);
                        values[numArrays].styleIndex = symbols.mapStyle(sheetOffset & 0xFFFFFF);
                        values[numArrays].type = 6;
                        values[numArrays].value = ByteEncoder.readInt(data, 8);
                        numArrays++;
                    }
                    break;
                case 3:
                    data = reader.readRecordData();
                    if (numArrays < values.length) {
                        values[numArrays] = new CellValue3(ByteEncoder.readInt(data, 0));
                        sheetOffset = ByteEncoder.readInt(data, 4);
                        values[numArrays].styleIndex = symbols.mapStyle(sheetOffset & 0xFFFFFF);
                        values[numArrays].type = 3;
                        values[numArrays].value = data[8] & 0xff;
                        numArrays++;
                    }
                    break;
                // Any nonzero byte at 8 counts as true.
                case 4:
                    data = reader.readRecordData();
                    if (numArrays < values.length) {
                        values[numArrays] = new CellValue3(ByteEncoder.readInt(data, 0));
                        sheetOffset = ByteEncoder.readInt(data, 4);
                        values[numArrays].styleIndex = symbols.mapStyle(sheetOffset & 0xFFFFFF);
                        values[numArrays].type = 2;
                        values[numArrays].value = data[8] == 0 ? FlagValue.falseValue : FlagValue.trueValue;
                        numArrays++;
                    }
                    break;
                case 5:
                    data = reader.readRecordData();
                    if (numArrays < values.length) {
                        values[numArrays] = new CellValue3(ByteEncoder.readInt(data, 0));
                        sheetOffset = ByteEncoder.readInt(data, 4);
                        values[numArrays].styleIndex = symbols.mapStyle(sheetOffset & 0xFFFFFF);
                        values[numArrays].type = 1;
                        values[numArrays].value = ByteEncoder.readDouble(data, 8);
                        numArrays++;
                    }
                    break;
                case 62:
                    data = reader.readRecordData();
                    // The formula is parsed before the capacity check, so it is decoded even when
                    // the value is then dropped.
                    FormulaToken2 reference = ExprParser.readRecord(data, 8, symbols.getPivotCaches());
                    if (numArrays < values.length) {
                        values[numArrays] = new CellValue3(ByteEncoder.readInt(data, 0));
                        sheetOffset = ByteEncoder.readInt(data, 4);
                        values[numArrays].styleIndex = symbols.mapStyle(sheetOffset & 0xFFFFFF);
                        values[numArrays].type = 4;
                        values[numArrays].value = reference;
                        numArrays++;
                    }
                    break;
                case 9:
                    data = reader.readRecordData();

                    if (numArrays < values.length) {
                        values[numArrays] = new CellValue3(ByteEncoder.readInt(data, 0));
                        sheetOffset = ByteEncoder.readInt(data, 4);
                        values[numArrays].styleIndex = symbols.mapStyle(sheetOffset & 0xFFFFFF);
                        values[numArrays].type = 5;
                        // The double at 8 fills bytes 8 to 15, and everything from byte 18 to the
                        // end is copied. A 30-byte record gives 12 bytes.
                        int len = data.length - 18;
                        byte[] arrayBytes = new byte[len];
                        System.arraycopy(data, 18, arrayBytes, 0, len);

                        values[numArrays].value = new ArrayValue2(p.row, values[numArrays].code, arrayBytes);
                        ((ArrayValue2)values[numArrays].value).type = 1;
                        ((ArrayValue2)values[numArrays].value).value = ByteEncoder.readDouble(data, 8);
                        numArrays++;
                    }

                    break;
                case 8:
                    data = reader.readRecordData();
                    int[] off = new int[1];
                    off[0] = 8;
                    // The string is read starting at 8 through a one-element offset array, and 2
                    // more is then added to that offset before the copy.
                    String origString = StringDecoder.readPrefixedString(data, off);
                    off[0] += 2;
                    if (numArrays < values.length) {
                        values[numArrays] = new CellValue3(ByteEncoder.readInt(data, 0));
                        sheetOffset = ByteEncoder.readInt(data, 4);
                        values[numArrays].styleIndex = symbols.mapStyle(sheetOffset & 0xFFFFFF);
                        values[numArrays].type = 5;
                        // The copy length counts the bytes after 14 + 2n, where n is the string's
                        // character count. A 3-character string in a 40-byte record gives 40 - 14
                        // - 6 = 20 bytes.
                        int len = data.length - 14 - (origString.length() * 2);
                        byte[] arrayBytes = new byte[len];
                        System.arraycopy(data, off[0], arrayBytes, 0, len);

                        values[numArrays].value = new ArrayValue2(p.row, values[numArrays].code, arrayBytes);
                        ((ArrayValue2)values[numArrays].value).type = 4;
                        ((ArrayValue2)values[numArrays].value).value = origString;
                        numArrays++;
                    }

                    break;
                // Each range is read through readRange, which consumes through its 506 record. A
                // third or later range is dropped.
                case 505:
                    BlockBox info = readRange();
                    if (numReferences < 2) {
                        ranges[numReferences] = info;
                        numReferences++;
                    }

                    break;
                default:
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    break;
            }
        }

        // only records of type 8 are kept
        if (header.type != 0x08) {
            // The return comes only after the loop, so the reader has already moved past this
            // procedure's 410 record and its caller can continue.
            return null;
        }

        // When the input-style flag is set and the connected flag is not, the first range
        // collected is the first range and the second is the second range. Otherwise the first
        // range collected becomes the second range. A slot with nothing collected stays null.
        int rangeIndex = 0;
        if (p.hasInputStyle && !isConnected) {
            p.firstRange = ranges[0];
            rangeIndex = 1;
        }
        p.secondRange = ranges[rangeIndex];

        // A nonzero secondary hint means the first value collected is the cached one and the next
        // is current. For example, bits 3-5 equal to 2 give hint 1, so values[0] is cached and
        // values[1] is current.
        int valueIndex = 0;
        if (secondaryTypeHint != 0) {
            p.cachedValue = values[0];
            valueIndex = 1;
        }
        p.currentValue = values[valueIndex];

        return p;
    }

    /**
     * The id comes from the header count. Flag bits 0 and 2 of byte 14 are read, then the ints at
     * 15 and 19 and the name at 23. Child records follow until opcode 420.
     */
    FormatRecord3 readFunctionDef() {
        FunctionDefNode f = new FunctionDefNode(context.getView());
        data = reader.readRecordData();

        HeaderWriter5 header = parseHeader(data, 0);
        f.id = header.count;

        f.enabled = (data[14] & 0xff & 0x01) != 0;
        f.hidden = (data[14] & 0xff & 0x04) != 0;

        f.count = ByteEncoder.readInt(data, 15);
        f.index = ByteEncoder.readInt(data, 19);

        // Integer.MAX_VALUE stored as the index is read back as 0.
        if (f.index == Integer.MAX_VALUE) {
            f.index = 0;
        }

        f.name = StringDecoder.readString(data, 23);
        boolean processing = true;
        while (processing) {


            opcode = reader.readOpcode();

            switch (opcode) {
                case 420:
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    processing = false;
                    break;
                // A later range record replaces an earlier one, so the last range read is kept.
                case 505:
                    f.range = readRange();
                    break;
                default:
                    offset = reader.nextRecordOffset();
                    reader.seek(offset);
                    break;
            }
        }


        return f;
    }

}
