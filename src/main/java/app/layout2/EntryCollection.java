/*
 * Keeps package parts keyed by their own name and iterates over the stored parts through the map's
 * values.
 */
package app.layout2;

import java.util.Iterator;

final class EntryCollection implements Iterable<PackagePart> {
    private app.core.ChildList<PackagePart> entries;

    public EntryCollection() {
        this.entries = new app.core.ChildList<>(false);
    }

    final PackagePart getEntry(String path) {
        return this.entries.get(path);
    }

    final void addEntry(PackagePart part) {
        // The key is taken from the part itself, so getEntry must be given the same name string.
        this.entries.put(part.getName(), part);
    }

    @Override
    public final Iterator<PackagePart> iterator() {
        return this.entries.values().iterator();
    }
}
