/*
 * Public width, height and stride fields, with a constructor that takes an Android Bitmap.
 */
package app.core;

import android.graphics.Bitmap;

public final class BitmapInfo {
    public int width;
    public int height;
    public int stride;

    public BitmapInfo(Bitmap bitmap) {
        bitmap.getWidth();
        bitmap.getHeight();
    }
}
