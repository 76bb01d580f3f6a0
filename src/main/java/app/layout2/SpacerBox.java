/*
 * An indexed entry that is never enabled and reports the level value given at construction.
 */
package app.layout2;

final class SpacerBox extends Indexed {
   private int value;

   SpacerBox(int index, int value) {
      super(index);
      this.value = value;
   }

   @Override
   final boolean isEnabled() {
      return false;
   }

   @Override
   final int getLevel() {
      return this.value;
   }
}
