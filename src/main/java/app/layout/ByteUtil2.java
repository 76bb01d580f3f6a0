package app.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A drawing surface over a raster (Graphics.FromImage): draws images into the raster's own
 * pixels, so the raster holds what was drawn once the surface is done (SymbolEntry builds its
 * tiled and inset picture fills this way). A new surface draws plainly (no smoothing, no bitmap
 * filtering); Geometry.prepare switches both on for high-quality image drawing.
 */
public final class ByteUtil2 {

    private final DocumentConverter target;

    private final Canvas canvas;

    /** The smoothing mode: 2 (high quality) and 4 (anti-alias) smooth the edges; 0 does not. */
    private int smoothingMode;

    /** Whether scaled images are filtered (bilinear) rather than sampled (nearest neighbour). */
    private boolean filterImages;

    private ByteUtil2(DocumentConverter target) {
        this.target = target;
        target.prepare();
        this.canvas = new Canvas(target.getBitmap());
    }

    /** A surface that draws into raster (a bitmap raster; other rasters have no pixels to draw into). */
    public static ByteUtil2 create(ConverterFactory raster) {
        if (!(raster instanceof DocumentConverter)) {
            throw new IllegalArgumentException("raster");
        }
        return new ByteUtil2((DocumentConverter) raster);
    }

    /** The raster drawn into. */
    public ConverterFactory getTarget() {
        return this.target;
    }

    public int getSmoothingMode() {
        return this.smoothingMode;
    }

    public void setSmoothingMode(int mode) {
        this.smoothingMode = mode;
    }

    public boolean isFilteringImages() {
        return this.filterImages;
    }

    public void setFilteringImages(boolean filter) {
        this.filterImages = filter;
    }

    /**
     * Draws the part src of image (in its pixels; unit 2 is pixels, the only unit rasters are
     * drawn in) scaled into dest of the target. A raster without pixels (a metafile) draws nothing.
     */
    public void drawImage(ConverterFactory image, Rect3 dest, Rect3 src, int unit) {
        if (!(image instanceof DocumentConverter)) {
            return;
        }
        Bitmap bitmap = ((DocumentConverter) image).getBitmap();
        Rect from = new Rect(Math.round(src.getX()), Math.round(src.getY()),
                Math.round(src.getX() + src.getWidth()), Math.round(src.getY() + src.getHeight()));
        RectF to = new RectF(dest.getX(), dest.getY(), dest.getX() + dest.getWidth(), dest.getY() + dest.getHeight());
        Paint paint = new Paint();
        paint.setFilterBitmap(this.filterImages);
        paint.setAntiAlias(this.smoothingMode == 2 || this.smoothingMode == 4);
        this.canvas.drawBitmap(bitmap, from, to, paint);
    }
}
