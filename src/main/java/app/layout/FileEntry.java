package app.layout;

import java.util.ArrayList;

/**
 * One data-validation entry of a sheet as the evaluation sees it: the cell ranges it applies to
 * (its formulas are relative to the first one), the cells of its sheet (cells; columnTree is the
 * same object under the name ValueState reads), and the dirty flag an evaluation in mode 9 sets
 * when a value it reads is closed (the entry must be checked again).
 */
class FileEntry {
    /** The cells of the sheet the entry belongs to. */
    final CellFactory cells;
    final CellFactory columnTree;
    /** The ranges the entry applies to. */
    final ArrayList<CellRange> ranges = new ArrayList<CellRange>();
    /** Set when the entry's result may have changed. */
    boolean dirty;

    FileEntry(CellFactory cells) {
        this.cells = cells;
        this.columnTree = cells;
    }
}
