package app.layout2;

import app.core.BitmapImage;
import app.core.FloatMatrix;
import app.core.ImageFormats;
import app.core.PackedPoint;
import app.core.ParsedDocument;
import app.core.Rectangle;

/**
 * Converts the set pixels of a decoded bitmap into a {@link ContourSet}.
 */
final class ContourTracer {

    /**
     * Width of the last traced bitmap; used by the caller to rescale the
     * contour to the requested rectangle.
     */
    private float sourceWidth;

    /**
     * Height of the last traced bitmap.
     */
    private float sourceHeight;

    /**
     * Scans the given {@code row} from the right end back toward the left and
     * returns the column index of the last pixel that is set (non-zero).
     *
     * @return column index of the last set pixel on the row,
     *         or {@code -1} if the row has none
     */
    private static int lastFilledColumn(int row, int width, ParsedDocument data) {
        // Indexes row-major as row * width + column, so the pixel array must hold at least width *
        // height entries.
        for (int column = width - 1; column >= 0; column--) {
            if (data.getPixels()[row * width + column] != 0) {
                return column;
            }
        }
        return -1;
    }

    /**
     * The bitmap size is recorded only after buildPath returns. The finally block disposes the
     * decoder whether tracing succeeds or throws.
     */
    private ContourSet trace(byte[] imageData) {
        BitmapImage bmpDecoder = new BitmapImage(imageData);
        try {
            ContourSet contourSet = buildPath(bmpDecoder.getPixelData(), bmpDecoder.getWidth(), bmpDecoder.getHeight());
            this.sourceWidth = bmpDecoder.getWidth();
            this.sourceHeight = bmpDecoder.getHeight();
            return contourSet;
        } finally {
            bmpDecoder.dispose();
        }
    }

    /**
     * Appends the left-edge point of every row in {@code [from, to)} that has
     * a set pixel to {@code contour}.
     */
    private static void appendRun(Polygon contour, int[] lefts, int from, int to) {
        // Rows without a set pixel are skipped. Rows are visited in ascending index, so left edges
        // come out in the reverse order of the right edges.
        for (int row = from; row < to; row++) {
            if (lefts[row] != -1) {
                appendPoint(contour, PackedPoint.pack(lefts[row], row));
            }
        }
    }

    /**
     * Builds the contours of the set pixels in {@code imageData}.
     *
     * <p>When the data has no transparency a single rectangle covering
     * {@code [0, width] x [0, height]} is returned.  Otherwise the rows are
     * walked from bottom to top: right edges are collected upward, and each
     * time a run of filled rows ends the matching left edges are appended
     * downward and the contour is closed.
     *
     * @param imageData the decoded pixel data
     * @param width     width of the bitmap
     * @param height    height of the bitmap
     * @return the traced {@link ContourSet}, never {@code null}
     */
    private static ContourSet buildPath(ParsedDocument imageData, final int width, int height) {
        // A bitmap without transparency yields its full bounds, and no row is scanned.
        if (!imageData.hasTransparency()) {
            return new ContourSet(new Polygon(new long[]{
                PackedPoint.pack(0.0f, 0.0f),
                PackedPoint.pack((float) width, 0.0f),
                PackedPoint.pack((float) width, (float) height),
                PackedPoint.pack(0.0f, (float) height)
            }));
        } else {
            // One slot per row; -1 in both arrays marks a row with no set pixel.
            int[] lefts = new int[height];
            int[] rights = new int[height];

            scanRows(imageData, width, height, lefts, rights);

            boolean startSeg = true;
            ContourSet contourSet = new ContourSet();

            Polygon contour = new Polygon();

            // Example with height 6, rows 0-2 and 4-5 filled and row 3 empty. The right edges of
            // rows 5 and 4 are added. At row 3 the left edges of rows 3 to 5 close the first
            // contour. Row 2 sets height to 3, and at row 0 the left edges of rows 0 to 2 close
            // the second contour.
            for (int y = height - 1; y >= 0; y--) {
                if (rights[y] != -1) {
                    appendPoint(contour, PackedPoint.pack(rights[y], y));
                    if (!startSeg) {
                        // height is reused as the exclusive upper row of the current run. It moves
                        // down only on the first filled row after a gap.
                        height = y + 1;
                    }
                    // The loop ends after this row, so a run reaching row 0 must be closed now or
                    // its left edges would be lost.
                    if (y == 0) {
                        // close the last run with its left edge
                        appendRun(contour, lefts, y, height);
                    }
                    startSeg = true;
                } else {
                    // Only the first empty row after a run closes it; later empty rows find
                    // startSeg false and do nothing.
                    if (startSeg) {
                        appendRun(contour, lefts, y, height);
                        if (contour.size() > 0) {
                            contourSet.addSegment(contour);
                        }
                        contour = new Polygon();
                        startSeg = false;
                    }
                }
            }

            // After a gap a fresh contour is pending. It is added only if rows above the gap gave
            // it points.
            if (contour.size() > 0) {
                contourSet.addSegment(contour);
            }

            return contourSet;
        }
    }

    /**
     * Traces the contours of {@code imageData} and scales them to fit
     * {@code rectangle}.
     *
     * <p>If {@link app.core.ImageFormats#isMultiFrame(byte[])} holds for the
     * data, a single contour built from {@code rectangle} is returned.
     *
     * @param imageData raw bytes of the source image
     * @param rectangle the target bounding rectangle
     * @return a new {@link ContourSet} scaled to {@code rectangle}
     */
    static ContourSet tracePath(byte[] imageData, Rectangle rectangle) {
        // Multi-frame data is not decoded; the rectangle's own contour is returned.
        if (ImageFormats.isMultiFrame(imageData)) {
            return new ContourSet(new Polygon(rectangle));
        }

        ContourTracer contourTracer = new ContourTracer();
        ContourSet set = contourTracer.trace(imageData);
        // When nothing was traced, a new empty set is returned and no scaling is done.
        if (set.size() == 0) {
            return new ContourSet();
        }

        float w = contourTracer.sourceWidth;
        float h = contourTracer.sourceHeight;
        // The transform is applied only when the size differs, both source sizes are non-zero (so
        // the division below is defined) and the rectangle is not EMPTY. Otherwise the points stay
        // in bitmap pixel units.
        if ((rectangle.getWidth() != w || rectangle.getHeight() != h) && w != 0.0F && h != 0.0F && !Rectangle.areEqual(rectangle, Rectangle.EMPTY)) {
            FloatMatrix matrix = new FloatMatrix();
            matrix.translate(rectangle.getX(), rectangle.getY(), 1);
            // Example: a 100 x 50 bitmap fitted to a 200 x 25 rectangle scales x by 2 and y by
            // 0.5.
            matrix.scale(rectangle.getWidth() / w, rectangle.getHeight() / h, 1);
            for (int i = 0; i < set.size(); i++) {
                set.segmentAt(i).transform(matrix);
            }
        }
        return set;
    }

    /**
     * For each row {@code y} stores in {@code lefts[y]} the column of the
     * first set pixel and in {@code rights[y]} the column of the last set
     * pixel, or {@code -1} in both if the row has none.
     *
     * @param data   decoded pixel data, {@code width * height} elements
     * @param width  image width in pixels
     * @param height image height in pixels
     * @param lefts  output array of first-filled column indices
     * @param rights output array of last-filled column indices
     */
    private static void scanRows(ParsedDocument data, int width, int height, int[] lefts, int[] rights) {
        int column;
        // The last column is searched only for rows that have a first column, so an empty row is
        // walked once.
        for (int y = 0; y < height; y++) {
            column = firstFilledColumn(y, width, data);
            lefts[y] = column;
            if (column != -1) {
                rights[y] = lastFilledColumn(y, width, data);
            } else {
                rights[y] = -1;
            }

        }
    }

    /**
     * Appends the encoded point {@code packed} to {@code contour}.
     *
     * <p>When the contour already has two or more points and the floats held
     * in the low 32 bits of the last two points and of the new point are
     * equal, the last point is replaced instead of appending another one, so
     * straight runs keep only their end points.
     *
     * @param contour the contour to which the point is appended
     * @param packed  the encoded point to append
     */
    private static void appendPoint(Polygon contour, long packed) {
        // With fewer than two points there is no previous pair to compare.
        int size = contour.size();
        if (size < 2) {
            contour.addEncoded(packed);
            return;
        }

        // The (int) casts keep the low 32 bits, which are compared as floats. NaN never compares
        // equal, so such points are always appended.
        long prevX = contour.getVertex(size - 2).getX();
        long currX = contour.getVertex(size - 1).getX();
        float previous = Float.intBitsToFloat((int) prevX);
        float current = Float.intBitsToFloat((int) currX);
        if (previous == current && current == Float.intBitsToFloat((int) packed)) {
            contour.setVertex(size - 1, new Position(packed));
        } else {
            contour.addEncoded(packed);
        }
    }

    /**
     * Scans the given {@code row} and returns the column index of the first
     * pixel that is set (non-zero), or {@code -1} if the row has none.
     */
    private static int firstFilledColumn(int row, int width, ParsedDocument data) {
        // getPixels() is called once per column; the index is the same row-major one as in
        // lastFilledColumn.
        for (int column = 0; column < width; column++) {
            if (data.getPixels()[row * width + column] != 0) {
                return column;
            }
        }
        return -1;
    }
}
