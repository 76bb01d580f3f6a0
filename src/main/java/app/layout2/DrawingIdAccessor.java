/*
 * Gives lazy access to an id table kept in the page settings' store under key 2350's neighbour key
 * 2380. On first use the table is created, sized from the counter stored under key 2350, and put
 * back into the store.
 */
package app.layout2;

public class DrawingIdAccessor {

    private PageSettings context;

    DrawingIdAccessor(PageSettings context) {
        this.context = context;
    }

    private int readCounter() {
        // The unboxing cast throws if the resolved value is null or not an Integer.
        return (Integer) getProperty(2350);
    }

    private Object getProperty(int key) {
        return context.getStore().resolve(key);
    }

    private ItemList13 getIdTable() {
        ItemList13 table = (ItemList13)
                context.getStore().peek(2380);
        // peek is used rather than resolve, so a missing table is built only once and later calls
        // reuse the stored one.
        if (table == null) {
            table = new ItemList13();
            table.resize(readCounter());
            context.getStore().put(2380, table);
        }
        return table;
    }

    public ColumnWidth getEntry(int index) {
        return getIdTable().getItem(index);
    }

    public int getCount() {
        // Returns the stored counter, not a count taken from the table.
        return readCounter();
    }
}
