package app.layout;

/**
 * A field of a pivot table as the layout sees it on its axis (the SXVD view of a field): the axis
 * it sits on, its position there, the cache field it shows, its captions, its items with their
 * hidden and excluded flags, the subtotal functions it shows, and its outline, collapse and repeat
 * settings. PivotField is the field itself: PivotLayout hands PivotFields to the methods that take
 * an Annotation, so PivotField is to extend this class and supply the accessors (it already has
 * getPosition, getIndex, getName, isHidden, getItems, isOutline and hasSubtotal).
 */
abstract class Annotation {
    /**
     * The axis: 0 none (page or hidden), 1 rows, 2 columns, 4 data. PivotField's own axis field
     * is this one once it extends Annotation.
     */
    int axis;

    /**
     * The cache field the view shows.
     */
    PivotField dimension;

    /**
     * How many cells the field's captions span; 0 keeps it out of the layout.
     */
    int span;

    /**
     * The slot of the field in the row or column tuples of the layout.
     */
    int slot;

    /**
     * The kind of header the field makes: 1 a label header, 2 a header with chart options.
     */
    int kind;

    /**
     * How a line item of the field is written: 1 keeps a data line item as it is, 2 makes it a
     * data item, others make it a blank line.
     */
    int mode;

    /**
     * How a data field shows its values (PivotField: the SXDI show-data-as code, 0 normal); the
     * pivot data item record writes the base item from it.
     */
    abstract int getKind();

    /**
     * The position of the field on its axis; 32765 marks a field shown on every position (the
     * data field).
     */
    abstract int getPosition();

    /**
     * The index of the field in its axis list.
     */
    abstract int getIndex();

    /**
     * The index (in the sheet's fields) of the field whose axis this one is read against.
     */
    abstract int getAxisId();

    /**
     * The index of the cache field, 0xFFFE for the data field.
     */
    abstract int getCode();

    /**
     * The caption set for the field, or null.
     */
    abstract String getName();

    /**
     * The caption shown when none is set: the cache field's name.
     */
    abstract String getDefaultName();

    /**
     * The label of a data field (its summary caption), or null; getLabelId then names it in the
     * string table (0 for none).
     */
    abstract String getLabel();

    abstract int getLabelId();

    /**
     * True when the caption is written even where labels are off.
     */
    abstract boolean isFixedLabel();

    abstract boolean isHidden();

    /**
     * The items of the field, with their hidden and excluded flags.
     */
    abstract ChoiceList getItems();

    /**
     * Whether the subtotal function flag is set (1 default, 2 sum, 4 count of values, 8 average,
     * 16 max, 32 min, 64 product, 128 count of numbers, 256 stdev, 512 stdevp, 1024 var, 2048
     * varp); for 0, whether the field shows no subtotals.
     */
    abstract boolean hasSubtotal(int flag);

    /**
     * The depth of the field on its axis (0 outermost).
     */
    abstract int getLevel();

    /**
     * The level of the field in the cache hierarchy its items come from.
     */
    abstract int getLevelIndex();

    /**
     * The item the field is filtered to (a page field's selection), -1 for none.
     */
    abstract int getSlotIndex();

    /**
     * True when the field lies on a row or column axis (its excluded items drop out); an off-axis
     * field keeps only the item at its position.
     */
    abstract boolean isOnAxis();

    /**
     * True when the items are laid out in outline form.
     */
    abstract boolean isOutline();

    /**
     * True when every item of the field is shown, data or not.
     */
    abstract boolean isFlaggedAll();

    abstract boolean isCollapsed();

    /**
     * True when the field groups the items of another (a grouping field).
     */
    abstract boolean isGroup();

    /**
     * True when the item labels repeat on every row.
     */
    abstract boolean isRepeated();

    /**
     * The subtotal test under the name the layout walks use.
     */
    boolean hasFlag(int flag) {
        return this.hasSubtotal(flag);
    }

    /**
     * The items again, as the layout walks them for their hidden flags.
     */
    ChoiceList getAttributes() {
        return this.getItems();
    }

    int getAttrCount() {
        return this.getItems().getCount();
    }

    int getSpan() {
        return this.span;
    }

    /**
     * The cache field the pivot field shows: its items' kinds (isNumber, isDecimal ...), its
     * grouping (a ChartOptions; minRow -1 when no top-N limit is set), its number format and, for
     * a calculated field, its formula.
     */
    abstract ColumnInfo getColumnInfo();

    /** The field list the pivot field belongs to (its axis fields, or the data fields for a data field). */
    abstract ElementSource getContainer();

    /** The pivot area the field's items are sorted or styled by (its field references); null when none. */
    abstract CellFormat4 getItemBlock();
}
