/*
 * Serializes a ByteUtils source into the byte body of a record with sid 343. The buffer is 88
 * fixed bytes plus two bytes per character of the name, label and comment. The cell range goes at
 * offset 0, four-byte integers at fixed offsets from 16 to 60, and a flag byte at 32. The optional
 * strings are chained from offset 64, followed by three four-byte runs of 0xFF.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderWriter3 extends BaseRecord {
    HeaderWriter3(ByteUtils source) {
        this.sid = 343;
        byte[] terminator = new byte[]{(byte) -1, (byte) -1, (byte) -1, (byte) -1};
        String first = source.getName();
        // Each present string adds two bytes per character: a name of "Tbl" with no label or
        // comment gives 88 + 6 = 94 bytes.
        int size = 88;
        if (first != null) {
            size += first.length() * 2;
        }

        String second = source.getLabel();
        if (second != null) {
            size += second.length() * 2;
        }

        String third = source.getComment();
        if (third != null) {
            size += third.length() * 2;
        }

        this.data = new byte[size];
        ByteWriter.writeRange(this.collectHeaderFields(source), this.data, 0);
        byte[] encoded = ByteEncoder.toBytes(source.sourceType);
        System.arraycopy(encoded, 0, this.data, 16, 4);
        encoded = ByteEncoder.toBytes(source.getId());
        System.arraycopy(encoded, 0, this.data, 20, 4);
        // A header row count of -1 is written as the default 1.
        int value = 1;
        if (source.getHeaderRowCount() != -1) {
            value = source.getHeaderRowCount();
        }

        encoded = ByteEncoder.toBytes(value);
        System.arraycopy(encoded, 0, this.data, 24, 4);
        short flags = 0;
        // The totals count is written at offset 28 only when totals are shown; otherwise those
        // bytes stay zero. Counts of 1 or less are written as 1, so 0 becomes 1 and 3 stays 3.
        if (source.isTotalsRowShown()) {
            flags = 1;
            value = 1;
            if (source.getTotalsRowCount() > 1) {
                value = source.getTotalsRowCount();
            }

            encoded = ByteEncoder.toBytes(value);
            System.arraycopy(encoded, 0, this.data, 28, 4);
        }

        // The flag bits are 1 for totals shown, 2 for single cell, 8 for insert row and 16 for
        // published. Their sum never exceeds 27, so the single byte stored at 32 holds all of
        // them.
        if (source.isSingleCell()) {
            flags = (short) (flags | 2);
        }

        if (source.isPublished()) {
            flags = (short) (flags | 16);
        }

        if (source.isInsertRowInsCells()) {
            flags = (short) (flags | 8);
        }

        this.data[32] = (byte) flags;
        encoded = ByteEncoder.toBytes(source.headerDxfId);
        System.arraycopy(encoded, 0, this.data, 36, 4);
        encoded = ByteEncoder.toBytes(source.dataDxfId);
        System.arraycopy(encoded, 0, this.data, 40, 4);
        encoded = ByteEncoder.toBytes(source.totalsDxfId);
        System.arraycopy(encoded, 0, this.data, 44, 4);
        encoded = ByteEncoder.toBytes(source.borderDxfId);
        System.arraycopy(encoded, 0, this.data, 48, 4);
        encoded = ByteEncoder.toBytes(source.headerBorderDxfId);
        System.arraycopy(encoded, 0, this.data, 52, 4);
        encoded = ByteEncoder.toBytes(source.totalsBorderDxfId);
        System.arraycopy(encoded, 0, this.data, 56, 4);
        // A link id of -1 leaves bytes 60 to 63 as zero.
        if (source.getLinkId() != -1) {
            encoded = ByteEncoder.toBytes(source.getLinkId());
            System.arraycopy(encoded, 0, this.data, 60, 4);
        }

        String text = source.getName();
        // Each writeOptionalString call returns the offset after what it wrote, so the three
        // strings and the terminator runs follow one another.
        int offset = ByteWriter.writeOptionalString(this.data, 64, text);
        text = source.getLabel();
        offset = ByteWriter.writeOptionalString(this.data, offset, text);
        text = source.getComment();
        offset = ByteWriter.writeOptionalString(this.data, offset, text);
        System.arraycopy(terminator, 0, this.data, offset, 4);
        offset += 4;
        System.arraycopy(terminator, 0, this.data, offset, 4);
        offset += 4;
        System.arraycopy(terminator, 0, this.data, offset, 4);
    }

    /**
     * Copies the source's first and last column and row into a CellRange, which writeRange
     * serializes at offset 0.
     */
    private CellRange collectHeaderFields(ByteUtils source) {
        CellRange range = new CellRange();
        range.firstColumn = source.getFirstColumn();
        range.lastColumn = source.getLastColumn();
        range.firstRow = source.getFirstRow();
        range.lastRow = source.getLastRow();
        return range;
    }
}
