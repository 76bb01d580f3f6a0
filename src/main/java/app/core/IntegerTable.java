package app.core;

public final class IntegerTable extends IndexCache {

    public IntegerTable(FontResources resources) {
        super(resources);
    }

    @Override
    public final int keyFor(int i) {
        // A missing key gives 0.
        return (Integer) this.getStore().getEntries().getOrDefault(i, 0);
    }

    // Builds the reverse mapping: each stored value points back to its key.
    @Override
    public final KeyedArray<Integer> getKeys() {
        KeyedArray<Integer> keyedArray = new KeyedArray<>(this.getStore().getEntries().size());

        for (int i = 0; i < this.getStore().getEntries().size(); ++i) {
            int key = this.getStore().getEntries().keyAt(i);
            keyedArray.put((Integer) this.getStore().getEntries().valueAt(i), key);
        }

        return keyedArray;
    }

    @Override
    public final KeyedArray<Integer> getValues() {
        return this.getStore().getLookup();
    }
}
