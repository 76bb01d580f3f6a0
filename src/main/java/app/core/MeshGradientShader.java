/*
 * Renders a color gradient that fills a RecordingPath outward from a center point, and wraps the
 * result in a BitmapShader. The setters store the center, the color stops or surround colors, the
 * tile mode and a base matrix. createShader then rasterizes a copy of the path into a grid of at
 * most 100 pixels on its longer side. Each pixel's color depends on its distance from the center
 * compared with the outline's distance along the same ray. The bitmap is cached for getBitmap
 * until it is recycled.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MeshGradientShader {
    private final RecordingPath path;
    private final Paint paint;
    /**
     * Computed once in the constructor; renderBitmap sizes the image from it and createShader
     * offsets the shader by its top-left corner.
     */
    private final RectF bounds;
    /**
     * Integer code translated by tileModeFor; the default 4 maps to CLAMP.
     */
    private int tileMode;
    private PointF center;
    /**
     * Used only while hasStops is true; because colorAt reverses t, stopColors[0] lands on the
     * outline and the last entry at the center.
     */
    private int[] stopColors;
    private float[] positions;
    /**
     * Assigned in order to the path's vertices by buildVertices; a single entry switches colorAt
     * to a plain fade with fallbackColor.
     */
    private int[] surroundColors;
    /**
     * Owned by this instance: createShader recycles the previous bitmap before replacing it.
     */
    private Bitmap cachedBitmap;
    /**
     * Built from the untransformed path in setSurroundColors; renderBitmap rebuilds its own list
     * whenever it moves or scales its copy of the path.
     */
    private List<PathVertex> pathVertices;

    private final int transparentColor;

    /**
     * True only when both stop colors and positions are non-empty; stops then take precedence over
     * surround colors in colorAt.
     */
    private boolean hasStops;

    /**
     * Color at the center when no stops are set, and the color of the 1 by 1 bitmap when neither
     * stops nor surround colors exist.
     */
    private int fallbackColor;

    /**
     * Accumulated by concatMatrix and copied into each new shader's local matrix.
     */
    private final Matrix baseMatrix;

    /**
     * Only a RecordingPath is accepted, because rendering needs its bounds, copy constructor,
     * region and segment iterator.
     */
    public MeshGradientShader(Path nativePath) {
        if (nativePath == null || !(nativePath instanceof RecordingPath)) {
            throw new IllegalArgumentException("nativePath must be an instance of GraphicsPath");
        }
        this.path = (RecordingPath) nativePath;
        this.bounds = RecordingPath.computeBounds(this.path, true);
        this.tileMode = 4;
        this.baseMatrix = new Matrix();
        this.transparentColor = Color.argb(0, 0, 0, 0);
        this.fallbackColor = Color.WHITE;
        // The default center is the middle of the bounds, rounded to whole pixels by setCenter.
        setCenter(new PointF(bounds.centerX(), bounds.centerY()));
        this.paint = new Paint();
        // Filtering smooths the bitmap when translateBitmap draws it.
        this.paint.setFilterBitmap(true);
    }

    /**
     * Codes 1, 2 and 3 all give MIRROR, 4 gives CLAMP, and 0 or any other value gives REPEAT.
     */
    private static Shader.TileMode tileModeFor(final int tileMode) {
        switch (tileMode) {
            case 0:
                return Shader.TileMode.REPEAT;
            case 1:
                return Shader.TileMode.MIRROR;
            case 2:
                return Shader.TileMode.MIRROR;
            case 3:
                return Shader.TileMode.MIRROR;
            case 4:
                return Shader.TileMode.CLAMP;
            default:
                return Shader.TileMode.REPEAT;
        }
    }

    /** Whether the pixel (x, y) is the center cell (cx, cy). */
    private static boolean sameCell(int cx, int cy, int x, int y) {
        return x == cx && y == cy;
    }

    /**
     * Returns e at i = 0 and s at i = 1, interpolating each channel linearly and capping it at
     * 255; for example i = 0.25 between a red of 200 in s and 100 in e gives 125.
     */
    private static int lerpColor(double i, int s, int e) {
        final double r = Color.red(e) + (Color.red(s) - Color.red(e)) * i;
        final double g = Color.green(e) + (Color.green(s) - Color.green(e)) * i;
        final double b = Color.blue(e) + (Color.blue(s) - Color.blue(e)) * i;
        final double a = Color.alpha(e) + i * (Color.alpha(s) - Color.alpha(e));
        return Color.argb(
                (int) Math.min(a, 0xff),
                (int) Math.min(r, 0xff), (int) Math.min(g, 0xff), (int) Math.min(b, 0xff));
    }

    /**
     * Weights each color by the other one's distance, so the nearer vertex dominates: with w = 1
     * (distance to s) and t = 3 (distance to e), s gets 3/4 and e gets 1/4 of every channel.
     */
    private static int blendColors(int s, int e, double w, double t) {
        final int a = Color.alpha(s);
        final int r = Color.red(s);
        final int g = Color.green(s);
        final int b = Color.blue(s);
        final int a1 = Color.alpha(e);
        final int r1 = Color.red(e);
        final int g1 = Color.green(e);
        final int b1 = Color.blue(e);
        final double ratioE = t / (w + t);
        final double ratioS = w / (w + t);
        final double alpha = a * ratioE + a1 * ratioS;
        final double red = r * ratioE + r1 * ratioS;
        final double green = g * ratioE + g1 * ratioS;
        final double blue = b * ratioE + b1 * ratioS;
        return Color.argb((int) alpha, (int) red, (int) green, (int) blue);
    }

    private int colorAt(double t, Point2D q0, List<PathVertex> vertices) {
        // t is the pixel's distance from the center divided by the outline's distance along the
        // same ray, so 0 is the center and 1 the outline; values outside that range are clamped.
        final float clamped = Math.max((float) Math.min(t, 1.0), 0.0f);
        if (hasStops) {
            // Reversing t puts the last stop at the center and the first stop on the outline.
            float l = 1.0f - clamped;

            if (l == 0.0) {
                return stopColors[0];
            } else if (l == 1.0) {
                return stopColors[stopColors.length - 1];
            } else {
                // Example: positions {0, 0.5, 1} and t = 0.25 give l = 0.75, findStopIndex returns
                // 2, and intensity is (0.75 - 0.5) / 0.5 = 0.5, halfway between stopColors[1] and
                // stopColors[2].
                int index = findStopIndex(l, positions);
                double intensity = Math.min(1.0f, (l - positions[index - 1]) / (positions[index]
                        - positions[index - 1]));
                return lerpColor(intensity, stopColors[index], stopColors[index - 1]);
            }
        }

        // With several surround colors, the outline segment nearest the projected point q0
        // supplies a blend of its two vertex colors, which then fades to fallbackColor toward the
        // center.
        if (surroundColors == null || surroundColors.length != 1) {
            NearestPair pair = findNearestPair(vertices, q0);
            double w = q0.distance(pair.start.point);
            double u = q0.distance(pair.end.point);
            int k = blendColors(pair.start.colorIndex, pair.end.colorIndex, w, u);
            return lerpColor(clamped, k, fallbackColor);
        }

        // A single surround color fades directly from fallbackColor at the center to that color at
        // the outline.
        return lerpColor(clamped, surroundColors[0], fallbackColor);
    }

    /**
     * Returns the index of the first stop greater than position, or the next index on an exact
     * match (capped at the last index); it returns 0 when position is below the first stop or no
     * stop exceeds it, and it relies on ascending stops.
     */
    private static int findStopIndex(double position, final float[] stops) {
        float l = (float) position;
        for (int idx = 0; idx < stops.length; idx += 1) {

            final int i = Float.compare(l, stops[idx]);
            if (i < 0) {
                return idx;
            } else {
                if (i == 0) {
                    if((idx + 1) >= stops.length) {
                        return stops.length - 1;
                    }
                    return idx + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Copies the bitmap unscaled into a new width by height bitmap of the same config, with its
     * top-left corner at (tx, ty); any area it does not cover stays transparent.
     */
    private Bitmap translateBitmap(final Bitmap bitmap, float tx, float ty, int width, int height) {
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF dst = new RectF(tx, ty, tx + bitmap.getWidth(), ty + bitmap.getHeight());
        final Bitmap newBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        final Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return newBitmap;
    }

    /**
     * Rasterizes a copy of the path moved to the origin and shrunk to at most 100 pixels a side,
     * then scales the result back to the bounds size and, for CLAMP, pads it, writing the padding
     * shift into pivot for createShader.
     */
    private Bitmap renderBitmap(RectF bounds, final Shader.TileMode tileMode, final float[] pivot) {

        final boolean outOfBounds;
        // Bounds wider or taller than 2048 keep the shrunken render as it is and skip the scale-up
        // and padding below.
        if ((bounds.width() > 2048.0f)
                || (bounds.height() > 2048.0f)) {
            outOfBounds = true;
        } else {
            outOfBounds = false;
        }

        Rectangle rectangle = new Rectangle(0, 0, bounds.width(), bounds.height());
        // Example: 400 by 200 bounds render into a 100 by 50 grid, while bounds of 100 or less on
        // both sides are used unchanged.
        Rectangle newBounds = clampSize(rectangle);

        final IntRect imageBounds = new IntRect(Math.round(newBounds.getLeft()), Math.round(newBounds.getTop()),
                Math.max(1, Math.round(newBounds.getWidth())),
                Math.max(1, Math.round(newBounds.getHeight())));
        // Below 3 pixels on either side, the gradient is replaced with a 1 by 1 bitmap of a single
        // color.
        boolean tooSmallToRead = imageBounds.getWidth() < 3 || imageBounds.getHeight() < 3;

        if (tooSmallToRead) {
            return createSolidBitmap();
        }

        FloatMatrix floatMatrix = FloatMatrix.fromRectToRect(rectangle, newBounds);
        // The matrix differs from identity only when clampSize shrank the rectangle.
        boolean scaled = !floatMatrix.isIdentity();

        // These flags look only at the left and top edges: any positive or negative offset means
        // the path does not start at the origin.
        final boolean overflowRight = Float.compare(bounds.left, 0.f) > 0;
        final boolean overflowLeft = Float.compare(bounds.left, 0.f) < 0;
        final boolean overflowTop = Float.compare(bounds.top, 0.f) < 0;
        final boolean overflowBottom = Float.compare(bounds.top, 0.f) > 0;
        final boolean translationFix = (overflowRight || overflowLeft || overflowTop || overflowBottom);

        // The copy is moved and scaled below, so the stored path and pathVertices stay unchanged.
        final RecordingPath clone = new RecordingPath(this.path);
        // work on a copy so that the stored center is not moved by the translation below
        PointF pivot0 = new PointF(this.center.x, this.center.y);
        // The longest distance from the center to the path; translation keeps it, so it is
        // recomputed only after scaling.
        final double max = Math.sqrt(BezierIntersections.maxSquaredDistanceToPath(clone, pivot0));
        List<PathVertex> vertices0 = this.pathVertices;

        // Shifting by -left and -top puts the bounding box's corner at pixel (0, 0), and the
        // center and vertices are moved to match.
        if (translationFix) {
            final Matrix matrix = new Matrix();
            matrix.setTranslate(-bounds.left, -bounds.top);
            clone.transform(matrix);
            float[] stops = {pivot0.x, pivot0.y};
            matrix.mapPoints(stops);
            pivot0.set(stops[0], stops[1]);
            vertices0 = buildVertices(clone, surroundColors);
        }

        double mult = max;

        if (scaled) {
            // The center goes through the same scale as the path and is then rounded to a whole
            // pixel.
            final long packed = floatMatrix.mapPackedPoint(PackedPoint.pack(pivot0.x, pivot0.y));
            int mappedX = Math.round(Float.intBitsToFloat((int) (packed)));
            int mappedY = Math.round(PackedPoint.getY(packed));

            pivot0 = new PointF(mappedX, mappedY);

            clone.transform(AffineMatrix.fromAffine(floatMatrix));
            mult = Math.sqrt(BezierIntersections.maxSquaredDistanceToPath(clone, pivot0));
            vertices0 = buildVertices(clone, surroundColors);
        }

        Bitmap bmp;
        final int width = imageBounds.getWidth();
        final int height = imageBounds.getHeight();
        // Row-major buffer: the pixel at (col, row) is stored at row * width + col.
        int[] pixels = new int[width * height];

        try {
            fillPixels(clone, pivot0, mult, width, height, pixels, vertices0);
            bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Any failure while filling the pixels or creating the bitmap yields a blank bitmap
            // instead of an exception.
            return BitmapImage.newBlankBitmap();
        }

        if (outOfBounds) {
            return bmp;
        }

        Bitmap dom = bmp;

        if (scaled) {
            // The shrunken render is stretched back to the rounded bounds size, with filtering.
            dom = Bitmap
                    .createScaledBitmap(bmp, Math.round(bounds.width()), Math.round(bounds.height()), true);
        }

        if (tileMode == Shader.TileMode.CLAMP) {
            dom = padBitmapEdges(pivot, overflowRight, overflowLeft, overflowTop, overflowBottom,
                    dom);
        }

        // The intermediate bitmap is recycled only when a new one replaced it, never the one
        // returned.
        if (dom != bmp) {
            bmp.recycle();
        }

        return dom;
    }

    /* Pads the bitmap by one pixel where the bounds are offset and stores the applied shift in pivot. */
    private Bitmap padBitmapEdges(float[] pivot, boolean overflowRight, boolean overflowLeft,
                                  boolean overflowTop, boolean overflowBottom, Bitmap dom) {
        final int width = dom.getWidth();
        final int height = dom.getHeight();
        // One extra column is added when left is nonzero and one extra row when top is nonzero;
        // the image moves right or down by one pixel only when that offset is positive.
        final int xBorder = (overflowRight || overflowLeft) ? 1 : 0;
        final int yBorder = (overflowTop || overflowBottom) ? 1 : 0;
        final float tx, ty;
        tx = overflowRight ? 1 : 0;
        ty = overflowBottom ? 1 : 0;
        dom = translateBitmap(dom, tx, ty, width + xBorder, height + yBorder);
        // Storing the negated shift lets createShader's preTranslate cancel it: with left = 5 the
        // image is drawn at x = 1 and the shader offset becomes 5 - 1 = 4, so the content still
        // starts at x = 5.
        pivot[0] = -tx;
        pivot[1] = -ty;
        return dom;
    }

    /**
     * Walks the vertices as a chain of segments and returns the two endpoints of the segment
     * closest to point; it needs at least two entries, which buildVertices provides by repeating
     * its first vertex.
     */
    private static NearestPair findNearestPair(List<PathVertex> pathVertices, Point2D point) {
        if (pathVertices.isEmpty()) {
            throw new IllegalArgumentException("PathVertices cannot be empty");
        }
        final Iterator<PathVertex> iterator = pathVertices.iterator();
        final NearestPair nearest = new NearestPair();
        PathVertex start = iterator.hasNext() ? iterator.next() : null;
        PathVertex end = iterator.hasNext() ? iterator.next() : null;
        Line2D lineSegment = new Line2D(start.point, end.point);
        double minDistance = lineSegment.distance(point);
        nearest.set(start, end, minDistance);

        for (; iterator.hasNext(); ) {
            final PathVertex testVertex = iterator.next();
            // A vertex equal to the current end would form a zero-length segment, so it is
            // skipped.
            if (!end.equals(testVertex)) {
                lineSegment = new Line2D(end.point, testVertex.point);
                double distance = lineSegment.distance(point);
                if (minDistance > distance) {
                    minDistance = distance;
                    start = end;
                    end = testVertex;
                    nearest.set(start, end, minDistance);
                    continue;
                }
            }
            // Without an improvement the chain still advances, so the next segment starts at this
            // vertex.
            end = testVertex;
        }
        return nearest;
    }

    /**
     * Pairs each distinct point from the path's segment iterator with the next color in order,
     * reusing colors[0] once the colors run out, then appends the first vertex again to close the
     * outline.
     */
    private static List<PathVertex> buildVertices(RecordingPath path, int[] colors) {
        if (colors == null || colors.length == 0) {
            return Collections.emptyList();
        }
        final List<PathVertex> list = new ArrayList<>();
        final RecordingPath.SegmentIterator iterator = path.getSegmentIterator();
        int idx = 0;
        final int length = colors.length;
        Point2D last = null;
        while (iterator.hasMore()) {
            final int color = idx >= length ? colors[0] : colors[idx]; // pad with a color in case
                // not enough.
            final Point2D.DoublePoint next = iterator.next();
            // A point repeated right after itself is skipped and uses no color; a point equal in
            // both position and color to an earlier vertex uses up a color but is not added again.
            if (!next.equals(last)) {
                final PathVertex vertex = new PathVertex(next, color);
                if (!list.contains(vertex)) {
                    list.add(vertex);
                }
                ++idx;
                last = next;
            }
        }
        list.add(list.get(0));
        return list;
    }

    /**
     * For each pixel inside the region, stretches the ray from the center through the pixel to
     * length mult, finds where it meets the path, and passes the ratio of the two distances to
     * colorAt as t.
     */
    private void fillPixels(
            RecordingPath clone,
            PointF pivot,
            double mult,
            int width,
            int height,
            int[] pixels,
            List<PathVertex> vertices) {
        final double cx = pivot.x;
        final double cy = pivot.y;
        final int ccx = (int) cx;
        final int ccy = (int) cy;
        final Region region = clone.getRegion();
        final Point2D.DoublePoint so = new Point2D.DoublePoint();
        final Point2D.DoublePoint p0 = new Point2D.DoublePoint(cx, cy);
        final Point2D.DoublePoint p1 = new Point2D.DoublePoint();

        int idx = 0;
        int lastColor = 0;
        double scale;
        Point2D q0;
        double w;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                double x = col;
                double y = row;

                so.setLocation(x, y);
                if (!isInsideRegion(region, col, row)) {
                    pixels[idx] = transparentColor;
                } else {
                    // The center pixel gets t = 0 directly, because the distance below would be
                    // zero and the scale infinite.
                    if (sameCell(ccx, ccy, col, row)) {
                        pixels[idx] = colorAt(0.0, so, vertices);
                    } else {
                        // project the pixel outward from the center beyond the path's outline
                        scale = mult / so.distance(p0.x, p0.y);
                        // Example: with mult = 50, a pixel 10 away gets scale 5, so p1 lies 50
                        // away on the same ray, at least as far as any point of the path.
                        final double px = p0.x;
                        final double py = p0.y;
                        p1.setLocation((x - px) * scale + px, scale * (y - py) + py);
                        w = p0.distance(so);
                        q0 = BezierIntersections.farthestIntersection(p0, p1, clone);
                        if (q0 != null) {
                            // Example: an outline 40 pixels from the center and a pixel 10 away
                            // give t = 0.25.
                            double l = p0.distance(q0);
                            double t = 0.0;
                            if (!(l <= 0.0)) {
                                t = w / l;
                            }
                            lastColor = pixels[idx] = colorAt(t, p1, vertices);
                        } else {
                            // With no intersection, the last color computed in scan order is
                            // reused, or 0 (transparent) if none has been computed yet.
                            pixels[idx] = lastColor;
                        }
                    }
                }
                idx++;
            }
        }
    }

    /**
     * Scratch objects shared by every instance; isInsideRegion resets them on each call.
     */
    private static final Region tmpRegion = new Region();
    private static final Rect tmpRect = new Rect();

    /**
     * Counts a pixel as inside when the 2 by 2 square centred on (col, row) overlaps the region,
     * so pixels touching the outline are filled too.
     */
    private static boolean isInsideRegion(Region region, int col, int row) {
        tmpRegion.setEmpty();
        tmpRect.setEmpty();
        tmpRect.set(col - 1, row - 1, col + 1, row + 1);
        tmpRegion.op(tmpRect, region, Region.Op.INTERSECT);
        return !tmpRegion.isEmpty();
    }

    /**
     * Scales both sides by the same ratio so that the longer one becomes 100, keeping the aspect
     * ratio.
     */
    private static Rectangle clampSize(final Rectangle bounds) {
        float max = Math.max(bounds.getWidth(), bounds.getHeight());
        if (max > 100.0f) {
            float ratio = 100.0f / max;
            final float w = bounds.getWidth() * ratio;
            final float h = bounds.getHeight() * ratio;
            return new Rectangle(0, 0, w, h);
        }
        return bounds;
    }

    private static boolean isNonEmptyArray(Object object) {
        return object != null && object.getClass().isArray() && Array.getLength(object) > 0;
    }

    /**
     * The color is taken from the first stop color, else the first surround color, else
     * fallbackColor.
     */
    private Bitmap createSolidBitmap() {
        final Bitmap bmp0 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp0);
        int color = fallbackColor;
        if (stopColors != null && stopColors.length > 0) {
            color = stopColors[0];
        } else if (surroundColors != null && surroundColors.length > 0) {
            color = surroundColors[0];
        }
        canvas.drawColor(color);
        return bmp0;
    }

    /**
     * Renders on first use, or again after the cached bitmap has been recycled.
     */
    public final Bitmap getBitmap() {
        if (this.cachedBitmap == null || this.cachedBitmap.isRecycled()) {
            createShader();
        }
        return this.cachedBitmap;
    }

    /**
     * Each call re-renders from the current settings and recycles the previous bitmap, so a bitmap
     * obtained earlier from getBitmap becomes unusable.
     */
    public final Shader createShader() {
        if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
        Shader.TileMode tileMode = tileModeFor(this.tileMode);

        final float[] pivot = new float[]{0f, 0f};
        this.cachedBitmap = renderBitmap(this.bounds, tileMode, pivot);

        if (this.cachedBitmap.getWidth() == 1 && this.cachedBitmap.getHeight() == 1) {
            // A 1 by 1 bitmap holds a single color, and REPEAT spreads it over the whole area.
            tileMode = Shader.TileMode.REPEAT;
        }

        final BitmapShader shader =
                new BitmapShader(this.cachedBitmap, tileMode, tileMode);
        final Matrix matrix = new Matrix(this.baseMatrix);
        // The bitmap starts at the origin. This offset to the bounds, plus any padding shift, is
        // applied to points before baseMatrix.
        matrix.preTranslate(this.bounds.left + pivot[0], this.bounds.top + pivot[1]);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    public final void setFallbackColor(int c) {
        this.fallbackColor = c;
    }

    /**
     * Clearing positions disables stops until setStops is called again, and setStops does not
     * clear surround colors, so whichever of the two is called last decides the coloring.
     */
    public final void setSurroundColors(final int[] colors) {
        this.surroundColors = colors;

        if ((surroundColors == null || surroundColors.length == 0)) {
            throw new IllegalArgumentException("mSurroundColors cannot be empty.");
        }
        this.positions = null;
        this.hasStops = isNonEmptyArray(this.stopColors) && isNonEmptyArray(this.positions);
        this.pathVertices = buildVertices(this.path, this.surroundColors);
    }

    /**
     * preConcat makes the given matrix act on points before the existing base transform.
     */
    public final void concatMatrix(final Matrix matrix) {
        this.baseMatrix.preConcat(matrix);
    }

    public final void setTileMode(int tm) {
        this.tileMode = tm;
    }

    /**
     * Rounding to whole pixels lets fillPixels find the center as a single cell.
     */
    public final void setCenter(PointF center) {
        this.center = new PointF(Math.round(center.x), Math.round(center.y));
    }

    /**
     * Stops take effect only when both colors and positions are non-empty; findStopIndex expects
     * the positions in ascending order.
     */
    public final void setStops(ColorStops value) {
        this.positions = value.getPositions();
        this.stopColors = value.getColors();
        this.hasStops = isNonEmptyArray(this.stopColors) && isNonEmptyArray(this.positions);
    }

    /**
     * colorIndex holds the color value itself, as buildVertices passes it; two vertices are equal
     * only when both point and color match, and hashCode uses the same two fields.
     */
    private static final class PathVertex {
        private final int colorIndex;
        private final Point2D.DoublePoint point;

        public PathVertex(Point2D.DoublePoint startPoint, int colorIndex) {
            this.colorIndex = colorIndex;
            this.point = startPoint;
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null) {
                return false;
            }
            final PathVertex pathVertex = (PathVertex) object;
            return (this.colorIndex == pathVertex.colorIndex) && this.point.equals(pathVertex.point);
        }

        @Override
        public final int hashCode() {
            return (this.colorIndex + 58) * 29 + this.point.hashCode();
        }
    }

    /**
     * Holds the endpoints of the closest segment found; set does not store the distance.
     */
    private static final class NearestPair {
        public PathVertex start;
        public PathVertex end;

        public NearestPair() {
        }

        public final void set(PathVertex s, PathVertex e, double distance) {
            start = s;
            end = e;
        }
    }
}
