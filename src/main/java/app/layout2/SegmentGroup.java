/*
 * Lays out items one after another along a direction taken from the LineStyleConfig and draws them
 * to a DrawList. add places each item at a running cursor and tracks the smallest start and
 * largest end as the extent. fit scales all segments down when that extent exceeds a length limit.
 * layout aligns each non-fixed segment and sets its node offset, and draw hands the segments to
 * the direction for drawing.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class SegmentGroup 
{
    public SegmentGroup(LineStyleConfig scale, DrawList context)
    {
        this.scale = scale;
        this.context = context;
    }

    public final boolean isEmpty()
    {
        return this.empty;
    }

    public final void fit(long maxLength)
    {
        // Shifting the extent to start at 0 first lets the ratio scale lengths, not positions.
        // Example: extent 200 with limit 150 gives ratio 0.75 and maxEnd 150.
        shiftToZero();
        float extent = this.maxEnd - this.minStart;
        float limit = this.scale.getDirection().toLength(maxLength);
        if (extent <= limit)
        {
            return;
        }
        float ratio = limit / extent;
        for (FloatBounds segment : this.segments)
        {
            segment.setZoom(ratio);
        }
        this.minStart *= ratio;
        this.maxEnd *= ratio;
    }

    public final boolean fits(long maxLength)
    {
        // No shift is needed here, since shifting leaves the extent unchanged.
        float extent = this.maxEnd - this.minStart;
        float limit = this.scale.getDirection().toLength(maxLength);
        return extent <= limit;
    }

    public final void add(LayoutItem2 node)
    {
        FloatBounds s1 = new FloatBounds(node, this.scale.getDirection());
        s1.setScale(this.cursor);
        this.cursor += s1.getHeight();
        // Items with negative height still advance the cursor and are stored, but neither widen
        // the extent nor clear empty.
        if (s1.getHeight() >= 0.0f)
        {
            this.minStart = Math.min(this.minStart, s1.getZoom());
            this.maxEnd = Math.max(this.maxEnd, s1.getZoom() + s1.getWidth());
            this.empty = false;
        }
        Lists.addAndGetIndex(this.segments, s1);
    }

    public final long computeLength()
    {
        float extent = this.maxEnd - this.minStart;
        // Width is the largest getBottom of any segment, 0 when there are none; the direction
        // combines it with the extent.
        float width = 0.0f;
        for (FloatBounds f : this.segments)
        {
            width = Math.max(width, f.getBottom());
        }
        return this.scale.getDirection().toLong(extent, width);
    }

    public final void draw()
    {
        for (FloatBounds f : this.segments)
        {
            this.scale.getDirection().drawSegment(f.getNode(), f.getScaledHeightValue(), this.context);
        }
    }

    public final void layout()
    {
        // The length is computed before shiftToZero moves the segments.
        long width = computeLength();
        shiftToZero();
        for (FloatBounds f : this.segments)
        {
            if (!f.isFixed())
            {
                float y = this.scale.getDirection().computeOffset(f.getBottom(), width, this.scale.getHorzAlign(), this.scale.getVertAlign());
                f.getNode().setOffset(this.scale.getDirection().computePosition(f.getScaledZoom(), f.getScaledHeight(), y, width));
            }
        }
    }

    /**
     * With no item of non-negative height, minStart is +infinity and maxEnd becomes -infinity, so
     * fit then sees a negative extent and returns.
     */
    private void shiftToZero()
    {
        for (FloatBounds f : this.segments)
        {
            f.setScale(f.getZoom() - minStart);
        }
        maxEnd -= minStart;
        minStart = 0;
    }
    
    private LineStyleConfig scale;
    private DrawList context;
    private float cursor;
    /**
     * The bounds start at the infinities so the first counted item sets both.
     */
    private float minStart = Float.POSITIVE_INFINITY;
    private float maxEnd = Float.NEGATIVE_INFINITY;
    private boolean empty = true;
    private ArrayList<FloatBounds> segments = new ArrayList<FloatBounds>();
}
