package app.core;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * The Android paint that strokes a path with a {@link StrokeStyle}: width, caps (0 butt, 1
 * round, 2 square), joins (0 miter, 1 round, 2 bevel), miter limit, dashes, and the colour or
 * paint of its brush.
 */
final class StrokePaint extends BitmapPaint {
    private BitmapPaint brushPaint;

    private StrokePaint() {
    }

    /**
     * The stroke paint of style. A line thinner than one device pixel under matrix is drawn as a
     * hairline (one pixel); aliased turns anti-aliasing off.
     */
    static StrokePaint fromStyle(StrokeStyle style, Matrix matrix, boolean aliased) {
        StrokePaint result = new StrokePaint();
        Paint paint = result.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(!aliased);
        float scale = matrix != null ? new AffineMatrix(matrix).getMinScale() : 1f;
        float width = style.getWidth();
        paint.setStrokeWidth(width * Math.abs(scale) < 1f ? 0f : width);
        switch (style.getCap()) {
            case 1:
                paint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case 2:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                break;
            default:
                paint.setStrokeCap(Paint.Cap.BUTT);
        }
        switch (style.getJoin()) {
            case 1:
                paint.setStrokeJoin(Paint.Join.ROUND);
                break;
            case 2:
                paint.setStrokeJoin(Paint.Join.BEVEL);
                break;
            default:
                paint.setStrokeJoin(Paint.Join.MITER);
        }
        if (style.getMiterLimit() > 0) {
            paint.setStrokeMiter(style.getMiterLimit());
        }
        float[] dashes = style.getActiveDashes();
        if (dashes != null && dashes.length >= 1) {
            // Android needs an even count of on/off lengths: an odd list is repeated once
            float[] intervals = dashes.length % 2 == 0 ? dashes : concat(dashes, dashes);
            paint.setPathEffect(new DashPathEffect(intervals, 0f));
        }
        Template brush = style.getBrush();
        if (brush instanceof ColorOperator) {
            paint.setColor(((ColorOperator) brush).getArgb());
        } else if (brush != null) {
            result.brushPaint = PaintFactory.create(brush, Rectangle.EMPTY);
            paint.setShader(result.brushPaint.getPaint().getShader());
            paint.setColor(result.brushPaint.getPaint().getColor());
        }
        return result;
    }

    private static float[] concat(float[] a, float[] b) {
        float[] result = new float[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    @Override
    public void close() {
        if (brushPaint != null) {
            brushPaint.close();
        }
        super.close();
    }
}
