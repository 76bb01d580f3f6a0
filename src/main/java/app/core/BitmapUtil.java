/*
 * Android bitmap helpers: bit widths per channel by pixel config, a desaturated copy, and a
 * flattening of pixels to one byte each.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.nio.IntBuffer;

public final class BitmapUtil {

    /**
     * Any config other than the four listed falls to three channels of 8 bits.
     */
    public static int[] bitsPerChannel(Bitmap bitmap) {
        return bitmap.getConfig() ==
                Bitmap.Config.ARGB_8888 ? new int[]{8, 8, 8, 8}
                : (bitmap.getConfig() ==
                Bitmap.Config.ARGB_4444 ? new int[]{4, 4, 4, 4}
                : (bitmap.getConfig() ==
                Bitmap.Config.ALPHA_8 ? new int[]{1, 1, 1, 1}
                : (bitmap.getConfig() ==
                Bitmap.Config.RGB_565 ? new int[]{8, 8, 8}
                : new int[]{8, 8, 8})));
    }

    /**
     * Draws the source through a ColorMatrix with saturation 0 onto a new ARGB_8888 bitmap of the
     * same size. The source is not changed.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0F);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        return result;
    }

    /**
     * Gives one byte per pixel from a buffer of width*height ints. Monochrome keeps bit 7 of each
     * int as 0 or 1; otherwise the cast keeps the low 8 bits. Invert flips every bit, so 1 becomes
     * 0xFE and 0 becomes 0xFF.
     */
    public static byte[] toBytes(Bitmap bitmap, boolean monochrome, boolean invert) {
        IntBuffer buffer = IntBuffer.allocate(bitmap.getWidth() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        int[] pixels = buffer.array();
        byte[] result = new byte[pixels.length];

        for (int index = 0; index < pixels.length; ++index) {
            result[index] = (byte) (monochrome ? (pixels[index] & 128) >> 7 : pixels[index]);
            if (invert) {
                result[index] ^= -1;
            }
        }

        return result;
    }
}
