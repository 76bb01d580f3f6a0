/*
 * A CopyableBase whose getSize always returns 16.
 */
package app.layout2;

final class SixteenKind extends CopyableBase {
   @Override
   final int getSize() {
      return 16;
   }
}
