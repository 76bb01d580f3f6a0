/*
 * Maps byte keys to int values with a chained hash table kept in parallel arrays. buckets holds
 * each chain's first entry index, or -1 when empty, and an entry's slot in keys, keyBytes, values
 * and nextIndex holds its hash, key, value and next link. The table is built on the first put,
 * lookups walk one chain, and a full table grows and relinks. Putting a key twice throws
 * IllegalStateException.
 */
package app.core;

public final class ByteIntMap {

    private int[] buckets;
    private int[] keys;

    private int[] nextIndex;
    private byte[] keyBytes;
    private int[] values;

    private int used;
    private int size;
    private int freeHead;
    private int freeCount;
    /**
     * Static and never assigned, so get returns 0 for a missing key.
     */
    private static int defaultValue;

    public ByteIntMap() {
        this((byte) 0);
    }

    private ByteIntMap(byte capacity) {
        Preconditions.requireNonNegative(0, "capacity");
    }

    private void initTable(int capacity) {
        int newSize = MathUtil.nextCapacity(0);
        int[] newBuckets = new int[newSize];
        fillNegOne(newBuckets);
        int[] newKeys = new int[newSize];
        byte[] newKeyBytes = new byte[newSize];
        int[] newNextIndex = new int[newSize];
        int[] newValues = new int[newSize];
        int newFreeHead = -1;

        buckets = newBuckets;
        keys = newKeys;
        nextIndex = newNextIndex;
        keyBytes = newKeyBytes;
        values = newValues;
        freeHead = newFreeHead;
    }

    private int findIndex(byte key) {
        int[] bk = this.buckets;
        if (bk != null) {
            // The byte is sign-extended before the mask, so the hash is never negative and the
            // modulo always gives a valid bucket: key -1 gives 2147483647 and key 5 gives 5.
            int hashCode = key & 0x7FFFFFFF;

            // A chain ends at -1, and comparing the stored hash first skips the key compare for
            // most non-matching entries.
            for (int entry = bk[hashCode % bk.length]; entry >= 0; entry = this.nextIndex[entry]) {
                if (this.keys[entry] == hashCode && keysEqual(this.keyBytes[entry], key)) {
                    return entry;
                }
            }
        }
        return -1;
    }

    private void insert(byte key, int value) {
        if (this.buckets == null) {
            initTable(0);
        }
        int hashCode = key & 0x7FFFFFFF;

        int[] buckets1 = this.buckets;
        // A key already present is rejected rather than overwritten.
        for (int entry = buckets1[hashCode % buckets1.length]; entry >= 0; entry = this.nextIndex[entry]) {
            if (this.keys[entry] == hashCode && keysEqual(this.keyBytes[entry], key)) {
                throw new IllegalStateException("A value with the specified key has already been added.");
            }
        }
        int index;
        if (this.freeCount > 0) {
            index = this.freeHead;
            this.freeHead = this.nextIndex[index];
            this.freeCount--;
        } else {
            // Once every slot up to the array length is used, the arrays must grow before the next
            // slot is taken.
            if (this.used == this.keys.length) {
                grow();
            }
            index = this.used;
            this.used++;
        }

        int[] buckets2 = this.buckets;
        int index2 = hashCode % buckets2.length;
        this.keys[index] = hashCode;
        // The new entry becomes the head of its bucket chain, linking to the old head.
        this.nextIndex[index] = buckets2[index2];
        this.keyBytes[index] = key;
        this.values[index] = value;
        buckets2[index2] = index;
        this.size++;
    }

    private void grow() {
        // New capacity comes from twice the used count. nextIndex is not copied, because bucket
        // positions depend on the table size, so the chains are rebuilt below from the stored
        // hashes.
        int newSize = MathUtil.nextCapacity(this.used * 2);
        int[] newBuckets = new int[newSize];
        fillNegOne(newBuckets);
        int[] newKeys = new int[newSize];
        ArrayUtil.arrayCopyConverting(this.keys, 0, newKeys, 0, this.used);
        int[] newNextIndex = new int[newSize];
        byte[] newKeyBytes = new byte[newSize];
        ArrayUtil.arrayCopyConverting(this.keyBytes, 0, newKeyBytes, 0, this.used);
        this.keyBytes = newKeyBytes;
        int[] newValues = new int[newSize];
        ArrayUtil.arrayCopyConverting(this.values, 0, newValues, 0, this.used);
        this.values = newValues;
        // rebuild the bucket chains for the new size
        for (int i = 0; i < this.used; ++i) {
            int bucket = newKeys[i] % newSize;
            newNextIndex[i] = newBuckets[bucket];
            newBuckets[bucket] = i;
        }
        this.buckets = newBuckets;
        this.keys = newKeys;
        this.nextIndex = newNextIndex;
    }

    private static void fillNegOne(int[] list) {
        for (int i = 0, count = list.length; i < count; i++) {
            list[i] = -1;
        }
    }

    private static boolean keysEqual(byte a, byte b) {
        return a == b;
    }

    public final int get(byte key) {
        int i = findIndex(key);
        return i >= 0
                ? this.values[i]
                : defaultValue;
    }

    public final boolean containsKey(byte key) {
        return findIndex(key) >= 0;
    }

    public final void put(byte key, int value) {
        insert(key, value);
    }

}
