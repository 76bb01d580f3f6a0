package app.core;

import android.graphics.Bitmap;

/**
 * Gives a bitmap an alpha channel that can be drawn into.
 */
final class BitmapAlphaHelper {
    private BitmapAlphaHelper() {
    }

    /**
     * A mutable ARGB_8888 copy of the bitmap, with the source recycled; a bitmap that already is
     * mutable ARGB_8888 (or null) is returned as it is.
     */
    static Bitmap apply(Bitmap bitmap) {
        if (bitmap == null || (bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888)) {
            return bitmap;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.recycle();
        return copy;
    }

    /**
     * One byte per pixel, row after row without padding: the luma Y = (299 R + 587 G + 114 B) /
     * 1000 of each ARGB_8888 pixel, composited over white by its alpha (a transparent pixel
     * reads as white).
     */
    static byte[] toByteRaster(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        byte[] raster = new byte[width * height];
        int addr = 0;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int argb = row[x];
                int a = argb >>> 24;
                int luma = (299 * ((argb >> 16) & 0xFF) + 587 * ((argb >> 8) & 0xFF) + 114 * (argb & 0xFF)) / 1000;
                raster[addr++] = (byte) ((luma * a + 255 * (255 - a)) / 255);
            }
        }
        return raster;
    }
}
