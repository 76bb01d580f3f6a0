/*
 * Holds an ordered list of Attachment items and an optional raw byte array, with lookup by
 * position or by name. copy makes deep copies of both: each item through its own copy method and
 * the bytes into a new array. clear empties both.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.Iterator;

public class ItemList2 implements Iterable<Attachment> {
    private ArrayList<Attachment> items = new ArrayList<>();
    private byte[] data;

    public void addItem(Attachment c) {
        // Appends to the end; the index returned by addAndGetIndex is not used.
        Lists.addAndGetIndex(items, c);
    }

    public ItemList2 copy() {
        ItemList2 dest = new ItemList2();
        for (Attachment c : this) {
            dest.addItem(c.copy());
        }

        if (data != null) {
            dest.data = new byte[data.length];
            System.arraycopy(data, 0, dest.data, 0, data.length);
        }

        return dest;
    }

    public Attachment getItem(int i) {
        return items.get(i);
    }

    public void clear() {
        items.clear();
        data = null;
    }

    public Attachment findByName(String name) {
        for (var c : items) {
            // Returns the first item whose name matches, using equalsNullSafe, or null when no
            // item matches.
            if (StringUtils2.equalsNullSafe(c.getName(), name)) {
                return c;
            }
        }

        return null;
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    final void setData(byte[] value) {
        // Keeps the caller's array itself, so later changes to that array show through here.
        this.data = value;
    }

    final byte[] getData() {
        return this.data;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Iterator<Attachment> iterator() {
        return items.iterator();
    }
}
