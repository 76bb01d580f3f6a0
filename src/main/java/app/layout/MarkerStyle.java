/*
 * Builds a 2-byte record of type 51 whose first byte depends on kind (0 gives 3, 1 gives 2, 2
 * gives 1); any other kind leaves both bytes zero.
 */
package app.layout;

class MarkerStyle extends BiffRecord {

   MarkerStyle(int kind) {
      this.setType(51);
      this.setLength(2);
      this.data = new byte[2];
      switch (kind) {
         case 0:
            this.data[0] = 3;
            return;
         case 1:
            this.data[0] = 2;
            return;
         case 2:
            this.data[0] = 1;
            return;
      }
   }
}
