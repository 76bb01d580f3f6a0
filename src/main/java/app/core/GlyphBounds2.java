/*
 * Computes the bounding rectangle of every point in a FontParts outline. computeBounds passes a
 * fresh instance to parts.applyAll, which calls handle for each glyph run. scanGlyph walks the
 * run's points through ScaledMetrics and widens the running minimum and maximum of x and y.
 */
package app.core;

public final class GlyphBounds2 implements GlyphRunHandler {
    private boolean initialized;
    private float maxX = Float.NaN;
    private float maxY = Float.NaN;

    private float minX;
    private float minY;
    private int unitsPerEm;

    private GlyphBounds2(final int unitsPerEm) {
        this.minX = Float.NaN;
        this.unitsPerEm = 12700;
        this.initialized = false;
    }

    private void scanGlyph(final GlyphRun glyphRun) {
        final ScaledMetrics metrics =
            new ScaledMetrics(glyphRun, this.unitsPerEm);
        while (metrics.hasNext()) {
            // The low 32 bits of the key hold x as float bits; y comes from PointFactory.getY.
            final long point = metrics.getPointKey();
            // The first point seeds all four extremes, so the starting NaN values never take part
            // in a comparison.
            if (!this.initialized) {
                this.minX = Float.intBitsToFloat((int) point);
                this.maxX = Float.intBitsToFloat((int) point);
                this.minY = PointFactory.getY(point);
                this.maxY = PointFactory.getY(point);
                this.initialized = true;
            }
            // After seeding, the minimum never exceeds the maximum, so one point can move at most
            // one bound on each axis.
            if (Float.intBitsToFloat((int) point)
                    < this.minX
            ) {
                this.minX = Float.intBitsToFloat((int) point);
            } else if (
                Float.intBitsToFloat((int) point)
                    > this.maxX
            ) {
                this.maxX = Float.intBitsToFloat((int) point);
            }
            if (PointFactory.getY(point) < this.minY) {
                this.minY = PointFactory.getY(point);
            } else if (PointFactory.getY(point) > this.maxY) {
                this.maxY = PointFactory.getY(point);
            }
        }
    }

    /**
     * Example: points (2,5), (-1,7) and (4,3) give Rectangle(-1, 3, 5, 4). With no points the
     * width and height come out NaN.
     */
    public static Rectangle computeBounds(final FontParts parts) {
        final GlyphBounds2 visitor =
            new GlyphBounds2(12700);
        parts.applyAll(visitor);
        return new Rectangle(
            visitor.minX,
            visitor.minY,
            visitor.maxX - visitor.minX,
            visitor.maxY - visitor.minY
        );
    }

    @Override
    public final void handle(final GlyphRun glyphRun) {
        scanGlyph(glyphRun);
    }
}
