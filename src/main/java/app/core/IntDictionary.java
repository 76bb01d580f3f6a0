/*
 * Maps non-null keys to int values with a chained hash table kept in parallel arrays. buckets
 * holds each chain's first entry index, nextIndexes links entries of the same chain, and
 * hashCodes, keys and values hold each entry's data at that index. Inserts append at index count,
 * grow all arrays together when full and relink every chain. Lookups walk one chain, comparing the
 * stored hash before equals. A version counter changes on each insert and on clearing a non-empty
 * table, and the Enumerator, with the key iterator built on it, refuses to continue after that.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class IntDictionary<TKey>  {
   /**
    * Returned by getValue for a missing key; a key stored with Integer.MIN_VALUE reads the same,
    * so containsKey is what tells the two apart.
    */
   private static int notFoundValue = Integer.MIN_VALUE;
   /**
    * Holds the first entry index of each chain, or -1 for an empty chain.
    */
   private int[] buckets;
   private int count;
   private int freeCount;
   /**
    * Head of the list of reusable entry slots linked through nextIndexes; -1 means the list is
    * empty.
    */
   private int freeListHead;
   private int[] hashCodes;
   private IntDictionary<TKey>.KeyCollection keyCollection;
   private ArrayList<TKey> keys;
   private int[] nextIndexes;
   private int[] values;
   /**
    * Enumerators copy this at creation and compare it on each step to detect changes.
    */
   private int version;

   public IntDictionary() {
      this((byte)0);
   }

   /**
    * The arrays are created by the first insert, so a new dictionary allocates none of them.
    */
   private IntDictionary(byte unused) {
      Preconditions.requireNonNegative(0, "capacity");
   }

   private void initialize(int capacity) {
      int size = MathUtil.getPrime(0);
      this.buckets = new int[size];
      fillWithEmpty(this.buckets);
      this.hashCodes = new int[size];
      this.nextIndexes = new int[size];
      this.keys = new ArrayList<>(size);

      // keys is padded with nulls to the array size so keys.set can address any entry index as an
      // array would.
      for(int index = 0; index < size; ++index) {
         Lists.addAndGetIndex(this.keys, null);
      }

      this.values = new int[size];
      this.freeListHead = -1;
   }

   private void resize() {
      // Runs only when count equals the array length, so the new prime size is sized from twice
      // the current entries.
      int newSize = MathUtil.getPrime(this.count * 2);
      int[] newBuckets = new int[newSize];
      fillWithEmpty(newBuckets);
      int[] newHashCodes = new int[newSize];
      // Only the first count entries are copied, since entries fill from index 0 upward.
      ArrayUtils.arrayCopyConverting(this.hashCodes, 0, newHashCodes, 0, this.count);
      int[] newNextIndexes = new int[newSize];

      // keys already holds count elements here, so this pads it with nulls up to newSize.
      for(int index = this.count; index < newSize; ++index) {
         Lists.addAndGetIndex(this.keys, null);
      }

      int[] newValues = new int[newSize];
      ArrayUtils.arrayCopyConverting(this.values, 0, newValues, 0, this.count);
      this.values = newValues;

      // Chains are rebuilt rather than copied, because an entry's bucket depends on the table
      // size; each entry is pushed onto the front of its new chain.
      for(int entry = 0; entry < this.count; ++entry) {
         int bucket = newHashCodes[entry] % newSize;
         newNextIndexes[entry] = newBuckets[bucket];
         newBuckets[bucket] = entry;
      }

      this.buckets = newBuckets;
      this.hashCodes = newHashCodes;
      this.nextIndexes = newNextIndexes;
   }

   /** Same as {@link #isNotFound(int)}. */
   public static boolean isMissing(int value) {
      return isNotFound(value);
   }

   public static boolean isNotFound(int value) {
      return intsEqual(value, notFoundValue);
   }

   private static void fillWithEmpty(int[] array) {
      int length = array.length;

      for(int index = 0; index < length; ++index) {
         array[index] = -1;
      }

   }

   private void insert(TKey key, int value, boolean failIfPresent) {
      checkKey(key);
      if(this.buckets == null) {
         this.initialize(0);
      }

      // Masking the sign bit makes the hash non-negative, so the modulo gives a valid bucket; hash
      // 23 in 7 buckets lands in bucket 2.
      int hash = key.hashCode() & Integer.MAX_VALUE;
      int entry = this.buckets[hash % this.buckets.length];

      while(entry >= 0) {
         // The cheap stored-hash check runs first, so equals is called only on likely matches.
         if(this.hashCodes[entry] == hash && this.keys.get(entry).equals(key)) {
            if(failIfPresent) {
               throw new IllegalStateException("A value with the specified key has already been added.");
            }

            // An existing key keeps its slot and only its value changes; with failIfPresent set,
            // the throw above fires instead.
            this.values[entry] = value;
            break;
         }

         entry = this.nextIndexes[entry];
      }

      // entry is negative here only when the chain ended without a match.
      if(entry < 0) {
         // Free slots are taken before appending a new one.
         if(this.freeCount > 0) {
            entry = this.freeListHead;
            this.freeListHead = this.nextIndexes[this.freeListHead];
            --this.freeCount;
         } else {
            if(this.count == this.hashCodes.length) {
               this.resize();
            }

            entry = this.count;
            ++this.count;
         }

         // The bucket is recomputed here because resize may have changed the table length.
         int bucket = hash % this.buckets.length;
         this.hashCodes[entry] = hash;
         // The new entry is linked at the head of its chain.
         this.nextIndexes[entry] = this.buckets[bucket];
         this.keys.set(entry, key);
         this.values[entry] = value;
         this.buckets[bucket] = entry;
      }

      // Overwriting an existing value also bumps the version, so open enumerators stop after any
      // add or set.
      ++this.version;
   }

   private static boolean intsEqual(int first, int second) {
      return first == second;
   }

   private static <TKey> void checkKey(TKey key) {
      Objects.requireNonNull(key, "key");
   }

   private int findEntry(TKey key) {
      checkKey(key);
      int result;
      if(this.buckets != null) {
         int hash = key.hashCode() & Integer.MAX_VALUE;
         int entry = this.buckets[hash % this.buckets.length];

         // The loop returns the matching entry index, or -1 once the chain runs out.
         while(true) {
            result = entry;
            if(entry < 0) {
               break;
            }

            if(this.hashCodes[entry] == hash && this.keys.get(entry).equals(key)) {
               result = entry;
               break;
            }

            entry = this.nextIndexes[entry];
         }
      } else {
         result = -1;
      }

      return result;
   }

   public final void add(TKey key, int value) {
      this.insert(key, value, false);
   }

   /** Sets the value of key, replacing a value it had; same as {@link #add(Object, int)}. */
   public final void set(TKey key, int value) {
      this.insert(key, value, false);
   }

   public final void addNew(TKey key, int value) {
      this.insert(key, value, true);
   }

   public final void clear() {
      // Clearing an empty dictionary does nothing and leaves the version unchanged.
      if(this.count != 0) {
         fillWithEmpty(this.buckets);
         ArrayUtils.clearInts(this.hashCodes, 0, this.count);
         ArrayUtils.clearInts(this.nextIndexes, 0, this.count);

         for(int index = 0; index < this.count; ++index) {
            // Keys are nulled so the list no longer references them, while the list keeps its
            // length.
            this.keys.set(index, null);
         }

         ArrayUtils.clearInts(this.values, 0, this.count);
         this.freeListHead = -1;
         this.count = 0;
         this.freeCount = 0;
         ++this.version;
      }

   }

   public final boolean containsKey(TKey key) {
      boolean found;
      if(this.findEntry(key) >= 0) {
         found = true;
      } else {
         found = false;
      }

      return found;
   }

   public final IntDictionary<TKey>.Enumerator enumerator() {
      return new Enumerator(this);
   }

   public final int getValue(TKey key) {
      int entry = this.findEntry(key);
      return entry >= 0 ? this.values[entry] : notFoundValue;
   }

   public final Iterable<TKey> keys() {
      if(this.keyCollection == null) {
         this.keyCollection = new KeyCollection(this);
      }

      return this.keyCollection;
   }

   public final int size() {
      // Slots handed out minus slots waiting on the free list.
      return this.count - this.freeCount;
   }

   /**
    * Walks entry indexes from 0 up to count; position -1 means not yet started or already
    * finished.
    */
   public final class Enumerator {
      private IntDictionary<TKey> dictionary;
      private int position;
      private int version;

      Enumerator(IntDictionary<TKey> dictionary) {
         this.dictionary = dictionary;
         this.version = this.dictionary.version;
         this.position = -1;
      }

      private void ensureCurrent() {
         if(this.position == -1) {
            throw new IllegalStateException("An enumeration should be started before accessing current key or value.");
         }
      }

      private void checkVersion() {
         if(this.version != this.dictionary.version) {
            throw new IllegalStateException("The dictionary has been changed, the enumeration can not proceed.");
         }
      }

      /** Same as {@link #currentKey()}. */
      public final TKey current() {
         return this.currentKey();
      }

      /** Same as {@link #currentValue()}. */
      public final int index() {
         return this.currentValue();
      }

      public final TKey currentKey() {
         this.ensureCurrent();
         return this.dictionary.keys.get(this.position);
      }

      public final int currentValue() {
         this.ensureCurrent();
         return this.dictionary.values[this.position];
      }

      public final boolean moveNext() {
         // Only moveNext checks the version, so currentKey and currentValue still read after a
         // change.
         this.checkVersion();

         while(this.position < this.dictionary.count) {
            ++this.position;
            if(this.position >= this.dictionary.count) {
               break;
            }

            // Live entries always have a non-negative stored hash, because insert masks the sign
            // bit.
            if(this.dictionary.hashCodes[position] >= 0) {
               return true;
            }
         }

         // Resetting to -1 makes current reads throw, and a further moveNext starts over from the
         // first entry.
         this.position = -1;
         return false;
      }
   }

   private final class KeyCollection implements Iterable<TKey> {
      private IntDictionary<TKey> dictionary;

      KeyCollection(IntDictionary<TKey> dictionary) {
         this.dictionary = dictionary;
      }

      @Override
      public final Iterator<TKey> iterator() {
         return new KeyIterator(this.dictionary);
      }

      private final class KeyIterator implements Iterator<TKey> {
         private IntDictionary<TKey>.Enumerator enumerator;

         KeyIterator(IntDictionary<TKey> dictionary) {
            this.enumerator = dictionary.enumerator();
         }

         @Override
         public final boolean hasNext() {
            // hasNext itself advances the enumerator, so exactly one next call should follow each
            // hasNext that returned true; next before any hasNext throws from ensureCurrent.
            return this.enumerator.moveNext();
         }

         @Override
         public final TKey next() {
            return this.enumerator.currentKey();
         }

         @Override
         public final void remove() {
            // Keys cannot be removed through this iterator.
            throw new UnsupportedOperationException();
         }
      }
   }
}
