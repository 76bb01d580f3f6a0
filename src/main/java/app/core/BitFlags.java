package app.core;

final class BitFlags {
   private short flags;

   public BitFlags() {
   }

   public final int getValue() {
      // Masking gives 0..65535, so a short with the top bit set is not sign-extended into a
      // negative int.
      return this.flags & '\uffff';
   }

   public final boolean hasBit1() {
      return this.testBit(1);
   }

   public final boolean hasBit4() {
      return this.testBit(4);
   }

   public final boolean hasBit3() {
      return this.testBit(3);
   }

   public final int getBitField() {
      return this.extractBits(8, 15);
   }

   // bits are counted from the most significant bit of the 16-bit value
   public final boolean testBit(int index) {
      return BitUtil.hasFlag(this.flags, (short)(1 << 15 - index));
   }

   public final void readFrom(DataReader3 reader) {
      this.flags = reader.readShort();
   }

   /** Same as {@link #testBit(int)}: bit index counted from the most significant bit. */
   public final boolean bit(int index) {
      return this.testBit(index);
   }

   /** Same as {@link #extractBits(int, int)}: the bits from startBit to endBit, MSB-first. */
   public final int bits(int startBit, int endBit) {
      return this.extractBits(startBit, endBit);
   }

   public final int extractBits(int startBit, int endBit) {
      // Example: extractBits(8, 15) shifts left 8, masks to 16 bits, then shifts right 8, giving
      // the low byte.
      int temp = (this.flags & '\uffff') << startBit & '\uffff';
      int shift = 15 - (endBit - startBit);
      return temp >> shift;
   }
}
