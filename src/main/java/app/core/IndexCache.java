package app.core;

/**
 * Caches int arrays under keyFor(key) on top of a FontResources store.
 */
public abstract class IndexCache
{
    private SparseArray<int[]> cache;
    private FontResources store;

    protected IndexCache(FontResources source)
    {
        this.cache = new SparseArray<>();
        this.store = source;
    }

    private void putSingle(int key, int value)
    {
        this.putEntry(key, new int[] {value});
    }

    public final boolean isComplete()
    {
        return this.store.isComplete();
    }

    public abstract int keyFor(int index);

    public final void addEntry(int index)
    {
        // index is a character code: it is added to the store, then cached under its glyph (a
        // code the font has no glyph for adds nothing).
        int glyph = this.store.add(index);
        if (glyph >= 0)
        {
            this.putSingle(glyph, index);
        }
    }

    public final void putEntry(int key, int[] value)
    {
        int localKey = this.keyFor(key);

        // The first value stored under a local key wins; later puts for that key are ignored.
        if (!this.cache.containsKey(localKey))
        {
            this.cache.put(this.keyFor(key), value);
        }
    }

    public final void setOutput(ByteSink2 output)
    {
        this.store.setOutput(output);
    }

    public final void updateEntry(int key, int value)
    {
        // key is a glyph drawn, value the code point it shows: the glyph is kept in the subset,
        // and the code maps to it.
        this.store.markUsed(key);

        // A value of 0 leaves both store and cache unchanged.
        if (value != 0)
        {
            this.store.getCodeMap().put(value, key);
            this.putSingle(key, value);
        }
    }

    public final void reindexAll()
    {
        for (int i = 0; i < this.store.getCodeMap().size(); ++i)
        {
            int key = this.store.getCodeMap().keyAt(i);
            Integer index = (Integer) this.store.getCodeMap().valueAt(i);
            // Entries go in as (value, key), so the slot map's value becomes the cache key and its
            // key the cached value.
            this.putSingle(index, key);
        }
    }

    public abstract SparseArray<Integer> getKeys();
    public abstract SparseArray<Integer> getValues();

    public final SparseArray<int[]> getCache()
    {
        return this.cache;
    }

    public final FontResources getStore()
    {
        return this.store;
    }
}
