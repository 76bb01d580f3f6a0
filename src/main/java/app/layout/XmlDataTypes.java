package app.layout;

/**
 * The XML data type of a mapped cell or list column (LinkNode.getType(), written at byte 8 of the
 * XML link record): the codes XmlTableBinder reads values by -- 1 text, 8 to 14 the integer types,
 * 19 to 21 the decimal types, 22 time, 24 and 26 date-times. The binary records store the same
 * codes, so reading and writing keep them as they are; a byte outside 0..255 is masked to it.
 */
final class XmlDataTypes {

    private XmlDataTypes() {
    }

    /** The data type of the code a record holds. */
    static int fromCode(int fileCode) {
        return fileCode & 0xFF;
    }

    /** The code a record holds for the data type. */
    static int toCode(int type) {
        return type & 0xFF;
    }
}
