/*
 * Encodes 1-bit image rows with CCITT T.4 coding and writes the result to the target stream.
 * onFrame keeps the oneDimensional and byteAlignedEol fields in step with the directory's T4
 * options, so it should run before decode. decode checks for bilevel input, sizes an output
 * buffer, and calls encode. encode writes an EOL before each row and codes rows in 1D or
 * alternating 2D mode. It ends with six EOLs and flushes the bit buffer.
 */
package app.core;

import java.io.IOException;

public final class T4FaxCompressor extends CcittFaxEncoder {
   private boolean oneDimensional = false;
   private boolean byteAlignedEol = false;

   @Override
   public final void onFrame(TiffDirectory directory) {
      super.onFrame(directory);
      // -1 means no options are stored yet, so they are written from the fields: bit 0 is set for
      // two-dimensional coding and bit 2 for byte-aligned EOLs. With both fields false the value
      // is 1. Otherwise the fields are read back from the stored bits.
      if (directory.getT4Options() == -1) {
         directory.setT4OptionsFromArray(new long[]{1L ^ (long)(this.oneDimensional ? 1 : 0) | (long)(this.byteAlignedEol ? 4 : 0)});
      } else {
         int options = directory.getT4Options();
         this.oneDimensional = ((options & 1) == 0);
         this.byteAlignedEol = ((options & 4) == 4);
      }
   }

   private int encode(boolean oneDimensional, boolean alignEol, byte[] data, int stride, int offset, int width, int rows, byte[] out) {
      this.resetBitBuffer();
      int start = 0;
      int pos = 0;
      int rowOffset = offset;

      for (int row = 0; row < rows; row++) {
         // In two-dimensional mode odd rows are coded against the row above and even rows are
         // coded 1D, so the first row always has a 1D reference.
         if (!oneDimensional && row % 2 != 0) {
            // two-dimensional coding against the previous row
            pos += this.writeEol(oneDimensional, alignEol, false, out, pos);
            int refOffset = rowOffset - stride;
            int end = width + 0;
            int a1;
            // Pixels are packed most significant bit first; a set first bit makes position 0 the
            // first changing element.
            if (((data[rowOffset + 0] & 255) >>> 7 & 1) != 0) {
               a1 = 0;
            } else {
               a1 = CcittFaxEncoder.nextChangingElement(data, rowOffset, 0, end);
            }

            int b1;
            if (((data[refOffset + 0] & 255) >>> 7 & 1) != 0) {
               b1 = 0;
            } else {
               b1 = CcittFaxEncoder.nextChangingElement(data, refOffset, 0, end);
            }

            int color = 0;
            int a0 = 0;

            while (true) {
               int b2 = CcittFaxEncoder.nextChangingElement(data, refOffset, b1, end);
               // Pass mode: the reference run ends before a1, so a0 jumps to b2 without coding a
               // run.
               if (b2 < a1) {
                  pos += this.writeCode(out, pos, CcittFaxEncoder.PASS_CODE, 0);
                  a0 = b2;
               } else {
                  // Vertical mode covers a1 within 3 pixels of b1, shifted to a table index 0–6;
                  // for example, b1 = 10 and a1 = 12 gives index 1.
                  int delta = b1 - a1 + 3;
                  if (delta <= 6 && delta >= 0) {
                     pos += this.writeCode(out, pos, CcittFaxEncoder.VERTICAL_CODES, delta);
                     a0 = a1;
                  } else {
                     // Horizontal mode: codes the run a0→a1 in the current color, then a1→a2 in
                     // the opposite color.
                     int a2 = CcittFaxEncoder.nextChangingElement(data, rowOffset, a1, end);
                     int afterCode = pos + this.writeCode(out, pos, CcittFaxEncoder.HORIZONTAL_CODE, 0);
                     int afterFirstRun = afterCode + this.writeRunLength(out, afterCode, a1 - a0, color);
                     pos = afterFirstRun + this.writeRunLength(out, afterFirstRun, a2 - a1, color ^ 1);
                     a0 = a2;
                  }
               }

               if (a0 >= end) {
                  break;
               }

               // The color at a0 is read from bit 7 - (a0 & 7) of its byte.
               color = (data[(a0 >>> 3) + rowOffset] & 255) >>> 7 - (a0 & 7) & 1;
               a1 = CcittFaxEncoder.nextChangingElement(data, rowOffset, a0, end);
               b1 = CcittFaxEncoder.nextChangingElement(data, refOffset, a0, end);
               // b1 must change to the color opposite a0's, so a same-colored change is skipped.
               if (((data[(b1 >>> 3) + refOffset] & 255) >>> 7 - (b1 & 7) & 1) == color) {
                  b1 = CcittFaxEncoder.nextChangingElement(data, refOffset, b1, end);
               }
            }
         } else {
            int afterEol = pos + this.writeEol(oneDimensional, alignEol, true, out, pos);
            pos = afterEol + this.encodeRow1D(data, rowOffset, 0, width, out, afterEol);
         }

         rowOffset += stride;
      }

      // Six consecutive EOLs end the data.
      for (int i = 0; i < 6; ++i) {
         pos += this.writeEol(oneDimensional, alignEol, true, out, pos);
      }

      // flush the remaining bits
      while (true) {
         // Emits the top byte of the bit buffer until no bits remain; a final partial byte is
         // padded with the zeros shifted in.
         int bits = this.bitCount;
         if (bits <= 0) {
            break;
         }

         int buffer = this.bitBuffer;
         out[pos] = (byte)(buffer >>> 24);
         this.bitBuffer = buffer << 8;
         bits -= 8;
         this.bitCount = bits;
         ++pos;
      }

      if (this.reverseFillOrder) {
         reverseBits(out, pos);
      }

      return pos;
   }

   @Override
   public final int decode(byte[] data, int offset, int width, int rows, int[] bitsPerSample, int stride) throws IOException {
      try {
         if (bitsPerSample.length != 1 || bitsPerSample[0] != 1) {
            throw new Exception("Bits per sample must be 1 for T4 compression!");
         } else {
            // Rough worst-case size: per row, a run count of (width+1)/2 at up to 12 bits each
            // plus slack, and 12 extra bytes. Width 8 gives (48+2+7)/8+2 = 9 bytes per row.
            byte[] buffer = new byte[(((width + 1) / 2 * 12 + 2 + 7) / 8 + 2) * rows + 12];
            int length = this.encode(this.oneDimensional, this.byteAlignedEol, data, stride, offset, width, rows, buffer);
            this.target.writeRange(buffer, 0, length);
            return length;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
