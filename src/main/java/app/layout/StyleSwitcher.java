/*
 * Maps small integer codes onto a CellStyle2; each method changes the style only for the codes it
 * lists and leaves it untouched for every other code.
 */
package app.layout;

class StyleSwitcher {
   static void applyTextStyle(CellStyle2 style, int styleType) {
      switch (styleType) {
         case 1:
            style.getFont().setBold(true);
            break;
         case 2:
            style.getFont().setItalic(true);
      }
   }

   /**
    * Codes 1 and 3 both give alignment 0, and code 2 gives alignment 1.
    */
   static void applyAlignment(CellStyle2 style, int alignmentType) {
      switch (alignmentType) {
         case 1:
         case 3:
            style.getFont().setAlignment(0);
            break;
         case 2:
            style.getFont().setAlignment(1);
            break;
      }
   }

   /**
    * Codes 1 and 2 pass the same number as spacing, and code 3 passes 16.
    */
   static void applyLineSpacing(CellStyle2 style, int lineType) {
      switch (lineType) {
         case 1:
            style.getFont().setLineSpacing(1);
            break;
         case 2:
            style.getFont().setLineSpacing(2);
            break;
         case 3:
            style.getFont().setLineSpacing(16);
         default:
      }
   }

   /**
    * The chosen value goes to setHorizontalAlignment; unknown codes return before that call, so
    * the style is unchanged.
    */
   static void applyFontWeight(CellStyle2 style, int weightType) {
      int weight;
      switch (weightType) {
         case 0:
            weight = 257;
            break;
         case 1:
            weight = 259;
            break;
         case 2:
            weight = 1802;
            break;
         case 3:
            weight = 1821;
            break;
         default:
            return;
      }

      style.setHorizontalAlignment(weight);
   }
}
