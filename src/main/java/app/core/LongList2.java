/*
 * Growable list of primitive longs backed by an array that grows on add and can be resized through
 * setCapacity. Equality, hashing and toString look only at the first count elements, so spare
 * capacity never affects them.
 */
package app.core;

public class LongList2 {
   /**
    * Shared zero-length array used whenever capacity is zero, so empty lists allocate nothing.
    */
   private static long[] EMPTY = new long[0];
   private long[] items = EMPTY;
   private int count;

   /**
    * An empty array jumps to 4, otherwise capacity doubles, and if that still falls short the
    * required size is used; capacity 4 needing 5 grows to 8, while capacity 0 needing 10 goes
    * straight to 10.
    */
   private void ensureCapacity(int required) {
      if (this.items.length < required) {
         int newCapacity;
         if (this.items.length == 0) {
            newCapacity = 4;
         } else {
            newCapacity = this.items.length * 2;
         }

         if (newCapacity < required) {
            newCapacity = required;
         }

         this.setCapacity(newCapacity);
      }

   }

   private boolean contentEquals(LongList2 other) {
      if (ObjectUtils.isSameObject(null, other)) {
         return false;
      } else if (ObjectUtils.isSameObject(this, other)) {
         return true;
      } else if (this.count != other.count) {
         return false;
      } else {
         for(int i = 0; i < this.count; ++i) {
            if (this.get(i) != other.get(i)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Valid indices run from 0 to count - 1, so on an empty list every index is out of range.
    */
   private void checkIndex(int index) {
      Preconditions.requireInRange(index, 0, this.count - 1, "index");
   }

   public final void add(long value) {
      this.ensureCapacity(this.count + 1);
      this.items[this.count++] = value;
   }

   public final long get(int index) {
      this.checkIndex(index);
      return this.items[index];
   }

   public final int size() {
      return this.count;
   }

   public final int capacity() {
      return this.items.length;
   }

   /**
    * Copies the first count elements into a new array of exactly the requested size; a capacity
    * below count is rejected, and zero switches back to the shared empty array.
    */
   public final void setCapacity(int capacity) {
      if (capacity != this.items.length) {
         Preconditions.requireNonNegative(capacity, "value");
         if (capacity < this.count) {
            throw new IllegalArgumentException("The specified capacity is less than the current size.\r\nParameter name: value");
         } else if (capacity > 0) {
            long[] resized = new long[capacity];
            if (this.count > 0) {
               ArrayUtils.arrayCopyConverting(this.items, 0, resized, 0, this.count);
            }

            this.items = resized;
         } else {
            this.items = EMPTY;
         }
      }

   }

   @Override
   public int hashCode() {
      long[] values = this.items;
      int length = this.count;

      int hash = 0;
      for(int i = 0; i < length; ++i) {
         // Multiplying by 397 before each XOR makes the hash depend on element order.
         hash = hash * 397 ^ NumberFormatter.hashLong(values[i]);
      }

      return hash;
   }

   @Override
   public boolean equals(Object other) {
      if (ObjectUtils.isSameObject(null, other)) {
         return false;
      } else if (ObjectUtils.isSameObject(this, other)) {
         return true;
      } else if (other.getClass() != LongList2.class) {
         return false;
      } else {
         return this.contentEquals((LongList2)other);
      }
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();

      for(int i = 0; i < this.count; ++i) {
         if (i != 0) {
            StringBuilders.appendIfNotNull(builder, " ");
         }

         builder.append(this.items[i]);
      }

      return builder.toString();
   }
}
