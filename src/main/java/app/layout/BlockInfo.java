package app.layout;

/**
 * An extension block a sheet reader keeps as read: the bytes of an XLSB future record that belongs
 * to the current conditional formatting rule (records 507 / 1171, the rule's inline differential
 * format), and its position in the sheet's list of such blocks (Sheet.extensionTable).
 */
class BlockInfo {
    /** The position of the block in the sheet's extension table. */
    final int index;

    /** The block's bytes, from the end of the record's header to the end of the record. */
    final byte[] data;

    BlockInfo(int index, byte[] data) {
        this.index = index;
        this.data = data;
    }
}
