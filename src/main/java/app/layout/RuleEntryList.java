package app.layout;

/**
 * The filters of a pivot table's fields (SheetModel.getFilters), in record order.
 */
class RuleEntryList extends AbstractItemList {

    @Override
    public RuleEntry get(int index) {
        return (RuleEntry) this.items.get(index);
    }

    /** Adds filter at the end. */
    void append(RuleEntry filter) {
        this.items.add(filter);
    }
}
