/*
 * Produces a new ARGB_8888 bitmap whose pixels hold the weighted luminance of the input's red,
 * green and blue channels; apply checks the format, allocates the output and hands the per-pixel
 * work to toGrayscale.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.IntBuffer;

/**
 * A filter that produces a grayscale copy of an image.
 */
public final class GrayscaleFilter {

  private double redWeight = 0.299;
  private double greenWeight = 0.587;
  private double blueWeight = 0.114;

  private GrayscaleFilter() {}

  public static GrayscaleFilter create() {
      return new GrayscaleFilter();
  }

  private static void checkConfig(Bitmap.Config config) {
    if (config != Bitmap.Config.ARGB_8888) {
      throw new IllegalStateException("Unsupported pixel format");
    }
  }

  private void toGrayscale(Bitmap src, Bitmap dest) {
    // Weights become 16.16 fixed point: 0.299 → 19595, 0.587 → 38469, 0.114 → 7471. Their sum,
    // 65535, is below 1 << 16, so the shifted sum never exceeds 255.
    final int redW = (int) (redWeight * (1 << 16));
    final int greenW = (int) (greenWeight * (1 << 16));
    final int blueW = (int) (blueWeight * (1 << 16));

    // One int per pixel matches ARGB_8888, the only config checkConfig lets through.
    IntBuffer intBuffer = IntBuffer.allocate(src.getWidth() * src.getHeight());
    src.copyPixelsToBuffer(intBuffer);

    int[] colors = intBuffer.array();
    for (int i = 0; i < colors.length; i++) {
      int c = colors[i];
      // Example: red 200, green 100, blue 50 gives (3919000 + 3846900 + 373550) >> 16 = 124.
      // Color.rgb writes an opaque pixel, so any input alpha is dropped.
      int red = ((Color.red(c) * redW) + (Color.green(c) * greenW) + (Color.blue(c) * blueW)) >> 16;
      colors[i] = Color.rgb(red, red, red);
    }
    dest.copyPixelsFromBuffer(IntBuffer.wrap(colors));
  }

  public final Bitmap apply(Bitmap input) {
    checkConfig(input.getConfig());
    Bitmap out = Bitmap.createBitmap(input.getWidth(), input.getHeight(),
        Bitmap.Config.ARGB_8888);
    toGrayscale(input, out);
    return out;
  }
}
