package app.layout;

/**
 * A category node that stands for a number of source items rather than for one labelled value
 * (an aggregated node of the category tree): the count of items it covers. A legend label of such
 * a node with an empty text is shown as it is, without its ancestors' labels (TableLayout).
 */
class CountedNode extends OutlineNode {
    private int count;

    CountedNode(OutlineNode parent, Object owner, int count) {
        super(parent, owner);
        this.count = count;
    }

    /** The number of source items the node covers. */
    int getCount() {
        return this.count;
    }

    void setCount(int count) {
        this.count = count;
    }
}
