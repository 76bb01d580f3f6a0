/*
 * Static helpers that convert ints and longs to and from byte arrays in little- or big-endian
 * order. Longs are handled as two 32-bit halves. Nothing checks bounds beyond Java's own array
 * indexing, so callers must provide 4 or 8 bytes starting at startIdx.
 */
package app.core;

public abstract class ByteCodec {
   public static void writeIntLE(int value, byte[] buf, int startIdx) {
      // Least significant byte first: 0x01020304 becomes 04 03 02 01.
      buf[startIdx++] = (byte)(value & 0xFF);
      buf[startIdx++] = (byte)(value >>> 8 & 0xFF);
      buf[startIdx++] = (byte)(value >>> 16 & 0xFF);
      buf[startIdx] = (byte)(value >>> 24 & 0xFF);
   }

   public static void writeIntBE(int value, byte[] buf, int startIdx) {
      buf[startIdx++] = (byte)(value >>> 24 & 0xFF);
      buf[startIdx++] = (byte)(value >>> 16 & 0xFF);
      buf[startIdx++] = (byte)(value >>> 8 & 0xFF);
      buf[startIdx] = (byte)(value & 0xFF);
   }

   public static void writeLongLE(long value, byte[] buf, int startIdx) {
      // The low half goes first at startIdx and the high half at startIdx + 4, which gives eight
      // bytes in little-endian order.
      writeIntLE((int)(value & 4294967295L), buf, startIdx);
      writeIntLE((int)(value >>> 32), buf, startIdx + 4);
   }

   public static void writeLongBE(long value, byte[] buf, int startIdx) {
      writeIntBE((int)(value >>> 32), buf, startIdx);
      writeIntBE((int)(value & 4294967295L), buf, startIdx + 4);
   }

   /**
    * Reads outVals.length ints, so the array needs 4 * outVals.length bytes from startIdx.
    */
   public static void readIntArrayBE(byte[] buf, int startIdx, int[] outVals) {
      for (int i = 0; i < outVals.length; i++) {
         outVals[i] = readIntBE(buf, startIdx);
         startIdx += 4;
      }
   }

   public static void writeIntArrayBE(int[] values, byte[] buf, int startIdx) {
      for (int i = 0; i < values.length; i++) {
         writeIntBE(values[i], buf, startIdx);
         startIdx += 4;
      }
   }

   public static byte[] longToBytesBE(long value) {
      byte[] buf = new byte[8];
      writeLongBE(value, buf, 0);
      return buf;
   }

   public static int readIntLE(byte[] buf, int startIdx) {
      return buf[startIdx++] & 255 | (buf[startIdx++] & 255) << 8 | (buf[startIdx++] & 255) << 16 | (buf[startIdx] & 255) << 24;
   }

   public static long readLongBE(byte[] buf, int startIdx) {
      int high = readIntBE(buf, startIdx);
      int low = readIntBE(buf, startIdx + 4);
      // Both halves are masked after widening; without the mask a low half of 0xFFFFFFFF would
      // sign-extend to -1L and wipe out the high half.
      return ((long)high & 4294967295L) << 32 | (long)low & 4294967295L;
   }

   public static int readIntBE(byte[] buf, int startIdx) {
      // The first byte is not masked, because shifting it by 24 pushes its sign bits past bit 31.
      return buf[startIdx++] << 24 | (buf[startIdx++] & 255) << 16 | (buf[startIdx++] & 255) << 8 | buf[startIdx] & 255;
   }

   public static byte[] intToBytesBE(int value) {
      byte[] buf = new byte[4];
      writeIntBE(value, buf, 0);
      return buf;
   }
}
