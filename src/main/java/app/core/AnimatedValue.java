/*
 * Lays out text markers into a column that fills until a marker no longer fits. The constructor
 * splits a long into two floats: the low word sets the column's top and the high half its maximum
 * height. It also seeds the column from the bounds. render adds each marker to that ColumnLayout
 * until canFit fails, after which the finished flag hides every later marker. setStart and setEnd
 * only grow the column once finished, and align shifts it horizontally by the unused width. The
 * second group of interface methods forwards to the first.
 */
package app.core;

final class AnimatedValue implements Animatable
{
    /**
     * Set by render on the first marker that does not fit and never cleared, so every later render
     * hides its marker.
     */
    private boolean finished;

    /**
     * Packed pair of floats: the low 32 bits are read as raw float bits by getValue and the
     * constructor, and the high half becomes the maximum height.
     */
    private long startValue = 0;

    private Rectangle bounds;

    private StyleHeader context;

    private ColumnLayout state;

    public AnimatedValue(long sz, Rectangle bounds, StyleHeader context)
    {
        this.startValue = sz;
        this.bounds = bounds;
        this.context = context;

        this.state = new ColumnLayout();
        // The low 32 bits of sz are taken as IEEE float bits, not converted numerically.
        this.state.adjustTop(Float.intBitsToFloat((int) sz));
        this.state.setMaxHeight(FloatPacker.highFloat(sz));
        this.state.adjustBottom(bounds.getY());
        this.state.setStartY(bounds.getX());
    }

    private boolean isHidden()
    {
        // Hidden when flag 13 is off and the mode is 0; render then skips the fit check and always
        // adds the marker.
        return !context.isFlag13() && context.getMode() == 0;
    }

    private void clipTo(TextMarker marker, int dir, double clipLeft, double clipRight)
    {
        // Span runs from bounds y plus clipLeft to the bottom minus clipRight: y 10, height 50,
        // clips 2 and 3 give 12 to 57.
        marker.setPosition(dir, this.bounds.getY() + clipLeft, this.bounds.getY() + this.bounds.getHeight() - clipRight);
    }

    @Override
    public final void render(TextMarker marker, Transformer matrix, double clipLeft, double clipRight, int dir)
    {
        if (this.finished)
        {
            marker.setVisible(false);
        }
        else if (!this.isHidden() && !this.state.canFit(marker, matrix))
        {
            // The first failure latches finished, and this marker is hidden as well.
            this.finished = true;
            marker.setVisible(false);
        }
        else
        {
            // Fitting markers are added to the column, shown and given the clipped vertical span.
            this.state.addItem(marker, matrix);
            marker.setVisible(true);
            this.clipTo(marker, dir, clipLeft, clipRight);
        }
    }

    @Override
    public final void setStart(double start)
    {
        if (this.finished)
        {
            // Before the column is finished, leading and trailing spacing are ignored.
            this.state.extendHeight(start);
        }
    }

    @Override
    public final void setEnd(double end)
    {
        if (this.finished)
        {
            this.state.addHeight(end);
        }
    }

    @Override
    public final void align(int align)
    {
        double d = 0.0D;

        switch (align)
        {
            case 1:
                // Offset is bounds width minus used height: width 100 and used 60 give 20 for
                // align 1 and 40 for align 2; any other value keeps 0, flush with bounds x.
                d = (this.bounds.getWidth() - this.state.getUsedHeight()) / 2.0D;
                break;
            case 2:
                d = this.bounds.getWidth() - this.state.getUsedHeight();
                break;
        }

        this.state.moveTo(this.bounds.getX() + d);
    }

    @Override
    public final double getValue()
    {
        return Float.intBitsToFloat((int) this.startValue);
    }

    /** Same as {@link #render}. */
    @Override
    public final void addStroke(TextMarker line, Transformer lineSpacing, double left, double right, int alignment)
    {
        render(line, lineSpacing, left, right, alignment);
    }

    /** Same as {@link #getValue()}. */
    @Override
    public final double getTransform()
    {
        return getValue();
    }

    /** Same as {@link #setStart(double)}. */
    @Override
    public final void addSpacingBefore(double spacing)
    {
        setStart(spacing);
    }

    /** Same as {@link #setEnd(double)}. */
    @Override
    public final void addSpacingAfter(double spacing)
    {
        setEnd(spacing);
    }

    /** Same as {@link #align(int)}. */
    @Override
    public final void finish(int anchoring)
    {
        align(anchoring);
    }
}
