/*
 * Wraps a DataReader and reverses the byte order of every short and int it reads. readLong joins
 * two such ints, the first as the high half.
 */
package app.core;

public final class BinaryReader {
   private DataReader reader;

   public BinaryReader(ByteSink2 input) {
      this.reader = new DataReader(input);
   }

   public final int readBytes(byte[] buffer, int offset, int count) {
      return this.reader.read(buffer, offset, count);
   }

   public final short readShort() {
      return EndianUtils.swapShort(this.reader.readShort());
   }

   public final int readInt() {
      return EndianUtils.swapInt(this.reader.readInt());
   }

   public final int readUnsignedShort() {
      return readShort() & 0xFFFF;
   }

   public final long readLong() {
      // The mask stops sign extension, so an int of 0xFFFFFFFF becomes 4294967295 rather than -1
      // before the shift.
      long high = readInt() & 0xFFFFFFFFL;
      return high << 32 | (readInt() & 0xFFFFFFFFL);
   }
}
