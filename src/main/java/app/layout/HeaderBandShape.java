/*
 * Draws a cylinder shape. A filled and outlined top ellipse of height h/3 sits on a body made of
 * two side lines and the bottom ellipse arc, all within the bounds at (x, y). Text is confined to
 * a middle band. Fill and outline are each skipped when the matching info reports isDirty. Drawing
 * is wrapped in a save and restore of the target's graphics state.
 */
package app.layout;

class HeaderBandShape
    extends WidgetRenderer
{

    HeaderBandShape( Canvas2 canvas, float x, float y, ShapeLayout bounds )
    {
        super( canvas, x, y, bounds );
    }


    private Rect3 shrinkToHeader(Rect3 rect3)
    {
        float x = rect3.getX();
        // Keeps a band of half the height starting one third down. For example, height 60 at y 0
        // gives y 20 and height 30.
        float y = (rect3.getY()
                + ((float) (rect3.getHeight() * 2) / 6.0F));
        float width = rect3.getWidth();
        float height = (rect3.getHeight() * 3.0F / 6.0F);
        return new Rect3(x, y, width, height);
    }


    @Override
    void drawWidgetText(Rect3 rect3)
    {
        rect3 = shrinkToHeader(rect3);
        super.drawWidgetText(rect3);
    }


    @Override
    void paintWidget()
    {
        float gapToRight = this.x;
        float gapToTop = this.y;
        float widgetWidth = this.shape.getBounds().getWidth();
        float widgetHeight = this.shape.getBounds().getHeight();
        Rect3 rect3 = new Rect3(gapToRight, gapToTop,
                widgetWidth, widgetHeight);
        GraphicsState graphicsstate = (this.target.saveState());
        // Render mode 4 is switched on for this paint only; restoreState at the end undoes it.
        this.target.setRenderMode(4, true);
        Path2 path2 = new Path2();
        path2.addRectangle(rect3);
        // The fill brush is built from the full bounding rectangle, so its geometry covers the
        // whole cylinder.
        ImageResource imageresource = (PathFactory.createFill
                (this.shape.getFillInfo(), path2));
        app.font.cff.FillStyle FillStyle = (PathFactory.createStroke(this.shape.getBorderInfo()));
        if (!this.shape.getFillInfo().isDirty()) {
            this.target.fillOval (imageresource, gapToRight, gapToTop,
                    widgetWidth, widgetHeight / 3.0F);
            
            Path2 outlinePath = (new app.layout
                    .Path2());
            // sidePath is the same object as outlinePath, so the segments added here are what
            // fillPath fills.
            Path2 sidePath = (outlinePath);
            // Outline order is: the top ellipse arc from 0° sweeping 180°, the left side down, the
            // bottom ellipse arc from 180° sweeping back -180°, and the right side up. For h 90
            // the sides run from 15 to 75 and the bottom ellipse spans 60 to 90.
            sidePath.addArc (gapToRight, gapToTop, widgetWidth,
                                   widgetHeight / 3.0F ,0.0f, 180f);
            float sideTop = gapToTop + widgetHeight / 6.0F ;
            float sideBottom = gapToTop + widgetHeight * 5.0F / 6.0F ;
            sidePath.addLine (gapToRight, sideTop, gapToRight, sideBottom);
            sidePath.addArc (gapToRight, (gapToTop
                                                + widgetHeight * 2.0F / 3.0F ),
                                   widgetWidth, widgetHeight / 3.0F, 180.0f,
                                   -180.0f);
            float rightEdge = gapToRight + widgetWidth;
            sidePath.addLine (rightEdge, sideBottom, rightEdge, sideTop);
            sidePath.closeFigure();
            this.target.fillPath (imageresource, outlinePath);
        }
        if (!this.shape.getBorderInfo().isDirty()) {
            // The stroked outline repeats the fill geometry as separate oval, arc and line calls
            // instead of one path.
            this.target.drawOval (FillStyle, gapToRight, gapToTop, widgetWidth,
                                       widgetHeight / 3.0F );
            this.target.drawArc (FillStyle, gapToRight, gapToTop, widgetWidth,
                                         widgetHeight / 3.0F , 0.0f, 180f);
            this.target.drawLine (FillStyle, gapToRight,
                                      gapToTop + widgetHeight / 6.0F ,
                                      gapToRight,
                                      (gapToTop
                                       + widgetHeight * 5.0F / 6.0F ));
            this.target.drawArc (FillStyle, gapToRight,
                                         gapToTop + widgetHeight * 2.0F / 3.0F ,
                                         widgetWidth, widgetHeight / 3.0F , 180.0f,
                                         -180.0f);
            this.target.drawLine (FillStyle, (gapToRight
                                                  + widgetWidth),
                                      gapToTop + widgetHeight * 5.0F / 6.0F ,
                                      (gapToRight
                                       + widgetWidth),
                                      gapToTop + widgetHeight / 6.0F );
        }
        // Content is rendered before the state is restored, so it is drawn with render mode 4
        // still set.
        super.renderContent();
        this.target.restoreState (graphicsstate);
    }
}
