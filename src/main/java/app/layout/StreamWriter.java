package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Writes the records of a shared workbook's revision log (the records SectionParser reads back,
 * 404 to 421) into one stream: Worksheet.writeTo makes one and every revision header's record list
 * saves itself through it (RecordInput.save). Records with a writer of their own (Metadata,
 * LabelNode, ModuleNode, ClassInfoNode, FunctionDefNode) are written by it; the others
 * are laid out here as the reader reads them. Nested records are followed by their end record
 * (406 for an insert or delete, 408 for a block, 410 for a cell change, 420 for a definition).
 */
class StreamWriter {
    /** The stream the revision records are written into. */
    private final ByteBuffer2 output;

    /** The revision log version; Worksheet writes version 1 logs. */
    private int version;

    StreamWriter(ByteBuffer2 output) {
        this.output = output;
        this.version = 1;
    }

    void setVersion(int version) {
        this.version = version;
    }

    /** Writes every record of records in order, nested records included. */
    void writeRecords(RecordInput records) {
        for (int i = 0; i < records.getCount(); i++) {
            writeRecord(records.get(i));
        }
    }

    /** Writes one revision record (and what is nested in it) as SectionParser reads it. */
    void writeRecord(FormatRecord3 record) {
        if (record instanceof LoopNode) {
            LoopNode loop = (LoopNode) record;
            writeLoop(loop);
            writeRecords(loop.getItems());
            BaseRecord.writeEmpty(406, this.output);
        } else if (record instanceof SignEntity) {
            SignEntity block = (SignEntity) record;
            writeBlock(block);
            writeRecords(block.getEditor());
            BaseRecord.writeEmpty(408, this.output);
        } else if (record instanceof ProcedureNode) {
            writeProcedure((ProcedureNode) record);
        } else if (record instanceof FunctionDefNode) {
            FunctionDefNode def = (FunctionDefNode) record;
            new SerializedHeader(def, null).write(this.output);
            writeRange(def.range);
            BaseRecord.writeEmpty(420, this.output);
        } else if (record instanceof CellFlagsRecord) {
            writeCodeHeader((CellFlagsRecord) record);
        } else if (record instanceof AttributeNode) {
            writeAttribute((AttributeNode) record);
        } else if (record instanceof SourceRecord) {
            writeClassInfo((SourceRecord) record);
        } else if (record instanceof ClassInfoNode) {
            new DocPropsRecord((ClassInfoNode) record, null).write(this.output);
        } else if (record instanceof ConstantNode) {
            writeConstant((ConstantNode) record);
        } else if (record instanceof ScoreBox) {
            writeNameRef((ScoreBox) record);
        } else if (record instanceof ModuleNode) {
            new PieStyleDefault((ModuleNode) record, null).write(this.output);
        } else if (record instanceof Metadata) {
            new FontInfoRecord((Metadata) record, null).write(this.output);
        } else if (record instanceof LabelNode) {
            new LabelRecord((LabelNode) record, null).write(this.output);
        }
        // Other records (TypeRecord) belong to no revision log: the readers never add one.
    }

    /**
     * 405 as SectionParser.readLoop reads it (MS-XLSB BrtRRInsDel): the header (revision type 0 to
     * 3 from the kind, flags 1 and 2), fEndOfList in bit 0 of the 4 bytes at 14, the range at 18.
     * ChunkWriter puts the range at 15, where the reader does not look.
     */
    private void writeLoop(LoopNode loop) {
        byte[] data = new byte[34];
        HeaderWriter5 header = new HeaderWriter5(loop);
        header.flagOne = loop.flagOne;
        header.flagTwo = loop.flagTwo;
        header.owner = loop.owner;
        header.extra = loop.extra;
        header.write(data);
        data[14] = (byte) (loop.enabled ? 0x01 : 0);
        if (loop.range != null) {
            ByteWriter.writeRange(loop.range, data, 18);
        }
        BaseRecord.writeBytes(405, data, this.output);
    }

    /** 404: count, flags, hidden/locked bits, the range (8), the indexes (24, 28, 32), the name. */
    private void writeCodeHeader(CellFlagsRecord header) {
        String name = header.hidden ? header.name : null;
        byte[] data = new byte[34 + (header.hidden ? 4 + (name != null ? name.length() * 2 : 0) : 0)];
        ByteEncoder.writeShort(data, 0, (short) header.count);
        data[2] = header.flags;
        data[3] = (byte) ((header.hidden ? 0x01 : 0) | (header.locked ? 0x02 : 0));
        if (header.target != null) {
            ByteWriter.writeRange(header.target, data, 8);
        }
        ByteEncoder.writeInt(data, 24, header.firstIndex);
        ByteEncoder.writeInt(data, 28, header.lastIndex);
        ByteEncoder.writeShort(data, 32, (short) header.cachedIndex);
        if (header.hidden) {
            StringDecoder.writeString(data, 34, name);
        }
        BaseRecord.writeBytes(404, data, this.output);
    }

    /** 407: the header, the front and back ranges (14, 30) and the line width (46). */
    private void writeBlock(SignEntity block) {
        byte[] data = new byte[48];
        int offset = new HeaderWriter5(block).write(data);
        if (block.frontText != null) {
            ByteWriter.writeRange(block.frontText, data, offset);
        }
        offset += 16;
        if (block.backText != null) {
            ByteWriter.writeRange(block.backText, data, offset);
        }
        offset += 16;
        ByteEncoder.writeShort(data, offset, (short) block.lineWidth);
        BaseRecord.writeBytes(407, data, this.output);
    }

    /** 416: the header (id as its count), limits, visibility and flag bytes, GUID, sizes, label. */
    private void writeAttribute(AttributeNode attribute) {
        String label = attribute.getLabel();
        byte[] data = new byte[54 + (label != null ? label.length() * 2 : 0)];
        HeaderWriter5 header = new HeaderWriter5(attribute);
        header.count = attribute.id;
        header.write(data);
        ByteEncoder.writeInt(data, 14, attribute.minValue);
        ByteEncoder.writeInt(data, 18, attribute.maxValue);
        if (attribute.visibility == 0) {
            data[22] = 0x02;
        } else if (attribute.visibility == 1) {
            data[22] = 0x01;
        }
        data[24] = (byte) ((attribute.readOnly ? 0x02 : 0) | (attribute.isSigned ? 0x80 : 0));
        data[25] = (byte) (attribute.isArray ? 0x01 : 0);
        if (attribute.uuid != null) {
            System.arraycopy(attribute.uuid, 0, data, 26, Math.min(16, attribute.uuid.length));
        }
        ByteEncoder.writeInt(data, 42, attribute.offsetA);
        ByteEncoder.writeInt(data, 46, attribute.sizeB - attribute.offsetA);
        StringDecoder.writeString(data, 50, label);
        BaseRecord.writeBytes(416, data, this.output);
    }

    /** 421: the header (id as its count), the type id (14), the length (18) and the text (22). */
    private void writeConstant(ConstantNode constant) {
        byte[] data = new byte[26 + (constant.text != null ? constant.text.length() * 2 : 0)];
        HeaderWriter5 header = new HeaderWriter5(constant);
        header.count = constant.id;
        header.write(data);
        ByteEncoder.writeInt(data, 14, constant.typeId);
        ByteEncoder.writeInt(data, 18, constant.length);
        StringDecoder.writeString(data, 22, constant.text);
        BaseRecord.writeBytes(421, data, this.output);
    }

    /** 414: the header (flags 1 locked, 2 visible), the level (14) and the label (16). */
    private void writeNameRef(ScoreBox name) {
        byte[] data = new byte[20 + (name.label != null ? name.label.length() * 2 : 0)];
        HeaderWriter5 header = new HeaderWriter5(name);
        header.flagOne = name.locked;
        header.flagTwo = name.visible;
        header.write(data);
        ByteEncoder.writeShort(data, 14, (short) name.level);
        StringDecoder.writeString(data, 16, name.label);
        BaseRecord.writeBytes(414, data, this.output);
    }

    /** The bytes a string takes where the reader skips 4 + 2n (4 for null). */
    private static int sizeOf(String text) {
        return 4 + (text != null ? text.length() * 2 : 0);
    }

    /**
     * 415 as SectionParser.readClassInfo reads it: the header (type 0x22 for a class), the parent
     * index and the flag bytes (14 to 28), then from 37 the strings and the two blocks in order.
     */
    private void writeClassInfo(SourceRecord source) {
        byte[] classBytes = source.classBytes != null ? source.classBytes : new byte[8];
        byte[] typeBytes = source.typeBytes != null ? source.typeBytes : new byte[8];
        String baseName = source.baseName != null ? source.baseName : "";
        int size = 37 + sizeOf(baseName) + classBytes.length + sizeOf(source.superName)
                + sizeOf(source.interfaceName) + sizeOf(source.sourceName) + sizeOf(source.innerName)
                + sizeOf(source.outerName) + typeBytes.length + sizeOf(source.packageName)
                + sizeOf(source.moduleName) + sizeOf(source.versionName) + sizeOf(source.docText)
                + sizeOf(source.docName);
        byte[] data = new byte[size];
        HeaderWriter5 header = new HeaderWriter5(source);
        // The reader keeps only whether the type was 0x22; a read non-class entry still has 0x22.
        header.type = source.isClass ? 0x22 : source.recordType != 0x22 ? source.recordType : 0;
        header.flagOne = source.hasFlagOne;
        header.flagTwo = source.hasFlagTwo;
        header.owner = source.ownerRef;
        header.extra = source.extra;
        header.write(data);
        ByteEncoder.writeShort(data, 14, (short) source.parentIndex);
        data[16] = (byte) ((source.publicFlag ? 0x01 : 0) | (source.staticFlag ? 0x02 : 0));
        data[19] = (byte) ((source.finalFlag ? 0x02 : 0) | (source.getPrimaryKind() << 2));
        data[20] = source.getPrimaryValue();
        ByteEncoder.writeShort(data, 21, (short) (source.primaryEnabled ? 0x01 : 0));
        data[25] = (byte) ((source.abstractFlag ? 0x02 : 0) | (source.getSecondaryKind() << 2));
        data[26] = source.getSecondaryValue();
        ByteEncoder.writeShort(data, 27, (short) (source.secondaryEnabled ? 0x01 : 0));
        int offset = StringDecoder.writeString(data, 37, baseName);
        System.arraycopy(classBytes, 0, data, offset, classBytes.length);
        offset += classBytes.length;
        offset = StringDecoder.writeString(data, offset, source.superName);
        offset = StringDecoder.writeString(data, offset, source.interfaceName);
        offset = StringDecoder.writeString(data, offset, source.sourceName);
        offset = StringDecoder.writeString(data, offset, source.innerName);
        offset = StringDecoder.writeString(data, offset, source.outerName);
        System.arraycopy(typeBytes, 0, data, offset, typeBytes.length);
        offset += typeBytes.length;
        offset = StringDecoder.writeString(data, offset, source.packageName);
        offset = StringDecoder.writeString(data, offset, source.moduleName);
        offset = StringDecoder.writeString(data, offset, source.versionName);
        offset = StringDecoder.writeString(data, offset, source.docText);
        StringDecoder.writeString(data, offset, source.docName);
        BaseRecord.writeBytes(415, data, this.output);
    }

    /** A differential format between 505 and 506 (the reader keeps the 507 inside); null writes nothing. */
    private void writeRange(BlockBox range) {
        if (range == null) {
            return;
        }
        BaseRecord.writeEmpty(505, this.output);
        RecordListBuilder format = new RecordListBuilder();
        format.build(range.style, range.isMerged, range.style.getWorkbook().getContext());
        format.write(this.output);
        BaseRecord.writeEmpty(506, this.output);
    }

    /** The reader's value type (SectionParser.toTypeCode) back to its 3-bit token; 0 for none. */
    private static int toTypeToken(CellValue3 value) {
        if (value == null) {
            return 0;
        }
        switch (value.type) {
            case 6: return 1;
            case 1: return 2;
            case 4: return 3;
            case 2: return 4;
            case 5: return 5;
            default: return 0;
        }
    }

    /**
     * 409 (a cell change, header type 8): row, column, the flag word (type tokens of the new and
     * the old value, hidden, locked, input style, connected, calculated, shared, output style), the
     * level and state bytes, the font entries (100 bytes each, from 34), then the old and the new
     * value, the format ranges and the end record 410.
     */
    private void writeProcedure(ProcedureNode p) {
        TextRun[] runs = p.textRuns != null ? p.textRuns : new TextRun[0];
        byte[] data = new byte[34 + runs.length * 100];
        HeaderWriter5 header = new HeaderWriter5(p);
        header.type = 0x08;
        header.write(data);
        ByteEncoder.writeInt(data, 14, p.row);
        ByteEncoder.writeInt(data, 18, p.column);
        boolean connected = p.hasInputStyle && p.firstRange == null;
        int flags = toTypeToken(p.currentValue) | (toTypeToken(p.cachedValue) << 3)
                | (p.hidden ? 0x40 : 0) | (p.locked ? 0x80 : 0) | (p.hasInputStyle ? 0x100 : 0)
                | (connected ? 0x200 : 0) | (p.calculated ? 0x400 : 0) | (p.shared ? 0x800 : 0)
                | (p.hasOutputStyle ? 0x1000 : 0);
        ByteEncoder.writeShort(data, 22, (short) flags);
        data[24] = (byte) p.level;
        data[25] = (byte) ((p.visible ? 0x01 : 0) | (p.checked ? 0x02 : 0) | (p.dirty ? 0x04 : 0));
        ByteEncoder.writeInt(data, 30, runs.length * 100);
        int offset = 34;
        for (TextRun run : runs) {
            writeEntry(run, data, offset);
            offset += 100;
        }
        BaseRecord.writeBytes(409, data, this.output);

        // The reader takes the first value as the old one when the old value's token is set.
        if (toTypeToken(p.cachedValue) != 0) {
            writeValue(p.cachedValue, p.row);
        }
        if (p.currentValue != null) {
            writeValue(p.currentValue, p.row);
        }
        if (p.hasInputStyle && p.firstRange != null) {
            writeRange(p.firstRange);
        }
        writeRange(p.secondRange);
        BaseRecord.writeEmpty(410, this.output);
    }

    /** One 100-byte font entry as SectionParser.readEntry reads it. */
    private static void writeEntry(TextRun run, byte[] data, int offset) {
        String fontName = run.getFontName();
        if (fontName != null && fontName.length() > 0) {
            int count = Math.min(31, fontName.length());
            data[offset] = (byte) count;
            data[offset + 1] = 1;
            for (int i = 0; i < count; i++) {
                ByteEncoder.writeShort(data, offset + 2 + i * 2, (short) fontName.charAt(i));
            }
        }
        offset += 64;
        ByteEncoder.writeInt(data, offset, (int) run.getFontSize());
        offset += 4;
        data[offset] = (byte) ((run.isItalic() ? 2 : 0) | (run.isStrikeout() ? 128 : 0));
        offset += 4;
        ByteEncoder.writeShort(data, offset, (short) run.getColorIndex());
        offset += 2;
        data[offset] = (byte) (run.isSuperscript() ? 1 : run.isSubscript() ? 2 : 0);
        offset += 2;
        int underline = run.getUnderline();
        data[offset] = (byte) (underline >= 1 && underline <= 4 ? underline : 0);
        offset += 1;
        data[offset] = (byte) run.getFamily();
        offset += 1;
        data[offset] = (byte) run.getCharset();
        offset += 10;
        data[offset] = (byte) run.getScheme();
        offset += 4;
        // The colour as an RGB Color structure (type 2, fValidRGB set) when the run has one.
        app.core.Color2 color = run.getColor();
        if (color != null) {
            data[offset] = (byte) ((2 << 1) | 1);
            data[offset + 4] = (byte) color.getRed();
            data[offset + 5] = (byte) color.getGreen();
            data[offset + 6] = (byte) color.getBlue();
            data[offset + 7] = (byte) color.getAlpha();
        }
    }

    /**
     * One value of a cell change: the cell code (0) and the style (4), then the value: 1 blank,
     * 2 integer, 3 error, 4 boolean, 5 number, 6 string, 62 rich string, 9 and 8 a formula with
     * its cached number or string.
     */
    private void writeValue(CellValue3 value, int row) {
        int style = Math.max(0, value.styleIndex) & 0xFFFFFF;
        Object v = value.value;
        byte[] data;
        int sid;
        if (value.type == 6 && v instanceof Number) {
            sid = 2;
            data = new byte[12];
            ByteEncoder.writeInt(data, 8, ((Number) v).intValue());
        } else if (value.type == 3 && v instanceof Number) {
            sid = 3;
            data = new byte[9];
            data[8] = (byte) ((Number) v).intValue();
        } else if (value.type == 2 && v != null) {
            sid = 4;
            data = new byte[9];
            data[8] = (byte) (v == FlagValue.trueValue || Boolean.TRUE.equals(v) ? 1 : 0);
        } else if (value.type == 1 && v instanceof Number) {
            sid = 5;
            data = new byte[16];
            System.arraycopy(ByteEncoder.toBytes(((Number) v).doubleValue()), 0, data, 8, 8);
        } else if (value.type == 4 && v instanceof FormulaToken2) {
            sid = 62;
            data = richString((FormulaToken2) v);
        } else if (value.type == 4 && v != null) {
            sid = 6;
            String text = v.toString();
            data = new byte[12 + text.length() * 2];
            StringDecoder.writeString(data, 8, text);
        } else if (value.type == 5 && v instanceof ArrayValue2) {
            ArrayValue2 formula = (ArrayValue2) v;
            byte[] bytes = formula.bytes != null ? formula.bytes : new byte[0];
            if (formula.type == 4) {
                sid = 8;
                String text = formula.value != null ? formula.value.toString() : "";
                data = new byte[14 + text.length() * 2 + bytes.length];
                int offset = StringDecoder.writeString(data, 8, text) + 2;
                System.arraycopy(bytes, 0, data, offset, bytes.length);
            } else {
                sid = 9;
                data = new byte[18 + bytes.length];
                double number = formula.value instanceof Number ? ((Number) formula.value).doubleValue() : 0.0;
                System.arraycopy(ByteEncoder.toBytes(number), 0, data, 8, 8);
                System.arraycopy(bytes, 0, data, 18, bytes.length);
            }
        } else {
            sid = 1;
            data = new byte[8];
        }
        ByteEncoder.writeInt(data, 0, value.code);
        ByteEncoder.writeInt(data, 4, style);
        BaseRecord.writeBytes(sid, data, this.output);
    }

    /**
     * A rich string from offset 8 as ExprParser.readRecord reads it: the flag byte (1: runs
     * follow), the text, then the run count and the 4-byte runs of a TextPiece.
     */
    private static byte[] richString(FormulaToken2 token) {
        String text = token.name != null ? token.name : "";
        byte[] runs = token instanceof TextPiece ? ((TextPiece) token).data : null;
        int runCount = runs != null ? runs.length / 4 : 0;
        byte[] data = new byte[9 + 4 + text.length() * 2 + (runCount > 0 ? 4 + runCount * 4 : 0)];
        data[8] = (byte) (runCount > 0 ? 1 : 0);
        int offset = StringDecoder.writeString(data, 9, text);
        if (runCount > 0) {
            ByteEncoder.writeInt(data, offset, runCount);
            System.arraycopy(runs, 0, data, offset + 4, runCount * 4);
        }
        return data;
    }
}
