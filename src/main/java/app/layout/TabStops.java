package app.layout;

/**
 * The tab stops of a chart axis node's text (ElementNode2): positions along the node, in order;
 * reset with the node's other formats.
 */
class TabStops extends AbstractItemList {

    /** The chart view and the node the tab stops belong to. */
    private final PageView view;
    private final ElementNode2 node;

    TabStops(PageView view, ElementNode2 node) {
        this.view = view;
        this.node = node;
    }

    @Override
    public Object get(int index) {
        return this.items.get(index);
    }

    /** The tab stop at index, in order. */
    TabStop tabAt(int index) {
        return (TabStop) this.items.get(index);
    }

    /** Removes every tab stop. */
    void clear() {
        this.items.clear();
    }
}
