/*
 * Lays out one shape as a Document for a stats holder, skipping tiny ones. createView pushes the
 * shape's bounds, swaps in the shape's page setup as the owner's column source during layout, then
 * restores the previous source and pops the bounds.
 */
package app.layout2;

import app.core.Casts;
import app.core.Document;
import app.core.FloatPacker;
import app.core.Options;

final class ShapeRenderer implements ViewProvider
{
    private ShapeBase shape;

    ShapeRenderer(ShapeBase shape)
    {
        this.shape = shape;
    }

    private ContainerNode5 getShapeProperties()
    {
        return Casts.cast(shape.getCanvasSnapshot(), ContainerNode5.class);
    }

    @Override
    public final Document createView(StatsHolder holder)
    {
        // The holder's time packs two floats; if either half is below 0.05, an empty Options
        // document is returned and nothing is pushed.
        if (Float.intBitsToFloat((int)holder.getTime()) < 0.05
            || FloatPacker.highFloat(holder.getTime()) < 0.05)
        {
            return new Options();
        }

        holder.getStats().push(getShapeProperties().getBounds());

        boolean hasPageSetup = getShapeProperties().getPageSetup() != null;
        ColumnSource pageSetupSource = holder.getOwner().getColumnSource();

        if (hasPageSetup)
            holder.getOwner().setColumnSource(getShapeProperties().getPageSetup());

        RenderContext renderContext = new RenderContext(getShapeProperties(), holder);
        Document document = FrameLayouter.layoutElement(shape, renderContext);

        if (hasPageSetup)
            holder.getOwner().setColumnSource(pageSetupSource);

        holder.getStats().pop();

        return document;
    }
}
