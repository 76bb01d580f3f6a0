/*
 * Serves chunks from one fixed byte array; each chunk reports a bit length and hands out copies of
 * that many bits, rounded up to whole bytes, starting from its own running offset.
 */
package app.core;

public class ByteArraySource implements ByteSourceProvider {
   private final byte[] data;

   public ByteArraySource(byte[] data) {
      this.data = data;
   }

   @Override
   public final ByteChunk chunk(final int bitLength) {
      return new ByteChunk() {
         int offset = 0;

         @Override
         public final int length() {
            return bitLength;
         }

         @Override
         public final byte[] bytes() {
            // Rounds the bit length up to whole bytes.
            int byteCount = (bitLength + 7) / 8;
            byte[] result = new byte[byteCount];
            System.arraycopy(ByteArraySource.this.data, this.offset, result, 0, byteCount);
            // Each bytes() call moves the offset forward, so with 12 bits the first call copies
            // bytes 0 and 1 and the second copies bytes 2 and 3.
            this.offset += (bitLength + 7) / 8;
            return result;
         }
      };
   }
}
