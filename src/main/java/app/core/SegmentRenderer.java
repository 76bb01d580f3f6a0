/*
 * Draws an ink's strokes in order. It builds one laid-out PolylineRenderer per stroke, feeds each
 * into a draw context with spacing between strokes, then finishes with the header bounds.
 * getResult gathers each renderer's visible points and needs a prior render, because the renderer
 * array exists only after render.
 */
package app.core;

import java.util.ArrayList;

public final class SegmentRenderer
{
    public SegmentRenderer()
    {
    }

    private void createRenderers(Ink ink, InkDrawContext drawContext)
    {
        ArrayList<ItemContainer> arraylist = ink.getStrokes();
        renderers = new PolylineRenderer[arraylist.size()];
        for (int i = 0; i < arraylist.size(); i++)
        {
            ItemContainer stroke = arraylist.get(i);
            // Uses the context field, so render must set it before this runs.
            PolylineRenderer renderer = new PolylineRenderer(stroke, context);
            renderer.layout(drawContext.getTransform());
            renderers[i] = renderer;
        }

    }

    private void drawRenderers(InkDrawContext drawContext)
    {
        for (int i = 0; i < renderers.length; i++)
        {
            PointSource ip = renderers[i];
            ItemContainer stroke = ip.current();
            // Both spacings are measured for every stroke, even when the first or last stroke uses
            // only one of them.
            double d = stroke.getStyle().getStartSpacing().measure(stroke);
            double d1 = stroke.getStyle().getEndSpacing().measure(stroke);
            // spacing is only added between strokes
            if (i != 0)
            {
                drawContext.addSpacingBefore(d);
            }
            ip.feed(drawContext);
            if (i != renderers.length - 1)
            {
                drawContext.addSpacingAfter(d1);
            }
        }

    }

    public final Options getResult()
    {
        Options result = new Options();
        PolylineRenderer aip[] = renderers;
        int i = aip.length;
        for (int j = 0; j < i; j++)
        {
            PolylineRenderer ip = aip[j];
            result.add(ip.getVisiblePoints());
        }

        return result;
    }

    public final void render(Ink ink, TreeContext treecontext)
    {
        // Assigned first because createRenderers reads this field.
        context = treecontext;
        InkDrawContext drawContext = treecontext.createDrawContext();
        createRenderers(ink, drawContext);
        drawRenderers(drawContext);
        drawContext.finish(ink.getHeader().getBounds());
    }

    private PolylineRenderer renderers[];
    private TreeContext context;
}
