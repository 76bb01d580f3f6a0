/*
 * Scales line geometry by a fixed factor. measure returns the largest item extent times the
 * factor, and apply builds a scaled LineBox from a line's metrics.
 */
package app.core;

public final class ScaledGeometryTransform implements Transformer
{
    private double scale;

    public ScaledGeometryTransform(double scale)
    {
        this.scale = scale;
    }

    @Override
    public final double measure(ItemContainer box)
    {
        // Starting from 0 means an empty box, or one whose extents are all negative, measures 0.
        double max = 0.0;

        for (Item item : box.getItems())
        {
            if (max < item.getBounds().getExtent().getMax())
            {
                max = item.getBounds().getExtent().getMax();
            }
        }

        return max * this.scale;
    }

    @Override
    public final BoundingBox apply(BoundingBox line)
    {
        // Only ascent, descent and width are carried over, each multiplied by scale.
        LineBox result = new LineBox();
        result.setAscent(line.getAscent() * scale);
        result.setDescent(line.getDescent() * scale);
        result.setWidth(line.getWidth() * scale);

        return result;
    }
}
