/*
 * Paints a fixed preset shape. It reads one adjustment value from the shape's data source, builds
 * a GlyfTable from constant tables, and turns that table into paths over the shape's bounds. Each
 * path is filled and then stroked, and afterwards the widget content is drawn on top. The target's
 * drawing state is saved before painting and restored after the content. Fill and stroke are each
 * skipped when the matching style info reports dirty.
 */
package app.layout;

import app.font.cff.FillStyle;

/**
 * Renderer for one preset shape; paintWidget holds all of its geometry, and the superclass
 * supplies the shape, the target, the origin and the content rendering.
 */
class TileRenderer extends WidgetRenderer {

    /**
     * Hands the canvas, grid size and layout entry straight to WidgetRenderer and keeps no state
     * of its own.
     */
    TileRenderer(Canvas2 canvasLayout, float gridWidth, float gridHeight,
            ShapeLayout layoutEntry) {
        super(canvasLayout, gridWidth, gridHeight, layoutEntry);
    }

    /**
     * The geometry is rebuilt on every call, so a changed first data entry shows up on the next
     * paint.
     */
    @Override
    void paintWidget() {
        // This default is kept when the data source is null or its entry list is empty.
        long adj = 18750;
        if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
            // Only the first entry is read, converted by AngleMath.toLong; any further entries are
            // ignored.
            adj = AngleMath.toLong(this.shape.getDataSource().entries.get(0));
        }
        // Every table here is constant: the single named input adj, the ShapeParameter list, eight
        // connection points, one LayoutMetrics entry, one command path and two dimension pairs.
        // Only adj differs from one shape to the next.
        GlyfTable slic = new GlyfTable(new PrimaryEnum[] { new PrimaryEnum("adj", adj) }, 
                new ShapeParameter[] {
            new ShapeParameter("a", (byte)11, 0, 27273042316901L, 50000, false), 
            new ShapeParameter("dr", (byte)0, -27273042329604L, -27273042329612L, 100000, false), 
            new ShapeParameter("iwd2", (byte)1, -27273042329644L, 0L, -27273042329613L, false), 
            new ShapeParameter("ihd2", (byte)1, -27273042329645L, 0L, -27273042329613L, false), 
            new ShapeParameter("ang", (byte)5, -27273042329602L, -27273042329603L, 0L, false), 
            new ShapeParameter("ct", (byte)7, -27273042329615L, -27273042329616L, 0L, false), 
            new ShapeParameter("st", (byte)13, -27273042329614L, -27273042329616L, 0L, false), 
            new ShapeParameter("m", (byte)10, -27273042329617L, -27273042329618L, 0L, false), 
            new ShapeParameter("n", (byte)0, -27273042329614L, -27273042329615L, -27273042329619L, false), 
            new ShapeParameter("drd2", (byte)0, -27273042329613L, 1L, 2L, false), 
            new ShapeParameter("dang", (byte)5, -27273042329620L, -27273042329621L, 0L, false), 
            new ShapeParameter("2dang", (byte)0, -27273042329622L, 2L, 1L, false), 
            new ShapeParameter("swAng", (byte)1, -10800000, -27273042329623L, 0L, false), 
            new ShapeParameter("t3", (byte)5, -27273042329602L, -27273042329603L, 0L, false), 
            new ShapeParameter("stAng1", (byte)1, -27273042329625L, 0L, -27273042329622L, false), 
            new ShapeParameter("stAng2", (byte)1, -27273042329626L, 0L, -27273042329646L, false), 
            new ShapeParameter("ct1", (byte)7, -27273042329615L, -27273042329626L, 0L, false), 
            new ShapeParameter("st1", (byte)13, -27273042329614L, -27273042329626L, 0L, false), 
            new ShapeParameter("m1", (byte)10, -27273042329628L, -27273042329629L, 0L, false), 
            new ShapeParameter("n1", (byte)0, -27273042329614L, -27273042329615L, -27273042329630L, false), 
            new ShapeParameter("dx1", (byte)7, -27273042329631L, -27273042329626L, 0L, false), 
            new ShapeParameter("dy1", (byte)13, -27273042329631L, -27273042329626L, 0L, false), 
            new ShapeParameter("x1", (byte)1, -27273042329606L, -27273042329632L, 0L, false), 
            new ShapeParameter("y1", (byte)1, -27273042329607L, -27273042329633L, 0L, false), 
            new ShapeParameter("x2", (byte)1, -27273042329606L, 0L, -27273042329632L, false), 
            new ShapeParameter("y2", (byte)1, -27273042329607L, 0L, -27273042329633L, false), 
            new ShapeParameter("idx", (byte)7, -27273042329644L, 2700000, 0L, false), 
            new ShapeParameter("idy", (byte)13, -27273042329645L, 2700000, 0L, false), 
            new ShapeParameter("il", (byte)1, -27273042329606L, 0L, -27273042329638L, false), 
            new ShapeParameter("ir", (byte)1, -27273042329606L, -27273042329638L, 0L, false), 
            new ShapeParameter("it", (byte)1, -27273042329607L, 0L, -27273042329639L, false), 
            new ShapeParameter("ib", (byte)1, -27273042329607L, -27273042329639L, 0L, false), 
            new ShapeParameter("wd2", (byte)0, -27273042329602L, 1L, 2L, true), 
            new ShapeParameter("hd2", (byte)0, -27273042329603L, 1L, 2L, true), 
            new ShapeParameter("cd2", (byte)0, -27273042329601L, 1L, 2L, true), 
            new ShapeParameter("3cd4", (byte)0, -27273042329601L, 3L, 4L, true), 
            new ShapeParameter("cd4", (byte)0, -27273042329601L, 1L, 4L, true) }, 
            new ConnectionPoint[] {
            new ConnectionPoint(-27273042329606L, -27273042329609L, -27273042329647L), 
            new ConnectionPoint(-27273042329640L, -27273042329642L, -27273042329647L), 
            new ConnectionPoint(-27273042329608L, -27273042329607L, -27273042329646L), 
            new ConnectionPoint(-27273042329640L, -27273042329643L, -27273042329648L), 
            new ConnectionPoint(-27273042329606L, -27273042329611L, -27273042329648L), 
            new ConnectionPoint(-27273042329641L, -27273042329643L, -27273042329648L), 
            new ConnectionPoint(-27273042329610L, -27273042329607L, 0L), 
            new ConnectionPoint(-27273042329641L, -27273042329642L, -27273042329647L) }, 
            new LayoutMetrics[] { new LayoutMetrics(true, 27273042316901L, 0L, 50000L, 
                    Long.MAX_VALUE, 
                    Long.MAX_VALUE, 
                    Long.MAX_VALUE, 
                    -27273042329613L, 
                    -27273042329607L) }, 
            new CommandPath[] { 
                    new CommandPath(new byte[] { 1, 3, 3, 3, 3, 0, 1, 3, 0, 1, 3, 0 }, 
                            new long[] { -27273042329608L, -27273042329607L, -27273042329644L, -27273042329645L, -27273042329646L, -27273042329648L, 
                            -27273042329644L, -27273042329645L, -27273042329647L, -27273042329648L, -27273042329644L, -27273042329645L, 
                            0L, -27273042329648L, -27273042329644L, -27273042329645L, -27273042329648L, -27273042329648L, 
                            -27273042329634L, -27273042329635L, -27273042329614L, -27273042329615L, -27273042329626L, 
                            -27273042329624L, 
                            -27273042329636L, -27273042329637L, -27273042329614L, -27273042329615L, -27273042329627L, 
                            -27273042329624L }, 
                            0L, 
                            0L, 
                            (byte) 1, 
                            true, 
                            true)
            }, new DimensionPair(-27273042329640L, -27273042329642L), new DimensionPair(-27273042329641L, -27273042329643L));

        // setIndex(0) is called once on the new table, before any paths are built from it.
        slic.setIndex(0);

        // The drawing box starts at the inherited origin and takes its size from the shape bounds,
        // so the paths scale with the widget.
        float x = originX;
        float y = originY;
        float width = this.shape.getBounds().getWidth();
        float height = this.shape.getBounds().getHeight();
        Rect3 rect = new Rect3(x, y, width, height);
        // State is saved before the render mode changes so that restoreState can put it back for
        // widgets drawn later.
        GraphicsState savedState = this.target.saveState();
        this.target.setRenderMode(4, true);
        // The stroke style is built once, before the loop, and reused for every path.
        FillStyle stroke = PathFactory.createStroke(this.shape.getBorderInfo());
        Path2[] paths = slic.buildPaths(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        // With no paths the method returns at once, painting nothing and rendering no content.
        int n = paths.length;
        if (n == 0) { return; }
        // Each path is filled first and then stroked, so its outline lies over its own fill, and
        // later paths paint over earlier ones.
        for (int i = 0; i < n; i++) {
            // A fill is built for each path because createFill takes the path itself.
            if (!this.shape.getFillInfo().isDirty()) {
                ImageResource fill = PathFactory.createFill(this.shape.getFillInfo(), paths[i]);
                this.target.fillPath(fill, paths[i]);
            }

            // The stroke created above exists either way; this check only decides whether it is
            // drawn.
            if (!this.shape.getBorderInfo().isDirty()) {
                this.target.drawPath(stroke, paths[i]);
            }
        }
        // Content is rendered after all the paths, so it appears above the shape, and before the
        // saved state is restored.
        super.renderContent();
        this.target.restoreState(savedState);
    }
}
