package app.core;

/**
 * A custom line end drawn from a path given in units of the line width, with the tip at the
 * origin and the line arriving along the negative y axis. The line is shortened by the base
 * inset (also in line widths) so that it ends inside the head.
 */
public final class PathArrow extends CapShape
{
    private final PathSegments segments;
    private final float scale;
    private final float baseInset;
    private final boolean outlineOnly;
    private int hints;
    private int flatness;
    private int composite;
    private float miterLimit = 10f;

    public PathArrow(PathSegments segments, float scale, float baseInset, boolean outlineOnly)
    {
        this.segments = segments;
        this.scale = scale;
        this.baseInset = baseInset;
        this.outlineOnly = outlineOnly;
    }

    @Override
    public int getMode()
    {
        return 0;
    }

    public PathSegments getSegments()
    {
        return segments;
    }

    public float getScale()
    {
        return scale;
    }

    public float getBaseInset()
    {
        return baseInset;
    }

    /** True when the path is filled rather than stroked. */
    public boolean isOutlineOnly()
    {
        return outlineOnly;
    }

    public int getHints()
    {
        return hints;
    }

    public void setHints(int hints)
    {
        this.hints = hints;
    }

    public int getFlatness()
    {
        return flatness;
    }

    public void setFlatness(int flatness)
    {
        this.flatness = flatness;
    }

    public int getComposite()
    {
        return composite;
    }

    public void setComposite(int composite)
    {
        this.composite = composite;
    }

    public float getMiterLimit()
    {
        return miterLimit;
    }

    public void setMiterLimit(float miterLimit)
    {
        this.miterLimit = miterLimit;
    }
}
