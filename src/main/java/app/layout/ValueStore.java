package app.layout;

/**
 * The items a chart label format keeps in order (CellValueFormat.getValueStore: the pieces of a data
 * label's custom text, by position); created on first use, empty until the reader adds to it.
 */
class ValueStore extends AbstractItemList {

    @Override
    public Object get(int index) {
        return this.items.get(index);
    }

    void add(Object item) {
        this.items.add(item);
    }
}
