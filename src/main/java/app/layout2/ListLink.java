/*
 * Holds the first and last link of a chain together with a counter that hands out sequential ids.
 */
package app.layout2;

final class ListLink {
   private NodeLink last;
   private int count;
   private NodeLink first;

   final void setLast(NodeLink last) {
      this.last = last;
   }

   final void setFirst(NodeLink first) {
      this.first = first;
   }

   final NodeLink getLast() {
      return this.last;
   }

   final NodeLink getFirst() {
      return this.first;
   }

   /**
    * Post-increment, so the ids run 0, 1, 2 and so on.
    */
   final int nextId() {
      return this.count++;
   }
}
