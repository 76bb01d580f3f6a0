/*
 * Two static lookups between integer codes: mapForward turns 1 through 55 into codes up to 52, and
 * mapBackward turns 0 through 52 back. mapBackward undoes mapForward for every input except 13 and
 * 35. 13 and 32 both map to 4, which returns 32, and 28 and 35 both map to 0, which returns 28.
 * Unknown inputs give 0 going forward and -1 going backward.
 */
package app.layout2;

final class CodeTable {
   /**
    * Rewrites index in place and returns it after the switch; only the unmapped codes leave early
    * with 0.
    */
   static int mapForward(int index) {
      switch (index) {
         case 1:
            // Codes 1 through 6 shift up by six, to 7 through 12.
            index = 7;
            break;
         case 2:
            index = 8;
            break;
         case 3:
            index = 9;
            break;
         case 4:
            index = 10;
            break;
         case 5:
            index = 11;
            break;
         case 6:
            index = 12;
            break;
         case 7:
            index = 6;
            break;
         case 8:
            // Codes 8 through 12 shift up by five, to 13 through 17.
            index = 13;
            break;
         case 9:
            index = 14;
            break;
         case 10:
            index = 15;
            break;
         case 11:
            index = 16;
            break;
         case 12:
            index = 17;
            break;
         case 13:
            // Same result as 32, so mapBackward(4) answers 32 and 13 does not round-trip.
            index = 4;
            break;
         case 14:
            index = 20;
            break;
         case 15:
            index = 29;
            break;
         case 16:
            index = 21;
            break;
         case 17:
            index = 28;
            break;
         case 18:
            index = 30;
            break;
         case 19:
            index = 32;
            break;
         case 20:
            index = 31;
            break;
         case 21:
            index = 33;
            break;
         case 22:
            index = 38;
            break;
         case 23:
            index = 5;
            break;
         case 24:
            index = 42;
            break;
         case 25:
            index = 44;
            break;
         case 26:
            index = 43;
            break;
         case 27:
            index = 3;
            break;
         case 28:
         // 28 falls through to the default, so 28, 35 and any code outside 1 through 55 give 0.
         default:
            return 0;
         case 29:
            index = 39;
            break;
         case 30:
            index = 50;
            break;
         case 31:
            index = 35;
            break;
         case 32:
            index = 4;
            break;
         case 33:
            index = 18;
            break;
         case 34:
            index = 25;
            break;
         case 35:
            // 35 also gives 0, which mapBackward turns into 28, not 35.
            return 0;
         case 36:
            index = 19;
            break;
         case 37:
            index = 24;
            break;
         case 38:
            index = 27;
            break;
         case 39:
            index = 26;
            break;
         case 40:
            index = 51;
            break;
         case 41:
            // 41 maps to itself, as 47 does below.
            index = 41;
            break;
         case 42:
            index = 45;
            break;
         case 43:
            index = 49;
            break;
         case 44:
            index = 34;
            break;
         case 45:
            index = 48;
            break;
         case 46:
            index = 52;
            break;
         case 47:
            index = 47;
            break;
         case 48:
            index = 46;
            break;
         case 49:
            index = 2;
            break;
         case 50:
            index = 1;
            break;
         case 51:
            index = 37;
            break;
         case 52:
            index = 40;
            break;
         case 53:
            index = 22;
            break;
         case 54:
            index = 23;
            break;
         case 55:
            index = 36;
      }

      return index;
   }

   /**
    * Returns the code whose forward result is index, choosing 32 for 4 and 28 for 0. Every mapped
    * result lies in 1 through 55.
    */
   static int mapBackward(int index) {
      switch (index) {
         case 0:
            // 0 is the forward result for all unmapped codes, so here it stands only for 28.
            index = 28;
            break;
         case 1:
            index = 50;
            break;
         case 2:
            index = 49;
            break;
         case 3:
            index = 27;
            break;
         case 4:
            // Picks 32, although mapForward(13) is also 4.
            index = 32;
            break;
         case 5:
            index = 23;
            break;
         case 6:
            // 7 through 12 go back to 1 through 6.
            index = 7;
            break;
         case 7:
            index = 1;
            break;
         case 8:
            index = 2;
            break;
         case 9:
            index = 3;
            break;
         case 10:
            index = 4;
            break;
         case 11:
            index = 5;
            break;
         case 12:
            index = 6;
            break;
         case 13:
            index = 8;
            break;
         case 14:
            index = 9;
            break;
         case 15:
            index = 10;
            break;
         case 16:
            index = 11;
            break;
         case 17:
            index = 12;
            break;
         case 18:
            index = 33;
            break;
         case 19:
            index = 36;
            break;
         case 20:
            index = 14;
            break;
         case 21:
            index = 16;
            break;
         case 22:
            index = 53;
            break;
         case 23:
            index = 54;
            break;
         case 24:
            index = 37;
            break;
         case 25:
            index = 34;
            break;
         case 26:
            index = 39;
            break;
         case 27:
            index = 38;
            break;
         case 28:
            index = 17;
            break;
         case 29:
            index = 15;
            break;
         case 30:
            index = 18;
            break;
         case 31:
            index = 20;
            break;
         case 32:
            index = 19;
            break;
         case 33:
            index = 21;
            break;
         case 34:
            index = 44;
            break;
         case 35:
            index = 31;
            break;
         case 36:
            index = 55;
            break;
         case 37:
            index = 51;
            break;
         case 38:
            index = 22;
            break;
         case 39:
            index = 29;
            break;
         case 40:
            index = 52;
            break;
         case 41:
            index = 41;
            break;
         case 42:
            index = 24;
            break;
         case 43:
            index = 26;
            break;
         case 44:
            index = 25;
            break;
         case 45:
            index = 42;
            break;
         case 46:
            index = 48;
            break;
         case 47:
            index = 47;
            break;
         case 48:
            index = 45;
            break;
         case 49:
            index = 43;
            break;
         case 50:
            index = 30;
            break;
         case 51:
            index = 40;
            break;
         case 52:
            index = 46;
            break;
         default:
            // -1 keeps unknown codes apart from every valid result.
            return -1;
      }

      return index;
   }
}
