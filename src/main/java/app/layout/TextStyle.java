/*
 * Holds font, fill and text layout settings; defaults are Times New Roman, size 12.001 and a
 * transparent fill.
 */
package app.layout;

import app.core.Color2;

class TextStyle {
   Color2 fillStyle;
   Color2 leftStyle;
   String fontName = "Times New Roman";
   float fontSize = 12.001F;
   int weight;
   float offset;
   float rotation;
   float scaleX;
   float scaleY;
   boolean bold;
   boolean italic;
   boolean underline;
   boolean strikeout;
   boolean wrapText;
   boolean shrinkToFit;
   boolean hidden;

   TextStyle() {
      this.fillStyle = Color2.TRANSPARENT;
   }
}
