package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;

/**
 * One conditional format of a sheet (a CONDFMT / CONDFMT12 record or an XLSB conditional
 * formatting block): the ranges it applies to and its rules (ParentEntry) in the order they were
 * read.
 */
class ConditionalFormat {
    /** The list of the sheet's conditional formats this one belongs to. */
    final ConditionalFormatList owner;
    /** The sheet the format is on (the list's sheet; null for a list made without one). */
    final Sheet sheet;
    /** The cells the rules apply to, in file order. */
    ArrayList<CellRange> ranges = new ArrayList<CellRange>();
    /** Whether the format belongs to a pivot table (its rules follow the pivot's areas). */
    boolean pivot;
    /** Whether the rules must be recalculated on every change (the record's fToughRecalc bit). */
    boolean toughRecalc;
    private final ArrayList<ParentEntry> rules = new ArrayList<ParentEntry>();

    ConditionalFormat(ConditionalFormatList owner) {
        this.owner = owner;
        this.sheet = owner == null ? null : owner.sheet;
    }

    /**
     * The rule operator code of a file's comparison operator (BIFF8 CF / CF12 cp, XLSB CFOper:
     * 1 between, 2 not between, 3 equal, 4 not equal, 5 greater, 6 less, 7 greater or equal, 8
     * less or equal): 0 between, 1 equal, 2 greater, 3 greater or equal, 4 less, 5 less or equal,
     * 7 not between, 8 not equal, and 6 (no comparison) for any other value.
     */
    static int operatorOf(int code) {
        switch (code) {
            case 1:
                return 0;
            case 2:
                return 7;
            case 3:
                return 1;
            case 4:
                return 8;
            case 5:
                return 2;
            case 6:
                return 4;
            case 7:
                return 3;
            case 8:
                return 5;
            default:
                return 6;
        }
    }

    /** Whether the cell at row, column lies in one of the format's ranges. */
    boolean contains(int row, int column) {
        for (CellRange range : this.ranges) {
            if (range.contains(row, column)) {
                return true;
            }
        }
        return false;
    }

    int getRuleCount() {
        return this.rules.size();
    }

    ParentEntry getRule(int index) {
        return this.rules.get(index);
    }

    void addRule(ParentEntry rule) {
        this.rules.add(rule);
    }

    /** Adds the cell ranges of ranges (CellRange items, e.g. an IntervalList) to the ranges the format applies to. */
    void addRanges(Iterable ranges) {
        for (Object range : ranges) {
            this.ranges.add((CellRange) range);
        }
    }

    /**
     * Whether the format is one of the newer (x14) formats: a rule of it has a rule id (the GUID
     * the x14 records refer to it by). A pivot table's x14 formats are written with the newer
     * pivot records (1147), the others with the older ones (558).
     */
    boolean isExtended() {
        for (ParentEntry rule : this.rules) {
            if (rule.getGuid() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the ranges of a binary CONDFMT record body: the rule count (2 bytes), the id with the
     * recalculation bit (2), the bounding range (8), then the range count (2) and the ranges as
     * first row, last row, first column, last column (2 bytes each).
     */
    void load(byte[] data, int length) {
        if (length < 14) {
            return;
        }
        this.toughRecalc = (ByteEncoder.readShort(data, 2) & 1) != 0;
        int count = ByteEncoder.readShort(data, 12) & 0xFFFF;
        int pos = 14;
        for (int i = 0; i < count && pos + 8 <= length; i++, pos += 8) {
            CellRange range = new CellRange();
            range.firstRow = ByteEncoder.readShort(data, pos) & 0xFFFF;
            range.lastRow = ByteEncoder.readShort(data, pos + 2) & 0xFFFF;
            range.firstColumn = ByteEncoder.readShort(data, pos + 4) & 0xFFFF;
            range.lastColumn = ByteEncoder.readShort(data, pos + 6) & 0xFFFF;
            this.ranges.add(range);
        }
    }
}
