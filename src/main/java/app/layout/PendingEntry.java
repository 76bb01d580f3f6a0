package app.layout;

/**
 * One cell entry of a row waiting to be grouped by SegmentMatcher: the entry at a position of the
 * row's cell store, read with its column, style and value (ChunkReader.cellAt, all parts).
 */
final class PendingEntry {

    /** The entry's column, style index (index; -1 for none), type (0 blank) and value. */
    final CellValue3 value;

    PendingEntry(CellRef row, int position) {
        this.value = row.reader.cellAt(position, new CellValue3(), 7);
    }

    /** The entry's column. */
    int getIndex() {
        return this.value.code;
    }
}
