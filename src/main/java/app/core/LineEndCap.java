package app.core;

/**
 * One end (start or end) of a stroked line: the kind of shape drawn there and its size codes.
 * Shapes: 0 none, 1 triangle, 2 square, 3 diamond, 4 circle, 5 open arrow, 6 custom path
 * ({@link #getCustomCap()}). Width and length codes: 0 small, 1 medium, 2 large.
 */
public final class LineEndCap
{
    private final int shape;
    private final int width;
    private final int length;
    private final CapShape customCap;

    public LineEndCap(int shape, int width, int length, CapShape customCap)
    {
        this.shape = shape;
        this.width = width;
        this.length = length;
        this.customCap = customCap;
    }

    public int getShape()
    {
        return shape;
    }

    public int getWidth()
    {
        return width;
    }

    public int getLength()
    {
        return length;
    }

    public CapShape getCustomCap()
    {
        return customCap;
    }

    /**
     * The same end with size codes brought into 0..2 and a custom shape without a path
     * turned into no shape.
     */
    LineEndCap resolve()
    {
        int s = shape == 6 && customCap == null ? 0 : shape;
        return new LineEndCap(s, clampCode(width), clampCode(length), customCap);
    }

    private static int clampCode(int code)
    {
        return Math.max(0, Math.min(2, code));
    }
}
