package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;

/**
 * Draws on the pixels of a {@link BitmapImage}: fills, then content drawn through
 * {@link #getCanvas()} after {@link #begin()}. Close or release it when done; the image keeps
 * what was drawn.
 */
public final class BitmapCanvas implements GraphicsTarget {
    private Canvas canvas;

    /** The paint flags added to everything drawn (see {@link #enableAntiAliasing()}). */
    private int paintFlags;

    /**
     * Called once before drawing on a new canvas. The Android canvas needs no start-up of its
     * own, so there is nothing to do here.
     */
    public static void prepare() {
    }

    public BitmapCanvas(BitmapImage image) {
        Bitmap bitmap = image.getBitmap();
        if (!bitmap.isMutable()) {
            throw new IllegalStateException("The image cannot be drawn on.");
        }
        this.canvas = new Canvas(bitmap);
    }

    @Override
    public final Canvas getCanvas() {
        if (canvas == null) {
            throw new IllegalStateException("The canvas has been released.");
        }
        return canvas;
    }

    /** Fills the rectangle from the origin, width by height pixels, with the colour. */
    final void fill(Color2 color, int width, int height) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color.getArgb());
        getCanvas().drawRect(0, 0, width, height, paint);
    }

    /** Same as {@link #fill(Color2, int, int)}, for the background under the content. */
    public final void fillBackground(Color2 color, int width, int height) {
        fill(color, width, height);
    }

    /** Starts drawing content: the canvas state is saved so {@link #close()} can restore it. */
    final void begin() {
        getCanvas().save();
    }

    /** Ends drawing: restores what {@link #begin()} saved and releases the canvas. */
    public final void close() {
        if (canvas != null) {
            if (canvas.getSaveCount() > 1) {
                canvas.restoreToCount(1);
            }
            canvas = null;
        }
    }

    /** Draws everything after this with anti-aliased edges. */
    public final void enableAntiAliasing() {
        addPaintFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /** Draws everything after this with filtered (smoothly scaled) and dithered images. */
    public final void enableHighQualityRendering() {
        addPaintFlags(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    /** Scales everything drawn after this by the factor in both directions. */
    public final void setScale(float scale) {
        getCanvas().scale(scale, scale);
    }

    private void addPaintFlags(int flags) {
        paintFlags |= flags;
        getCanvas().setDrawFilter(new PaintFlagsDrawFilter(0, paintFlags));
    }

    /** Makes every pixel of the image transparent. */
    final void clear() {
        getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /** Same as {@link #close()}. */
    public final void release() {
        close();
    }
}
