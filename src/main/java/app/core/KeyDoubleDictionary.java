/*
 * Hash map from object keys to primitive double values, using separate chaining stored in parallel
 * arrays: buckets holds the first entry index of each bucket, next links entries within a chain,
 * and hashes, keys and values hold each entry's data at the same index. The arrays are created on
 * the first insert and regrown to MathUtil.nextPrime(count * 2) slots when full, with chains
 * rebuilt from the stored hashes. A lookup that finds nothing returns -Double.MAX_VALUE, which
 * isMissing recognizes. Inserts and non-empty clears bump a version that Enumerator checks to
 * detect changes during iteration.
 */
package app.core;

import java.util.ArrayList;
import java.util.Objects;

public final class KeyDoubleDictionary<TKey> {
	private int[] buckets;
	private int[] next;
	private int[] hashes;
	private ArrayList<TKey> keys;
	private double[] values;
	private int count;
	private int freeList;
	private int freeCount;
	private int version;
	/**
	 * This is -Double.MAX_VALUE; a value equal to it stored under a key cannot be told apart from
	 * an absent key through get.
	 */
	private static double missingValue = -1.7976931348623157E308;
	public KeyDoubleDictionary() 
	{
		this((byte) 0);
	}
	private KeyDoubleDictionary(byte unused) {
        Preconditions.requireNonNegative(0, "capacity");
    }
    private void initialize(int capacity) {
        int size = MathUtil.nextPrime(0);
        
        buckets = new int[size];
        // -1 marks an empty bucket and also ends every chain.
        fillEmpty(buckets);
        hashes = new int[size];
        next = new int[size];
        keys = new ArrayList<TKey>(size);
        // keys starts empty despite its capacity, and keys.set in insert needs the index to exist,
        // so one null is appended per slot.
        for(int i=0;i<size;Lists.addAndGetIndex(keys, null),i++);
        values = new double[size];
        freeList = -1;
    }
    private static boolean doubleEquals(double x,double y) {
    	return x == y;
    }
    private void resize() {
        // Called from insert only when count equals the array length, so every slot below count is
        // live and copying the first count entries keeps them all.
        int newSize = MathUtil.nextPrime(this.count * 2);

        int[] newBuckets = new int[newSize];
        fillEmpty(newBuckets);

        int[] newHashes = new int[newSize];
        ArrayUtil.arrayCopyConverting(hashes, 0, newHashes, 0, count);

        int[] newNext = new int[newSize];
        // keys already has count entries, so appending newSize - count nulls brings it up to
        // newSize.
        for(int i=count;i<newSize;Lists.addAndGetIndex(keys, null),i++);
        double[] newValues = new double[newSize];
        ArrayUtil.arrayCopyConverting(values, 0, newValues, 0, this.count);
        values = newValues;
        // Chains are rebuilt from the stored hashes without calling hashCode again; each entry is
        // pushed at the head of its new bucket, so chains come out in reverse index order.
        for (int i = 0; i < count; i++) {
            int bucket = newHashes[i] % newSize;
            newNext[i] = newBuckets[bucket];
            newBuckets[bucket] = i;
        }

        buckets = newBuckets;
        hashes = newHashes;
        next = newNext;
    }
    private static void fillEmpty(int[] array) {
        for(int i=0,l=array.length;i<l;array[i]=-1,i++);
    }
    private void insert(TKey key,double value,boolean add) {
        requireKey(key);

        if (buckets == null) {
        	initialize(0);
        }
        int index;
        // Clearing the sign bit keeps the hash non-negative so the modulo gives a valid bucket,
        // e.g. a hash of 23 with 7 buckets goes to bucket 2.
        int hashcode = key.hashCode() & 0x7FFFFFFF;
        int targetBucket = hashcode % buckets.length;
        for (int i = buckets[hashcode % buckets.length];; i = next[i]) {
            if (i >= 0) {
            	// An existing key makes add throw and put overwrite; after an overwrite, version
            	// still increments below.
            	if (hashes[i] == hashcode && (keys.get(i).equals(key))) {
                    if (add)
                        throw new IllegalStateException("A value with the specified key has already been added.");

                    values[i] = value;
                    break;
                }
            } else {
            	// Reaching -1 means the key is new: a slot comes from the free list when one is
            	// recorded, otherwise it is appended at count.
            	int freeCount = this.freeCount;
                if (freeCount > 0) {
                    index = freeList;
                    freeList = next[index];
                    this.freeCount = freeCount - 1;
                } else {
					// Resizing changes buckets.length, so the target bucket must be recomputed
					// before linking, or the entry would sit in a chain that lookups never search.
					if (count == hashes.length) {
						resize();
	                    targetBucket = hashcode % buckets.length;
					}
					index = count;
					count = index + 1;
                }
                hashes[index] = hashcode; 
                // The new entry becomes the head of its bucket's chain.
                next[index] = buckets[targetBucket];
                keys.set(index,key);
                values[index] = value;
                buckets[targetBucket] = index;
                break;
            }
        }
        version++;
    }

    public static boolean isMissing(double value) {
        return doubleEquals(value, missingValue);
    }
    private static <TKey> void requireKey(TKey key) {
        Objects.requireNonNull(key, "key");
    }
    /**
     * Returns -1 before the first insert, while buckets is still null; a null key throws
     * NullPointerException from requireKey.
     */
    private int findIndex(TKey key) {
        requireKey(key);
        if (buckets != null) {
            int hashCode = key.hashCode() & 0x7FFFFFFF;
            int bucketIndex = hashCode % buckets.length;
            for (int i = buckets[bucketIndex];; i = next[i]) {
                if (i < 0)
                    break;
                if (hashes[i] == hashCode && keys.get(i).equals(key))
                    return i;
            }
        }
        return -1;
    }

	public final void clear() {
        // The early return also covers a dictionary that was never filled, whose arrays are still
        // null, and it leaves version unchanged.
        if (this.count == 0)
            return;

        // Only the first count slots are reset; array sizes stay the same, so later inserts reuse
        // them without resizing.
        fillEmpty(buckets);
        ArrayUtil.clearInts(hashes, 0, count);
        ArrayUtil.clearInts(next, 0, count);
        for(int i=0,l=count;i<l;keys.set(i,null),i++);
        ArrayUtil.clearDoubles(values,count);
        freeList = -1;
        count = 0;
        freeCount = 0;
        version++;
    }
    public final boolean containsKey(TKey key) {
        return findIndex(key) >= 0;
    }
    public final void put(TKey key,double value)
    {
        insert(key, value, false);
    }
	public final void add(TKey key,double value) {
		insert(key, value, true);
	}

	public final double get(TKey map) {
    	int i=findIndex(map);
    	// Absent keys give missingValue, which callers should test with isMissing.
    	return i>=0?values[i]:missingValue;
	}
	public final Enumerator enumerator() {return new Enumerator(this);}
	public final class Enumerator {
		private KeyDoubleDictionary<TKey> dictionary;
	    private int version;
	    private int index; 
	    Enumerator(KeyDoubleDictionary<TKey> dictionary) {
	        this.dictionary = dictionary;
	        // The version snapshot is compared on each moveNext, so any insert or clear after
	        // creation makes iteration throw.
	        version = dictionary.version;
	        this.index = -1;
	    }
        private void checkStarted() {
            if (index == -1) throw new IllegalStateException("An enumeration should be started before accessing current key or value.");
        }
        private void checkVersion() {
            if (version != dictionary.version) throw new IllegalStateException("The dictionary has been changed, the enumeration can not proceed.");
        }
        public final boolean moveNext() {
            checkVersion();
            while (++index < dictionary.count) {
                // Only slots below count are visited, and a slot with a negative stored hash is
                // skipped; insert always stores a non-negative hash.
                if (dictionary.hashes[index] >= 0) return true;
            }
            // After the last entry, index goes back to -1, so currentKey and currentValue throw,
            // and a further moveNext starts over from the first slot.
            index = -1;
            return false;
        }
	    public final double currentValue() {
	        // currentValue and currentKey check only that iteration has started, not the version.
	        checkStarted();
	        return dictionary.values[index];
	    }
	    public final TKey currentKey() {
	        checkStarted();
	        return dictionary.keys.get(index);
	    }
	 }
}
