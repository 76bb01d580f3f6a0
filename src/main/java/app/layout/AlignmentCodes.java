package app.layout;

/**
 * The SQL data type code of a query parameter (Attribute.getDataType()) as the parameter record
 * stores it in its 2-byte wTypeSql field: the inverse of the mapping RecordParser.normalizeType
 * reads with. The stored code 65529 is kept as -5 and 65534 as -2; every other code is the same
 * number, e.g. 12 (SQL_VARCHAR) is written as 12.
 */
final class AlignmentCodes {

    private AlignmentCodes() {
    }

    /** The 16-bit code written for the data type. */
    static int toCode(int type) {
        switch (type) {
            case -5:
                return 65529;
            case -2:
                return 65534;
            default:
                return type & 0xFFFF;
        }
    }
}
