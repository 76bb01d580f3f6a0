package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/** Reads, writes and copies the pixels of Android bitmaps for {@link BitmapImage}. */
final class BitmapPixelOps {

    private BitmapPixelOps() {
    }

    private static int[] argbOf(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        return argb;
    }

    /**
     * The pixels of the bitmap; with alphaOnly the bytes are one alpha byte a pixel, otherwise
     * the colours made opaque, four bytes a pixel (B G R A).
     */
    static ParsedDocument readPixels(Bitmap bitmap, boolean alphaOnly) {
        int[] argb = argbOf(bitmap);
        if (alphaOnly) {
            byte[] alpha = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                alpha[i] = (byte) (argb[i] >>> 24);
            }
            return new ParsedDocument(bitmap.getWidth(), bitmap.getHeight(), argb, alpha);
        }
        for (int i = 0; i < argb.length; i++) {
            argb[i] |= 0xFF000000;
        }
        return new ParsedDocument(bitmap.getWidth(), bitmap.getHeight(), argb, toBgra(argb));
    }

    /** All pixels with their alpha, four bytes a pixel (B G R A). */
    static ParsedDocument readAll(Bitmap bitmap) {
        int[] argb = argbOf(bitmap);
        return new ParsedDocument(bitmap.getWidth(), bitmap.getHeight(), argb, toBgra(argb));
    }

    private static byte[] toBgra(int[] argb) {
        byte[] bytes = new byte[argb.length * 4];
        for (int i = 0, j = 0; i < argb.length; i++) {
            int p = argb[i];
            bytes[j++] = (byte) p;
            bytes[j++] = (byte) (p >>> 8);
            bytes[j++] = (byte) (p >>> 16);
            bytes[j++] = (byte) (p >>> 24);
        }
        return bytes;
    }

    /**
     * Fills the bitmap from raw pixel bytes in the bitmap's own layout (see {@link ColorTypes}),
     * row by row with no padding.
     */
    static void writePixels(Bitmap bitmap, byte[] pixels, int colorType) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }

    /** Draws the source area of src onto the target area of dest, scaled to fit it. */
    static void copyPixels(Bitmap src, IntRect srcRect, Bitmap dest, IntRect destRect) {
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(src,
            new Rect(srcRect.getLeft(), srcRect.getTop(), srcRect.getRight(), srcRect.getBottom()),
            new Rect(destRect.getLeft(), destRect.getTop(), destRect.getRight(), destRect.getBottom()),
            null);
    }

    /** A 1 x 1 transparent bitmap. */
    static Bitmap createBlank() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
