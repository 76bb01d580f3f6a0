package app.core;

/**
 * Shapes and size tables of the built-in line ends. Shapes are given with the end point at the
 * origin and the line arriving along the negative y axis (the line body lies towards +y), in a
 * 3-unit frame that grid[code] * line width scales to 2, 3 or 5 line widths.
 * Tables are indexed [width code][length code] (0 small, 1 medium, 2 large).
 */
final class ArrowTables
{
    /** Scale per width or length code. */
    static final float[] grid = LineEndMetrics.WIDTH_SCALES;

    /** Triangle with its tip at the end point. */
    static final float[] TRIANGLE_POINTS = { 0f, 0f, 1.5f, 3f, -1.5f, 3f };

    /** Square centred on the end point. */
    static final float[] SQUARE_POINTS = { -1.5f, -1.5f, 1.5f, -1.5f, 1.5f, 1.5f, -1.5f, 1.5f };

    /** Diamond centred on the end point. */
    static final float[] DIAMOND_POINTS = { 0f, -1.5f, 1.5f, 0f, 0f, 1.5f, -1.5f, 0f };

    /** Open arrow head: how far it is pushed back along the line, in line widths. */
    static final float[][] SCALE_FACTORS = new float[3][3];

    /** Open arrow head: the elbow factors, x by width code and y by length code, packed. */
    static final long[][] ARROW_TIPS = new long[3][3];

    /** Open arrow head: depth of the back point, in two line widths. */
    static final float[][] ARROW_GAINS = new float[3][3];

    static
    {
        for (int w = 0; w < 3; w++)
        {
            for (int l = 0; l < 3; l++)
            {
                // the rounded tip reaches half a line width past the point it is built on
                SCALE_FACTORS[w][l] = 0.5f;
                ARROW_TIPS[w][l] = FloatPacker.pack(grid[w], grid[l]);
                ARROW_GAINS[w][l] = 0.75f * grid[l];
            }
        }
    }

    private ArrowTables()
    {
    }

    /** Index of the point a line end is drawn at: the first point for the start, else the last. */
    static int findIndex(LineSegment line, boolean reversed)
    {
        return LineEndMetrics.endpointIndex(line, reversed);
    }

    /**
     * How far a custom path end reaches back along the line, in line widths (0 for built-in
     * ends).
     */
    static float selectSpec(boolean reversed, LineEndSpec spec)
    {
        LineEndCap cap = reversed ? spec.getStartCap() : spec.getEndCap();
        if (cap.getCustomCap() instanceof PathArrow)
        {
            PathArrow arrow = (PathArrow) cap.getCustomCap();
            return arrow.getScale() * arrow.getBaseInset();
        }
        return 0f;
    }
}
