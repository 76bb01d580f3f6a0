package app.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A drawing surface over a bitmap (DocumentConverter): it copies an area of another bitmap into an
 * area of this one, scaled with filtering (Node cuts a 16x16 icon out of an icon strip this way).
 * Areas are in pixels.
 */
final class ImageGraphics {
    private final DocumentConverter target;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Canvas canvas;

    private ImageGraphics(DocumentConverter target) {
        this.target = target;
        this.canvas = new Canvas(target.getBitmap());
    }

    /** A surface drawing into image (its pixels made writable first). */
    static ImageGraphics fromImage(DocumentConverter image) {
        image.prepare();
        return new ImageGraphics(image);
    }

    /**
     * Copies the area sourceArea of image into the area destination of this surface, scaling it to
     * fit. unit is the unit of both areas; only pixels (2) are used.
     */
    void drawImage(ConverterFactory image, Rect2 destination, Rect2 sourceArea, int unit) {
        if (!(image instanceof DocumentConverter)) {
            throw new IllegalArgumentException("image");
        }
        if (this.canvas == null) {
            throw new IllegalStateException("The surface was disposed.");
        }
        Bitmap from = ((DocumentConverter) image).getBitmap();
        this.canvas.drawBitmap(from, toRect(sourceArea), toRect(destination), this.paint);
    }

    /** Ends drawing; the bitmap keeps what was drawn. */
    void dispose() {
        this.canvas = null;
    }

    private static Rect toRect(Rect2 r) {
        return new Rect(r.getX(), r.getY(), r.getX() + r.getWidth(), r.getY() + r.getHeight());
    }
}
