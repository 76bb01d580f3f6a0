package app.core;

import android.graphics.Bitmap;

abstract class ErrorDiffusionDither {

  /**
   * Compared unsigned: -128 & 0xFF = 128, so values 128..255 become white.
   */
  private byte threshold = -128;
  protected int width;
  protected int height;
  protected int stride;
  protected int cursorX;
  protected int cursorY;

  private void readDimensions(Bitmap bitmap) {
    width = bitmap.getWidth();
    height = bitmap.getHeight();
    // The raster holds one byte per pixel, so a row spans exactly width bytes.
    stride = width;
  }

  private static void checkConfig(Bitmap.Config config) {
    if (Bitmap.Config.ARGB_8888 != config) {
      throw new UnsupportedOperationException(
          "This Bitmap.Config is not supported. " + config);
    }
  }

  protected abstract void diffuseError(int Yuv, byte[] raster, int addr);

  private void processPixel(byte[] raster, BitPacker packer, int addr) {
    int Yuv = raster[addr] & 0xFF;
    //
    // reduce palette
    //
    if (Yuv >= (threshold & 0xFF)) {
      //
      // current color is closer to white (the lightest color)
      //
      raster[addr] = (byte) 0xFF;
      //
      // the "normalized" value is needed for error diffusion
      //
      Yuv -= 255;
    } else {
      //
      // current color is closer to black (the darkest color)
      //
      raster[addr] = (byte) 0x00;
    }
    //
    // pack bytes into bits
    //
    if ((raster[addr] & 0xFF) == 0xFF) {
      //
      // potential optimization - do as little as possible in here
      //
      packer.accumulate();
    }
    packer.advance();
    //
    // error diffusion
    //
    diffuseError(Yuv, raster, addr);
  }

  public final void setThreshold(byte threshold) {
    this.threshold = threshold;
  }

  public final Bitmap dither(Bitmap bitmap) {
    checkConfig(bitmap.getConfig());
    //
    // read dimensions
    //
    readDimensions(bitmap);
    //
    // read bitmap
    //
    byte[] raster = BitmapAlphaHelper.toByteRaster(bitmap);

    OneBitBitmap obb = new OneBitBitmap(width, height);
    byte[] oBuffer = obb.getData();

    int addr = 0;
    BitPacker packer = new BitPacker(oBuffer);
    final int oPitch = obb.getRowBytes();

    for (cursorY = 0; cursorY < height; cursorY++) {
      // Output rows are padded to getRowBytes, so each row restarts the packer at its own offset.
      // The raster address just keeps running.
      packer.seek(cursorY * oPitch);
      for (cursorX = 0; cursorX < width; cursorX++, addr++) {
        processPixel(raster, packer, addr);
      } // loop `column`
    } // loop `row`

    return obb.toBitmap();
  }

}
