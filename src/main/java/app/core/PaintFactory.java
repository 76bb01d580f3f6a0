package app.core;

/**
 * Rasterizes gradient paints that PDF patterns cannot express directly into image brushes:
 * one pixel per page unit over the painted bounds, encoded as PNG, placed at the bounds'
 * top-left corner and drawn once (wrap mode 0).
 */
final class PaintFactory {
    /** Longest side of a rendered gradient image, in pixels. */
    private static final int MAX_SIZE = 2048;

    private PaintFactory() {
    }

    /**
     * A radial gradient: the shape is first laid out over bounds, then each pixel takes the stop
     * colour at its distance from the centre divided by the radius (clamped to 0..1).
     */
    static PathShape renderShape(TransformableShape shape, Rectangle bounds) {
        TransformableShape mapped = shape.transform(bounds);
        final float cx = mapped.getCenter().getX().getValue();
        final float cy = mapped.getCenter().getY().getValue();
        final float radius = mapped.getRadius().getValue();
        final GradientStop[] stops = mapped.getStops();
        return render(bounds, new ColorAt() {
            @Override
            public int argbAt(float x, float y) {
                float d = (float)Math.hypot(x - cx, y - cy);
                return interpolate(stops, radius > 0 ? d / radius : 1f);
            }
        });
    }

    /**
     * A path gradient: t runs from 0 at the centre to 1 at the edge of the pattern's bounds (the
     * larger of the horizontal and vertical fractions). With stops, position 0 is the outline and
     * 1 the centre; without, the fallback colour at the centre blends into the first surround
     * colour.
     */
    static PathShape renderPathGradient(TilingPattern pattern, Rectangle bounds) {
        final Rectangle area = pattern.getBounds() != null && !pattern.getBounds().isEmpty() ? pattern.getBounds() : bounds;
        final float cx = Float.intBitsToFloat((int)pattern.getCenter());
        final float cy = PackedPoint.getY(pattern.getCenter());
        final GradientStop[] stops = pattern.getStops();
        final int centre = pattern.getFallback() != null ? pattern.getFallback().getColor().getArgb() : Color2.DEFAULT.getArgb();
        final int surround = pattern.getColors() != null && pattern.getColors().length > 0 ? pattern.getColors()[0].getArgb() : centre;
        return render(bounds, new ColorAt() {
            @Override
            public int argbAt(float x, float y) {
                float halfW = Math.max(cx - area.getX(), area.getX() + area.getWidth() - cx);
                float halfH = Math.max(cy - area.getY(), area.getY() + area.getHeight() - cy);
                float tx = halfW > 0 ? Math.abs(x - cx) / halfW : 1f;
                float ty = halfH > 0 ? Math.abs(y - cy) / halfH : 1f;
                float t = Math.min(1f, Math.max(tx, ty));
                if (stops != null && stops.length > 0) {
                    return interpolate(stops, 1f - t);
                }
                return blend(centre, surround, t);
            }
        });
    }

    /**
     * The Android paint that fills with paint over bounds: a solid colour, a path gradient, a
     * two-colour gradient box, an image brush, or a radial gradient (rasterized as an image
     * brush). Other paints fill with the default colour.
     */
    static BitmapPaint create(Template paint, Rectangle bounds) {
        if (paint instanceof ColorOperator) {
            return new Zoom(((ColorOperator) paint).getArgb());
        }
        if (paint instanceof TilingPattern) {
            return new AnnotationImage((TilingPattern) paint);
        }
        if (paint instanceof BoxElement) {
            return new LinearGradientPaint((BoxElement) paint, bounds);
        }
        if (paint instanceof PathShape) {
            return new ImageBrushPaint((PathShape) paint, bounds);
        }
        if (paint instanceof TransformableShape) {
            return new ImageBrushPaint(renderShape((TransformableShape) paint, bounds), bounds);
        }
        return new Zoom(Color2.DEFAULT.getArgb());
    }

    private interface ColorAt {
        int argbAt(float x, float y);
    }

    private static PathShape render(Rectangle bounds, ColorAt paint) {
        int w = Math.max(1, Math.min(MAX_SIZE, (int)Math.ceil(bounds.getWidth())));
        int h = Math.max(1, Math.min(MAX_SIZE, (int)Math.ceil(bounds.getHeight())));
        // Pixel centres are sampled in page units, scaled when the image was capped.
        float sx = bounds.getWidth() > 0 ? bounds.getWidth() / w : 1f;
        float sy = bounds.getHeight() > 0 ? bounds.getHeight() / h : 1f;
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                argb[j * w + i] = paint.argbAt(bounds.getX() + (i + 0.5f) * sx, bounds.getY() + (j + 0.5f) * sy);
            }
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(argb, w, h, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        PathShape brush = new PathShape(out.toByteArray(), 0);
        FloatMatrix matrix = new FloatMatrix();
        matrix.scale(sx, sy, 1);
        matrix.translate(bounds.getX(), bounds.getY(), 1);
        brush.setMatrix(matrix);
        return brush;
    }

    /** The stop colour at position t (0..1); before the first or after the last stop, that stop's colour. */
    private static int interpolate(GradientStop[] stops, float t) {
        if (stops == null || stops.length == 0) {
            return Color2.DEFAULT.getArgb();
        }
        GradientStop previous = stops[0];
        if (t <= previous.getOffset()) {
            return previous.getColor().getArgb();
        }
        for (int i = 1; i < stops.length; i++) {
            GradientStop next = stops[i];
            if (t <= next.getOffset()) {
                float span = next.getOffset() - previous.getOffset();
                float f = span > 0 ? (t - previous.getOffset()) / span : 1f;
                return blend(previous.getColor().getArgb(), next.getColor().getArgb(), f);
            }
            previous = next;
        }
        return previous.getColor().getArgb();
    }

    /** Each ARGB channel linearly from a (f = 0) to b (f = 1). */
    private static int blend(int a, int b, float f) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xFF;
            int cb = (b >>> shift) & 0xFF;
            result |= (Math.round(ca + (cb - ca) * f) & 0xFF) << shift;
        }
        return result;
    }
}
