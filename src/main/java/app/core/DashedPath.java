/*
 * A SkinnedShape, built with 5 and given shape type 4, that carries a PathSegments path, a long
 * phase, an array of Color2 segments and a separate closing segment. copy copies the path with its
 * own copy method and clones the array. apply passes every Color2, including the closing one,
 * through a Codec and then lets the superclass apply the codec.
 */
package app.core;

public class DashedPath
    extends SkinnedShape
{
    private long phase = 0;
    private PathSegments transform;
    private Color2[] segments;
    private Color2 closingSegment;

    public DashedPath(PathSegments transform, long phase)
    {
        super(5);

        this.transform = transform;
        this.phase = phase;
        this.setShapeType(4);
    }

    public final Template copy()
    {
        DashedPath copy = (DashedPath)super.copy();

        copy.transform = transform.copy();

        // Only a non-empty array gets its own clone. The clone is shallow, so the copy shares the
        // same Color2 element objects.
        if(segments != null && segments.length > 0)
        {
            copy.segments = segments.clone();
        }

        return copy;
    }

    /**
     * setSegments must have supplied an array before this runs, because the loop reads its length.
     * Each slot is replaced in place with the converted value.
     */
    public final void apply(Codec codec)
    {
        for (int i = 0; i < segments.length; i++ )
        {
            segments[i] = codec.convert(segments[i]);
        }

        closingSegment = codec.convert(closingSegment);

        super.apply(codec);
    }

    public final void setClosingSegment(Color2 s)
    {
        this.closingSegment = s;
    }

    /**
     * A missing or empty path counts as non-empty. Otherwise the path's bounding box needs a
     * non-zero width and a non-zero height, so a purely horizontal or vertical path returns false.
     */
    public final boolean isNonEmpty()
    {
        if (transform == null || transform.segmentCount() == 0)
        {
            return true;
        }

        Rectangle bbox = BoundsCalculator.getBounds(transform);

        return !MathUtil.isZero(bbox.getWidth()) && !MathUtil.isZero(bbox.getHeight());
    }

    public final Color2 getClosingSegment()
    {
        return this.closingSegment;
    }

    public final Color2[] getSegments()
    {
        return this.segments;
    }

    public final long getPhase()
    {
        return phase;
    }
    
    public final void setTransform(PathSegments transform)
    {
        this.transform = transform;
    }

    public final PathSegments getPath()
    {
        return transform;
    }

    public final void setSegments(Color2[] segments)
    {
        this.segments = segments;
    }

    public final void setPhase(long phase)
    {
        this.phase = phase;
    }
}
