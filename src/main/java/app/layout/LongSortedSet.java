/*
 * Keeps distinct long values sorted ascending in a growable array. add and remove report whether
 * the set changed, and writeValues passes the values to a sorted list and a queue.
 */
package app.layout;

import java.util.Arrays;

class LongSortedSet {

   int id;
   short flagA;
   short flagB;
   /**
    * Only the first size entries are live and kept ascending; capacity starts at 2 and doubles
    * when an insert finds the array full.
    */
   long[] values;
   int size;

   public LongSortedSet(int id, short flagA, short flagB) {
      this.id = id;
      this.flagA = flagA;
      this.flagB = flagB;
      this.size = 0;
      this.values = new long[2];
   }

   /**
    * Walks the values from largest to smallest, passing each insertSorted call the previous result
    * as its upper bound. A negative result is turned back into a position with -position - 1 and
    * the value is not queued; otherwise the value is enqueued.
    */
   public void writeValues(LongSortedList list, LongQueue queue) {
      int position = list.getSize();

      for (int index = this.size - 1; index > -1; --index) {
         position = list.insertSorted(this.values[index], 0, position);
         if (position < 0) {
            position = -position - 1;
         } else {
            queue.enqueue(this.values[index]);
         }
      }

   }

   public boolean add(long value) {
      if (this.size == 0) {
         ++this.size;
         this.values[0] = value;
         return true;
      } else if (this.size != 1) {
         // Example: adding 5 to [3, 7] at capacity 2 makes binarySearch return -2, so position is
         // 1. The array grows to 4 with 3 copied before the gap and 7 after it, giving [3, 5, 7].
         // Sizes 0 and 1 skip the search, and an equal value returns false.
         int position = Arrays.binarySearch(this.values, 0, this.size + 0, value);
         if (position > -1) {
            return false;
         } else {
            position = -position - 1;
            if (this.size == this.values.length) {
               long[] grown = new long[this.size << 1];
               if (position > 0) {
                  System.arraycopy(this.values, 0, grown, 0, position);
               }

               if (position < this.size) {
                  System.arraycopy(this.values, position, grown, position + 1, this.size - position);
               }

               this.values = grown;
            } else if (position < this.size) {
               System.arraycopy(this.values, position, this.values, position + 1, this.size - position);
            }

            ++this.size;
            this.values[position] = value;
            return true;
         }
      } else if (this.values[0] == value) {
         return false;
      } else {
         ++this.size;
         if (this.values[0] < value) {
            this.values[1] = value;
         } else {
            this.values[1] = this.values[0];
            this.values[0] = value;
         }

         return true;
      }
   }

   public boolean remove(long value) {
      if (this.size == 0) {
         return true;
      } else if (this.size == 1) {
         if (this.values[0] == value) {
            this.size = 0;
            return true;
         } else {
            return false;
         }
      } else {
         int position = Arrays.binarySearch(this.values, 0, this.size + 0, value);
         if (position < 0) {
            return false;
         } else {
            --this.size;
            // Shifts the tail left over the removed value; the old last slot keeps a stale copy
            // beyond size.
            System.arraycopy(this.values, position + 1, this.values, position, this.size - position);
            return true;
         }
      }
   }
}
