package app.layout;

import java.util.Iterator;

class ListIteratorAdapter implements Iterator {
   private final ResultCursor source;
   /**
    * True when hasNext has already advanced the source, so next must read the current entry
    * without moving again.
    */
   private boolean hasPending = false;

   public ListIteratorAdapter(ResultCursor source) {
      this.source = source;
   }

   @Override
   public boolean hasNext() {
      if (this.hasPending) {
         return true;
      } else if (this.source.moveNext()) {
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
      } else if (!this.source.moveNext()) {
         return null;
      }

      return this.source.current();
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException();
   }
}
