/*
 * Turns 1-based palette indices into colours from a fixed table of packed integers. The static
 * colorOfIndex does the lookup, so callers need no instance, and the instance method only forwards
 * to it. Each table value is unpacked by fromRgb into three byte components.
 */
package app.layout;

import app.core.Color2;

/**
 * Maps a palette index to a Color2. Only 1..56 give a colour; every other index falls through to
 * Color2.TRANSPARENT.
 */
class ColorIndex implements Colorable {
   /**
    * Instance form of colorOfIndex, reachable through the Colorable interface.
    */
   @Override
   public Color2 getColor(int index) {
      return colorOfIndex(index);
   }

   /**
    * The index is shifted by 7 to pick a slot: index 1 reaches slot 8, fromRgb(0), and index 56
    * reaches slot 63, fromRgb(3355443). Any index outside 1 to 56, including 0 and negatives,
    * never enters the switch.
    */
   static Color2 colorOfIndex(int index) {
      if (index >= 1 && index <= 56) {
         // indices 1..56 map to palette slots 8..63
         switch(index + 7) {
         case 0:
            return fromRgb(0);
         case 1:
            return fromRgb(16777215);
         case 2:
            return fromRgb(255);
         case 3:
            return fromRgb(65280);
         case 4:
            return fromRgb(16711680);
         case 5:
            return fromRgb(65535);
         case 6:
            return fromRgb(16711935);
         case 7:
            return fromRgb(16776960);
         case 8:
            return fromRgb(0);
         case 9:
            return fromRgb(16777215);
         case 10:
            return fromRgb(255);
         case 11:
            return fromRgb(65280);
         case 12:
            return fromRgb(16711680);
         case 13:
            return fromRgb(65535);
         case 14:
            return fromRgb(16711935);
         case 15:
            return fromRgb(16776960);
         case 16:
            return fromRgb(128);
         case 17:
            return fromRgb(32768);
         case 18:
            return fromRgb(8388608);
         case 19:
            return fromRgb(32896);
         case 20:
            return fromRgb(8388736);
         case 21:
            return fromRgb(8421376);
         case 22:
            return fromRgb(12632256);
         case 23:
            return fromRgb(8421504);
         case 24:
            return fromRgb(16751001);
         case 25:
            return fromRgb(6697881);
         case 26:
            return fromRgb(13434879);
         case 27:
            return fromRgb(16777164);
         case 28:
            return fromRgb(6684774);
         case 29:
            return fromRgb(8421631);
         case 30:
            return fromRgb(13395456);
         case 31:
            return fromRgb(16764108);
         case 32:
            return fromRgb(8388608);
         case 33:
            return fromRgb(16711935);
         case 34:
            return fromRgb(65535);
         case 35:
            return fromRgb(16776960);
         case 36:
            return fromRgb(8388736);
         case 37:
            return fromRgb(128);
         case 38:
            return fromRgb(8421376);
         case 39:
            return fromRgb(16711680);
         case 40:
            return fromRgb(16763904);
         case 41:
            return fromRgb(16777164);
         case 42:
            return fromRgb(13434828);
         case 43:
            return fromRgb(10092543);
         case 44:
            return fromRgb(16764057);
         case 45:
            return fromRgb(13408767);
         case 46:
            return fromRgb(16751052);
         case 47:
            return fromRgb(10079487);
         case 48:
            return fromRgb(16737843);
         case 49:
            return fromRgb(13421619);
         case 50:
            return fromRgb(52377);
         case 51:
            return fromRgb(52479);
         case 52:
            return fromRgb(39423);
         case 53:
            return fromRgb(26367);
         case 54:
            return fromRgb(10053222);
         case 55:
            return fromRgb(9868950);
         case 56:
            return fromRgb(6697728);
         case 57:
            return fromRgb(6723891);
         case 58:
            return fromRgb(13056);
         case 59:
            return fromRgb(13107);
         case 60:
            return fromRgb(13209);
         case 61:
            return fromRgb(6697881);
         case 62:
            return fromRgb(10040115);
         case 63:
            return fromRgb(3355443);
         }
      }

      // Reached for every index outside 1 to 56.
      return Color2.TRANSPARENT;
   }

   private static Color2 fromRgb(int rgb) {
      return Color2.rgb(rgb & 255, (rgb & '\uff00') >> 8, (rgb & 16711680) >> 16);
   }
}
