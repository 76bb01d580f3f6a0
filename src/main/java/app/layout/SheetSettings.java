package app.layout;

import java.util.ArrayList;

/**
 * Per-sheet settings the renderers consult: feature bits the loader or the caller turns on, and
 * the ranges of cells open for editing. With feature 0x1000000 on, conditional formats are
 * evaluated only for cells inside those ranges (StyleMerger.collectRules), sharing one
 * evaluation context of the document.
 */
class SheetSettings {

    /** Feature bits; none set by default (nothing sets them yet). */
    private int features;

    /** Set when the sheet's entry in the workbook part names no relationship (no sheet part to load). */
    boolean flag;

    /** The ranges of cells open for editing. */
    private final EditRanges helper = new EditRanges();

    boolean hasFeature(int feature) {
        return (this.features & feature) != 0;
    }

    EditRanges getHelper() {
        return this.helper;
    }

    /** A list of cell ranges; a cell is editable when one of them contains it. */
    static final class EditRanges {
        private final ArrayList ranges = new ArrayList();

        boolean isEditable(int row, int column) {
            for (int i = 0; i < this.ranges.size(); i++) {
                if (((CellRange) this.ranges.get(i)).contains(row, column)) {
                    return true;
                }
            }
            return false;
        }
    }
}
