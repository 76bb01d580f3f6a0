package app.layout;

/**
 * The filter rules of a pivot table's fields (FieldRule), in the order the table lists them.
 */
class FieldRuleList extends AbstractItemList {

    @Override
    public FieldRule get(int index) {
        return (FieldRule) this.items.get(index);
    }

    /** Appends rule; returns its index. */
    int add(FieldRule rule) {
        this.items.add(rule);
        return this.items.size() - 1;
    }
}
