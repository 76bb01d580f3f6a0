/*
 * Decodes a byte array into a stream of operators and numeric operands, one readOperand call at a
 * time, with a cursor that only moves forward. Reading past the end never throws: it yields 0 and
 * sets a sticky overrun flag that callers check through isOverrun.
 */
package app.core;

final class CharStringReader {
   private byte[] data;
   private int position;
   private boolean overrun;

   public CharStringReader(byte[] data) {
      this.data = data;
   }

   /**
    * Two big-endian bytes form a signed 16-bit value; bytes 0xFF 0x38 give -200.
    */
   private ActionHandler readInt16() {
      return FixedPoint.fromInt((short) ((readByte() & 0xFF) << 8 | readByte() & 0xFF));
   }

   private ActionHandler readInt32() {
      return FixedPoint.fromRaw((readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | (readByte() & 0xFF));
   }

   public final boolean hasMore() {
      return this.position < this.data.length;
   }

   public final byte readByte() {
      if (!this.hasMore()) {
         this.overrun = true;
         return 0;
      } else {
         return this.data[this.position++];
      }
   }

   // Reads either an operator (escaped with 12 or below 32) or an encoded number operand.
   public final ActionHandler readOperand() {
      byte b0 = this.readByte();
      if (b0 == 12) {
         return OperatorFactory.forOperator(1200 + (this.readByte() & 0xFF));
      } else {
         int i = b0 & 0xFF;
         // Only 28 and 32 through 255 are numbers; for example 139 gives 0, 247 then 0 gives 108,
         // 251 then 0 gives -108, and 255 reads a raw 32-bit value.
         if (i > 27 && (i < 29 || i > 31)) {
            if (b0 == 28) {
               return this.readInt16();
            } else if (i >= 32 && i <= 246) {
               i = i - 139;
               return FixedPoint.fromInt(i);
            } else if (i >= 247 && i <= 250) {
               return FixedPoint.fromInt((i - 247) * 256 + (this.readByte() & 0xFF) + 108);
            } else {
               return i >= 251 && i <= 254 ? FixedPoint.fromInt(-((i - 251) * 256) - (this.readByte() & 0xFF) - 108) : this.readInt32();
            }
         } else {
            return OperatorFactory.forOperator(i);
         }
      }
   }

   public final boolean isOverrun() {
      return this.overrun;
   }
}
