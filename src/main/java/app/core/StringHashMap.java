/*
 * A string-to-string hash table that chains collisions through index arrays instead of node
 * objects. buckets holds the head slot of each chain and next links the slots within a chain.
 * hashCodes, keys and values are parallel per-slot arrays, filled in slot order up to count and
 * enlarged by resize. Depending on the constructor, keys compare either ignoring case or in one
 * fixed mode. A version counter changes on every successful insert, and the Enumerator uses it to
 * refuse to continue after a change.
 */
package app.core;

import java.util.ArrayList;
import java.util.Objects;

public final class StringHashMap {
   /**
    * Set only by the char constructor; hashOf and keysEqual both read it, so equal keys hash into
    * the same chain.
    */
   private boolean ignoreCase;
   /**
    * Head slot index per bucket, or -1 for an empty chain; null until the first insert.
    */
   private int[] buckets;
   private int[] hashCodes;
   /**
    * Per slot, the next slot in the same chain; a chain ends at the -1 copied from an empty
    * bucket.
    */
   private int[] next;
   private ArrayList<String> keys;
   private ArrayList<String> values;
   /**
    * Slots below count have been handed out; freeCount of them sit on the free list.
    */
   private int count;
   private int version;
   /**
    * Head of a chain of reusable slots, threaded through next; insert takes from it first while
    * freeCount is above zero.
    */
   private int freeList;
   private int freeCount;

   public StringHashMap() {
      this((byte)0);
   }

   /**
    * The byte parameter only tells this constructor apart from the public no-argument one; storage
    * is allocated on the first insert.
    */
   private StringHashMap(byte unused) {
      Preconditions.requireNonNegative(0, "capacity");
   }

   /**
    * The char parameter only selects the case-insensitive variant.
    */
   public StringHashMap(char unused) {
      this();
      this.ignoreCase = true;
   }

   /**
    * Sizes every per-slot array to the capacity from MathUtil.nextCapacity, and pads keys and
    * values with nulls so that insert can set them by slot index.
    */
   private void initialize(int capacity) {
      int size = MathUtil.nextCapacity(0);
      this.buckets = new int[size];
      fillEmpty(this.buckets);
      this.hashCodes = new int[size];
      this.next = new int[size];
      this.keys = new ArrayList<>(size);

      int i;
      for(i = 0; i < size; ++i) {
         Lists.addAndGetIndex(this.keys, (String)null);
      }

      this.values = new ArrayList<>(size);

      for(i = 0; i < size; ++i) {
         Lists.addAndGetIndex(this.values, (String)null);
      }

      this.freeList = -1;
   }

   /**
    * Grows to the capacity for twice the used slots, copies the hash codes and rebuilds every
    * chain from them, because a bucket position depends on the array length. Keys and values are
    * only padded with nulls, so each existing entry keeps its slot index.
    */
   private void resize() {
      int size = MathUtil.nextCapacity(this.count * 2);
      int[] newBuckets = new int[size];
      fillEmpty(newBuckets);
      int[] newHashCodes = new int[size];
      ArrayUtil.arrayCopyConverting(this.hashCodes, 0, newHashCodes, 0, this.count);
      int[] newNext = new int[size];

      int i;
      for(i = this.count; i < size; ++i) {
         Lists.addAndGetIndex(this.keys, (String)null);
      }

      for(i = this.count; i < size; ++i) {
         Lists.addAndGetIndex(this.values, (String)null);
      }

      for(i = 0; i < this.count; ++i) {
         // hashOf clears the sign bit, so the remainder is a valid bucket; for example, hash 21
         // with size 8 lands in bucket 5.
         int bucket = newHashCodes[i] % size;
         newNext[i] = newBuckets[bucket];
         newBuckets[bucket] = i;
      }

      this.buckets = newBuckets;
      this.hashCodes = newHashCodes;
      this.next = newNext;
   }

   private int hashOf(String key) {
      // Masking with 2147483647 keeps the hash non-negative, so hash % length never gives a
      // negative bucket.
      return (this.ignoreCase ? CaseInsensitiveHash.hashIgnoreCase(key) : key.hashCode()) & 2147483647;
   }

   private static void checkKey(String key) {
      Objects.requireNonNull(key, "key");
   }

   private int findIndex(String key) {
      checkKey(key);
      if (this.buckets != null) {
         int hash = this.hashOf(key);
         // Walks the chain from the bucket head; comparing the stored hashes first skips most key
         // comparisons.
         for(int i = this.buckets[hash % this.buckets.length]; i >= 0; i = this.next[i]) {
            if (this.hashCodes[i] == hash && this.keysEqual((String)this.keys.get(i), key)) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * Walks the key's chain. A matching key throws when addOnly is set and otherwise has its value
    * replaced in place. Reaching -1 takes a free slot or the next unused one and links it in as
    * the new chain head.
    */
   private void insert(String key, String value, boolean addOnly) {
      checkKey(key);
      if (this.buckets == null) {
         this.initialize(0);
      }

      int hash = this.hashOf(key);
      int index = this.buckets[hash % this.buckets.length];

      int bucket;
      while(true) {
         if (index < 0) {
            int free = this.freeCount;
            int slot;
            if (free > 0) {
               slot = this.freeList;
               this.freeList = this.next[slot];
               --free;
               this.freeCount = free;
            } else {
               // A full table is resized before slot count is taken, so the new slot index fits in
               // the arrays.
               if (this.count == this.hashCodes.length) {
                  this.resize();
               }

               slot = this.count++;
            }

            int[] currentBuckets = this.buckets;
            // The bucket is recomputed because resize may have changed the array length since the
            // walk started.
            bucket = hash % currentBuckets.length;
            this.hashCodes[slot] = hash;
            this.next[slot] = currentBuckets[bucket];
            this.keys.set(slot, key);
            this.values.set(slot, value);
            this.buckets[bucket] = slot;
            break;
         }

         if (this.hashCodes[index] == hash && this.keysEqual((String)this.keys.get(index), key)) {
            if (addOnly) {
               throw new IllegalStateException("A value with the specified key has already been added.");
            }

            this.values.set(index, value);
            break;
         }

         index = this.next[index];
      }

      // Bumped for a replacement as well as an addition, so an enumerator created earlier fails on
      // its next moveNext.
      ++this.version;
   }

   private static void fillEmpty(int[] array) {
      int i = 0;

      for(int length = array.length; i < length; ++i) {
         array[i] = -1;
      }

   }

   private boolean keysEqual(String first, String second) {
      boolean equal;
      if (this.ignoreCase) {
         equal = StringUtils3.equalsIgnoreCase(first, second);
      } else {
         equal = StringUtils2.equalsMode(first, second, SequenceConstants.FIVE);
      }

      return equal;
   }

   public final void add(String key, String value) {
      this.insert(key, value, true);
   }

   public final boolean containsKey(String key) {
      boolean found;
      if (this.findIndex(key) >= 0) {
         found = true;
      } else {
         found = false;
      }

      return found;
   }

   public final String get(String key) {
      int index = this.findIndex(key);
      String value;
      if (index >= 0) {
         value = (String)this.values.get(index);
      } else {
         value = null;
      }

      return value;
   }

   /**
    * Handed-out slots minus those on the free list.
    */
   public final int size() {
      return this.count - this.freeCount;
   }

   public final void put(String key, String value) {
      this.insert(key, value, false);
   }

   public final StringHashMap.Enumerator enumerator() {
      return new StringHashMap.Enumerator(this);
   }

   /**
    * Visits slots in index order, not in key order. getKey and getValue work only after a moveNext
    * that returned true.
    */
   public static final class Enumerator {
      private int version;
      private StringHashMap map;
      private int index;

      Enumerator(StringHashMap map) {
         this.map = map;
         // Snapshot of the map's version, which checkVersion compares on every moveNext.
         this.version = map.version;
         this.index = -1;
      }

      private void checkStarted() {
         if (this.index == -1) {
            throw new IllegalStateException("An enumeration should be started before accessing current key or value.");
         }
      }

      private void checkVersion() {
         if (this.version != this.map.version) {
            throw new IllegalStateException("The dictionary has been changed, the enumeration can not proceed.");
         }
      }

      public final String getValue() {
         this.checkStarted();
         return (String)this.map.values.get(this.index);
      }

      public final String getKey() {
         this.checkStarted();
         return (String)this.map.keys.get(this.index);
      }

      public final boolean moveNext() {
         this.checkVersion();

         do {
            ++this.index;
            // Running past count resets index to -1, so getKey and getValue throw again, and a
            // later moveNext starts over from slot 0.
            if (this.index >= this.map.count) {
               this.index = -1;
               return false;
            }
         } while(this.map.hashCodes[this.index] < 0);

         return true;
      }
   }
}
