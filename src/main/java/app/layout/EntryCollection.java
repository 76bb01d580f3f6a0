package app.layout;

/**
 * The commands (Entry) of one custom geometry path as EntryStore keeps them, in the order they
 * are drawn.
 */
class EntryCollection extends AbstractItemList {

    /** Appends the command; the list keeps the object itself, not a copy. */
    void add(Entry entry) {
        ListUtil.add(this.items, entry);
    }

    @Override
    public Entry get(int index) {
        return (Entry) this.items.get(index);
    }
}
