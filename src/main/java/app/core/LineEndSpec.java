package app.core;

/**
 * The line ends of a stroked path: the start and end shapes, the line width they are sized from
 * and the cap mode (1: ends are drawn only where a shape is set).
 */
public final class LineEndSpec
{
    private final LineEndCap startCap;
    private final LineEndCap endCap;
    private final float lineWidth;
    private final int capMode;

    public LineEndSpec(LineEndCap startCap, LineEndCap endCap, float lineWidth, int capMode)
    {
        this.startCap = startCap != null ? startCap : new LineEndCap(0, 1, 1, null);
        this.endCap = endCap != null ? endCap : new LineEndCap(0, 1, 1, null);
        this.lineWidth = lineWidth;
        this.capMode = capMode;
    }

    public LineEndCap getStartCap()
    {
        return startCap;
    }

    public LineEndCap getEndCap()
    {
        return endCap;
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    public int getCapMode()
    {
        return capMode;
    }

    /** A copy with both ends resolved (size codes in range, custom ends without a path dropped). */
    public LineEndSpec resolve()
    {
        return new LineEndSpec(startCap.resolve(), endCap.resolve(), lineWidth, capMode);
    }
}
