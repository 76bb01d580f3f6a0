package app.layout;

/**
 * One record of a pivot table's source as the layout groups it (PivotLayout.collectGroups): the
 * record's item index per cache field (an Integer, or null where the field has no item).
 */
class SourceRow {

    /** The item index of each cache field, by field position; null for no item. */
    final Object[] values;

    SourceRow(Object[] values) {
        this.values = values;
    }
}
