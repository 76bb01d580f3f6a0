/*
 * Keeps key/value entries in a raw ArrayList and looks values up by key with a linear scan.
 */
package app.layout;


import java.util.ArrayList;

class RecordList extends ArrayList {
    /**
     * Returns the value of the first entry whose key matches, or -1 when no entry does or the list
     * is empty.
     */
    int getValueByKey(int key) {
        for (int i = 0; i < this.size(); ++i) {
            if (this.getEntry(i).key == key) {
                return this.getEntry(i).value;
            }
        }

        return -1;
    }

    /** The number of entries (the item lists' spelling of size()). */
    int getCount() {
        return this.size();
    }

    public KeyValueEntry getEntry(int index) {
        return ObjectLookup.castOrNull(super.get(index), KeyValueEntry.class);
    }

    /**
     * Reading through get goes through the same castOrNull conversion as getEntry.
     */
    @Override
    public Object get(int index) {
        return this.getEntry(index);
    }
}
