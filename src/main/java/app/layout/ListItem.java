package app.layout;

/**
 * An item of an indexed list (RowList's rows, ItemList2's items): the list it belongs to and its
 * index (for a row, the sheet row it stands for).
 */
class ListItem {

    private final AbstractItemList owner;

    private int index;

    ListItem(AbstractItemList owner) {
        this.owner = owner;
    }

    AbstractItemList getOwner() {
        return this.owner;
    }

    int getIndex() {
        return this.index;
    }

    void setIndex(int index) {
        this.index = index;
    }
}
