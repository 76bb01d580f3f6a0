/*
 * Holds a page size in pixels with separate horizontal and vertical resolutions. Each axis is
 * converted with its own resolution, to inches through MathUtil and to dots through
 * CoordinateCodec. The two-argument constructor uses 96 on both axes, and the PageBox constructor
 * copies the size and both resolutions from the box.
 */
package app.layout2;

import app.core.MathUtil;

import app.core.CoordinateCodec;
import app.core.PageBox;

public class PageMetrics {
   private int pixelWidth;
   private int pixelHeight;
   private double horizontalDpi;
   private double verticalDpi;

   public PageMetrics(int widthPixels, int heightPixels) {
      this(widthPixels, heightPixels, 96.0D, 96.0D);
   }

   public PageMetrics(int widthPixels, int heightPixels, double xDpi, double yDpi) {
      this.pixelWidth = widthPixels;
      this.pixelHeight = heightPixels;
      this.horizontalDpi = xDpi;
      this.verticalDpi = yDpi;
   }

   PageMetrics(PageBox rootBox) {
      this.pixelWidth = rootBox.getWidth();
      this.pixelHeight = rootBox.getHeight();
      this.horizontalDpi = rootBox.getXResolution();
      this.verticalDpi = rootBox.getYResolution();
   }

   public int getPixelHeight() {
      return this.pixelHeight;
   }

   public double getHeightInches() {
      return MathUtil.pixelsToInches(this.pixelHeight, this.verticalDpi);
   }

   public int getPixelWidth() {
      return this.pixelWidth;
   }

   public double getWidthInches() {
      return MathUtil.pixelsToInches(this.pixelWidth, this.horizontalDpi);
   }

   /**
    * Only the pixel sizes are checked, not the resolutions; a 0 by 600 page is not valid.
    */
   final boolean isValid() {
      return this.getPixelWidth() > 0 && this.getPixelHeight() > 0;
   }

   final int getHeightDots() {
      // The converted value is cast to int, so any fraction is dropped.
      return (int) CoordinateCodec.pixelsToDots(this.pixelHeight, this.verticalDpi);
   }

   final int getWidthDots() {
      return (int) CoordinateCodec.pixelsToDots(this.pixelWidth, this.horizontalDpi);
   }
}
