package app.layout;

/**
 * A filter rule of a pivot table field (SheetModel.getSortRules): the field it filters (its index
 * among the table's fields), the label pattern that picks the field's items (a wildcard pattern:
 * '*' any run of characters, '?' one character, '~' takes the next character literally; no
 * pattern: the rule picks nothing by label), and the value field a value rule measures (its index
 * among the value fields; -1 for a label rule).
 */
class FieldRule {

    /** The index of the filtered field among the table's fields. */
    int fieldIndex;

    /** The label pattern; null or blank when the rule has none. */
    String expression;

    /** The value field the rule measures; -1 when it measures none. */
    private int index = -1;

    /** The value field the rule measures; -1 when it measures none. */
    int getIndex() {
        return this.index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    /** A matcher of the rule's label pattern. */
    LabelMatcher getMatcher() {
        return new LabelMatcher(this.expression);
    }
}
