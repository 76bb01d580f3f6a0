/*
 * Reads a binary record stream into a workbook. readWorkbook buffers non-seekable input, reads the
 * global records, rewinds and then reads the sheets, and turns two read error codes into a
 * corruption entry instead of a failure. The other methods decode single records: font bytes into
 * a TextRun, XF bytes into a CellStyle2 (alignment, rotation, fill, borders), format strings into
 * DefinedName entries and window dimensions into render settings. String reads share stringPos, a
 * one-element position array set before each readString call.
 */
package app.layout;

import app.layout.core.text.fonts.FontNameList;
import app.text.codec.ByteEncoder;
import app.text.codec.StreamUtils;
import java.io.IOException;

class TextRecord3 extends ChartRecordReader2 {
    /**
     * Names matched by position in applyFormatProperties, so their order decides which style each
     * one forces.
     */
    private static final FontNameList FALLBACK_FONTS = new FontNameList("Berlin Sans FB Demi",
            "Aharoni", "Monotype Corsiva");

    TextRecord3(Context2 context, LoadOptions options) {
        super(context, options);
        this.recordMode = 0;
    }

    void writeBorderPart(CellStyle2 style, int side, int packed, int shift) {
        int value;
        // Each side is one 8-bit field of packed; a zero field means no border data, and that side
        // is left untouched.
        if ((value = (packed >> shift) & 255) == 0) {
            return;
        }
        // The top five bits give a palette color index and the low three a line style, so field 26
        // yields color 3 and style 2.
        int colorIndex = (value & 248) >> 3;
        int lineStyle = value & 7;
        this.setBorderLine(style, lineStyle, side);
        int colorType;
        if (colorIndex >= 0 && colorIndex < 64) {
            colorType = 3;
        } else {
            colorType = 1;
        }
        style.getBorders().get(side).color.setMode(colorType, colorIndex);
    }

    void writeBorders(CellStyle2 style, byte[] bytes, int offset) {
        // The second 16-bit read fills the high half, so the four bytes from offset give four side
        // fields, the lowest going to side 4, then sides 1, 8 and 2.
        int packed = (65535 & ByteEncoder.readUInt16(bytes, offset))
                | ((65535 & ByteEncoder.readUInt16(bytes, offset + 2)) << 16);
        this.writeBorderPart(style, 4, packed, 0);
        this.writeBorderPart(style, 1, packed, 8);
        this.writeBorderPart(style, 8, packed, 16);
        this.writeBorderPart(style, 2, packed, 24);
    }

    @Override
    void applyFormatProperties(TextRun run, byte[] bytes) {
        int height;
        // Layout: height at 0, style flags at 2 (1 bold, 2 italic, 8 strikeout), color index at 4,
        // font name from 6; a zero height keeps the run's current height.
        if (((height = ByteEncoder.readUInt16(bytes, 0)) & 65535) > 0) {
            run.setHeight((short) height);
        }

        run.setFamily(1);
        if ((bytes[2] & 255 & 1) == 1) {
            run.weight = 700;
        } else {
            run.weight = 400;
        }

        run.setItalic((bytes[2] & 255 & 2) != 0);
        run.setStrikeout((bytes[2] & 255 & 8) != 0);
        int colorIndex = 65535 & ByteEncoder.readUInt16(bytes, 4);
        ColorRef color = run.getColor();
        // Indexes from 0 to 63 select a palette entry; any other value makes the color automatic.
        if (colorIndex < 64 && colorIndex >= 0) {
            color.set(3, colorIndex);
        } else {
            color.setAutomatic(true);
        }

        run.setColor(color);
        int[] position;
        (position = this.stringPos)[0] = 6;
        run.setName(readString(bytes, position));
        // substitute fonts: the first two are bold faces, the third an italic one
        switch(FALLBACK_FONTS.indexOf(run.getFontName())) {
            case 0:
            case 1:
                run.weight = 700;
                break;
            case 2:
                run.setItalic(true);
        }

    }

    void writeCellFlags(CellStyle2 style, byte[] bytes, int offset) {
        // Unpacks pattern from bits 0-5, foreground index from bits 6-10 and background index from
        // bits 11-15; 0x0841 gives pattern 1, foreground 1 and background 1.
        int packed = ByteEncoder.readShort(bytes, offset);
        int pattern = packed & 63;
        int foreIndex = (packed & 1984) >> 6;
        int backIndex = (packed & 63488) >> 11;
        style.fillPattern = pattern;
        // Pattern 0 means no fill, so both colors are cleared and no dirty bit is marked.
        if (pattern == 0) {
            style.fillColor = null;
            style.backgroundColor = null;
        } else {
            style.markDirty(4194304);
            if (foreIndex >= 0 && foreIndex < 64) {
                style.setForegroundColor(style.getWorkbook().getPalette().getColor(foreIndex));
                style.markDirty(8388608);
            } else {
                style.fillColor = null;
            }

            if (backIndex >= 0 && backIndex < 64) {
                style.setBackgroundColor(style.getWorkbook().getPalette().getColor(backIndex));
                style.markDirty(16777216);
            } else {
                style.backgroundColor = null;
            }
        }

    }

    @Override
    void readWorkbook(ByteStream input) throws IOException {
        // Globals are read first and the stream is then seeked back to 0 for the sheets, so input
        // that cannot seek is copied whole into a buffer first.
        if (!input.isSeekable()) {
            ByteBuffer2 buffer = new ByteBuffer2();
            StreamUtils.copyStream(input, buffer);
            input = buffer;
        }

        RecordStream records = new RecordStream(input);
        this.workbook.beginLoad();
        // Outside append mode the sheet registry is reset before any record is read.
        if (!this.appendMode) {
            ((Registry) this.workbook.getSheets()).reset();
        }
        boolean failed = true;

        try {
            this.readGlobals(records);
            // lastSheetIndex is taken before a default sheet may be added, so it is -1 when the
            // globals defined no sheet.
            this.lastSheetIndex = this.workbook.getCount() - 1;
            input.seek(0L, 0);
            // When the globals define no sheet, a default one is added before the sheets are read.
            if (this.workbook.getCount() == 0) {
                this.workbook.addDefaultSheet();
            }

            this.readSheets(records);
            failed = false;
        } catch (ReadException e) {
            // Only codes 18 and 6 become a "File is corrupted" error on the document's settings;
            // any other code propagates, and in the caught case finishLoad still runs with failed
            // set to true.
            if (e.getCode() != 18 && e.getCode() != 6) {
                throw e;
            }
            ErrorInfo error = new ErrorInfo(6, "File is corrupted");
            this.workbook.getDocument().getSettings().getErrors().add(error);
        }

        this.finishLoad(failed);
    }

    @Override
    DefinedName readFormatRecord(RecordStream records) {
        this.readRecordBytes(records, 3);
        DefinedName name = new DefinedName();
        // The name is defined with the current number of formats as its index.
        int size = this.workbook.getFormats().size();
        int[] position = this.stringPos;
        position[0] = 2;
        // the string starts at 0 when the leading length byte covers the whole record
        if ((this.recordBytes[0] & 255) + 1 == (this.recordLength & '\uffff')) {
            position[0] = 0;
        } else {
            position[0] = 2;
        }
        name.define(readString(this.currentBytes(), this.stringPos), size);
        return name;
    }

    @Override
    int readXfRecord(CellStyle2 style, byte[] bytes) {
        // Byte 0 picks the font and byte 1 the number format; byte 2 holds the lock, hidden, style
        // and prefix flags plus the parent's low four bits, byte 3 the parent's high bits and byte
        // 4 the alignment bits. The return value is the font index from applyFont.
        int fontIndex = this.applyFont(style, (bytes[0] & 255));
        this.applyFormat(style, bytes[1] & 255 & 65535);
        style.setLocked(((bytes[2] & 255 & 1) != 0));
        style.setHidden(((bytes[2] & 255 & 2) != 0));
        if ((bytes[2] & 255 & 8) != 0) {
            style.setQuotePrefix(true);
        }

        style.setCellXf((bytes[2] & 255 & 4) == 0);
        // Flag 4 of byte 2 marks a style record, whose parent becomes 4095; when every parent bit
        // is set the parent is 0; otherwise byte 2 value 0x20 and byte 3 value 1 give 2 + 16 = 18.
        if (!style.isCellXf()) {
            style.parentIndex = 4095;
        } else if ((bytes[3] & 255) == 255 && (bytes[2] & 255 & 240) == 240) {
            style.parentIndex = 0;
        } else {
            style.parentIndex = ((bytes[2] & 255 & 240) >> 4) + ((bytes[3] & 255) << 4);
        }

        int value = bytes[4] & 255 & 7;
        this.alignmentUsed = false;
        style.alignment = 0;
        // After the reset, alignment holds exactly bits 0-2 of byte 4.
        style.alignment = (byte)((byte)value | style.alignment);
        // alignmentUsed becomes true when either alignment getter differs from its compared
        // constant or when wrap is on.
        if (style.getHorizontalAlignment() != 1792) {
            this.alignmentUsed = true;
            style.markDirty(32768);
        }

        if (style.getVerticalAlignment() != 528) {
            this.alignmentUsed = true;
            style.markDirty(65536);
        }

        if ((bytes[4] & 255 & 8) == 0) {
            style.setWrapText(false);
        } else {
            style.setWrapText(true);
            this.alignmentUsed = true;
        }

        value = bytes[4] & 255 & 48;
        // Bits 4-5 of byte 4 move to bits 3-4 of alignment, so 0x20 adds 2 << 3 = 16.
        style.alignment = (byte)((byte)(value >> 4 << 3) | style.alignment);
        value = bytes[4] & 255 & 192;
        // Bits 6-7 select the rotation: 1 gives 255, 2 gives 90, 3 gives -90, and 0 leaves the
        // rotation as it was.
        switch(value >> 6) {
            case 1:
                style.setRotation(255);
                break;
            case 2:
                style.setRotation(90);
                break;
            case 3:
                style.setRotation(-90);
        }

        this.writeCellFlags(style, bytes, 6);
        this.writeBorders(style, bytes, 8);
        this.applyUsedAttributes(style, bytes, 5);
        return fontIndex;
    }

    @Override
    void readNameRecord3(RecordStream records) {
        this.skipRecord(records);
    }

    @Override
    void writeBytes3Ptg(ByteSink output, ByteSink secondary) {
        // Three input bytes are copied and the short 2 is written, yet outputOffset advances by
        // 11, so the rest of that input span is not copied.
        output.write(this.outputBytes, this.outputOffset, 3);
        output.writeShort(2);
        this.outputOffset += 11;
    }

    @Override
    void readDimensions(RecordStream records) {
        // Skipped unless load flag 1048576 is set; the first record read fills the existing render
        // settings entry 0, and each later one appends a new entry.
        if ((this.loadFlags & 1048576) == 0) {
            this.skipRecord(records);
        } else {
            RenderSettings3 window;
            if (this.windowRead) {
                window = new RenderSettings3();
                this.workbook.getContext().getSettings().renderSettings.add(window);
            } else {
                window = (RenderSettings3)this.workbook.getContext().getSettings().renderSettings.get(0);
                this.windowRead = true;
            }

            // Nine bytes: left, top, height and width as unsigned 16-bit values, then a flag in
            // bit 0 of byte 8 that overwrites mode only when it is set.
            this.readRecordBytes(records, 9);
            window.marginLeft = 65535 & ByteEncoder.readUInt16(this.recordBytes, 0);
            window.marginTop = 65535 & ByteEncoder.readUInt16(this.recordBytes, 2);
            window.maxHeight = 65535 & ByteEncoder.readUInt16(this.recordBytes, 4);
            window.maxWidth = 65535 & ByteEncoder.readUInt16(this.recordBytes, 6);
            byte hiddenFlag;
            if ((hiddenFlag = (byte)(this.recordBytes[8] & 255 & 1)) != 0) {
                window.mode = hiddenFlag;
            }

        }
    }
}
