/*
 * Keeps a growable int array in which only the first count slots hold live values, so it serves
 * both as a stack and as an insertable list. push, addArray, insert and ensureCapacity each grow
 * the backing array by their own rule. pop shrinks it when it is mostly empty, and clear keeps the
 * capacity. The constructors that take an array use it directly as storage, and elements() and
 * toArray(false) can hand it back, so writes on either side show through to the other.
 */
package app.layout;

import java.util.Arrays;

class IntStack {
   private int count;
   private int[] elements;

   public IntStack() {
      this.elements = new int[8];
      this.count = 0;
   }

   public IntStack(int capacity) {
      // A zero or negative capacity falls back to 2 slots.
      this.elements = new int[capacity <= 0 ? 2 : capacity];
      this.count = 0;
   }

   public IntStack(int[] values) {
      this.count = values.length;
      this.elements = values;
   }

   public IntStack(int[] values, int count) {
      // count is taken as given and not checked against values.length.
      this.count = count;
      this.elements = values;
   }

   public int size() {
      return this.count;
   }

   public void push(int value) {
      int size = this.count;
      int[] current = this.elements;
      if (size >= current.length) {
         // The array grows only when full. It doubles, or becomes 4 slots when it is empty, so a
         // full 8-slot array becomes 16.
         int[] grown = new int[size == 0 ? 4 : current.length << 1];
         System.arraycopy(current, 0, grown, 0, current.length);
         this.elements = grown;
      }

      this.elements[this.count++] = value;
   }

   void removeRange(int start, int length) {
      int end = start + length;
      int size = this.count;
      // Elements after the removed range shift left only if any remain. start + length must not
      // exceed count. With count 10, start 2 and length 3, five values move from 5 to 2 and count
      // becomes 7.
      if (end < size) {
         int[] current = this.elements;
         System.arraycopy(current, end, current, start, size - end);
      }

      this.count -= length;
   }

   void insertArray(int index, int[] source, int offset, int length) {
      // Capacity is made first so that opening a gap of length at index and copying into it stay
      // in bounds.
      this.ensureCapacity(length);
      int size = this.count;
      if (index < size) {
         int[] current = this.elements;
         System.arraycopy(current, index, current, index + length, size - index);
      }

      System.arraycopy(source, offset, this.elements, index, length);
      this.count += length;
   }

   public void addAll(IntStack other) {
      // Only the live prefix of other is copied, never its spare capacity.
      this.addArray(other.elements, 0, other.size());
   }

   public void addArray(int[] source, int offset, int length) {
      int size = this.count;
      if (size + length > this.elements.length) {
         // New capacity is size + max(1.5 × length, size); with size 8 and length 4 that gives 8 +
         // max(6, 8) = 16.
         int[] grown = new int[size + Math.max((length >> 1) + length, size)];
         System.arraycopy(this.elements, 0, grown, 0, this.count);
         this.elements = grown;
      }

      System.arraycopy(source, offset, this.elements, this.count, length);
      this.count += length;
   }

   int[] toArray(boolean copy) {
      // Without a copy, the backing array is returned only when it is exactly full; otherwise a
      // trimmed copy of the live values is returned.
      if (!copy) {
         int[] current = this.elements;
         if (current.length == this.count) {
            return current;
         }
      }

      int size = this.count;
      int[] result = new int[size];
      System.arraycopy(this.elements, 0, result, 0, size);
      return result;
   }

   public int get(int index) {
      // Reads the backing array directly, so only indexes below count hold live values.
      return this.elements[index];
   }

   void insert(int index, int value) {
      this.ensureCapacity(1);
      int size = this.count;
      if (index < size) {
         int[] current = this.elements;
         System.arraycopy(current, index, current, index + 1, size - index);
      }

      this.elements[index] = value;
      ++this.count;
   }

   // true as soon as any value of other is contained
   boolean containsAll(IntStack other) {
      for(int i = 0; i < other.size(); ++i) {
         if (this.contains(other.get(i))) {
            return true;
         }
      }

      return false;
   }

   int pop() {
      int size = this.count;
      if (size == 0) {
         // Popping an empty stack throws a FormatException instead of returning a value.
         throw new FormatException(6, "No data in the stack");
      } else {
         int[] current = this.elements;
         int top = current[size - 1];
         size = this.count - 1;
         this.count = size;
         // The array shrinks when fewer than a quarter of its slots remain in use, to 1.25 times
         // the live count. With 64 slots and 15 values left, 60 < 64, so the new array has 3 + 15
         // = 18 slots.
         if (size > 0 && size << 2 < current.length) {
            int[] shrunk = new int[(size >> 2) + size];
            System.arraycopy(current, 0, shrunk, 0, size);
            this.elements = shrunk;
         }

         return top;
      }
   }

   void ensureCapacity(int needed) {
      needed += this.count;
      int[] current = this.elements;
      if (needed > current.length) {
         // Grows to twice the total needed; with count 5 in 8 slots, needing 4 more gives 9, so
         // the new array has 18 slots.
         int[] grown = new int[needed << 1];
         System.arraycopy(current, 0, grown, 0, this.count);
         this.elements = grown;
      }
   }

   void reset() {
      // Unlike clear, this drops the old array and starts again at 8 slots.
      this.count = 0;
      this.elements = new int[8];
   }

   void removeAt(int index) {
      this.removeRange(index, 1);
   }

   void clear() {
      this.count = 0;
   }

   boolean contains(int value) {
      for(int i = 0; i < this.size(); ++i) {
         if (this.elements[i] == value) {
            return true;
         }
      }

      return false;
   }

   int[] elements() {
      // Exposes the live backing array, including unused slots after count.
      return this.elements;
   }

   void sort() {
      // Only the live prefix is sorted; slots past count keep their order.
      Arrays.sort(this.elements, 0, this.count + 0);
   }
}
