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
}
