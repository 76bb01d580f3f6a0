package app.layout2;

import java.util.ArrayList;

/**
 * The cell entries of one table row, kept in the order they are added, which is the order of
 * their offsets along the row.
 */
final class OffsetList {
    private final ArrayList<SortKey2> items = new ArrayList<SortKey2>();

    final void addItem(SortKey2 item) {
        this.items.add(item);
    }

    /**
     * The entry that starts at the given offset, or null when no entry of the row starts there.
     */
    final SortKey2 findByOffset(int offset) {
        for (SortKey2 item : this.items) {
            if (item.index == offset) {
                return item;
            }
        }
        return null;
    }
}
