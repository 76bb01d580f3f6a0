package app.layout;

/**
 * One filter column of an AutoFilter (BrtBeginFilterColumn / AUTOFILTER, XLSX filterColumn): the
 * column number within the filter range, the drop-down button flags, and the filter it applies.
 * The filter type says what getValue holds: 0 a colour filter (CellColorFilter), 1 custom
 * filters (RuleGroup of ArrayItem), 2 a dynamic filter (DynamicFilter), 3 value filters
 * (CellValueFilters), 4 an icon filter (Range: icon set, icon id), 5 a top 10 filter
 * (StyleState2: top, percent, count; data = the filter value), 6 no filter.
 */
class FormulaCell {
    /** The columns of the AutoFilter this column belongs to. */
    private final FilterColumnList columns;

    /** The column number, counted from the first column of the filter range. */
    private final int index;

    /** Whether the drop-down button is hidden (fHideArrow / hiddenButton). */
    private boolean hiddenButton;

    /** Whether the drop-down button is shown (not fNoBtn / showButton). */
    private final boolean showButton;

    private int filterType = 6;

    private Object filter;

    FormulaCell(FilterColumnList columns, int index, boolean hiddenButton, boolean showButton) {
        this.columns = columns;
        this.index = index;
        this.hiddenButton = hiddenButton;
        this.showButton = showButton;
    }

    /** The filter columns of the AutoFilter this column belongs to. */
    FilterColumnList getContext() {
        return this.columns;
    }

    /** A column of the filter with the drop-down button shown (the writers' default). */
    FormulaCell(FilterColumnList columns, int index) {
        this(columns, index, false, true);
    }

    /** Filters the column for blank cells: a value filter that keeps blanks only. */
    void setEmpty() {
        CellValueFilters values = new CellValueFilters();
        values.setBlank(true);
        this.setFilterType(3);
        this.setFilter(values);
    }

    /** Filters the column for non-blank cells: one custom criterion, not equal to the empty text. */
    void setMissing() {
        RuleGroup group = new RuleGroup();
        ArrayItem item = new ArrayItem(this);
        item.set(5, 4, "");
        group.addRule(item);
        this.setFilterType(1);
        this.setFilter(group);
    }

    /** Adds text to the values the column keeps, turning the column into a value filter first when it is none. */
    void addResult(String text) {
        if (this.filterType != 3 || !(this.filter instanceof CellValueFilters)) {
            this.setFilterType(3);
            this.setFilter(new CellValueFilters());
        }
        ((CellValueFilters) this.filter).addValue(text);
    }

    /**
     * Makes the column a custom filter of one or two "equals" criteria: value1 of kind1 and, unless
     * kind2 is 6 (no second value), value2 of kind2; matchAll says whether both must hold.
     */
    void assign(int kind1, Object value1, boolean matchAll, int kind2, Object value2) {
        RuleGroup group = new RuleGroup();
        group.setMatchAll(matchAll);
        ArrayItem first = new ArrayItem(this);
        first.set(2, kind1, value1);
        group.addRule(first);
        if (kind2 != 6) {
            ArrayItem second = new ArrayItem(this);
            second.set(2, kind2, value2);
            group.addRule(second);
        }
        this.setFilterType(1);
        this.setFilter(group);
    }

    /** The AutoFilter this column belongs to. */
    ColorRef getOwner() {
        return this.columns.getOwner();
    }

    int getIndex() {
        return this.index;
    }

    boolean isHiddenButton() {
        return this.hiddenButton;
    }

    void setHiddenButton(boolean hiddenButton) {
        this.hiddenButton = hiddenButton;
    }

    boolean isShowButton() {
        return this.showButton;
    }

    /** The filter type (see the class comment). */
    int getType() {
        return this.filterType;
    }

    void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /** The filter object of the type, null for type 6. */
    Object getValue() {
        return this.filter;
    }

    void setFilter(Object filter) {
        this.filter = filter;
    }
}
