package app.layout;

import app.layout.common.io.BuilderResults;
import app.layout.common.io.ByteEncoder;
import app.layout.common.io.storage.ByteBuffer2;
import java.util.ArrayList;

class BiffRecordReader extends BaseRecordReader {

    final Workbook2 workbook;
    Document workbook2;
    boolean done;
    int maxLevel;
    protected byte[] recordData;
    protected int recordLength;

    protected int recordType;
    private final byte[] shortBuf = new byte[2];

    private final RecordState[] rowBuffers = new RecordState[32];
    private int columnCount2;

    private ArrayList cellList;

    private ArrayList cellList2;

    private boolean hasSharedStrings = false;

    private final Context2 context;

    private boolean readBof(RecordStream stream, boolean xls, boolean skipImmediate) {
        recordType = stream.readShort(shortBuf);

        if (xls) {
            if ((0xFFFF & recordType) != 2150) {
                ErrorInfo error = new ErrorInfo(6, "File is corrupted");
                context.getApplication().getErrorList().add(error);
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
                context.getApplication().getErrorList().add(error);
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
        int remaining = ByteEncoder.getShort(data, offset[0]);
        StringBuilder builder = new StringBuilder();

        while (remaining > 0) {
            String part = StringCodec.readString(data, offset);
            remaining -= part.length();
            builder.append(part);
        }

        return BuilderResults.asString(builder);
    }

static int readCellAttributes(byte[] data, int offset, CellStyle2 style, int sheetProtection) {
    Workbook2 workbook2 = style.getWorkbook();
    long mask = ByteEncoder.getUnsignedInt(data, offset) & 0xFFFFFFFFL;
    int protection = ByteEncoder.getWord(data, offset + 4);
    boolean invertedBorders = (data[offset + 4] & 0xFF & 0x01) != 0;
    int index = offset + 6;

    if (mask == 0L) {
        return index;
    }

    // font name, either by index or inline
    if ((mask & 0x2000000L) != 0L) {
        if (!invertedBorders) {
            int fontIndex2 = data[index + 1] & 0xFF;
            int i = 0;
            while (i < workbook2.getNameEntries().size()) {
                DefinedName definedFont = (DefinedName) workbook2.getNameEntries().get(i);
                if (definedFont.getIndex() != fontIndex2) {
                    i++;
                } else {
                    String stringBuffer = definedFont.getName();
                    if (stringBuffer != null && !"".equals(stringBuffer)) {
                        style.setFontName(stringBuffer);
                    }
                    break;
                }
            }
            style.setFontIndex(fontIndex2);
            style.setFlags(16384);
            index += 2;
        } else {
            int nameLength = 0xFFFF & ByteEncoder.getWord(data, index);
            index += 2;
            if (nameLength > 0) {
                int[] position = new int[]{index};
                style.setFontName(readPrefixedString(data, position));
                index = position[0];
            }
        }
    }

    // font block
    if ((0x4000000L & mask) != 0L) {
        boolean newAlgorithmLegacyParentFlag =
                ByteEncoder.getInt(data, index + 92) == 0;
        boolean backModeSimple =
                ByteEncoder.getInt(data, index + 96) == 0;
        boolean moreBorders =
                ByteEncoder.getInt(data, index + 100) == 0;
        boolean reverse90 =
                (data[index + 88] & 0xFF & 0x02) == 0x00;
        boolean reverseAlgo =
                (data[index + 88] & 0xFF & 0x80) == 0x00;
        int ibst = ByteEncoder.getInt(data, index + 64);

        if (ibst != -1) {
            style.getFont().setHeight((short) (ibst / 20));
        }
        if (reverse90) {
            style.getFont().setItalic((data[index + 68] & 0xFF & 0x02) != 0x00);
        }
        if (moreBorders) {
            style.getFont().setWeight(0xFFFF & ByteEncoder.getWord(data, index + 72));
        }
        if (reverseAlgo) {
            style.getFont().setStrikeout((data[index + 68] & 0xFF & 0x80) != 0x00);
        }
        if (newAlgorithmLegacyParentFlag) {
            short alcv = ByteEncoder.getShort(data, index + 74);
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
            short bmcBackPattern2 = ByteEncoder.getShort(data, index + 76);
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
        int fontIndex = ByteEncoder.getInt(data, index + 80);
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
        int lineStyles = ByteEncoder.getWord(data, index);
        long colors = ByteEncoder.getWord(data, index + 2) & 0xFFFF;
        if ((mask & 0x400L) == 0L) {
            style.getBorders().getLine(1).setStyle(lineStyles & 0xFFFF & 0xF);
            style.getBorders().getLine(1).setColor(workbook2.getPalette().getColor((int) (colors & 0xFFFFFFFFL & 0x3FL)));
        }
        if ((0x800L & mask) == 0L) {
            style.getBorders().getLine(2).setStyle((lineStyles & 0xFFFF & 0xF0) >> 4);
            style.getBorders().getLine(2).setColor(workbook2.getPalette().getColor((int) ((colors & 0xFFFFFFFFL & 0x3F8L) >> 7)));
        }
        long colorBits = colors & 0xFFFFFFFFL;
        boolean diagonalDown = (colorBits & 0x4000L) != 0L;
        boolean diagonalUp = (colorBits & 0x8000L) != 0L;
        long moreColors = ByteEncoder.getUnsignedInt(data, index + 4);
        if ((mask & 0x1000L) == 0L) {
            style.getBorders().getLine(4).setStyle((lineStyles & 0xFFFF & 0xF00) >> 8);
            style.getBorders().getLine(4).setColor(workbook2.getPalette().getColor((int) (moreColors & 0xFFFFFFFFL & 0x3FL)));
        }
        if ((0x2000L & mask) == 0L) {
            style.getBorders().getLine(8).setStyle((lineStyles & 0xFFFF & 0xF000) >> 12);
            style.getBorders().getLine(8).setColor(workbook2.getPalette().getColor((int) ((moreColors & 0xFFFFFFFFL & 0x3F8L) >> 7)));
        }
        if ((0x4000L & mask) == 0L && diagonalDown) {
            BorderEdge edge = style.getBorders().getLine(16);
            long diagonal = moreColors & 0xFFFFFFFFL;
            edge.setStyle((int) ((diagonal & 0x1E00000L) >> 21));
            style.getBorders().getLine(16).setColor(workbook2.getPalette().getColor((int) ((0x1FC00L & diagonal) >> 14)));
        }
        if ((mask & 0x8000L) == 0L && diagonalUp) {
            BorderEdge edge = style.getBorders().getLine(32);
            long diagonal = moreColors & 0xFFFFFFFFL;
            edge.setStyle((int) ((diagonal & 0x1E00000L) >> 21));
            style.getBorders().getLine(32).setColor(workbook2.getPalette().getColor((int) ((diagonal & 0x1FC00L) >> 14)));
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
            int idx = (0xFFFF & ByteEncoder.getWord(data, index + 2) & 0x3F80) >> 7;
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

    static ByteBuffer2 findWorkbookStream(CompoundFile file) {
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
                value.setMode(3, ByteEncoder.getInt(data, offset + 4));
                break;
            case 2:
                // the color components are taken from the current record
                int argb = Color2.fromArgb(0xFF & recordData[offset + 7], 0xFF & recordData[offset + 4], 0xFF & recordData[offset + 5], 0xFF & recordData[offset + 6]).toArgb();
                value.setMode(2, argb);
                break;
            case 3:
                value.setMode(4, ByteEncoder.getInt(data, offset + 4));
                break;
            case 4:
                return value;
        }

        value.setAmount(ByteEncoder.getDouble(data, offset + 8));
        return value;
    }

    private void readDefaultColWidth(RecordStream stream) {
        this.readRecord(stream, 2);
        int width = 0xFFFF & ByteEncoder.getWord(recordData, 0);
        if (width != 8) {
            if (width == 12 && "\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af".equals(workbook.getDefaultFont().getName())) {
                double columnWidth = width + (double)(workbook.cellWidthUnit - workbook.cellWidthPadding) / (double)workbook.cellWidthUnit;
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
        int xfIndex = 0xFFFF & ByteEncoder.getWord(recordData, 0);
        RecordState state = new RecordState();
        state.index = xfIndex;
        rowBuffers[columnCount2++] = state;

        int isStyle = recordData[7] & 255 & 0x80;
        int code = ByteEncoder.getShort(recordData, 6);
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
        int count = 0xFFFF & ByteEncoder.getWord(recordData, 4);
        Bounds bounds = new Bounds();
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
                        bounds.firstRow = 0xFFFF & ByteEncoder.getWord(range, 0);
                        bounds.lastRow = 0xFFFF & ByteEncoder.getWord(range, 2);
                        bounds.firstColumn = ByteEncoder.getShort(range, 4);
                        bounds.lastColumn = ByteEncoder.getShort(range, 6);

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

                bounds.firstRow = 0xFFFF & ByteEncoder.getWord(recordData, pos);
                bounds.lastRow = 0xFFFF & ByteEncoder.getWord(recordData, pos + 2);
                bounds.firstColumn = ByteEncoder.getShort(recordData, pos + 4);
                bounds.lastColumn = ByteEncoder.getShort(recordData, pos + 6);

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
        short upLevels = ByteEncoder.getShort(data, offset[0]);
        offset[0] += 2;
        int length = ByteEncoder.getInt(data, offset[0]);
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
        int extraLength = ByteEncoder.getInt(data, offset[0]);
        if (extraLength != 0) {
            int pathLength = ByteEncoder.getInt(data, offset[0] + 4);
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
}
