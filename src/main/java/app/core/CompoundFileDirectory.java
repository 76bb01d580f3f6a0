/*
 * Keeps an ordered list of directory entries, referenced by index, and can write them all out as
 * one sector-aligned buffer. Entries link to each other through child, leftSibling and
 * rightSibling index fields. Lookup by name starts at the child of entry 0 and walks only sibling
 * links, recursing left before right. Every link is resolved through getLinked, which turns
 * missing, out-of-range or self-pointing indices into null so the walk stops there.
 */
package app.core;

import java.util.ArrayList;

final class CompoundFileDirectory {
    // Depth-first search through the sibling tree; visited indices are recorded to avoid cycles.
    private DirectoryEntry findEntry(DirectoryEntry entry, String name, SparseArray<Boolean> checked) {
        // Names are compared with a null-tolerant equality, so an entry with a null name matches a
        // search for null.
        if (StringUtils2.equalsNullSafe(entry.name, name)) {
            return entry;
        }
        DirectoryEntry leftEntry = getLinked(entry, entry.leftSibling);
        // The index is read as unsigned 32-bit, so a stored -1 becomes 4294967295; that never
        // equals a real list position, and getLinked has already returned null for it.
        if (!(leftEntry == null || checked.containsKey((int) (((long) entry.leftSibling) & 4294967295L)))) {
            int leftIndex = (int) (((long) entry.leftSibling) & 4294967295L);
            // The index is recorded before recursing, so a link that loops back to an entry
            // already on the path is skipped rather than searched again.
            checked.add(leftIndex, false);
            DirectoryEntry leftMatch = findEntry(leftEntry, name, checked);
            if (leftMatch != null) {
                return leftMatch;
            }
        }
        DirectoryEntry rightEntry = getLinked(entry, entry.rightSibling);
        if (rightEntry != null && !checked.containsKey((int) (4294967295L & ((long) entry.rightSibling)))) {
            int rightIndex = (int) (4294967295L & ((long) entry.rightSibling));
            checked.add(rightIndex, false);
            DirectoryEntry rightMatch = findEntry(rightEntry, name, checked);
            if (rightMatch != null) {
                return rightMatch;
            }
        }
        return null;
    }

    /**
     * A list position is the index that other entries use in their link fields, so removing or
     * reordering entries would break those links.
     */
    private ArrayList<DirectoryEntry> entries = new ArrayList<>();

    /**
     * Needs at least one entry, because get(0) on an empty list throws; entry 0 acts as the root
     * and its own name is never compared.
     */
    final DirectoryEntry find(String name) {
        return findEntry(getLinked(get(0), get(0).child), name, new SparseArray<>());
    }

    final void add(DirectoryEntry entry) {
        Lists.addAndGetIndex(this.entries, entry);
    }

    /**
     * The unsigned comparison also rejects negative indices other than -1; for example -2 becomes
     * 4294967294, which is at least any list size, so the result is null.
     */
    final DirectoryEntry getLinked(DirectoryEntry entry, int index) {
        if (index == -1 || (((long) index) & 4294967295L) >= ((long) this.entries.size()) || entry == get(index)) {
            return null;
        }
        return get(index);
    }

    final DirectoryEntry get(int index) {
        return this.entries.get((int) (((long) index) & 4294967295L));
    }

    final int size() {
        return this.entries.size();
    }

    final Buffer2 serialize() {
        Buffer2 buffer = new Buffer2();
        PrimitiveWriter data = new PrimitiveWriter(buffer, TextEncoding.utf16Le());
        int index = 0;
        // Entries are written in list order, so each one's position in the output matches the
        // index used by the links.
        while (((long) index) < ((long) this.entries.size())) {
            get(index).writeTo(data);
            index++;
        }
        // Pad with empty entries up to a 512-byte sector boundary.
        DirectoryEntry blank = new DirectoryEntry();
        // Reuses one blank entry and appends it until the buffer length is a multiple of 512.
        while (buffer.getLength() % 512 != 0) {
            blank.writeTo(data);
        }
        return buffer;
    }
}
