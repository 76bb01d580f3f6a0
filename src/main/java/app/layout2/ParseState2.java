/*
 * A half-open index range with a movable end: start 2 and end 5 contain 2, 3 and 4, with length 3.
 */
package app.layout2;

class ParseState2 {
   private int start;
   private int end;

   ParseState2(int start, int end) {
      this.start = start;
      this.end = end;
   }

   final boolean contains(int index) {
      return index >= this.start && index < this.end;
   }

   final int getEnd() {
      return this.end;
   }

   final int length() {
      return this.end - this.start;
   }

   final int getStart() {
      return this.start;
   }

   final boolean isEmpty() {
      return this.start == this.end;
   }

   /**
    * The new end is not checked against start.
    */
   final void setEnd(int end) {
      this.end = end;
   }
}
