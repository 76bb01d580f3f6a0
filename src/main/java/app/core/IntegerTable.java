/*
 * Index cache that answers lookups from the font resources' two sparse maps. keyFor reads the
 * glyph map directly and gives 0 for a missing index. getKeys builds a fresh inverted copy of the
 * glyph map, and getValues returns the code map that the store provides.
 */
package app.core;

public final class IntegerTable extends IndexCache {

    public IntegerTable(FontResources resources) {
        super(resources);
    }

    @Override
    public final int keyFor(int i) {
        // A missing index gives 0, so a caller cannot tell it apart from an index stored with
        // value 0.
        return (Integer) this.getStore().getGlyphMap().getOrDefault(i, 0);
    }

    // Builds the reverse mapping: each stored value points back to its key.
    @Override
    public final SparseArray<Integer> getKeys() {
        // Each call walks the whole glyph map and allocates a new array.
        SparseArray<Integer> keyedArray = new SparseArray<>(this.getStore().getGlyphMap().size());

        for (int i = 0; i < this.getStore().getGlyphMap().size(); ++i) {
            int key = this.getStore().getGlyphMap().keyAt(i);
            keyedArray.put((Integer) this.getStore().getGlyphMap().valueAt(i), key);
        }

        return keyedArray;
    }

    @Override
    public final SparseArray<Integer> getValues() {
        return this.getStore().getCodeMap();
    }
}
