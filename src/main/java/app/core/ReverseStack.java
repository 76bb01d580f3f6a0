/*
 * Provides a java.util.Stack whose iterator walks from the top element down to the bottom, so a
 * for-each over a stack built by pushing a, b and c visits c, b, a.
 */
package app.core;

import java.util.Iterator;
import java.util.Stack;

public final class ReverseStack<E> extends Stack<E> {
   @Override
   public final Iterator<E> iterator() {
      return new ReverseIterator(this);
   }

   // Iterates from the top of the stack down to the bottom.
   public final class ReverseIterator implements Iterator<E> {
      private Stack<E> stack;
      private int index;

      public ReverseIterator(Stack<E> stack) {
         this.stack = stack;
         // Starts one past the top; each next() steps down before reading.
         this.index = stack.size();
      }

      @Override
      public final boolean hasNext() {
         return this.index > 0;
      }

      @Override
      public final E next() {
         Stack<E> target = this.stack;
         int previous = this.index - 1;
         this.index = previous;
         return target.elementAt(previous);
      }

      @Override
      public final void remove() {
         // After next(), index points at the element just returned, so that element is the one
         // removed.
         this.stack.remove(this.index);
      }
   }
}
