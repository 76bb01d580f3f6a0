package app.layout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One line of a pivot table's row or column area, made from the walker's node array
 * (PivotLayout.walkRoots/walkChild/walkNodes): node[0] the number of leading levels that repeat
 * the line before (depth), node[1] the item type (kind: 0 an item, 1 to 12 a subtotal of the
 * function the field's subtotal flags name, 13 the grand total, 14 a blank line), node[2] the
 * level the line belongs to, node[3] the flags (bits 1 to 8, and 16 up for the high part, the
 * data field the line shows; 0x200 set while a child's subtotals are walked; 0x1000 the lines of
 * the axis that holds the data fields) and from node[4] on the item index of each field level
 * (32767: none). The node array keeps changing while the walk goes on, so it is copied.
 * <p>
 * Several spellings name the same facts: path, keys, ids and itemIndexes the item indexes; size,
 * count and total their number; labelCount the repeated levels (depth); type the kind.
 */
class DataRecord {
    /** The flag of the lines of the axis that holds the data fields. */
    static final int DATA_AXIS = 0x1000;
    /** The item index that stands for no item. */
    static final int NO_ITEM = 32767;

    /** The item index of each field level. */
    final int[] path;
    final int[] keys;
    final int[] ids;
    final int[] itemIndexes;
    /** The number of levels (item indexes). */
    final int size;
    final int count;
    final int total;
    /** The number of leading levels that repeat the line before. */
    int depth;
    int labelCount;
    /** The level the line belongs to. */
    int level;
    /** The item type: 0 item, 1 to 12 subtotal, 13 grand total, 14 blank. */
    int kind;
    int type;
    /** The line's flags (node[3]). */
    final int flags;
    /** The lines of the axis the line was made for (null when it is kept alone). */
    ArrayList rows;
    /** The position of the line among the lines of its axis. */
    int position;
    /** The source rows the line aggregates (filled by the layout; empty until then). */
    ArrayList items = new ArrayList();
    ArrayList children = this.items;
    /** Set for a line whose collapse state must not change (hasCollapsedRow skips it). */
    boolean fixed;
    private boolean frozen;
    private boolean closed;
    private boolean linked;
    private boolean rollup;

    /** The line the node array describes now. */
    DataRecord(int[] node) {
        this(node, null);
    }

    /** The line the node array describes now, made for the lines of an axis (its position: their count). */
    DataRecord(int[] node, ArrayList lines) {
        this.path = node.length > 4 ? Arrays.copyOfRange(node, 4, node.length) : new int[0];
        this.keys = this.path;
        this.ids = this.path;
        this.itemIndexes = this.path;
        this.size = this.path.length;
        this.count = this.size;
        this.total = this.size;
        this.depth = node.length > 0 ? node[0] : 0;
        this.labelCount = this.depth;
        this.kind = node.length > 1 ? node[1] : 0;
        this.type = this.kind;
        this.level = node.length > 2 ? node[2] : 0;
        this.flags = node.length > 3 ? node[3] : 0;
        this.rows = lines;
        this.position = lines == null ? 0 : lines.size();
        this.indexes = this.path;
        this.fieldCount = this.size;
        this.startCol = Math.min(Math.max(this.depth, 0), this.size);
        this.endCol = Math.max(this.startCol, Math.min(this.size, this.level + 1));
        this.hasLevel = this.hasRange();
    }

    /** The same, the node array copied first when copy is set (it is copied either way). */
    DataRecord(int[] node, ArrayList lines, boolean copy) {
        this(node, lines);
    }

    /** An item line (not a total, not blank). */
    boolean isDataRow() {
        return this.kind == 0;
    }

    /** Whether the line belongs to the axis that holds the data fields (it shows one of them). */
    boolean isSubtotal() {
        return (this.flags & DATA_AXIS) != 0;
    }

    /** Whether the line is a subtotal (item types 1 to 12). */
    boolean isTotal() {
        return this.kind >= 1 && this.kind <= 12;
    }

    /** Whether the line is the grand total. */
    boolean isLeaf() {
        return this.kind == 13;
    }

    boolean isGrandTotal() {
        return this.kind == 13;
    }

    /** Whether the line is a blank line. */
    boolean isBlank() {
        return this.kind == 14;
    }

    /** A total line (a subtotal or the grand total). */
    boolean isSummary() {
        return this.isTotal() || this.isLeaf();
    }

    /** Whether the line has an item at its own level. */
    boolean hasRange() {
        return this.level >= 0 && this.level < this.size && this.path[this.level] != NO_ITEM;
    }

    /** The data field the line shows. */
    int getIndex() {
        return ((this.flags >> 1) & 0xFF) | (((this.flags >> 16) & 0xFFFF) << 8);
    }

    int getValueIndex() {
        return this.getIndex();
    }

    int getDataLevel() {
        return this.isSubtotal() ? this.getIndex() : -1;
    }

    boolean hasDataLevel() {
        return this.isSubtotal();
    }

    /** The data field a grand-total line names. */
    int getRowIndex() {
        return this.getIndex();
    }

    /** The data field whose name the line's label carries. */
    int getFieldIndex() {
        return this.getIndex();
    }

    /** The data field whose totals the line takes. */
    int totalIndex() {
        return this.getIndex();
    }

    int getLevel() {
        return this.level;
    }

    boolean isFrozen() {
        return this.frozen;
    }

    boolean isClosed() {
        return this.closed;
    }

    boolean isLinked() {
        return this.linked;
    }

    boolean isRollup() {
        return this.rollup;
    }

    /**
     * The item index chosen in each field of the axis (NO_ITEM where none is), the same array as
     * path, and their number.
     */
    final int[] indexes;
    final int fieldCount;

    /**
     * The fields the line itself selects in, from startCol up to endCol exclusive: the leading
     * levels it repeats from the line before (depth) are already applied to the rows it is matched
     * against, so they start after them; the line's own level is the last one.
     */
    final int startCol;
    final int endCol;

    /** Whether the line has an item at its own level (hasRange, fixed when the line is made). */
    final boolean hasLevel;

    /** Whether the line selects no item in any field up to its own level (the grand total). */
    boolean isEmpty() {
        for (int i = 0; i < this.endCol; i++) {
            if (this.path[i] != NO_ITEM) {
                return false;
            }
        }
        return true;
    }

    /** Whether the line's label carries the data field (a data-axis line): hasDataLevel. */
    boolean hasVariant() {
        return this.hasDataLevel();
    }

    /** The data field the label carries after "#v": getIndex. */
    int getVariant() {
        return this.getIndex();
    }

    /**
     * The word a subtotal line adds after its item's label (" Total", " Sum" ...): the function of
     * its item type, in the order PivotLayout turns a field's subtotal flags into types.
     */
    String toText(Context2 document) {
        switch (this.kind) {
            case 2:
                return " Sum";
            case 3:
                return " Count Nums";
            case 4:
                return " Count";
            case 5:
                return " Average";
            case 6:
                return " Max";
            case 7:
                return " Min";
            case 8:
                return " Product";
            case 9:
                return " StdDev";
            case 10:
                return " StdDevp";
            case 11:
                return " Var";
            case 12:
                return " Varp";
            default:
                return " Total";
        }
    }
}
