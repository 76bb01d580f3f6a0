package app.core;

/**
 * Defines a composed key from provided data array, index and an optional flag.
 */
public final class CacheKey {

    private byte[] data;
    private int index;
    private int tag;

    /**
     * Instantiates an object from given key array and index without flag, i.e.
     * the flag is -1.
     */
    public CacheKey(byte[] src, int index) {
        // Keys made here equal keys made with an explicit flag of -1.
        this(src, index, -1);
    }

    /**
     * Instantiates an object from given key array, index and optional flag.
     */
    public CacheKey(byte[] src, int index, int flag) {
        this.data = ArrayClear.copy(src);
        this.index = index;
        this.tag = flag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CacheKey)) {
           return false;
        }

        CacheKey cacheKey = (CacheKey) obj;
        if (cacheKey.index != index) {
            return false;
        }

        if (cacheKey.tag != tag) {
            return false;
        }

        return ArrayClear.contentEquals(data, cacheKey.data);
    }

    @Override
    public final int hashCode() {
        final int prime = 37;
        // Hashes the same three fields that equals compares, so equal keys hash equally. tag and
        // the data hash share the factor 37.
        return index + ArrayClear.hashOf(data) * prime + tag * prime;
    }
}
