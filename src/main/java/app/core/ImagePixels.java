/*
 * Gives per-channel access to an Android Bitmap through an int array copied from it once, at
 * construction. Reads and writes act only on that copy, and flush must be called for changes to
 * reach the bitmap. The rawOrder flag, fixed when the object is built, selects whether channels
 * are unpacked and packed by ColorUtil or by the platform's ARGB Color helpers.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.IntBuffer;

public final class ImagePixels {
    private final Bitmap bitmap;
    private final boolean rawOrder;
    private final int[] pixels;

    ImagePixels(Bitmap bitmap) {
        this.bitmap = bitmap;
        // An opaque ARGB_8888 bitmap is marked as having alpha before any pixel is copied.
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888 && !bitmap.hasAlpha()) {
            ColorUtil.setHasAlpha(bitmap, true);
        }

        this.rawOrder = ColorUtil.usesRawOrder(bitmap);
        // One int per pixel: a 4x3 bitmap gives a 12-entry array, and every index parameter refers
        // to this array.
        IntBuffer intBuffer = IntBuffer.allocate(bitmap.getWidth() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(intBuffer);
        pixels = intBuffer.array();
    }

    private int red(int i) {
        // In raw order, red is the lowest byte of the stored int.
        return rawOrder ? (i >> 0) & 255 : Color.red(i);
    }

    private int alpha(int i) {
        return rawOrder ? ColorUtil.alpha(i) : Color.alpha(i);
    }

    private int blue(int i) {
        return rawOrder ? ColorUtil.blue(i) : Color.blue(i);
    }

    private int green(int i) {
        return rawOrder ? ColorUtil.green(i) : Color.green(i);
    }

    /**
     * The byte getters return signed values, so a channel of 200 comes back as -56. setPixel masks
     * red, green and blue with 255, so copyPixel still stores 200.
     */
    public final byte blueAt(int i) {
        return (byte) blue(pixels[i]);
    }

    public final byte greenAt(int i) {
        return (byte) green(pixels[i]);
    }

    public final byte redAt(int i) {
        return (byte) red(pixels[i]);
    }

    public final byte alphaAt(int i) {
        return (byte) alpha(pixels[i]);
    }

    /**
     * Rewrites pixel i with the given alpha and keeps its own red, green and blue.
     */
    public final void copyPixel(int i, int alpha) {
        setPixel(i, alpha, redAt(i), greenAt(i), blueAt(i));
    }

    public final int size() {
        return pixels.length;
    }

    /**
     * Overwrites the bitmap with the whole array, including pixels that were never changed.
     */
    public final void flush() {
        IntBuffer buffer = IntBuffer.wrap(pixels);
        bitmap.copyPixelsFromBuffer(buffer);
    }

    public final void setPixel(int i, int alpha, int red, int green, int blue) {
        // The channels are packed in ARGB order first, for example alpha 255, red 16, green 32,
        // blue 48 gives 0xFF102030, then converted when the bitmap uses raw order.
        int color = ((alpha << 24) | ((red & 255) << 16) | ((green & 255) << 8) | (blue & 255));
        pixels[i] = rawOrder ? ColorUtil.toRaw(color) : color;
    }
}
