/*
 * Maps int keys to byte values with a chained hash table held in parallel arrays: buckets holds
 * the first entry index of each bucket, next links entries in a chain, and hashes, keys and values
 * hold each entry's data at the same index. Arrays are created on the first put, so lookups before
 * that find nothing and return the default. Puts never replace a value: a key already present
 * throws. -1 marks an empty bucket and the end of a chain.
 */
package app.core;

public final class IntToByteMap
{
    /**
     * Returned by get for a missing key; static, so shared by every map.
     */
    private static byte defaultValue;

    /**
     * Per bucket, the index of the first entry in its chain, or -1 for none; null until the first
     * put.
     */
    private int[] buckets;

    /**
     * Cached hash of each entry, compared before the key itself during chain walks.
     */
    private int[] hashes;

    /**
     * Index of the next entry in the same chain, or -1 at the end.
     */
    private int[] next;

    private int[] keys;

    private byte[] values;

    /**
     * Number of entry slots used so far; a new entry goes at this index when no free slot is
     * available.
     */
    private int count;

    private int modCount;

    /**
     * Head of a chain of reusable slots linked through next; -1 when there is none.
     */
    private int freeHead;

    private int freeCount;

    public IntToByteMap()
    {
        this((byte)0);
    }

    /**
     * Allocates no arrays; the table is built by initialize on the first insert.
     */
    private IntToByteMap(byte defaultValue)
    {
        final int capacity = 0;

        Preconditions.requireNonNegative(capacity, "capacity");
    }

    /**
     * Masking to an unsigned long leaves the upper 32 bits zero, so the shift adds nothing and the
     * result is the key with its sign bit cleared; for example -5 gives 2147483643. The value is
     * never negative, so the modulo in lookups yields a valid bucket.
     */
    private static int hash(int i)
    {
        long seed = i & 0xFFFFFFFFl;
        seed ^= seed >>> 32;
        return (int)seed & 0x7FFFFFFF;
    }

    /**
     * Sizes all five arrays from MathUtil.tableSize and marks every bucket empty; the free list
     * starts empty.
     */
    private void initialize(int capacity)
    {
        final int size = MathUtil.tableSize(capacity);
        final int[] buckets = new int[size];
        final int[] hashes = new int[size];
        final int[] next = new int[size];

        IntToByteMap.fillWithEmpty(buckets);

        this.buckets = buckets;
        this.hashes = hashes;
        this.next = next;

        this.keys = new int[size];
        this.values = new byte[size];

        this.freeHead = -1;
    }

    private static boolean keysEqual(int key1, int key2)
    {
        return key1 == key2;
    }

    /**
     * Walks the chain of the key's bucket and returns the entry index, or -1 when the table is not
     * built yet or the key is absent.
     */
    private int findIndex(int key)
    {
        if(buckets != null)
        {
            int hashValue = IntToByteMap.hash(key);

            final int[] buckets = this.buckets;
            for(int index = buckets[hashValue % buckets.length]; index >= 0;
                index = next[index])
            {
                if(hashes[index] == hashValue && IntToByteMap.keysEqual(keys[index], key))
                {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Grows to tableSize(count*2), copies the first count hashes, keys and values, then rebuilds
     * every chain from scratch: each entry is pushed onto the head of its new bucket, so chains
     * come out in reverse index order.
     */
    private void resize()
    {
        final int newSize = MathUtil.tableSize(count*2);

        final int[] buckets = new int[newSize];

        IntToByteMap.fillWithEmpty(buckets);

        final int[] hashes = new int[newSize];

        ArrayUtils.arrayCopyConverting(this.hashes, 0, hashes, 0, count);

        final int[] next = new int[newSize];

        final int[] keys = new int[newSize];

        ArrayUtils.arrayCopyConverting(this.keys, 0, keys, 0, count);

        this.keys = keys;

        final byte[] values = new byte[newSize];
        ArrayUtils.arrayCopyConverting(this.values, 0, values, 0, count);

        this.values = values;

        for(int index = 0; index < count; index++)
        {
            // Uses the new size, since an entry's bucket depends on the array length.
            final int bucketIndex = hashes[index] % newSize;

            next[index] = buckets[bucketIndex];

            buckets[bucketIndex] = index;
        }

        this.buckets = buckets;
        this.hashes = hashes;
        this.next = next;
    }

    /**
     * Builds the table if needed, throws IllegalStateException if the key exists, then takes a
     * slot from the free list or from the end of the used range, and links the entry at the head
     * of its bucket's chain.
     */
    private void insert(int key, byte value)
    {
        if(buckets == null)
        {
            initialize(0);
        }

        int hashValue = IntToByteMap.hash(key);

        final int[] buckets = this.buckets;
        for(int index = buckets[hashValue % buckets.length]; index >= 0;
            index = next[index])
        {
            if(hashes[index] == hashValue && IntToByteMap.keysEqual(this.keys[index], key))
            {
                throw new IllegalStateException("A value with the specified key has already been added.");
            }
        }

        final int index;

        if(freeCount > 0)
        {
            index = freeHead;

            freeHead = next[index];

            freeCount--;
        }
        else
        {
            // The arrays are full; resize replaces every array, which is why the bucket array is
            // reread below instead of using the local copy taken above.
            if(count == hashes.length)
            {
                resize();
            }

            index = count;

            count++;
        }

        // Must be the current field: after a resize the earlier local buckets still points to the
        // replaced array.
        int[] buckets2 = this.buckets;
        int bucket = hashValue % buckets2.length;

        hashes[index] = hashValue;
        next[index] = buckets2[bucket];
        keys[index] = key;
        values[index] = value;

        buckets2[bucket] = index;

        modCount++;
    }

    /**
     * -1 is the empty marker that the chain loops stop on.
     */
    private static void fillWithEmpty(int[] data)
    {
        final int count = data.length;

        for(int i = 0; i < count; i++)
        {
            data[i] = -1;
        }
    }

    public final byte get(int key)
    {
        final int index = findIndex(key);

        return (index >= 0? values[index] : IntToByteMap.defaultValue);
    }

    public final boolean containsKey(int key)
    {
        return findIndex(key) >= 0;
    }

    /**
     * No overwrite: putting an existing key throws rather than replacing its value.
     */
    public final void put(int key, byte value)
    {
        insert(key, value);
    }
}
