// Stand-in for com.zhihu.matisse.engine.ImageEngine (Matisse image picker): how the picker loads
// thumbnails.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    /** Shows the image at uri in imageView, cut to a square of resize x resize pixels. */
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
