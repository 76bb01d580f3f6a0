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

    /**
     * A surface drawing into image, which must be a bitmap image (DocumentConverter, as
     * ImageFactory makes them).
     */
    static ImageGraphics create(ConverterFactory image) {
        if (!(image instanceof DocumentConverter)) {
            throw new IllegalArgumentException("image");
        }
        return fromImage((DocumentConverter) image);
    }

    /** The drawing quality: 2 or more draws with anti-aliasing, lower values without it. */
    void setQuality(int quality) {
        this.paint.setAntiAlias(quality >= 2);
    }

    /** Fills the whole surface with color, replacing what it holds (a transparent color clears it). */
    void setBackground(app.core.Color2 color) {
        if (this.canvas == null) {
            throw new IllegalStateException("The surface was disposed.");
        }
        this.canvas.drawColor(color.getArgb(), android.graphics.PorterDuff.Mode.SRC);
    }

    /** Makes what was drawn final in the image (its flush). */
    void finish() {
        this.target.flush();
    }

    /** The android canvas drawing into the image (for painters that draw paths and text). */
    Canvas getCanvas() {
        if (this.canvas == null) {
            throw new IllegalStateException("The surface was disposed.");
        }
        return this.canvas;
    }

    /** The image's width in pixels. */
    int getWidth() {
        return this.target.getWidth();
    }

    /** The image's height in pixels. */
    int getHeight() {
        return this.target.getHeight();
    }

    /** Whether the surface draws with anti-aliasing (setQuality 2 or more). */
    boolean isAntiAlias() {
        return this.paint.isAntiAlias();
    }

    /** Ends drawing; the bitmap keeps what was drawn. */
    void dispose() {
        this.canvas = null;
    }

    private static Rect toRect(Rect2 r) {
        return new Rect(r.getX(), r.getY(), r.getX() + r.getWidth(), r.getY() + r.getHeight());
    }
}
