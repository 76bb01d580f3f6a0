/*
 * Text run at level 0x46 whose text stays "*" until the run proves breakable.
 */
package app.layout2;

final class UnderscoreRun extends TextRun5 {
   private String wildcard = "*";

   UnderscoreRun(LineBuffer lineBuffer, TableNode store) {
      super(lineBuffer, store, 0x46);
   }

   @Override
   protected final int getLevel() {
      return 0x46;
   }

   @Override
   final boolean isBreakable() {
      // Only boundary class 1 is breakable. The first such call switches the text to "_", and
      // later calls skip the replacement.
      if (this.computeBoundaryClass() != 1) {
         return false;
      } else {
         if (!"_".equals(this.wildcard)) {
            this.wildcard = "_";
            this.replaceText("_");
         }

         return true;
      }
   }

   @Override
   protected final String getText() {
      return this.wildcard;
   }
}
