/*
 * Shared CancelToken singleton whose hasValue always reports false.
 */
package app.layout;

class ZeroMarker extends CancelToken {
   static final ZeroMarker INSTANCE = new ZeroMarker();

   @Override
   public boolean hasValue() {
      return false;
   }
}
