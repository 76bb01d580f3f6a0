/*
 * Record of type 9 holding a cell range and a packed flags byte. parseRange and formatRange
 * convert between a reference string and the first and last indexes through CellReferences.
 * encodeFlags packs a mode and four booleans into the flags byte, and decodeFlags unpacks that
 * byte into a seven-element boolean array.
 */
package app.layout;

class CellFlagsRecord extends FormatRecord3 {
   boolean hidden;

   boolean locked;

   byte kind;

   String name;

   CellRange target;

   int firstIndex;

   int lastIndex;

   int count;

   byte flags;

   int cachedIndex = -1;

   CellFlagsRecord(RecordInput input) {
      super(input);
   }

   /**
    * Forced wins over everything and gives 2; otherwise nested selects 1 or 4 and non-nested 0 or
    * 3, by enabled. Example: not forced, nested, not enabled gives 4.
    */
   static int mapFlagsToIndex(boolean enabled, boolean nested, boolean forced) {
      if (forced) {
         return 2;
      } else if (nested) {
         return enabled ? 1 : 4;
      } else {
         return enabled ? 0 : 3;
      }
   }

   @Override
   public int getRecordType() {
      return 9;
   }

   void parseRange(String reference) {
      // One-element arrays act as output parameters for CellReferences.parse; an index keeps 0 if
      // the parser leaves its slot unchanged.
      int[] first = new int[]{0};
      int[] last = new int[]{0};
      CellReferences.parse(reference, first, last);
      int firstValue = first[0];
      int lastValue = last[0];
      this.firstIndex = firstValue;
      this.lastIndex = lastValue;
   }

   void encodeFlags(boolean alternate, boolean bothBits, boolean highBit, boolean preferred, int mode) {
      byte odd;
      byte fixedCode;
      int extended;
      // Mode sets the odd, fixed and extended markers: 0 gives odd; 1 odd and extended; 2 fixed; 4
      // extended; any other mode none.
      if (mode != 0) {
         if (mode != 1) {
            if (mode != 2) {
               if (mode != 4) {
                  odd = 0;
                  fixedCode = 0;
                  extended = 0;
               } else {
                  odd = 0;
                  fixedCode = 0;
                  extended = 1;
               }
            } else {
               odd = 0;
               fixedCode = 1;
               extended = 0;
            }
         } else {
            odd = 1;
            fixedCode = 0;
            extended = 1;
         }
      } else {
         fixedCode = 0;
         odd = 1;
         extended = 0;
      }

      byte code;
      // Base code precedence is fixed (38), then preferred (60/61), alternate (58/59), extended
      // (42/43), else 36/37, where the odd marker picks the higher of each pair.
      if (fixedCode != 0) {
         code = 38;
      } else if (preferred) {
         if (odd != 0) {
            code = 61;
         } else {
            code = 60;
         }
      } else if (alternate) {
         if (odd != 0) {
            code = 59;
         } else {
            code = 58;
         }
      } else if (extended != 0) {
         if (odd != 0) {
            code = 43;
         } else {
            code = 42;
         }
      } else if (odd != 0) {
         code = 37;
      } else {
         code = 36;
      }

      byte result = code;
      // bothBits ORs in 96, which already contains 64, so it overrides highBit; e.g. mode 0 with
      // no booleans gives 37, and with bothBits gives 37|96 = 101.
      if (highBit) {
         result = (byte)(code | 64);
      }

      if (bothBits) {
         result = (byte)(result | 96);
      }

      this.flags = result;
   }

   boolean[] decodeFlags() {
      byte code = this.flags;
      boolean bothBits;
      boolean highBit;
      // The 96 test must come before the 64 test because a byte with both bits set would also pass
      // the 64 test.
      if ((code & 255 & 96) == 96) {
         bothBits = true;
         highBit = false;
      } else if ((code & 255 & 64) == 64) {
         bothBits = false;
         highBit = true;
      } else {
         bothBits = false;
         highBit = false;
      }

      // The codes are compared against the low six bits. A byte with 64 or 96 ORed in, such as 125,
      // still matches its base code.
      code = (byte)(code & 63);
      boolean alternate = false;
      boolean preferred = false;
      boolean odd = false;
      boolean extended = false;
      boolean fixedCode = false;
      if (code == 37) {
         odd = true;
      } else if (code == 38) {
         odd = true;
         fixedCode = true;
      } else if (code == 42) {
         extended = true;
      } else if (code == 43) {
         odd = true;
         extended = true;
      } else if (code == 58) {
         alternate = true;
      } else if (code == 59) {
         alternate = true;
         odd = true;
      } else if (code == 60) {
         preferred = true;
         extended = true;
      } else if (code == 61) {
         preferred = true;
         odd = true;
         extended = true;
      }

      // Order is alternate, bothBits, highBit, preferred, odd, extended, fixedCode; a low-six-bit
      // code not listed above leaves every element except bothBits and highBit false.
      return new boolean[]{alternate, bothBits, highBit, preferred, odd, extended, fixedCode};
   }

   String formatRange() {
      return CellReferences.format(this.firstIndex, this.lastIndex);
   }
}
