/*
 * Tracks one saturating counter per nesting level on a stack that starts with depth + 1 empty
 * slots; an empty top gets a counter of 0 when it is first read. duplicateTop lets a new level
 * share its parent's counter, and replaceTop installs a fresh one. collectIndices reports the
 * value of each distinct counter, sorted.
 */
package app.layout2;

import app.core.IntList;
import app.core.ReverseStack;
import java.util.Iterator;

final class LevelStack {
   private ReverseStack<SaturatingInt> levels = new ReverseStack<>();

   LevelStack(int depth) {
      for(int index = 0; index < depth + 1; ++index) {
         this.levels.push((SaturatingInt)null);
      }

      this.levels.size();
   }

   private SaturatingInt getCurrent() {
      this.levels.size();
      SaturatingInt current = this.levels.peek();
      if (current == null) {
         this.replaceTop(0);
         current = this.levels.peek();
      }

      return current;
   }

   final int currentIndex() {
      return this.getCurrent().getValue();
   }

   /**
    * Replaces both the top slot and, if there is one, the slot under it with a single new counter,
    * so the two stay shared. For example, from a, b, c with c on top, replaceTop(5) leaves a, n,
    * n, where n holds 5.
    */
   final void replaceTop(int value) {
      this.levels.size();
      this.levels.pop();
      SaturatingInt level = new SaturatingInt(value);
      if (this.levels.size() > 0) {
         this.levels.pop();
         this.levels.push(level);
      }

      this.levels.push(level);
      this.levels.size();
   }

   /**
    * Adds to the top counter rather than overwriting it, so a counter shared through duplicateTop
    * or replaceTop changes for every slot that holds it.
    */
   final void setCurrent(int value) {
      this.getCurrent().add(value);
   }

   final int[] collectIndices() {
      this.levels.size();
      IntList values = new IntList();
      SaturatingInt previous = null;
      Iterator<SaturatingInt> iterator = this.levels.iterator();

      // consecutive entries may share one instance; count each only once
      while(iterator.hasNext()) {
         SaturatingInt level = iterator.next();
         if (level != previous) {
            if (level != null) {
               values.add(level.getValue());
            }

            previous = level;
         }
      }

      if (values.size() > 0) {
         values.sort();
         return values.toArray();
      } else {
         // When every slot is empty, getCurrent fills the top with 0, so the result is {0}.
         return new int[]{this.getCurrent().getValue()};
      }
   }

   final void pop() {
      this.levels.pop();
      this.levels.size();
   }

   final void duplicateTop() {
      this.levels.size();
      this.levels.push(this.levels.peek());
   }
}
