/*
 * Copies a CellRange's four bounds into typeId, argCount, flags and extra; the constructor leaves
 * packed at 0.
 */
package app.layout;

class ParseSnapshot {
    int packed;
    int typeId;
    int argCount;
    int flags;
    int extra;

    ParseSnapshot(CellRange range) {
        this.typeId = range.firstRow;
        this.argCount = range.lastRow;
        this.flags = range.firstColumn;
        this.extra = range.lastColumn;
    }
}
