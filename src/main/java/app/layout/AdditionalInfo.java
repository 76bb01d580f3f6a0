package app.layout;

/**
 * The QsiSXTag record of a BIFF8 pivot view (MS-XLS 0x0802: the tag a query table gives the pivot
 * table it feeds): the record's fixed part after the record type (14 bytes, kept to be written
 * back), the tag name and the count that follows it.
 */
class AdditionalInfo {

    /** Bytes 2 to 15 of the record, as read. */
    byte[] data;

    /** The tag name. */
    String name;

    /** The 16-bit value after the name. */
    int count;
}
