package app.core;

import android.graphics.Bitmap;

/**
 * Pixel helpers for bitmaps read with copyPixelsToBuffer. An ARGB_8888 bitmap comes out in raw
 * memory order: red is the lowest byte, then green, blue and alpha (0xAABBGGRR).
 */
final class ColorUtil {
    private ColorUtil() {
    }

    /** The bitmap turned 90 degrees clockwise when rotate is set (a new bitmap), else itself. */
    static Bitmap applyOrientation(Bitmap bitmap, boolean rotate) {
        if (!rotate || bitmap == null) {
            return bitmap;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(90f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    static void setHasAlpha(Bitmap bitmap, boolean hasAlpha) {
        bitmap.setHasAlpha(hasAlpha);
    }

    /** True when the bitmap's copied pixels are in raw memory order. */
    static boolean usesRawOrder(Bitmap bitmap) {
        return bitmap.getConfig() == Bitmap.Config.ARGB_8888;
    }

    static int alpha(int raw) {
        return (raw >>> 24) & 255;
    }

    static int blue(int raw) {
        return (raw >> 16) & 255;
    }

    static int green(int raw) {
        return (raw >> 8) & 255;
    }

    /** An ARGB colour (0xAARRGGBB) in raw order: red and blue swap places. */
    static int toRaw(int argb) {
        return (argb & 0xFF00FF00) | ((argb >> 16) & 255) | ((argb & 255) << 16);
    }
}
