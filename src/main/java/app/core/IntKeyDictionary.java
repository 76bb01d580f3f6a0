/*
 * Maps int keys to values using a hash table kept in parallel arrays. buckets holds the first
 * entry index of each chain, or -1. next links the entries of a chain and also links freed slots
 * into a free list. hashCodes holds each key with its sign bit cleared, or -1 for a freed slot.
 * Removed slots are reused before count grows, and the arrays are rebuilt at a larger prime size
 * only when every slot is in use. Each change bumps version, and enumerators check it so that
 * iterating a changed dictionary fails.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class IntKeyDictionary<TValue>
{
    public IntKeyDictionary()
    {
        this(0);
    }

    /**
     * Negative capacities are rejected; 0 leaves every array null until the first insert.
     */
    public IntKeyDictionary(final int capacity)
    {
        Preconditions.requireNonNegative(capacity, "capacity");
        if(capacity > 0)
        {
            initialize(capacity);
        }
    }

    public IntKeyDictionary(final IntKeyDictionary<TValue> dictionary)
    {
        // The source's count is read before the null check, so a null source passes capacity 0
        // here and then fails in requireNonNull.
        this(dictionary != null ? dictionary.getCount() : 0);
        Preconditions.requireNonNull(dictionary, "dictionary");
        final IntKeyDictionary<TValue>.Enumerator de = dictionary.getEnumerator();
        while(de.moveNext())
        {
            // Keys taken from another dictionary are distinct, so inserting with add = true never
            // hits the duplicate check.
            insert(de.getCurrentKey(), de.getCurrentValue(), true);
        }
    }

    private void initialize(final int capacity)
    {
        // Every array, and the values list padded with nulls, gets the same prime size, so any
        // slot index is valid in all of them.
        final int size = MathUtil.nextPrime(capacity);
        this.buckets = new int[size];
        clearBuckets(this.buckets);
        this.hashCodes = new int[size];
        this.next = new int[size];
        this.keys = new int[size];
        this.values = new ArrayList<TValue>(size);
        for(int i = 0; i < size; i++)
        {
            Lists.addAndGetIndex(this.values, null);
        }
        this.freeList = -1;
    }

    private int findIndex(final int key)
    {
        if(buckets != null)
        {
            // Clearing the sign bit keeps the modulo non-negative; key -5 becomes 2147483643.
            final int masked = key & 0x7FFFFFFF;
            for(int i = buckets[masked % buckets.length]; i >= 0; i = next[i])
            {
                // Freed slots hold -1, which never equals a masked key, so removed entries never
                // match.
                if(hashCodes[i] == masked)
                {
                    if(keysEqual(keys[i], key))
                    {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Reached only from insert when freeCount is 0 and all count slots are full, so every entry is
     * live and has a non-negative hash. The chains are rebuilt from scratch at the prime size
     * chosen from twice count, which is why next is not copied.
     */
    private void resize()
    {
        final int size = MathUtil.nextPrime(count * 2);
        final int[] localBuckets = new int[size];
        clearBuckets(localBuckets);
        final int[] localHashCodes = new int[size];
        ArrayUtil.arrayCopyConverting(hashCodes, 0, localHashCodes, 0, count);
        final int[] localNext = new int[size];
        final int[] localKeys = new int[size];
        ArrayUtil.arrayCopyConverting(keys, 0, localKeys, 0, count);
        keys = localKeys;
        for(int i = count; i < size; i++)
        {
            Lists.addAndGetIndex(values, null);
        }
        for(int i = 0; i < count; i++)
        {
            final int hashCode = localHashCodes[i];
            final int idx = hashCode % size;
            // Each entry is pushed onto the head of its new bucket's chain.
            localNext[i] = localBuckets[idx];
            localBuckets[idx] = i;
        }
        buckets = localBuckets;
        hashCodes = localHashCodes;
        next = localNext;
    }

    private static void clearBuckets(final int[] buckets)
    {
        final int length = buckets.length;
        for(int i = 0; i < length; i++)
        {
            buckets[i] = -1;
        }
    }

    private static boolean keysEqual(final int x, final int y)
    {
        return x == y;
    }
    private static <TValue> boolean valuesEqual(final TValue left, final TValue right)
    {
        return left == null ? right == null
                            : left.equals(right);
    }

    private void insert(final int key, final TValue value, final boolean add)
    {
        if(buckets == null)
        {
            initialize(0);
        }
        final int hashCode = key & 0x7FFFFFFF;
        final int offset = hashCode % buckets.length;
        for(int i = buckets[offset]; i >= 0; i = next[i])
        {
            if(hashCodes[i] == hashCode)
            {
                if(keysEqual(keys[i], key))
                {
                    // With add = true a duplicate key throws. Otherwise the value is overwritten
                    // in place, keeping the slot and its position in the chain.
                    if(add)
                    {
                        throw new IllegalStateException("A value with the " +
                                                        "specified key has already been added.");
                    }
                    values.set(i, value);
                    version++;
                    return;
                }
            }
        }
        final int index;
        // Freed slots are reused last-removed-first: after removing slots 3 and then 7, freeList
        // is 7 and next[7] is 3.
        if(freeCount > 0)
        {
            index = freeList;
            freeList = next[index];
            --freeCount;
        }
        else
        {
            if(count == hashCodes.length)
            {
                resize();
            }
            index = count;
            ++count;
        }
        // Recomputed because resize may have changed buckets.length after offset was taken.
        final int localOffset = hashCode % buckets.length;
        hashCodes[index] = hashCode;
        next[index] = buckets[localOffset];
        keys[index] = key;
        values.set(index, value);
        buckets[localOffset] = index;
        version++;
    }

    public final void add(final int key, final TValue value)
    {
        insert(key, value, true);
    }

    public final void clear()
    {
        // An empty dictionary returns early, so its version is not bumped.
        if(count == 0)
        {
            return;
        }
        // The arrays keep their capacity; only the used slots are reset.
        clearBuckets(buckets);
        ArrayUtil.clearInts(hashCodes, 0, count);
        ArrayUtil.clearInts(next, 0, count);
        ArrayUtil.clearInts(keys, 0, count);
        for(int i = 0; i < count; i++)
        {
            values.set(i, null);
        }
        freeList = -1;
        count = 0;
        freeCount = 0;
        version++;
    }

    public final boolean containsValue(final TValue value)
    {
        for(int i = 0; i < count; i++)
        {
            // Freed slots are skipped by their -1 hash. Values are compared with equals, and null
            // matches only null.
            if(hashCodes[i] >= 0 && valuesEqual(values.get(i), value))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null both for a missing key and for a key stored with null; containsKey tells the
     * two cases apart.
     */
    public final TValue get(final int key)
    {
        final int i = findIndex(key);
        if(i >= 0)
        {
            return values.get(i);
        }
        return null;
    }

    public final int getCount()
    {
        // count includes freed slots, so they are subtracted: 5 used slots with 2 removed gives 3.
        return count - freeCount;
    }

    public final void set(final int key, final TValue value)
    {
        insert(key, value, false);
    }

    /** Same as {@link #set(int, Object)}: adds or replaces the value of key. */
    public final void put(final int key, final TValue value)
    {
        set(key, value);
    }

    /** Same as {@link #getValues()}. */
    public final Iterable<TValue> values()
    {
        return getValues();
    }

    public final Iterable<TValue> getValues()
    {

        // One ValueCollection is cached per dictionary, but each iteration over it still gets a
        // new Enumerator.
        if(valueCollectionCache != null)
        {
            return valueCollectionCache;
        }
        valueCollectionCache = new ValueCollection(this);
        return valueCollectionCache;
    }

    public final IntKeyDictionary<TValue>.Enumerator getEnumerator()
    {
        return new Enumerator(this);
    }

    public final boolean containsKey(final int key)
    {
        return findIndex(key) >= 0;
    }

    /** Same as {@link #remove(int)}. */
    public final boolean remove3(final int key)
    {
        return remove(key);
    }

    public final boolean remove(final int key)
    {
        if(buckets == null)
        {
            return false;
        }
        final int hashCode = key & 0x7FFFFFFF;
        final int b = hashCode % buckets.length;
        int last = -1;
        // last trails i so that a match can be unlinked from the previous entry, or from the
        // bucket head when it is first in the chain.
        for(int i = buckets[b]; i >= 0; last = i, i = next[i])
        {
            if(hashCodes[i] == hashCode)
            {
                if(keysEqual(keys[i], key))
                {
                    if(last < 0)
                    {
                        buckets[b] = next[i];
                    }
                    else
                    {
                        next[last] = next[i];
                    }
                    // Marking the slot -1 hides it from lookups, containsValue and enumeration.
                    // freeKey and freeValue are never assigned, so the slot keeps 0 and null.
                    hashCodes[i] = -1;
                    next[i] = freeList;
                    keys[i] = freeKey;
                    values.set(i, freeValue);
                    freeList = i;
                    ++freeCount;
                    version++;
                    return true;
                }
            }
        }
        return false;
    }

    private IntKeyDictionary<TValue>.ValueCollection valueCollectionCache;
    private TValue freeValue;
    private int freeKey;
    private int freeList;
    private int freeCount;
    private int version;
    private ArrayList<TValue> values;
    private int[] keys;
    private int[] next;
    private int[] hashCodes;
    private int[] buckets;
    /**
     * Number of slots ever used, freed ones included; it is also the index of the next new slot.
     */
    private int count;

    /**
     * Walks the slots in index order and skips freed ones. Only moveNext compares the version
     * taken at creation; the getters do not.
     */
    public final class Enumerator
    {
        Enumerator(final IntKeyDictionary<TValue> dictionary)
        {
            this.dictionary = dictionary;
            this.version = dictionary.version;
            this.index = -1;
        }

        private void checkCurrent()
        {
            // index is -1 before the first moveNext and again after the end.
            if(index == -1)
            {
                throw new IllegalStateException("An enumeration should be started " +
                                                "before accessing current key " +
                                                "or value.");
            }
        }

        private void checkVersion()
        {
            if(version != dictionary.version)
            {
                throw new IllegalStateException("The dictionary has been changed, " +
                                                "the enumeration can not proceed.");
            }
        }

        public final boolean moveNext()
        {
            checkVersion();
            while(++index < dictionary.count)
            {
                if(dictionary.hashCodes[index] >= 0)
                {
                    return true;
                }
            }
            // Going back to -1 makes the getters throw, and a further moveNext starts again from
            // slot 0.
            index = -1;
            return false;
        }

        public final TValue getCurrentValue()
        {
            checkCurrent();
            return dictionary.values.get(index);
        }

        public final int getCurrentKey()
        {
            checkCurrent();
            return dictionary.keys[index];
        }

        /** Same as {@link #getCurrentKey()}. */
        public final int getKey()
        {
            return getCurrentKey();
        }

        /** Same as {@link #getCurrentValue()}. */
        public final TValue getValue()
        {
            return getCurrentValue();
        }
        private IntKeyDictionary<TValue> dictionary;
        private int version;
        private int index;
    }

    private final class ValueCollection
    implements Iterable<TValue>
    {
        ValueCollection(final IntKeyDictionary<TValue> dictionary)
        {
            this.dictionary = dictionary;
        }

        /**
         * hasNext is what advances the enumerator, so each next must follow exactly one hasNext,
         * as a for-each loop does. Calling next first throws IllegalStateException.
         */
        private final class ValueIterator
        implements Iterator<TValue>
        {
            ValueIterator(final IntKeyDictionary<TValue> dictionary)
            {
                this.enumerator = dictionary.getEnumerator();
            }

            @Override
            public final boolean hasNext()
            {
                return enumerator.moveNext();
            }

            @Override
            public final TValue next()
            {
                return enumerator.getCurrentValue();
            }

            @Override
            public final void remove()
            {
                throw new UnsupportedOperationException();
            }
            private IntKeyDictionary<TValue>.Enumerator enumerator;
        }

        @Override
        public final Iterator<TValue> iterator()
        {
            return new ValueIterator(dictionary);
        }
        private IntKeyDictionary<TValue> dictionary;
    }
}
