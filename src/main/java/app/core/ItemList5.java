/*
 * A growable list of PropertyEntry items, with helpers that count the flagged ones or check
 * whether any exist.
 */
package app.core;

import java.util.ArrayList;

public final class ItemList5 {
   private ArrayList<PropertyEntry> items = new ArrayList<>();

   public final int size() {
      return this.items.size();
   }

   public final PropertyEntry get(int index) {
      return this.items.get(index);
   }

   public final void add(PropertyEntry item) {
      // The index returned by the helper is discarded.
      Lists.addAndGetIndex(this.items, item);
   }

   public final int countFlagged() {
      int count = 0;

      for(int index = 0; index < this.items.size(); ++index) {
         if(this.get(index).isFlagged()) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Stops at the first flagged item; an empty list gives false.
    */
   public final boolean hasFlagged() {
      for(int index = 0; index < this.items.size(); ++index) {
         if(this.get(index).isFlagged()) {
            return true;
         }
      }

      return false;
   }
}
