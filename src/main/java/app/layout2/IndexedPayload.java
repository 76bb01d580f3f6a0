/*
 * Pairs an integer index with an arbitrary payload object, both set in the constructor and never
 * changed after.
 */
package app.layout2;

final class IndexedPayload {

   private int index;

   private Object payload;

   IndexedPayload(int index, Object payload) {
      this.index = index;
      this.payload = payload;
   }

   final Object getPayload() {
      return this.payload;
   }

   final int getIndex() {
      return this.index;
   }
}
