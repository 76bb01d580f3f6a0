package app.layout;

/**
 * The workbook's defined names as ColumnRange objects (Workbook2.getColumnRanges), in record
 * order: the NAME records' continuation data is attached to the last one read, the name tokens of
 * a formula number them (from 1), and the writers walk them in order. A name is local to a sheet
 * (its position, counted from 1) or belongs to the workbook (position 0).
 */
class ColumnRangeList extends AbstractItemList {

    @Override
    public ColumnRange get(int index) {
        return (ColumnRange) this.items.get(index);
    }

    /**
     * The index of the name with that id local to sheet sheetIndex (0-based, -1 for the workbook
     * level), -1 when there is none. With fallback, a sheet without such a name of its own gives
     * the workbook-level name of that id.
     */
    int find(int id, int sheetIndex, boolean fallback) {
        int global = -1;
        for (int i = 0; i < this.items.size(); i++) {
            ColumnRange range = this.get(i);
            if (range.getTargetId() != id) {
                continue;
            }
            int scope = range.getPosition() - 1;
            if (scope == sheetIndex) {
                return i;
            }
            if (scope == -1 && global < 0) {
                global = i;
            }
        }
        return fallback ? global : -1;
    }
}
