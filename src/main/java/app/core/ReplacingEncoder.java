/*
 * Encodes a char range into a byte array with the encoder from ByteEncoder, putting a replacement
 * in place of unmappable characters. The encoder is reset, given the whole input with end of input
 * set, and then flushed. Any overflow becomes an exception. The number of chars consumed is stored
 * in position, and the number of bytes written is returned.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.Objects;

public final class ReplacingEncoder extends ByteEncoder {
   ReplacingEncoder(final TextEncoding encoding) {
      super(encoding);
   }

   @Override
   public final int encodeAll(char[] chars, int charCount, byte[] bytes) {
      // Integer.MAX_VALUE is clamped inside encodeChunk to the room left in bytes, so the whole
      // array from index 0 is available.
      return this.encodeChunk(chars, 0, charCount, bytes, 0, Integer.MAX_VALUE);
   }

   @Override
   public final int encodeChunk(char[] chars, int charIndex, int charCount, byte[] bytes, int byteIndex, int byteCount) {
      Objects.requireNonNull(chars, "chars");
      Objects.requireNonNull(bytes, "bytes");
      if (charCount < 0 || charIndex < 0 || charIndex + charCount > chars.length) {
         throw new IndexOutOfBoundsException("charIndex, charCount");
      } else if (byteIndex >= 0 && byteIndex <= bytes.length) {
         // Reset clears state from an earlier call, so each chunk is encoded on its own.
         this.encoder.reset();
         this.encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
         CharBuffer input = CharBuffer.wrap(chars, charIndex, charCount);
         // Output never runs past the array: with 10 bytes and byteIndex 4, a larger byteCount is
         // cut to 6.
         byteCount = Math.min(bytes.length - byteIndex, byteCount);
         ByteBuffer output = ByteBuffer.wrap(bytes, byteIndex, byteCount);
         // The first pass runs without end of input, the second pass finishes with end of input
         // set, and the flush writes any pending bytes; each later step runs only if the earlier
         // one did not overflow.
         CoderResult result = this.encoder.encode(input, output, false);
         if (!result.isOverflow()) {
            result = this.encoder.encode(input, output, true);
            if (!result.isOverflow()) {
               result = this.encoder.flush(output);
            }
         }

         if (result.isOverflow()) {
            throw new IllegalArgumentException("Encode Overflow: insufficient space in the 'bytes' array.");
         } else {
            // Chars consumed are the requested count minus what is left in the input buffer.
            this.position = charCount - input.length();
            return byteCount - output.remaining();
         }
      } else {
         throw new IndexOutOfBoundsException("byteIndex");
      }
   }
}
