package app.layout;

import app.text.codec.ByteEncoder;

/**
 * The record that opens the one column of a single-cell XML table (BrtBeginListCol, 347): the
 * field's id (at least 1), no total function, no differential formats (-1), no query table field,
 * no name, the field's name as caption, and no total label or style names (null strings).
 */
class NodeInfoRecord extends BaseRecord {

    NodeInfoRecord(SingleXmlCell cell) {
        this.sid = 347;
        Property field = cell.current();
        String caption = field == null ? null : field.getName();
        this.data = new byte[24 + 24 + (caption == null ? 0 : caption.length() * 2)];
        int id = field == null ? 1 : Math.max(1, field.id);
        System.arraycopy(ByteEncoder.toBytes(id), 0, this.data, 0, 4);
        // ilta (4..7) stays 0: no total function.
        System.arraycopy(ByteEncoder.toBytes(-1), 0, this.data, 8, 4);
        System.arraycopy(ByteEncoder.toBytes(-1), 0, this.data, 12, 4);
        System.arraycopy(ByteEncoder.toBytes(-1), 0, this.data, 16, 4);
        // idqsif (20..23) stays 0.
        int offset = ByteWriter.writeOptionalString(this.data, 24, null);
        offset = ByteWriter.writeOptionalString(this.data, offset, caption);
        for (int i = 0; i < 4; i++) {
            offset = ByteWriter.writeOptionalString(this.data, offset, null);
        }
    }
}
