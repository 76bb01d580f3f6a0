/*
 * Builds Android bitmap shaders from an integer tile type and a FloatMatrix transform, and holds
 * one FILL paint whose shader subclasses install through setShader. createShader turns the type
 * into a pair of tile modes, pads the bitmap on clamped axes, and applies the matrix converted by
 * AffineMatrix.fromAffine. The static initializer builds a mirror-tiled default shader over a
 * blank bitmap before any instance exists. After finish or close the paint is gone, so getPaint
 * returns null from then on.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Wraps a FILL-style Paint and its shader. finish recycles the owned bitmap and drops
 * the paint.
 */
public class BitmapPaint implements Finishable, AutoCloseable {

    /**
     * Shared fallback shader, mirror-tiled on both axes over a blank bitmap and built once in the
     * static block.
     */
    protected static final Shader defaultShader;
    protected Bitmap bitmap;
    private Shader shader;
    private Paint paint;

    static {
        createDefaultPaint();
        defaultShader = createDefaultShader();
        try {
            ImageFormats.getNoImageBytes();
        } catch (Exception e) {
        }
    }

    protected BitmapPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns the source unchanged when modes is null, has fewer than two entries, or neither axis
     * is CLAMP. Otherwise it copies the source into a new ARGB_8888 bitmap one pixel larger on
     * each clamped axis and recycles the source, so the caller must not use the passed bitmap
     * afterwards. Example: a 10x8 bitmap with type 4 becomes 11x9, and the extra column and row
     * keep the new bitmap's initial pixels.
     */
    private static Bitmap padForTiling(Bitmap sourceBitmap, Shader.TileMode[] modes) {
        if (modes == null || modes.length < 2 || (modes[0] != Shader.TileMode.CLAMP && modes[1] != Shader.TileMode.CLAMP)) {
            return sourceBitmap;
        }
        Bitmap result = Bitmap.createBitmap(modes[0] == Shader.TileMode.CLAMP ? sourceBitmap.getWidth() + 1 : sourceBitmap.getWidth(), modes[1] == Shader.TileMode.CLAMP ? sourceBitmap.getHeight() + 1 : sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint copyPaint = new Paint();
        new Canvas(result).drawBitmap(sourceBitmap, 0.0f, 0.0f, copyPaint);
        sourceBitmap.recycle();
        return result;
    }

    /**
     * A type outside 0..4 leaves both modes null, and padForTiling then returns the bitmap
     * unchanged.
     */
    protected static Shader createShader(Bitmap bitmap, int type, FloatMatrix iMatrix) {
        Shader.TileMode[] modes = tileModesFor(type);
        Bitmap padded = padForTiling(bitmap, modes);
        BitmapShader shader = new BitmapShader(padded, modes[0], modes[1]);
        shader.setLocalMatrix(AffineMatrix.fromAffine(iMatrix));
        return shader;
    }

    private static Shader createDefaultShader() {
        return new BitmapShader(BitmapImage.newBlankBitmap(), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
    }

    private static Paint createDefaultPaint() {
        BitmapShader shader = new BitmapShader(BitmapImage.newBlankBitmap(), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        Paint result = new Paint();
        result.setStyle(Paint.Style.FILL);
        result.setShader(shader);
        return result;
    }

    /**
     * Index 0 is the x tile mode and index 1 the y tile mode, as BitmapShader takes them. Type 0
     * repeats both, 1 mirrors x and repeats y, 2 repeats x and mirrors y, 3 mirrors both, and 4
     * clamps both.
     */
    private static Shader.TileMode[] tileModesFor(int type) {
        Shader.TileMode[] modes = new Shader.TileMode[2];
        switch (type) {
            case 0:
                modes[1] = modes[0] = Shader.TileMode.REPEAT;
                break;
            case 1:
                modes[0] = Shader.TileMode.MIRROR;
                modes[1] = Shader.TileMode.REPEAT;
                break;
            case 2:
                modes[0] = Shader.TileMode.REPEAT;
                modes[1] = Shader.TileMode.MIRROR;
                break;
            case 3:
                modes[1] = modes[0] = Shader.TileMode.MIRROR;
                break;
            case 4:
                modes[1] = modes[0] = Shader.TileMode.CLAMP;
                break;
        }
        return modes;
    }

    /**
     * Keeps the field and the paint's shader in step, so finish clears the same shader the paint
     * uses.
     */
    protected final void setShader(Shader value) {
        shader = value;
        paint.setShader(value);
    }

    public final Paint getPaint() {
        return this.paint;
    }

    @Override
    public void close() {
        finish();
    }

    protected final void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Repeated calls do nothing more, because each field is nulled once released. setShader and
     * setColor must not be called afterwards, since paint is then null.
     */
    @Override
    public void finish() {
        if (shader != null) {
            shader = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (paint != null) {
            paint = null;
        }
    }
}
