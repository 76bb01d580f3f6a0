package app.layout;

import app.text.codec.ByteEncoder;

/**
 * The record that opens one single-cell XML table of a binary workbook's single cell tables part
 * (BrtBeginList, 343, with fSingleCell set): the one cell it occupies, the table type (1: XML
 * mapped), its id, no header or total row, no differential formats (-1), no connection and no
 * names or style names (null strings).
 */
class NodeRecord extends BaseRecord {

    NodeRecord(SingleXmlCell cell) {
        this.sid = 343;
        this.data = new byte[88];
        CellRange bounds = cell.bounds;
        int row = bounds == null ? 0 : bounds.firstRow;
        int column = bounds == null ? 0 : bounds.firstColumn;
        System.arraycopy(ByteEncoder.toBytes(row), 0, this.data, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(row), 0, this.data, 4, 4);
        System.arraycopy(ByteEncoder.toBytes(column), 0, this.data, 8, 4);
        System.arraycopy(ByteEncoder.toBytes(column), 0, this.data, 12, 4);
        System.arraycopy(ByteEncoder.toBytes(1), 0, this.data, 16, 4);
        System.arraycopy(ByteEncoder.toBytes(cell.getId()), 0, this.data, 20, 4);
        // crwHeader and crwTotals stay 0; the flags say single cell (bit 1).
        this.data[32] = 0x02;
        for (int offset = 36; offset < 60; offset += 4) {
            System.arraycopy(ByteEncoder.toBytes(-1), 0, this.data, offset, 4);
        }
        // dwConnID (60..63) stays 0; then the six null strings (name, display name, comment and
        // the three style names).
        for (int offset = 64; offset < 88; offset += 4) {
            System.arraycopy(ByteEncoder.toBytes(-1), 0, this.data, offset, 4);
        }
    }
}
