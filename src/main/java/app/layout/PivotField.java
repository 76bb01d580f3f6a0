package app.layout;

/**
 * A field of a pivot table (SXVD with its SXVDEX extension in BIFF, a pivotField in XLSX, a
 * data-pilot field in ODS): the source column it comes from, the axis it is placed on, its items,
 * its subtotals, how it is sorted and laid out, and the data-field settings when it is summarized.
 */
class PivotField extends Annotation {
    /** SXVDEX option bits (MS-XLS): show all items, auto sort, ascending sort. */
    static final int SHOW_ALL_ITEMS = 0;
    static final int AUTO_SORT = 9;
    static final int ASCEND_SORT = 10;
    /** The layout bits that follow them: outline form, blank row after each item, subtotals at top. */
    static final int OUTLINE = 21;
    static final int INSERT_BLANK_ROW = 22;
    static final int SUBTOTAL_AT_TOP = 23;

    /** The pivot table the field belongs to. */
    SheetModel owner;

    /** The field list the field is kept in (the table's fields, or its data fields). */
    ElementSource container;

    /** The field's index among the pivot table's fields (-2 for the values pseudo field). */
    int index;

    /** The axis: 0 none, 1 row, 2 column, 4 page, 8 data. */
    // (axis: Annotation's field)

    /** The field's items (SXVI). */
    ChoiceList items;

    /** The source column of the cache the field shows. */
    ColumnInfo columnInfo;

    /** The item block (SXVDEX extension data and item formats). */
    CellFormat4 itemBlock;

    /** The number format of a data field. */
    NumberFormatRef formatRef;

    /** The data-field settings and their item info. */
    LabelNamer dataInfo;
    ChoiceState cellInfo;

    /** The field a data field summarizes. */
    PivotField sourceField;

    /** The second name stored with the field (SXVDEX), besides the display name. */
    String secondaryName;

    /** Set when an item of the field has the "hidden" choice flag. */
    boolean choiceFlagSet;

    /** Items that are hidden still take part in the layout. */
    boolean keepHiddenItems;

    /** The subtotal functions (SXVD grbitSub: 1 default, 2 sum, 4 counta, 8 average, ...). */
    int subtotalMask;

    /** SXVDEX option bits, see the constants. */
    private int options;

    private String name;
    private boolean hidden;
    private int position;
    private int function;
    private int selectedIndex = -1;
    private boolean collapsed;
    private boolean compact = true;

    /** How the field's values and label are shown (number format, display text). */
    final Display display = new Display();

    {
        this.display.pivotField = this;
    }

    PivotField() {
    }

    PivotField(ElementSource container) {
        this.container = container;
    }

    PivotField(SheetModel owner, ElementSource container) {
        this.owner = owner;
        this.container = container;
    }

    ChoiceList getItems() {
        return this.items;
    }

    /** Sets or clears one option bit. */
    void setOption(int bit, boolean on) {
        this.options = on ? this.options | (1 << bit) : this.options & ~(1 << bit);
    }

    private boolean hasOption(int bit) {
        return (this.options & (1 << bit)) != 0;
    }

    /** Whether the subtotal function flag is set; for 0, whether the field has no subtotals. */
    boolean hasSubtotal(int flag) {
        return flag == 0 ? this.subtotalMask == 0 : (this.subtotalMask & flag) != 0;
    }

    /** The default (automatic) subtotal. */
    boolean hasDefault() {
        return (this.subtotalMask & 1) != 0;
    }

    void setSubtotal(int flag, boolean on) {
        this.subtotalMask = on ? this.subtotalMask | flag : this.subtotalMask & ~flag;
    }

    /** Replaces the subtotal functions with mask, or with on false clears the functions in mask. */
    void setSubtotals(int mask, boolean on) {
        this.subtotalMask = on ? mask : this.subtotalMask & ~mask;
    }

    /**
     * Bits of the BIFF12 field record kept as BiffSheetReader reads them (the status byte's bits 4
     * and 7, the extension word's bits 2 to 4); nothing interprets them yet.
     */
    private boolean statusBit4;
    boolean statusBit7;
    private boolean extendedBit2Clear;
    private boolean extendedBit3;
    boolean extendedBit4;

    /** The data-axis bit (0x08) of the record's axis bits; data fields are marked too. */
    private boolean marked;

    /** The first value of a data-axis field's values item (index 0xFFFE), or null. */
    private Integer baseValue;

    /** Set when a page field with one item selectable starts on its default (all) item. */
    private boolean defaulted;

    void setStatusBit4(boolean statusBit4) {
        this.statusBit4 = statusBit4;
    }

    void setExtendedBit2Clear(boolean extendedBit2Clear) {
        this.extendedBit2Clear = extendedBit2Clear;
    }

    void setExtendedBit3(boolean extendedBit3) {
        this.extendedBit3 = extendedBit3;
    }

    void setMarked(boolean marked) {
        this.marked = marked;
    }

    /** Whether the data-axis bit is set (setMarked). */
    boolean isFlagged() {
        return this.marked;
    }

    Integer getBaseValue() {
        return this.baseValue;
    }

    void setBaseValue(Integer baseValue) {
        this.baseValue = baseValue;
    }

    boolean isDefaulted() {
        return this.defaulted;
    }

    void setDefaulted(boolean defaulted) {
        this.defaulted = defaulted;
    }

    /** Whether the field shows subtotals at all (any subtotal function is set). */
    boolean isSubtotalShown() {
        return this.subtotalMask != 0;
    }

    /** Whether more than one item of a page field may be selected. */
    private boolean multiSelect;

    boolean isMultiSelect() {
        return this.multiSelect;
    }

    void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    boolean showEmpty() {
        return hasOption(SHOW_ALL_ITEMS);
    }

    void setShowEmpty(boolean showEmpty) {
        setOption(SHOW_ALL_ITEMS, showEmpty);
    }

    /** Sorted by the items (auto sort). */
    boolean isSorted() {
        return hasOption(AUTO_SORT);
    }

    void setAutoSort(boolean autoSort) {
        setOption(AUTO_SORT, autoSort);
    }

    boolean isDefaultSort() {
        return !isSorted();
    }

    boolean isAscending() {
        return hasOption(ASCEND_SORT);
    }

    void setSortAscending(boolean ascending) {
        setOption(ASCEND_SORT, ascending);
    }

    boolean isDescending() {
        return isSorted() && !isAscending();
    }

    boolean isOutline() {
        return hasOption(OUTLINE);
    }

    void setOutline(boolean outline) {
        setOption(OUTLINE, outline);
    }

    boolean insertsBlankRows() {
        return hasOption(INSERT_BLANK_ROW);
    }

    void setAddEmptyLines(boolean addEmptyLines) {
        setOption(INSERT_BLANK_ROW, addEmptyLines);
    }

    boolean isSubtotalsAtTop() {
        return hasOption(SUBTOTAL_AT_TOP);
    }

    void setSubtotalsAtTop(boolean atTop) {
        setOption(SUBTOTAL_AT_TOP, atTop);
    }

    /** The display name set for the field; null when it shows its source name. */
    /** Whether the field's items are shown in compact form (one column with the next row field); true by default. */
    boolean isCompact() {
        return this.compact;
    }

    void setCompact(boolean compact) {
        this.compact = compact;
    }

    /** The field's index among the pivot table's fields (-2 for the values pseudo field). */
    int getIndex() {
        return this.index;
    }

    /** Whether the field is on the data axis (a value field). */
    boolean isDataField() {
        return (this.axis & 8) != 0;
    }

    /**
     * Whether an expanded item of the field heads its child rows with a row of its own that holds
     * no values (outline form with the subtotal at the bottom or none).
     */
    boolean hasChildren() {
        return isOutline() && !isSubtotalsAtTop();
    }

    /** Whether the field's item labels are repeated on every row of the item (fill-down labels). */
    boolean repeatLabels;

    /**
     * Whether the field is a data field whose values are stacked in rows (the table shows its data
     * fields on the row axis).
     */
    boolean isStacked() {
        return isDataField() && this.owner != null && this.owner.valuesInRows;
    }

    /**
     * The index of the field this one is grouped with (the base field of a date or range grouping),
     * -1 when the field is not linked to another.
     */
    int getLinkedField() {
        return this.linkedField;
    }

    /** No reader links fields yet (SXFDB ifdbBase / fieldGroup base are not kept), so -1. */
    private int linkedField = -1;

    /** Whether this is the values pseudo field ("Values"/"Data" button, index -2). */
    boolean isDataLayoutField() {
        return this.index == -2;
    }

    String getName() {
        return this.name;
    }

    /**
     * The name of the cache field the field shows (its source column); the field's own name when
     * it has no source column (the data layout field).
     */
    String getSourceName() {
        return this.columnInfo != null ? this.columnInfo.name : this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    boolean isHidden() {
        return this.hidden;
    }

    void setHiddenFlag(boolean hidden) {
        this.hidden = hidden;
    }

    /** The field's position on its axis (or among the data fields). */
    int getPosition() {
        return this.position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /** The summary function of a data field. */
    int getFunction() {
        return this.function;
    }

    void setFunction(int function) {
        this.function = function;
    }

    /** The selected item of a page field; -1 for none. */
    int getSelectedIndex() {
        return this.selectedIndex;
    }

    void setSelectedIndex(short selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * How a data field shows its values (dataInfo.staff, the SXDI df / showDataAs code): 0 normal,
     * 1 difference from, 2 percent of, 3 percent difference from, 4 running total, 5..7 percent of
     * row, column, total, 8 index, up to 13 and 14 rank ascending and descending.
     */
    int getKind() {
        return this.dataInfo == null ? 0 : this.dataInfo.staff;
    }

    /** The field a "show values as" calculation refers to (SXDI isxvd). */
    int getBaseField() {
        return this.dataInfo == null ? 0 : this.dataInfo.measure;
    }

    /** The item of the base field it refers to, or the previous/next item markers (SXDI isxvi). */
    int getBaseItem() {
        return this.dataInfo == null ? 0 : this.dataInfo.tick;
    }

    /** The number format id of a data field's values (SXDI ifmt); 0 for none. */
    int getFormatId() {
        return this.dataInfo == null ? 0 : this.dataInfo.slot;
    }

    /** The format code of a data field's values; "" when the field has none. */
    String getFormatPattern() {
        return this.dataInfo == null || this.dataInfo.prefix == null ? "" : this.dataInfo.prefix;
    }

    /**
     * The data field (index among the data fields) the items are sorted by when sorted by value
     * (SXVDEX isxdiAutoSort); -1 sorts by the items themselves.
     */
    private int autoSortField = -1;

    /** The top/bottom filter (AutoShow): on or off, the data field it ranks by and how many items it keeps. */
    private boolean autoShow;
    private int autoShowField = -1;
    private int autoShowCount = 10;

    int getSortFieldIndex() {
        return this.autoSortField;
    }

    void setSortFieldIndex(int dataField) {
        this.autoSortField = dataField;
    }

    boolean isAutoShow() {
        return this.autoShow;
    }

    int getAutoShowField() {
        return this.autoShowField;
    }

    int getAutoShowCount() {
        return this.autoShowCount;
    }

    /** SXVDEX fTopAutoShow (MS-XLS, bit 12): AutoShow keeps the top items, else the bottom ones. */
    static final int TOP_AUTO_SHOW = 12;

    /** Whether AutoShow keeps the highest-ranked items (true) or the lowest (false). */
    boolean isTopAutoShow() {
        return hasOption(TOP_AUTO_SHOW);
    }

    /** Keeps the count top (or bottom) items ranked by data field dataField. */
    void setAutoShow(boolean on, int dataField, int count) {
        this.autoShow = on;
        this.autoShowField = dataField;
        this.autoShowCount = count;
    }

    boolean isExpanded() {
        return !this.collapsed;
    }

    /** Whether the field's items carry formatting of their own (SXAddl field flag, bit 3); off unless set. */
    private boolean formatted;

    boolean isFormatted() {
        return this.formatted;
    }

    void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /*
     * The axis view of the field (Annotation), as PivotLayout walks it.
     */

    /** The field itself: its index among the pivot table's fields. */
    @Override
    int getAxisId() {
        return this.index;
    }

    /** The cache field shown: the field's index, 0xFFFE for the values (data) pseudo field. */
    @Override
    int getCode() {
        return this.index == -2 ? 0xFFFE : this.index;
    }

    /** The cache field's name, shown when no caption is set. */
    @Override
    String getDefaultName() {
        return this.getSourceName();
    }

    /** The caption of a data field (its display text); null when none is set. */
    @Override
    String getLabel() {
        return this.display.text;
    }

    /** No caption is kept in a string table here. */
    @Override
    int getLabelId() {
        return 0;
    }

    @Override
    boolean isFixedLabel() {
        return false;
    }

    /** The depth of the field on its axis: its position there. */
    @Override
    int getLevel() {
        return this.getPosition();
    }

    /** Fields of a plain cache have one level. */
    @Override
    int getLevelIndex() {
        return 0;
    }

    /** The item a page field is filtered to, -1 for none. */
    @Override
    int getSlotIndex() {
        return this.getSelectedIndex();
    }

    /** On the row or the column axis. */
    @Override
    boolean isOnAxis() {
        return this.axis == 1 || this.axis == 2;
    }

    /** Every item is shown, data or not. */
    @Override
    boolean isFlaggedAll() {
        return this.showEmpty();
    }

    @Override
    boolean isCollapsed() {
        return this.collapsed;
    }

    @Override
    boolean isGroup() {
        return false;
    }

    @Override
    boolean isRepeated() {
        return false;
    }

    /** The cache field this pivot field shows (Annotation's view of columnInfo). */
    @Override
    ColumnInfo getColumnInfo() {
        return this.columnInfo;
    }

    /** The field list this field belongs to (Annotation's view of container). */
    @Override
    ElementSource getContainer() {
        return this.container;
    }

    /** The pivot area read for this field (Annotation's view of itemBlock). */
    @Override
    CellFormat4 getItemBlock() {
        return this.itemBlock;
    }

    /** The value of the top 10 filter that applies to the field (BiffSheetReader, from the field's pivot filter). */
    double filterValue;
}
