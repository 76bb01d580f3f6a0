package app.layout;

import java.util.HashMap;

/**
 * The CellSink of one sort key (one window of SORT / SORTBY): it places each written cell by its
 * key among the cells already written in its group, moving the later cells one slot on, so the
 * cells of a group stay in key order (equal keys in the order they were written). Each cell's
 * value is the id of its key's class: cells with equal keys in a group share it, any other key
 * gets an id of its own, so runs of equal values are the ties a next key has to split.
 * <p>
 * The order of the kinds of values is numbers, texts, logicals, errors, and empty cells last;
 * descending (flagged) reverses all but the empty cells. Texts compare by the workbook's collation
 * without regard to case; unless literal, a text that reads as a number sorts as that number. A
 * map, when given, holds custom ranks of texts (Integer), which order before the natural order.
 * The multi flag of the callers (false in every call) does not change the order of one key.
 */
class CellWriter2 implements CellSink {
    private final OffsetCell[] cells;
    private final Operand[] keys;
    private final boolean descending;
    private final EvalContext context;
    private final boolean literal;
    private final HashMap ranks;
    private int nextId;

    CellWriter2(OffsetCell[] cells, boolean descending, EvalContext context, boolean literal, boolean multi,
            HashMap ranks) {
        this.cells = cells;
        this.keys = new Operand[cells.length];
        this.descending = descending;
        this.context = context;
        this.literal = literal;
        this.ranks = ranks;
        int max = 0;
        for (OffsetCell cell : cells) {
            max = Math.max(max, cell.getValue());
        }
        this.nextId = max + 1;
    }

    @Override
    public boolean isFlagged() {
        return this.descending;
    }

    @Override
    public boolean write(Operand key, int slot, int count, int groupStart) {
        boolean tie = false;
        for (int j = slot; j < slot + count && j < this.cells.length; j++) {
            OffsetCell cell = this.cells[j];
            // the first slot after the written keys of the group that sorts after the key
            int low = groupStart;
            int high = j;
            while (low < high) {
                int mid = (low + high) >>> 1;
                if (this.compare(this.keys[mid], key) <= 0) {
                    low = mid + 1;
                } else {
                    high = mid;
                }
            }
            System.arraycopy(this.cells, low, this.cells, low + 1, j - low);
            System.arraycopy(this.keys, low, this.keys, low + 1, j - low);
            this.cells[low] = cell;
            this.keys[low] = key;
            if (low > groupStart && this.compare(this.keys[low - 1], key) == 0) {
                cell.setValue(this.cells[low - 1].getValue());
                tie = true;
            } else {
                cell.setValue(this.nextId++);
            }
        }
        return tie;
    }

    /** The order of a against b as this key sorts them. */
    private int compare(Operand a, Operand b) {
        int kindA = this.kind(a);
        int kindB = this.kind(b);
        // empty cells go last in either direction
        if (kindA == 4 || kindB == 4) {
            return Integer.compare(kindA == 4 ? 1 : 0, kindB == 4 ? 1 : 0);
        }
        int order;
        if (kindA != kindB) {
            order = Integer.compare(kindA, kindB);
        } else {
            order = this.compareSameKind(kindA, a, b);
        }
        return this.descending ? -order : order;
    }

    /** 0 number, 1 text, 2 logical, 3 error, 4 empty. */
    private int kind(Operand value) {
        switch (value.size()) {
            case 1:
                return 0;
            case 2:
                return !this.literal && this.textNumber(value) != null ? 0 : 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return 4;
        }
    }

    private Double textNumber(Operand value) {
        double d = NumberText.toDouble(((EmptyValue) value).getText());
        return Double.isNaN(d) ? null : d;
    }

    private int compareSameKind(int kind, Operand a, Operand b) {
        switch (kind) {
            case 0:
                return Double.compare(this.number(a), this.number(b));
            case 1: {
                String ta = ((EmptyValue) a).getText();
                String tb = ((EmptyValue) b).getText();
                if (this.ranks != null) {
                    Object ra = this.ranks.get(ta);
                    Object rb = this.ranks.get(tb);
                    if (ra != null || rb != null) {
                        if (ra == null) {
                            return 1;
                        }
                        if (rb == null) {
                            return -1;
                        }
                        return Integer.compare((Integer) ra, (Integer) rb);
                    }
                }
                return this.context.renderContext.colorMap.compare(ta, tb, false);
            }
            case 2:
                return Boolean.compare(((BooleanValue) a).booleanValue(), ((BooleanValue) b).booleanValue());
            default:
                return Integer.compare(((ErrorValue) a).getCode(), ((ErrorValue) b).getCode());
        }
    }

    private double number(Operand value) {
        if (value.size() == 1) {
            return ((NumberValue2) value).doubleValue();
        }
        return this.textNumber(value);
    }
}
