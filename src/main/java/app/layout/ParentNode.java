package app.layout;

/**
 * A run of consecutive rows the sheet layout handles alike (ShapeBuilder's row ranges, kept in a
 * RangeList): rows first..last with the same value type (hidden state and height). A row with
 * cells is a range of its own and keeps the row (cell) and its cell count, which the segment
 * matcher walks. Marked rows and the rows of a split are claimed as single-row ranges.
 */
class ParentNode {
    /** The first and last row of the range, inclusive. */
    int first;
    int last;

    /** The hidden state and height the rows share; null when the range has none of its own. */
    ValueType valueType;

    /** The row with its cells, for a range of one row with cells; null for empty rows. */
    CellRef cell;

    /** The number of cells of that row. */
    int count;

    /** Whether the row's cells take part in the layout. */
    boolean enabled = true;

    /** Set for a row that carries a marker. */
    boolean marked;

    /** 1 or 2 for the first and second split row, 0 otherwise. */
    byte splitIndex;

    ParentNode(int row) {
        this.first = row;
        this.last = row;
    }

    /**
     * The range of the row read by reader: null for a row with no cells and the sheet's default
     * value type, which needs no range of its own.
     */
    static ParentNode create(ShapeBuilder builder, RowSet rows, ChunkReader reader, ValueType valueType) {
        int row = reader.read(new RecordState(), 15).index;
        boolean hasCells = reader.getCount() > 0;
        if (!hasCells && valueType == builder.defaultValueType) {
            return null;
        }
        ParentNode node = new ParentNode(row);
        node.valueType = valueType;
        if (hasCells) {
            node.cell = new CellRef(rows.owner, rows, reader, false);
            node.count = reader.getCount();
        }
        return node;
    }

    /**
     * Whether next, the range of the following row, can be joined to this one: both are rows
     * without cells, unmarked, with the same value type.
     */
    boolean canAppend(ShapeBuilder builder, ParentNode next) {
        return next.first == this.last + 1
                && this.cell == null && next.cell == null
                && !this.marked && !next.marked
                && this.valueType == next.valueType;
    }

    /** Takes over the rows' state from the range other was split from. */
    void inherit(ParentNode other) {
        this.valueType = other.valueType;
        this.cell = other.cell;
        this.count = other.count;
        this.enabled = other.enabled;
        this.marked = other.marked;
    }
}
