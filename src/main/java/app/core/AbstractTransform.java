package app.core;

/**
 * The two rectangle gradient fills (GRADIENT_FILL_RECT_H and _V): each GRADIENT_RECT names two
 * vertices, the upper-left and lower-right corners of a rectangle that a two-colour linear
 * gradient fills. Subclasses decide the gradient's direction.
 */
abstract class AbstractTransform extends GradientFill
{
    private int[] upperLeft;
    private int[] lowerRight;

    /**
     * Reads count GRADIENT_RECT entries: two unsigned vertex indices each.
     */
    @Override
    public final void apply(DataReader3 reader, int count)
    {
        this.upperLeft = new int[count];
        this.lowerRight = new int[count];

        for (int i = 0; i < count; ++i)
        {
            this.upperLeft[i] = reader.readInt();
            this.lowerRight[i] = reader.readInt();
        }
    }

    /**
     * One filled rectangle per GRADIENT_RECT, in record order, each painted with the gradient
     * brush of its two corner colours. Entries naming a missing vertex, or spanning no area, draw
     * nothing.
     */
    @Override
    public final Options createShader(long[] points, Color2[] colors)
    {
        Options options = new Options();

        for (int i = 0; i < this.upperLeft.length; ++i)
        {
            int first = this.upperLeft[i];
            int second = this.lowerRight[i];
            if (!isVertex(first, points, colors) || !isVertex(second, points, colors))
            {
                continue;
            }

            long start = points[first];
            long end = points[second];
            Rectangle rect = Rectangle.fromFloats(Float.intBitsToFloat((int)start), PackedPoint.getY(start), Float.intBitsToFloat((int)end), PackedPoint.getY(end));
            // BoxElement rejects a rectangle without width or height.
            if (rect.getWidth() <= 0.0F || rect.getHeight() <= 0.0F)
            {
                continue;
            }

            BoxElement brush = this.orderedPair(start, end, colors[first], colors[second]);
            FloatMatrix matrix = this.buildMatrix(rect);
            if (matrix != null)
            {
                brush.setMatrix(matrix);
            }

            PathElement node = new PathElement(PathSegments.fromRect(rect));
            node.setFill(brush);
            options.add(node);
        }

        return options;
    }

    private static boolean isVertex(int index, long[] points, Color2[] colors)
    {
        return index >= 0 && index < points.length && index < colors.length;
    }

    /**
     * The gradient brush between two corner vertices (packed points) with their colours.
     */
    protected abstract BoxElement orderedPair(long start, long end, Color2 first, Color2 second);

    /**
     * The transform that turns the brush's left-to-right gradient into this fill's direction over
     * rect, or null when it needs none.
     */
    protected abstract FloatMatrix buildMatrix(Rectangle rect);
}
