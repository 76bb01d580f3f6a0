package app.layout;

/**
 * The filter type of a pivot field filter as its record (BrtBeginPFilter) stores it: the inverse
 * of Bytes.toFilterKind, which keeps the record's numbering; a negative kind is written as none
 * (0).
 */
final class CodeMapper {

    private CodeMapper() {
    }

    /** The 4-byte code written for the filter kind. */
    static int toCode(int kind) {
        return kind >= 0 ? kind : 0;
    }
}
