package app.layout;

/**
 * The conditional formats of a pivot table (ClassBuilder), in record order. The reader starts
 * each format with lastIndex, which appends a new one and gives its index.
 */
class ClassBuilderList extends AbstractItemList {
    private final SheetModel owner;

    ClassBuilderList(SheetModel owner) {
        this.owner = owner;
    }

    @Override
    public ClassBuilder get(int index) {
        return (ClassBuilder) this.items.get(index);
    }

    /**
     * How many of the formats apply a newer (x14) conditional format (ConditionalFormat.isExtended):
     * the formats the newer pivot records (1147) are written for.
     */
    int countExtended() {
        int count = 0;
        for (int i = 0; i < this.getCount(); i++) {
            ConditionalFormat format = this.get(i).getRow();
            if (format != null && format.isExtended()) {
                count++;
            }
        }
        return count;
    }

    /** Appends a new conditional format of the table and returns its index (the last one). */
    int lastIndex() {
        ListUtil.add(this.items, new ClassBuilder(this.owner));
        return this.items.size() - 1;
    }
}
