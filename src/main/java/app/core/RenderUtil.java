/*
 * Renders an Options tree or a page into an encoded bitmap byte array. The public entry points
 * copy the input tree first, so the changes below apply only to the copy. encodeRendered sizes a
 * bitmap from the bounds and zoom, and shifts the tree's matrix so the corner of the bounds lands
 * at the origin. It then optionally fills a background, draws through DocumentRenderer and saves
 * the bitmap into a memory buffer.
 */
package app.core;

public final class RenderUtil
{
    public static byte[] renderToBytes(Options state, float zoomInPixels, Color2 bkIgnoreColor, int boundsType, FontSource fontSource, Rectangle clipBounds)
    {
        return RenderUtil.renderToBytesWith(state, zoomInPixels, bkIgnoreColor, boundsType, new DocumentRenderer(fontSource), clipBounds);
    }

    public static byte[] renderToBytesWith(Options state, float zoomInPixels, Color2 bkIgnoreColor, int boundsType, DocumentRenderer renderer, Rectangle clipBounds)
    {
        // The copy is what ScaleVisitor and the translation in encodeRendered change.
        state = (Options) ShapeCopier.copyTree(state);

        new ScaleVisitor().apply(state, boundsType, 1);

        TransformAccumulator accumulator = new TransformAccumulator();

        // An empty clipBounds means the bounds the accumulator computes from the tree are used
        // instead.
        Rectangle bounds = (clipBounds.isEmpty()) ? accumulator.evaluate(state) : clipBounds;
        return RenderUtil.encodeRendered(state, bounds, zoomInPixels, bkIgnoreColor, renderer);
    }

    private static byte[] encodeRendered(Options state, Rectangle bounds, float zoom, Color2 bkIgnoreColor, DocumentRenderer renderer)
    {
        byte[] rVal;

        int picWidth = CoordinateCodec.toPixels(bounds.getWidth(), zoom);
        int picHeight = CoordinateCodec.toPixels(bounds.getHeight(), zoom);

        // Returns null when either pixel size is 0, for example for empty bounds, before any
        // bitmap is created.
        if (picWidth == 0 || picHeight == 0)
        {
            return null;
        }

        // A missing matrix is replaced with a new FloatMatrix, so the translation below has
        // something to act on.
        if (state.getCurrent() == null)
        {
            state.setCurrent(new FloatMatrix());
        }

        // Moves the corner of the bounds to the origin: bounds at (50, 20) shift every coordinate
        // by (-50, -20).
        state.getCurrent().translate(-bounds.getX(), -bounds.getY(), 1);

        BitmapImage bmp = new BitmapImage(picWidth, picHeight, zoom, zoom);
        try
        {
            BitmapCanvas g = new BitmapCanvas(bmp);
            try
            {
                if (bkIgnoreColor != null)
                {
                    g.fillBackground(bkIgnoreColor, bmp.getWidth(), bmp.getHeight());
                }

                g.begin();

                renderer.renderNodeTo(state, g);
            }
            finally
            {
                g.close();
            }

            Buffer2 memory = new Buffer2();
            try
            {
                bmp.saveAs(memory, 6);
                rVal = StreamUtil.toByteArray(memory);
            }
            finally
            {
                memory.close();
            }
        }
        finally
        {
            bmp.close();
        }

        return rVal;
    }

    public static byte[] renderThumbnail(Document page, Rectangle cropRect, float zoom)
    {
        // No background fill and no font source; cropRect is used exactly as given. The copy
        // takes the children too (copyState alone leaves a group empty).
        return RenderUtil.encodeRendered((Options)ShapeCopier.copyTree(page), cropRect, zoom, null, new DocumentRenderer(null));
    }
}
