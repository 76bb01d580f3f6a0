package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws on the pixels of a {@link BitmapImage}: fills, then content drawn through
 * {@link #getCanvas()} after {@link #begin()}. Close or release it when done; the image keeps
 * what was drawn.
 */
final class BitmapCanvas implements GraphicsTarget {
    private Canvas canvas;

    BitmapCanvas(BitmapImage image) {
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
    final void fillBackground(Color2 color, int width, int height) {
        fill(color, width, height);
    }

    /** Starts drawing content: the canvas state is saved so {@link #close()} can restore it. */
    final void begin() {
        getCanvas().save();
    }

    /** Ends drawing: restores what {@link #begin()} saved and releases the canvas. */
    final void close() {
        if (canvas != null) {
            if (canvas.getSaveCount() > 1) {
                canvas.restoreToCount(1);
            }
            canvas = null;
        }
    }

    /** Same as {@link #close()}. */
    final void release() {
        close();
    }
}
