package app.core;

/**
 * Size factors of line ends by their width or length code (0 small, 1 medium, 2 large),
 * relative to the line width.
 */
final class LineEndMetrics
{
    static final float[] WIDTH_SCALES = { 2f / 3f, 1f, 5f / 3f };

    private LineEndMetrics()
    {
    }

    /** Index of the point a line end sits on: the first point for the start, else the last. */
    static int endpointIndex(LineSegment segment, boolean atStart)
    {
        return atStart ? 0 : segment.getPoints().size() - 1;
    }
}
