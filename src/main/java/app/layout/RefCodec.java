package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Utility methods for reading and writing formula cell references in binary form.  Row references are 20-bit values
 * stored in a 32-bit word, column references are 14-bit values stored in two bytes.
 */
class RefCodec {

   /**
    * Return 14-bit column ref index
    *
    * @param data     bytes to read back
    * @param colIndex byte position to read col index
    * @return required column index
    */
   static int readRef14(byte[] data, int colIndex) {
      // Read short
      int col = ByteEncoder.readShort(data, colIndex);

      // Read col
      col &= 0xffff;
      // Drops the top two bits of the high byte, which writeRef16 keeps for flags; e.g. 0xC005
      // reads as 5.
      col &= 0x3fff;
      return col;
   }

   /**
    * Read encoded reference at given col byte index
    *
    * @param data     bit set for reference in a single byte
    * @param colIndex byte index for starting
    * @param base     column/row index of current cell
    * @param mask     flags for row/col references
    * @return Cell index from encoded relative reference
    */
   static int readRelativeRef20(byte[] data, int colIndex, int base, byte mask) {
      // Read row
      int index = ByteEncoder.readInt(data, colIndex);

      // Increment if relative
      if ((mask & 0xff & 0x80) != 0) {
         // Relative rows wrap modulo 2^20 and wrap at most once; e.g. base 0xFFFFE plus stored 3
         // gives 0x100001, which wraps to 1.
         index += base;

         if (index > 0xfffff) {
            // Wrap around feasible range
            index = index - 0xfffff - 1;
         }
      }

      return index;
   }

   /**
    * Write 32-bit row ref index to data
    *
    * @param data      bytes to write to
    * @param colIndex  byte position to write at
    * @param row       index to save
    * @param base      row index of current cell
    * @param relRow    if true, store absolute
    * @param relColumn relative column mask
    */
   static void writeRef32(byte[] data, int colIndex, int row, int base, boolean relRow, boolean relColumn) {
      byte[] ref;
      // Stored as an absolute value when relRow is set or relColumn is clear; otherwise stored as
      // an offset from base.
      if (relRow || !relColumn) {
         ref = ByteEncoder.toBytes(row);
      }
      else {
         // Use relative target
         int ir = row - base;
         ref = ByteEncoder.toBytes(ir);

         // A negative offset such as -1 is stored as 0xFFFFF; reading it back with base 10 gives
         // 10 + 0xFFFFF, which wraps to 9.
         if (ir < 0) {
            // Keep only the low 20 bits
            ref[3] = 0;
            ref[2] &= 0xf;
         }
      }

      System.arraycopy(ref, 0, data, colIndex, 4);
   }

   /**
    * Read encoded 14 bit reference at given col byte index
    *
    * @param data     bit set for reference in a single byte
    * @param colIndex byte index for starting
    * @param base     column/row index of current cell
    * @param mask     flags for row/col references
    * @return Cell index from encoded relative reference
    */
   static int readRelativeRef14(byte[] data, int colIndex, int base, byte mask) {
      // Read col
      int index = ByteEncoder.readShort(data, colIndex) & 0xffff;
      index &= 0x3fff;

      // Increment if relative
      if ((mask & 0xff & 0x40) != 0) {
         // Relative columns wrap modulo 2^14; e.g. stored 0x3FFF (offset -1) with base 3 gives
         // 0x4002, which wraps to 2.
         index += base;

         // Wrap around if necessary
         if (index > 0x3fff) {
            // Goes around feasible range
            index = index - 0x3fff - 1;
         }
      }

      return index;
   }

   /**
    * Save 14-bit column ref index
    *
    * @param data      output raw data
    * @param colIndex  start byte position for saving
    * @param column    index to save
    * @param base      column index of current cell
    * @param relRow    if true, store absolute
    * @param relColumn relative column mask
    */
   static void writeRef16(byte[] data, int colIndex, int column, int base, boolean relRow, boolean relColumn) {
      // Recalculate
      if (!relRow && relColumn) {
         // A negative offset is cut to 14 bits at the high-byte merge, so -1 becomes 0x3FFF, which
         // readRelativeRef14 wraps back.
         column -= base;
      }

      byte[] ref = ByteEncoder.toBytes((short) column);

      // Low byte is written whole; the high byte keeps the top 2 flag bits of data
      data[colIndex] = ref[0];

      int b;
      // Only the low 6 bits of the high byte take the value; bits 0xC0 already in data survive the
      // write.
      b = data[colIndex + 1];
      b &= 0xff;
      b &= 0xc0;
      b |= ref[1] & 0xff & 0x3f;
      data[colIndex + 1] = (byte) b;
   }

   /**
    * Write 14-bit column ref index for copying
    *
    * @param data  list of bytes to write into, saved at given byte offset
    * @param colIndex byte to save start
    * @param column index to save
    * @param base  column index of current cell
    * @param relRow if true, store absolute
    * @param relColumn relative column mask
    */
   static void writeRef16Copy(byte[] data, int colIndex, int column, int base, boolean relRow, boolean relColumn) {
      // Recalculate
      if (!relRow && relColumn) {
         column -= base;
      }

      // Encoding is identical to writeRef16, including keeping the two flag bits.
      byte[] ref = ByteEncoder.toBytes((short) column);

      // Low byte is written whole; the high byte keeps the top 2 flag bits of data
      data[colIndex] = ref[0];

      int b;
      b = data[colIndex + 1];
      b &= 0xff;
      b &= 0xc0;
      b |= ref[1] & 0xff & 0x3f;
      data[colIndex + 1] = (byte) b;
   }
}
