package app.layout2;

import app.core.Document;
import app.core.FloatPacker;
import app.core.Options;
import app.core.Rectangle;
import app.core.TransformAccumulator;

/**
 * Renders one shape on its own, outside page layout: the shape's view is drawn into a fresh
 * drawing and measured. Child shapes drawn on the way are recorded in the render state's shape map.
 */
final class ShapeRenderer5
{
    private ShapeRenderer5()
    {
    }

    /**
     * Draws the shape with the given render state and returns the drawing together with its
     * bounds; the clip rectangle is the same as the bounds.
     */
    static CacheEntry buildShape(ShapeBase shape, RenderStateSource state)
    {
        DocumentContext4 context = new DocumentContext4(shape.getDocument(), state);
        StatsHolder holder = new StatsHolder(context);
        // Unit scale on both axes.
        holder.setTime(FloatPacker.pack(1.0f, 1.0f));

        Document view = ObjectFactory.create(shape).createView(holder);
        Options drawing = new Options();
        if (view != null)
            drawing.add(view);

        Rectangle bounds = new TransformAccumulator().evaluate(drawing);
        CacheEntry entry = new CacheEntry(drawing);
        entry.setBounds(bounds);
        entry.setClip(bounds);
        return entry;
    }
}
