/*
 * Maps an integer format code to four margin values and to a second code. marginsForFormat first
 * checks explicit groups of codes; any other code falls back on its low byte. codeForFormat
 * returns 720 only for 1033 and 708 for everything else. Each call to marginsForFormat builds a
 * new Margins.
 */
package app.layout2;

final class MarginTable {
   static MarginTable.Margins marginsForFormat(int format) {
      switch(format) {
      case 1026:
      case 1029:
      case 1036:
      case 1043:
      case 1044:
      case 1045:
      case 1050:
      case 1053:
      case 1055:
      case 2060:
      case 2067:
      case 4108:
         return new MarginTable.Margins(1417, 1417, 1417, 1417);
      case 1031:
      case 2055:
      case 3079:
      case 4103:
      case 5127:
         return new MarginTable.Margins(1417, 1417, 1417, 1134);
      case 1049:
      case 1092:
         return new MarginTable.Margins(1701, 850, 1134, 1134);
      case 1041:
         return new MarginTable.Margins(1701, 1701, 1985, 1701);
      case 1046:
      case 2058:
      case 2070:
      case 3082:
      case 11274:
      case 13322:
         return new MarginTable.Margins(1701, 1701, 1417, 1417);
      case 1033:
      case 2057:
      case 3081:
      case 4105:
      case 5129:
         return new MarginTable.Margins(1440, 1440, 1440, 1440);
      case 1058:
         return new MarginTable.Margins(1417, 850, 850, 850);
      case 1063:
         return new MarginTable.Margins(1701, 567, 1701, 1134);
      case 1032:
      case 1037:
      case 2052:
         return new MarginTable.Margins(1800, 1800, 1440, 1440);
      case 1040:
      case 2064:
         return new MarginTable.Margins(1134, 1134, 1417, 1134);
      case 1030:
         return new MarginTable.Margins(1134, 1134, 1701, 1701);
      default:
         // Otherwise decided by the low byte of the code
         int lowByte = format & 0xff;
         // Example: 6153 is not listed, and 6153 & 0xff is 9, so it gets four 1440s; 3084 gives
         // low byte 12, so it takes the four-1417 result.
         if (lowByte == 9) {
            return new MarginTable.Margins(1440, 1440, 1440, 1440);
         } else if (lowByte == 7) {
            return new MarginTable.Margins(1417, 1417, 1417, 1134);
         } else {
            return lowByte == 10 ? new MarginTable.Margins(1701, 1701, 1417, 1417) : new MarginTable.Margins(1417, 1417, 1417, 1417);
         }
      }
   }

   static int codeForFormat(int format) {
      switch(format) {
      case 1033:
         return 720;
      default:
         return 708;
      }
   }

   /**
    * Holds the four values in the order the constructor takes them: left, top, right, bottom. The
    * fields are mutable and visible to the package.
    */
   static final class Margins {
      int leftInset;
      int topInset;
      int rightInset;
      int bottomInset;

      Margins(int left, int top, int right, int bottom) {
         this.leftInset = left;
         this.topInset = top;
         this.rightInset = right;
         this.bottomInset = bottom;
      }
   }
}
