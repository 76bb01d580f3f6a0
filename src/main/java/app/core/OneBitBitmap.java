/*
 * Holds a packed one-bit-per-pixel image and renders it onto an ARGB_8888 Bitmap. The array from
 * getData is the live buffer: rows of getRowBytes bytes, leftmost pixel in the most significant
 * bit. toBitmap unpacks it to one byte per pixel, maps 1 to white and 0 to black, and writes the
 * colors into the Bitmap created with this object.
 */
package app.core;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

public final class OneBitBitmap {
   private final Bitmap bitmap;
   private final int width;
   private final int height;
   private final int bitsPerPixel;
   private final int firstBitIndex;
   private final int bitsPerByte;
   private final int rowBytes;
   private final int dataLength;
   private final int maxBitIndex;
   private final int pixelMask;
   private int bitOffset;
   private final byte[] data;

   public OneBitBitmap(int width, int height) {
      this(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
   }

   private OneBitBitmap(Bitmap source) {
      if(source == null) {
         throw new IllegalArgumentException("Bitmap cannot be null");
      } else {
         Bitmap.Config config = source.getConfig();
         // toBitmap writes four-byte ARGB_8888 colors, so a bitmap in another configuration is
         // replaced by a mutable ARGB_8888 copy.
         if(config != Bitmap.Config.ARGB_8888) {
            source = source.copy(Bitmap.Config.ARGB_8888, true);
         }

         this.width = source.getWidth();
         this.height = source.getHeight();
         this.bitmap = source;
         this.bitsPerPixel = 1;
         this.firstBitIndex = 0;
         this.bitsPerByte = 8;
         // Width rounded up to whole bytes: width 10 gives (−1 + 18) / 8 = 2.
         this.rowBytes = ((-1 + (this.width * 1 + 8)) / 8);
         // The leading term adds nothing because the first bit index is 0, leaving rowBytes ×
         // height bytes.
         this.dataLength = (0 + 7) / 8 + this.rowBytes * this.height;
         this.maxBitIndex = 7;
         // Mask 1 keeps a single bit after shifting.
         this.pixelMask = (1 << 1) - 1;
         // Bits advanced per pixel.
         this.bitOffset = 1;
         this.data = new byte[this.dataLength];
      }
   }

   // Expands packed 1-bit rows (most significant bit first) into one byte per pixel.
   private byte[] unpackBits(int columns, int rows, byte[] packed, int rowStride) {
      byte[] pixels = new byte[columns * rows];
      int out = 0;
      int step = this.bitOffset;
      int rowStart = this.firstBitIndex + 0 * step;
      int rowOffset = 0 * rowStride;

      for(int row = 0; row < rows; ++row) {
         int bitIndex = rowStart;
         int x = 0;

         int bitInByte;
         int cursor;
         // Reads pixels one by one until a byte boundary; since rows start at bit 0 it stops at
         // once, leaving cursor on the row's first byte.
         while(true) {
            if(x >= columns) {
               cursor = (bitIndex >> 3) + rowOffset;
               break;
            }

            bitInByte = bitIndex & 7;
            if(bitInByte == 0) {
               cursor = (bitIndex >> 3) + rowOffset;
               break;
            }

            byte value = packed[(bitIndex >> 3) + rowOffset];
            int shift = this.maxBitIndex - bitInByte;
            int mask = this.pixelMask;
            pixels[out] = (byte)(value >> shift & mask);
            bitIndex += step;
            ++x;
            ++out;
         }

         // The eight-pixel path needs a one-bit step and at least eight pixels left (x < columns −
         // 7).
         if(step == 1) {
            // Byte-aligned: unpack eight pixels per source byte.
            for(; x < -7 + columns; x += 8) {
               // cursor is the source byte on entry, then serves with outIndex as alternating
               // output positions out + 2, out + 4 and out + 6; nextByte restores it for the next
               // round.
               int nextByte = cursor + 1;
               byte bits = packed[cursor];
               int outIndex = out + 1;
               int bit = (bits >> 7) & 1;
               pixels[out] = (byte)bit;
               cursor = outIndex + 1;
               bit = (bits >> 6) & 1;
               pixels[outIndex] = (byte)bit;
               outIndex = cursor + 1;
               bit = (bits >> 5) & 1;
               pixels[cursor] = (byte)bit;
               cursor = outIndex + 1;
               bit = (bits >> 4) & 1;
               pixels[outIndex] = (byte)bit;
               outIndex = cursor + 1;
               bit = (bits >> 3) & 1;
               pixels[cursor] = (byte)bit;
               cursor = outIndex + 1;
               bit = (bits >> 2) & 1;
               pixels[outIndex] = (byte)bit;
               outIndex = cursor + 1;
               bit = (bits >> 1) & 1;
               pixels[cursor] = (byte)bit;
               pixels[outIndex] = (byte)(bits & 1);
               // bitIndex still advances, so the tail loop below reads from the right byte.
               bitIndex += 8;
               out = outIndex + 1;
               cursor = nextByte;
            }
         }

         // The last zero to seven pixels, such as the final 2 of a 10-pixel row, are read bit by
         // bit.
         while(x < columns) {
            bitInByte = bitIndex & 7;
            int shift = this.maxBitIndex - bitInByte;
            int mask = this.pixelMask;
            byte value = packed[(bitIndex >> 3) + rowOffset];
            pixels[out] = (byte)(value >> shift & mask);
            bitIndex += step;
            ++x;
            ++out;
         }

         // Each row starts on a byte boundary, so padding bits at a row's end are skipped.
         rowOffset += rowStride;
      }

      return pixels;
   }

   public final byte[] getData() {
      return this.data;
   }

   public final Bitmap toBitmap() {
      byte[] pixels = this.unpackBits(this.width, this.height, this.data, this.rowBytes);
      int[] colors = new int[pixels.length];

      for(int index = 0; index < colors.length; ++index) {
         int color;
         if(pixels[index] == 1) {
            // -1 is opaque white (0xFFFFFFFF) and -16777216 opaque black (0xFF000000).
            color = -1;
         } else {
            color = -16777216;
         }

         colors[index] = color;
      }

      IntBuffer buffer = IntBuffer.wrap(colors);
      // Overwrites the pixels of the bitmap held since construction and returns that same object,
      // so a Bitmap returned earlier changes too.
      this.bitmap.copyPixelsFromBuffer(buffer);
      return this.bitmap;
   }

   public final int getRowBytes() {
      return this.rowBytes;
   }
}
