/*
 * Supplies full-size bitmaps and thumbnails built from a table record.
 */
package app.layout2;

import android.graphics.Bitmap;

public interface BitmapSource {
    Bitmap createBitmap(TableRecord tableRecord);

    Bitmap createThumbnail(TableRecord tableRecord);
}
