package app.layout;

import app.text.codec.ByteEncoder;

/**
 * A number format of a workbook's format table (the FORMAT record): its index (the ifmt cells and
 * styles refer to) and its format code. The workbook keeps them in getFormats(), in read order.
 */
class DefinedName {
    private int index;
    private String formatCode;

    /** Sets the format code and index (a binary-workbook format entry). */
    void init(String formatCode, int index) {
        this.formatCode = formatCode;
        this.index = index;
    }

    /** The same as init (SheetRecordReader2's FORMAT record: the ifmt, then the format code). */
    void set(String formatCode, int index) {
        this.init(formatCode, index);
    }

    /** The same as init: an older FORMAT record numbered by its position in the table. */
    void define(String formatCode, int index) {
        this.init(formatCode, index);
    }

    /**
     * Reads a BIFF8 FORMAT record body: ifmt (2 bytes) and the format code as an XLUnicodeString
     * (character count, flags byte, characters).
     */
    void parse(byte[] data) {
        this.index = ByteEncoder.readUInt16(data, 0) & 0xFFFF;
        this.formatCode = data.length >= 5 ? ByteWriter.readString(data, 2) : "";
    }

    int getIndex() {
        return this.index;
    }

    String getFormatCode() {
        return this.formatCode;
    }
}
