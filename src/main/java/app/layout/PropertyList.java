package app.layout;

/**
 * The columns of a table (list object), in column order.
 */
class PropertyList extends AbstractItemList {

    @Override
    public Property get(int index) {
        return (Property) this.items.get(index);
    }

    void add(Property column) {
        ListUtil.add(this.items, column);
    }

    /** Inserts a column at position; the later columns move right. */
    void insert(int position, Property column) {
        this.items.add(position, column);
    }

    /** The first column with the name, compared without regard to case; null when none. */
    Property findByName(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            Property column = this.get(i);
            if (column.getName() != null && column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }
}
