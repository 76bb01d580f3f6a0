package app.core;

import java.util.ArrayList;

public final class SegmentRenderer
{
    public SegmentRenderer()
    {
    }

    /**
     * One renderer per stroke, each laid out with the context transform before anything is drawn.
     */
    private void createRenderers(Ink ink, InkDrawContext iidkcontext)
    {
        ArrayList<ItemContainer> arraylist = ink.getStrokes();
        renderers = new PolylineRenderer[arraylist.size()];
        for (int i = 0; i < arraylist.size(); i++)
        {
            ItemContainer stroke = (ItemContainer) arraylist.get(i);
            PolylineRenderer inkdrawpolyline = new PolylineRenderer(stroke, context);
            inkdrawpolyline.layout(iidkcontext.getTransform());
            renderers[i] = inkdrawpolyline;
        }

    }

    /**
     * Start spacing goes before every stroke but the first and end spacing after every stroke but
     * the last, so a single stroke gets no spacing.
     */
    private void drawRenderers(InkDrawContext iidkcontext)
    {
        for (int i = 0; i < renderers.length; i++)
        {
            PointSource ip = renderers[i];
            ItemContainer stroke = ip.current();
            double d = stroke.getStyle().getStartSpacing().measure(stroke);
            double d1 = stroke.getStyle().getEndSpacing().measure(stroke);
            // spacing is only added between strokes
            if (i != 0)
            {
                iidkcontext.addSpacingBefore(d);
            }
            ip.feed(iidkcontext);
            if (i != renderers.length - 1)
            {
                iidkcontext.addSpacingAfter(d1);
            }
        }

    }

    /**
     * Valid only after render has created the renderers.
     */
    public final Options getResult()
    {
        Options informativecollection = new Options();
        PolylineRenderer aip[] = renderers;
        int i = aip.length;
        for (int j = 0; j < i; j++)
        {
            PolylineRenderer ip = aip[j];
            informativecollection.add(ip.getVisiblePoints());
        }

        return informativecollection;
    }

    public final void render(Ink ink, TreeContext treecontext)
    {
        // The context must be stored first because createRenderers passes it to each renderer.
        context = treecontext;
        InkDrawContext iidkcontext = treecontext.createDrawContext();
        createRenderers(ink, iidkcontext);
        drawRenderers(iidkcontext);
        // Finishing runs only after all strokes are fed.
        iidkcontext.finish(ink.getHeader().getBounds());
    }

    private PolylineRenderer renderers[];
    private TreeContext context;
}
