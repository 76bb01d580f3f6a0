/*
 * Wraps an iterator so that hasNext can be called any number of times and next returns null rather
 * than throwing once the source is exhausted; removal is refused.
 */
package app.layout;

import java.util.Iterator;

class ListIteratorAdapter implements Iterator {
   private final Iterator source;
   /**
    * Set by hasNext once it has seen that the source has another element, so next skips the second
    * check.
    */
   private boolean hasPending = false;

   public ListIteratorAdapter(Iterator source) {
      this.source = source;
   }

   @Override
   public boolean hasNext() {
      if (this.hasPending) {
         return true;
      } else if (this.source.hasNext()) {
         this.hasPending = true;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public Object next() {
      if (this.hasPending) {
         this.hasPending = false;
      } else if (!this.source.hasNext()) {
         // An exhausted source gives null here.
         return null;
      }

      return this.source.next();
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException();
   }
}
