/*
 * Maps integer indexes to entries that each hold a format state, and can produce a copy entry by
 * entry.
 */
package app.layout2;

final class IndexedMatrixMap {
    private app.core.IntKeyDictionary<ColorIndexEntry> entries = new app.core.IntKeyDictionary<>();

    final int size() { return entries.getCount(); }

    final FormatState2 getMatrix(int index) {
        ColorIndexEntry entry = entries.get(index);
        // A missing index yields a fresh default state that is not stored, so changes to it are
        // lost unless passed to putMatrix.
        return entry != null ? entry.getFill() : new FormatState2();
    }

    final void putMatrix(int index, FormatState2 matrix) { entries.set(index, new ColorIndexEntry(index, matrix)); }

    final Iterable<ColorIndexEntry> values() { return entries.getValues(); }

    final IndexedMatrixMap copy() {
        IndexedMatrixMap copy = new IndexedMatrixMap();
        app.core.IntKeyDictionary<ColorIndexEntry>.Enumerator iterator = entries.getEnumerator();
        while (iterator.moveNext()) {
            ColorIndexEntry entry = iterator.getCurrentValue();
            // Each entry is stored as the result of its own copy() under the same key.
            copy.entries.set(iterator.getCurrentKey(), entry.copy());
        }
        return copy;
    }
}
