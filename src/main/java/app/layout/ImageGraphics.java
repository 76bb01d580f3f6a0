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

    /** The transform the surface draws under; the identity until setTransform. */
    private Transform transform = new Transform();

    /**
     * Draws everything after this under transform (a copy is kept; null is the identity): the
     * canvas matrix is replaced by it, so earlier transforms do not add up.
     */
    void setTransform(Transform transform) {
        float[] e = transform == null ? new Transform().getElements() : transform.getElements();
        this.transform = new Transform(e[0], e[1], e[2], e[3], e[4], e[5]);
        if (this.canvas == null) {
            return;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Transform maps (x, y) to (x*m11 + y*m21 + dx, x*m12 + y*m22 + dy).
        matrix.setValues(new float[] {e[0], e[2], e[4], e[1], e[3], e[5], 0f, 0f, 1f});
        this.canvas.setMatrix(matrix);
    }

    /**
     * Draws text with font in color, the top left of its line box at origin (the baseline lies the
     * font's ascent below origin.y). Sizes in points are drawn at 96 pixels per inch.
     */
    void drawString(String text, DrawingFont font, app.core.Color2 color, Point origin) {
        if (this.canvas == null || text == null) {
            return;
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(android.graphics.Typeface.create(font.getName(), font.getStyle() & 3));
        float size = font.getUnit() == DrawingFont.UNIT_POINT ? font.getSize() * 96f / 72f : font.getSize();
        textPaint.setTextSize(size);
        textPaint.setUnderlineText(font.isUnderline());
        textPaint.setStrikeThruText(font.isStrikeout());
        textPaint.setColor(color == null ? 0xFF000000 : color.getArgb());
        this.canvas.drawText(text, origin.getX(), origin.getY() - textPaint.ascent(), textPaint);
    }

    /** The transform the surface draws under (a copy). */
    Transform getTransform() {
        float[] e = this.transform.getElements();
        return new Transform(e[0], e[1], e[2], e[3], e[4], e[5]);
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
