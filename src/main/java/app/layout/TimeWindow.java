/*
 * Mutable holder for an untyped list of items and a start and end stored as longs, both zero until
 * set.
 */
package app.layout;

import java.util.ArrayList;

class TimeWindow {
   private ArrayList items;
   private long start = 0L;
   private long end = 0L;

   ArrayList getItems() {
      return this.items;
   }

   void setStart(long start) {
      this.start = start;
   }

   void setItems(ArrayList items) {
      this.items = items;
   }

   long getStart() {
      return this.start;
   }

   void setEnd(long end) {
      this.end = end;
   }

   long getEnd() {
      return this.end;
   }
}
