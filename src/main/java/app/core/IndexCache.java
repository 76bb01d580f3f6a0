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
        // Marks the index used, then caches it under its entry's key.
        this.store.markUsed(index);
        this.putSingle(this.store.getIndex().getEntries().get(index).getKey(), index);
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
        int index = this.store.getSlot(key);

        // A value of 0 leaves both store and cache unchanged.
        if (value != 0)
        {
            this.store.setSlot(value, index);
            this.putSingle(key, value);
        }
    }

    public final void reindexAll()
    {
        for (int i = 0; i < this.store.getSlotMap().size(); ++i)
        {
            int key = this.store.getSlotMap().keyAt(i);
            Integer index = (Integer) this.store.getSlotMap().valueAt(i);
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
