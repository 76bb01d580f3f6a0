/*
 * Applies a pixel operation to a rectangle of a target image. One mode inverts the region in
 * place; any other mode combines a source image into it with ColorBlend.combine. Regions under ten
 * pixels go through per-pixel getPixel2/setPixel2 calls, and larger ones use pixmap access. For
 * larger blends, the region is first copied to a scratch image that is drawn back when done.
 */
package app.core;

final class RegionFilter {
   private static boolean isSmall(IntRect region) {
      // 3x3 = 9 counts as small; 2x5 = 10 does not.
      return region.getWidth() * region.getHeight() < 10;
   }

   private static BitmapImage createScratch(BitmapImage image, IntRect region) {
      // The scratch has exactly the region's size, with the region's top-left at its origin.
      BitmapImage scratch = new BitmapImage(region.getWidth(), region.getHeight(), 72.0F, 72.0F);
      Rectangle source = Rectangle.fromIntRect(region);
      image.drawFlipped(source, scratch, Rectangle.fromIntRect(new IntRect(0L, region.getPackedSize())), false, false);
      return scratch;
   }

   private static void applyToRegion(BitmapImage image, IntRect region) {
      for(int column = 0; column < region.getWidth(); ++column) {
         for(int row = 0; row < region.getHeight(); ++row) {
            int x = region.getX() + column;
            int y = region.getY() + row;
            image.setPixel2(x, y, ColorBlend.invert(new Argb(image.getPixel2(x, y))).toInt());
         }
      }

   }

   private static void blendRegion(BitmapImage source, BitmapImage target, IntRect region, int mode) {
      for(int column = 0; column < region.getWidth(); ++column) {
         for(int row = 0; row < region.getHeight(); ++row) {
            // The source is read from its own origin, so its pixel (0, 0) lands on the region's
            // top-left in the target.
            Argb color = new Argb(source.getPixel2(column, row));
            int x = region.getX() + column;
            int y = region.getY() + row;
            target.setPixel2(x, y, ColorBlend.combine(color, new Argb(target.getPixel2(x, y)), mode).toInt());
         }
      }

   }

   private static void applyHslRegion(BitmapImage image, IntRect region) {
      ImagePixels pixels = image.toPixmap();

      for(int column = 0; column < region.getWidth(); ++column) {
         for(int row = 0; row < region.getHeight(); ++row) {
            int x = region.getX() + column;
            // The pixmap is one flat row-major array, so index = absolute row * image width +
            // absolute column.
            int index = (region.getY() + row) * image.getWidth() + x;
            Argb color = ColorBlend.invert(new Argb(pixels.alphaAt(index), pixels.redAt(index), pixels.greenAt(index), pixels.blueAt(index)));
            pixels.setPixel(index, color.alpha(), color.red(), color.green(), color.blue());
         }
      }

      pixels.flush();
   }

   private static void blendViaScratch(BitmapImage source, BitmapImage target, IntRect region, int mode) {
      BitmapImage scratch = createScratch(target, region);

      try {
         ImagePixels sourcePixels = source.toPixmap();
         ImagePixels scratchPixels = scratch.toPixmap();

         // Source and scratch are addressed by the same flat index, so the source must have the
         // region's dimensions for pixels to line up.
         for(int index = 0; index < sourcePixels.size(); ++index) {
            Argb color = ColorBlend.combine(new Argb(sourcePixels.alphaAt(index), sourcePixels.redAt(index), sourcePixels.greenAt(index), sourcePixels.blueAt(index)), new Argb(scratchPixels.alphaAt(index), scratchPixels.redAt(index), scratchPixels.greenAt(index), scratchPixels.blueAt(index)), mode);
            scratchPixels.setPixel(index, color.alpha(), color.red(), color.green(), color.blue());
         }

         sourcePixels.flush();
         scratchPixels.flush();
         // The blended scratch is drawn back over the region in the target.
         scratch.drawFlipped(new Rectangle(0.0F, 0.0F, region.getWidth(), region.getHeight()), target, Rectangle.fromIntRect(region), false, false);
      } finally {
         // The scratch is released even when blending throws.
         scratch.release();
      }

   }

   private static void applyDirect(BitmapImage image, IntRect region) {
      if(isSmall(region)) {
         applyToRegion(image, region);
      } else {
         applyHslRegion(image, region);
      }

   }

   public static void apply(BitmapImage source, BitmapImage target, IntRect region, int mode) {
      // This mode ignores the source and inverts the target region; every other mode needs a
      // non-null source and does nothing without one.
      if(mode == 5570569) {
         applyDirect(target, region);
      } else if(source != null) {
         source.prepare();
         region.getWidth();
         source.finish();
         region.getHeight();
         region.getX();
         source.prepare();
         target.prepare();
         region.getY();
         source.finish();
         target.finish();
         if(isSmall(region)) {
            blendRegion(source, target, region, mode);
         } else {
            blendViaScratch(source, target, region, mode);
         }
      }

   }
}
