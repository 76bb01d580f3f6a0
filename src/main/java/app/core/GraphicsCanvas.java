package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * An in-memory canvas over one bitmap, used to copy and scale whole bitmaps or parts of them into
 * it (the metafile tile cache draws the decoded page into a tile image and cuts tiles out of it).
 * Bitmaps are drawn with filtering, so scaled copies are smoothed.
 */
final class GraphicsCanvas {
    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    GraphicsCanvas(BitmapHolder target) {
        Bitmap bitmap = target.getBitmap();
        if (!bitmap.isMutable()) {
            throw new IllegalStateException("The image cannot be drawn on.");
        }
        this.canvas = new Canvas(bitmap);
    }

    /** Copies the source area of the image into the destination area of this canvas, scaling it to fit. */
    final void drawImage(BitmapHolder image, IntRect destination, IntRect source) {
        canvas.drawBitmap(image.getBitmap(), toRect(source), toRect(destination), paint);
    }

    /** Draws the whole image scaled into the destination area of this canvas. */
    final void renderImage(BitmapHolder image, IntRect destination) {
        canvas.drawBitmap(image.getBitmap(), null, toRect(destination), paint);
    }

    private static Rect toRect(IntRect r) {
        return new Rect(r.getX(), r.getY(), r.getX() + r.getWidth(), r.getY() + r.getHeight());
    }
}
