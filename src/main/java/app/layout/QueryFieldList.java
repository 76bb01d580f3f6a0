package app.layout;

/**
 * The fields of a query table (MethodInfo), in file order: its result columns (Qsif records) or
 * the columns deleted from it (the labels the Qsir record carries).
 */
class QueryFieldList extends AbstractItemList {

    @Override
    public FlagSet2 get(int index) {
        return (FlagSet2) this.items.get(index);
    }

    /** The field at the given index (the writer's name for get). */
    FlagSet2 itemAt(int index) {
        return get(index);
    }

    /** Appends the field; returns its index. */
    int add(FlagSet2 field) {
        this.items.add(field);
        return this.items.size() - 1;
    }
}
