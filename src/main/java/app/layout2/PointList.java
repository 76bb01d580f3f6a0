/*
 * Ordered list of AttributeHandler items added through Lists.addAndGetIndex and read by index or
 * iteration; totalValue and allValid both treat Integer.MIN_VALUE from getLastOffset as an unset
 * marker.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class PointList implements Iterable<AttributeHandler> {
   private ArrayList<AttributeHandler> items = new ArrayList<>();

   // Sum of all offsets, or Integer.MIN_VALUE if any offset is unset.
   final int totalValue() {
      int total = 0;

      AttributeHandler handler;
      int offset;
      // The sum is taken in the loop update, after the check, so a MIN_VALUE offset is never
      // added; offsets 3 and 5 give 8, and an empty list gives 0.
      for(Iterator<AttributeHandler> it = this.items.iterator(); it.hasNext(); total += offset) {
         handler = it.next();
         offset = handler.getLastOffset();
         if (offset == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
         }
      }

      return total;
   }

   final boolean allValid() {
      // True for an empty list, false at the first handler whose last offset is Integer.MIN_VALUE.
      Iterator<AttributeHandler> iterator = this.items.iterator();

      AttributeHandler handler;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         handler = iterator.next();
      } while(handler.getLastOffset() != Integer.MIN_VALUE);

      return false;
   }

   final void add(AttributeHandler element) {
      Lists.addAndGetIndex(this.items, element);
   }

   final AttributeHandler get(int index) {
      return this.items.get(index);
   }

   final int getCount() {
      return this.items.size();
   }

   @Override
   public final Iterator<AttributeHandler> iterator() {
      return this.items.iterator();
   }
}
