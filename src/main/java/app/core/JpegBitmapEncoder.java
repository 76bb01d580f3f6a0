/*
 * Encodes an Android Bitmap as JPEG at quality 100 into a reused buffer, passes the bytes to the
 * inherited target and returns their count. onFrame sets three samples per pixel and fills the
 * YCbCr fields to match. The per-pixel decode path always throws.
 */
package app.core;

import android.graphics.Bitmap;

public final class JpegBitmapEncoder extends ImageDecoder {
   private final Buffer2 sink = new Buffer2();

   @Override
   public final int getByteCount(Bitmap bmp) {
      // Clearing the shared sink first keeps bytes from an earlier bitmap out of this count.
      this.sink.setLength(0L);
      this.sink.setCapacity(0L);
      bmp.compress(Bitmap.CompressFormat.JPEG, 100, new StreamOutputAdapter(this.sink));
      // The bitmap is recycled here, so callers must not use it afterwards.
      bmp.recycle();
      long encodedSize = this.sink.size();
      this.target.writeAll(this.sink.toByteArray());
      return (int) encodedSize;
   }

   @Override
   public final int decode(byte[] dst, int dstOffset, int width, int height, int[] srcPixels, int offset) {
      throw new UnsupportedOperationException("Use int encode(Bitmap raster, int off, int width, int height, int[] bitsPerSample, int scanlineStride) method");
   }

   @Override
   public final void onFrame(TiffDirectory tifs) {
      super.onFrame(tifs);
      tifs.setExtraSamples(null);
      tifs.setBitsPerSample(new char[]{});
      tifs.setSamplesPerPixel(3);
      int samplesCount = tifs.getSamplesPerPixel();
      if (samplesCount == 1) {
         tifs.setYCbCrSubSampling(null);
         tifs.setYCbCrPositioning(null);
         tifs.setReferenceBlackWhite(null);
      }

      if (samplesCount == 3 || samplesCount == 4) {
         tifs.setYCbCrSubSampling(new char[]{2, 2});
         tifs.setYCbCrPositioning(new char[]{});
         tifs.setReferenceBlackWhite(new long[][]{});
      }

   }
}
