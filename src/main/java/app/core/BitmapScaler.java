/*
 * Resizes Android bitmaps. When both sides grow, scale either draws the bitmap once or enlarges it
 * by repeated doubling. In every other case it runs an area-averaging reduction that reads
 * ARGB_8888 pixels through a PixelSource and writes a new ARGB_8888 bitmap. If averaging cannot
 * run, for example because the config is not ARGB_8888, scale falls back to a single canvas draw.
 * scaleDown recycles its input, so callers must not use the passed bitmap once it has returned.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.nio.IntBuffer;

public final class BitmapScaler {
   /**
    * Only ARGB_8888 gets a pixel source; any other config throws here, which scale catches to fall
    * back to resizeBitmap.
    */
   private static BitmapScaler.PixelSource createPixelSource(Bitmap bitmap) {
      if(bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
         throw new UnsupportedOperationException("PixelExtractor for config \'" + bitmap.getConfig() + " is not implemented yet.");
      } else {
         return new BitmapScaler.ArgbPixelSource(bitmap);
      }
   }

   // Doubles the size step by step before the final resize
   private static Bitmap scaleUp(Bitmap bitmap, int width, int height) {
      if(bitmap.getWidth() == width && bitmap.getHeight() == height) {
         return bitmap;
      } else {
         Bitmap original = bitmap;
         int stepWidth = bitmap.getWidth() * 2;

         int stepHeight;
         // Each pass doubles both sides and draws an intermediate, stopping before the doubling
         // reaches either target side; for 100x50 to 450x220 the steps are 200x100 and 400x200,
         // then the final draw to 450x220.
         for(stepHeight = bitmap.getHeight(); stepWidth < width; stepWidth *= 2) {
            stepHeight *= 2;
            if(stepHeight >= height) {
               break;
            }

            Bitmap step = resizeBitmap(bitmap, stepWidth, stepHeight);
            // Only intermediates made in this method are recycled; the caller's bitmap is left
            // intact.
            if(bitmap != original) {
               bitmap.recycle();
            }

            bitmap = step;
         }

         Bitmap result = resizeBitmap(bitmap, width, height);
         if(bitmap != original) {
            bitmap.recycle();
         }

         return result;
      }
   }

   private static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
      // The result keeps the source config, and the null source rectangle draws the whole bitmap
      // stretched into the destination rectangle.
      Bitmap resized = Bitmap.createBitmap(width, height, bitmap.getConfig());
      (new Canvas(resized)).drawBitmap(bitmap, (Rect)null, new Rect(0, 0, width, height), DocumentRenderer.DEFAULT_PAINT);
      return resized;
   }

   // Area-weighted average of the source pixels covered by the given rectangle
   private static int averageArea(BitmapScaler.PixelSource source, float left, float top, float right, float bottom, float area) {
      float sum24 = 0.0F;
      float sum16 = 0.0F;
      float sum8 = 0.0F;
      float sum0 = 0.0F;

      float rowEnd;
      for(; top < bottom; top = rowEnd) {
         // Each pass covers the part of one source row inside [top, bottom); rowEnd is the next
         // whole-row boundary cut at bottom, so the first and last rows can get fractional weight.
         int row = (int)top;
         rowEnd = (float)(row + 1);
         if(!(rowEnd <= bottom)) {
            rowEnd = bottom;
         }

         float rowWeight = (rowEnd - top) / area;

         float columnEnd;
         for(float x = left; x < right; x = columnEnd) {
            int column = (int)x;
            columnEnd = (float)(column + 1);
            if(!(columnEnd <= right)) {
               columnEnd = right;
            }

            // The weight is the overlap area divided by the whole box area, so weights sum to
            // about 1; shrinking a 3x1 source to 2x1, output pixel 0 takes column 0 at 1/1.5 and
            // half of column 1 at 0.5/1.5.
            float weight = (columnEnd - x) * rowWeight;
            int pixel = source.getPixel(column, row);
            // Channels are split and rebuilt at the same bit positions, so the result keeps
            // whatever byte order the buffer copy produced.
            sum24 += (float)(pixel >>> 24 & 255) * weight;
            sum16 += (float)(pixel >>> 16 & 255) * weight;
            sum8 += (float)(pixel >>> 8 & 255) * weight;
            sum0 += (float)(pixel & 255) * weight;
         }
      }

      return toColorByte(sum24) << 24 | toColorByte(sum16) << 16 | toColorByte(sum8) << 8 | toColorByte(sum0);
   }

   public static Bitmap scaleDown(Bitmap bitmap, int width, int height) {
      // A null bitmap, or one where neither side is positive, is returned unchanged.
      if(bitmap != null && (width > 0 || height > 0)) {
         int sourceWidth = bitmap.getWidth();
         int sourceHeight = bitmap.getHeight();
         BitmapScaler.PixelSource source = createPixelSource(bitmap);
         int[] pixels = new int[width * height];
         float scaleX = (float)sourceWidth / (float)width;
         float scaleY = (float)sourceHeight / (float)height;
         // area is the count of source pixels per output pixel; for 4x4 to 2x2 it is 4, so each
         // output pixel averages four inputs at weight 1/4.
         float area = (float)(sourceWidth * sourceHeight) / (float)(width * height);

         for(int y = 0; y < height; ++y) {
            float top = (float)y * scaleY;
            float bottom = top + scaleY;
            // The bottom and right edges are clipped to the source so float rounding never reads
            // past the last row or column.
            float clippedBottom = bottom <= (float)sourceHeight ? bottom : (float)sourceHeight;
            int rowStart = y * width;

            for(int x = 0; x < width; ++x) {
               float left = (float)x * scaleX;
               float right = left + scaleX;
               pixels[rowStart + x] = averageArea(source, left, top, right <= (float)sourceWidth ? right : (float)sourceWidth, clippedBottom, area);
            }
         }

         // The pixel source already holds its own int array of the pixels, so the input can be
         // recycled before the result is built.
         bitmap.recycle();
         Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         scaled.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
         return scaled;
      } else {
         return bitmap;
      }
   }

   public static Bitmap scale(Bitmap bitmap, int width, int height, boolean stepwise) {
      // Negative sizes count as their absolute values, and a zero side returns the bitmap
      // unchanged.
      width = Math.abs(width);
      height = Math.abs(height);
      if(width != 0 && height != 0) {
         int sourceWidth = bitmap.getWidth();
         int sourceHeight = bitmap.getHeight();
         if(sourceWidth == width && sourceHeight == height) {
            return bitmap;
         } else {
            float ratioX = (float)width / (float)sourceWidth;
            float ratioY = (float)height / (float)sourceHeight;
            // Only growth on both axes counts as an upscale; a mixed case such as wider but
            // shorter goes through scaleDown.
            if(ratioX > 1.0F && ratioY > 1.0F) {
               return stepwise ? scaleUp(bitmap, width, height) : resizeBitmap(bitmap, width, height);
            }

            try {
               return scaleDown(bitmap, width, height);
            } catch(Exception e) {
               return resizeBitmap(bitmap, width, height);
            }
         }
      } else {
         return bitmap;
      }
   }

   private static int toColorByte(float value) {
      // Rounded float sums can end up slightly above 255, so the value is capped to fit one byte.
      return Math.min(Math.round(value), 255);
   }

   static final class ArgbPixelSource implements BitmapScaler.PixelSource {
      private final int[] pixels;
      private final int width;

      public ArgbPixelSource(Bitmap bitmap) {
         IntBuffer buffer = IntBuffer.allocate(bitmap.getWidth() * bitmap.getHeight());
         bitmap.copyPixelsToBuffer(buffer);
         this.pixels = buffer.array();
         this.width = bitmap.getWidth();
      }

      @Override
      public final int getPixel(int x, int y) {
         // Pixels are stored row-major, so (x, y) maps to y * width + x.
         return this.pixels[y * this.width + x];
      }
   }

   interface PixelSource {
      int getPixel(int x, int y);
   }
}
