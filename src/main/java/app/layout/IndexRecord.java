package app.layout;

import app.text.codec.ByteEncoder;

/**
 * The record that opens one comment of a binary workbook's comments part (BrtBeginComment, 635):
 * the index of its author in the part's author list, the cell it is on (as a one-cell range:
 * first row, last row, first column, last column) and its revision id (a GUID; zero when it has
 * none or it is not a GUID).
 */
class IndexRecord extends BaseRecord {

    IndexRecord(int authorIndex, Comment comment) {
        this.sid = 635;
        this.data = new byte[36];
        System.arraycopy(ByteEncoder.toBytes(authorIndex), 0, this.data, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(comment.getRow()), 0, this.data, 4, 4);
        System.arraycopy(ByteEncoder.toBytes(comment.getRow()), 0, this.data, 8, 4);
        System.arraycopy(ByteEncoder.toBytes(comment.getColumn()), 0, this.data, 12, 4);
        System.arraycopy(ByteEncoder.toBytes(comment.getColumn()), 0, this.data, 16, 4);
        if (!StringUtil.isEmpty(comment.uid)) {
            try {
                System.arraycopy(new Guid(comment.uid).toByteArray(), 0, this.data, 20, 16);
            } catch (IllegalArgumentException e) {
                // A revision id that is not a GUID is left out (zero).
            }
        }
    }
}
