/*
 * Paints a bevelled frame widget: paintWidget derives insets from the shape bounds, builds a
 * curved-bottom frame plus highlight and shadow polygons, and fills them with the shape's fill and
 * border styles inside a saved graphics state. Widget text is then placed through drawWidgetText,
 * which shrinks the text rectangle by those same insets. Because the insets are fields written
 * only by paintWidget, text laid out before the first paint sees zero insets.
 */
package app.layout;

import app.font.cff.FillStyle;

class BevelFrameRenderer extends WidgetRenderer {
    private float horizontalInset = 0.0F;
    private float verticalInset = 0.0F;

    BevelFrameRenderer(Canvas2 canvas, float x, float y, ShapeLayout bounds) {
        super(canvas, x, y, bounds);
    }

    /**
     * Moves the top edge down by twice the vertical inset, narrows the width by twice the
     * horizontal inset, and takes 90% of the height less twice the vertical inset; x is left
     * unchanged. Example: rect (0,0,100,50) with insets 7.4 and 4.6 gives (0, 9.2, 85.2, 35.8).
     */
    private Rect3 insetRect(Rect3 rect) {
        float x = rect.getX();
        float y = rect.getY();
        float vertical = this.verticalInset;
        y += vertical * 2.0F;
        float width = rect.getWidth();
        float horizontal = this.horizontalInset;
        width -= horizontal * 2.0F;
        float fullHeight = rect.getHeight();
        float heightScale = 0.9F;
        float height = fullHeight * heightScale;
        float verticalAgain = this.verticalInset;
        height -= verticalAgain * 2.0F;
        return new Rect3(x, y, width, height);
    }

    @Override
    void drawWidgetText(Rect3 rect) {
        Rect3 inset = this.insetRect(rect);
        super.drawWidgetText(inset);
    }

    @Override
    void paintWidget() {
        // Insets are 7.4% of the width and 9.2% of the height; a 100 by 50 shape gives 7.4 and
        // 4.6. They are stored in fields so drawWidgetText can reuse them.
        this.horizontalInset = this.shape.getBounds().getWidth() * 0.074F;
        this.verticalInset = this.shape.getBounds().getHeight() * 0.092F;
        // The saved state is restored only after renderContent, so the render-mode change below
        // also applies to the content drawing.
        GraphicsState state = this.target.saveState();
        this.target.setRenderMode(4, true);
        float frameX = this.x;
        // The frame drops by twice the vertical inset and loses twice each inset from its size,
        // leaving room above and to the right for the highlight and shadow bands; with the 100 by
        // 50 example it is (x, y+9.2, 85.2, 40.8).
        float frameY = this.y + this.verticalInset * 2.0F;
        float frameWidth = this.shape.getBounds().getWidth() - this.horizontalInset * 2.0F;
        float frameHeight = this.shape.getBounds().getHeight() - this.verticalInset * 2.0F;
        Rect3 frame = new Rect3(frameX, frameY, frameWidth, frameHeight);
        // Both paint resources are built up front; the fill one is sized against a plain rectangle
        // of the frame, while the drawn shapes below are the curved bevel and the bands.
        FillStyle fillStyle = PathFactory.createStroke(this.shape.getBorderInfo());
        Path2 rectangle = new Path2();
        rectangle.addRectangle(frame);
        ImageResource imageResource = PathFactory.createFill(this.shape.getFillInfo(), rectangle);
        // Fill shapes are painted only when the fill info is not dirty; the border block below
        // repeats the same three paths with the stroke style.
        if (!this.shape.getFillInfo().isDirty()) {
            Path2 bevel = new Path2();
            // Corners run clockwise from top-left; the right side ends at 80% of the frame height
            // and the left at 93%, so the bottom slopes.
            Point[] points = new Point[]{new Point(frame.getX(), frame.getY()), new Point(frame.getX() + frame.getWidth(), frame.getY()), new Point(frame.getX() + frame.getWidth(), frame.getY() + frame.getHeight() * 0.8F), new Point(frame.getX(), frame.getY() + frame.getHeight() * 0.93F)};
            Point curveControl = new Point(frame.getX() + frame.getWidth() / 2.0F, frame.getY() + frame.getHeight() * 1.13F);
            Point curveStart = new Point(frame.getX() + frame.getWidth() / 2.0F, frame.getY() + frame.getHeight() * 0.8F);
            bevel.addLine(points[0], points[1]);
            bevel.addLine(points[1], points[2]);
            // The bottom edge is a Bezier from the right corner through a midpoint at 80% height
            // and a control point at 113% height, bulging below the frame before reaching the left
            // corner.
            bevel.addBezier(points[2], curveStart, curveControl, points[3]);
            bevel.addLine(points[3], points[0]);
            bevel.closeFigure();
            this.target.fillPath(imageResource, bevel);
            Path2 highlightPath = new Path2();
            // Six-point L-shaped band between one and two insets in from the top and right edges,
            // reaching down to 66% of the shape height.
            Point[] highlightPoints = new Point[]{new Point(this.x + this.horizontalInset, this.y + this.verticalInset * 2.0F), new Point(this.horizontalInset + this.x, this.y + this.verticalInset), new Point(this.x + this.shape.getWidth() - this.horizontalInset, this.y + this.verticalInset), new Point(this.x + this.shape.getWidth() - this.horizontalInset, this.y + this.verticalInset + this.shape.getHeight() * 0.66F), new Point(this.x + this.shape.getWidth() - this.horizontalInset * 2.0F, this.y + this.verticalInset + this.shape.getHeight() * 0.66F), new Point(this.x + this.shape.getWidth() - this.horizontalInset * 2.0F, this.y + this.verticalInset * 2.0F)};
            highlightPath.addPolygon(highlightPoints);
            this.target.fillPath(imageResource, highlightPath);
            Path2 shadowPath = new Path2();
            // Outer L-shaped band hugging the top and right edges of the whole shape, from the top
            // edge down to one vertical inset and out to one horizontal inset, again down to 66%
            // of the height.
            Point[] shadowPoints = new Point[]{new Point(this.horizontalInset * 2.0F + this.x, this.verticalInset + this.y), new Point(this.horizontalInset * 2.0F + this.x, this.y), new Point(this.x + this.shape.getWidth(), this.y), new Point(this.x + this.shape.getWidth(), this.y + this.shape.getHeight() * 0.66F), new Point(this.x + this.shape.getWidth() - this.horizontalInset, this.y + this.shape.getHeight() * 0.66F), new Point(this.x + this.shape.getWidth() - this.horizontalInset, this.y + this.verticalInset)};
            shadowPath.addPolygon(shadowPoints);
            this.target.fillPath(imageResource, shadowPath);
        }

        // Same geometry as the fill block, filled with the stroke style built from the border
        // info, so the border paints over the fill.
        if (!this.shape.getBorderInfo().isDirty()) {
            Path2 bevel = new Path2();
            Point[] points = new Point[]{new Point(frame.getX(), frame.getY()), new Point(frame.getX() + frame.getWidth(), frame.getY()), new Point(frame.getX() + frame.getWidth(), frame.getY() + frame.getHeight() * 0.8F), new Point(frame.getX(), frame.getY() + frame.getHeight() * 0.93F)};
            Point curveControl = new Point(frame.getX() + frame.getWidth() / 2.0F, frame.getY() + frame.getHeight() * 1.13F);
            Point curveStart = new Point(frame.getX() + frame.getWidth() / 2.0F, frame.getY() + frame.getHeight() * 0.8F);
            bevel.addLine(points[0], points[1]);
            bevel.addLine(points[1], points[2]);
            bevel.addBezier(points[2], curveStart, curveControl, points[3]);
            bevel.addLine(points[3], points[0]);
            bevel.closeFigure();
            this.target.fillPath(fillStyle, bevel);
            Path2 highlightPath = new Path2();
            Point[] highlightPoints = new Point[]{new Point(this.x + this.horizontalInset, this.verticalInset * 2.0F + this.y), new Point(this.horizontalInset + this.x, this.y + this.verticalInset), new Point(this.x + this.shape.getWidth() - this.horizontalInset, this.y + this.verticalInset), new Point(this.x + this.shape.getWidth() - this.horizontalInset, this.y + this.verticalInset + this.shape.getHeight() * 0.66F), new Point(this.x + this.shape.getWidth() - this.horizontalInset * 2.0F, this.y + this.verticalInset + this.shape.getHeight() * 0.66F), new Point(this.x + this.shape.getWidth() - this.horizontalInset * 2.0F, this.y + this.verticalInset * 2.0F)};
            highlightPath.addPolygon(highlightPoints);
            this.target.fillPath(fillStyle, highlightPath);
            Path2 shadowPath = new Path2();
            Point[] shadowPoints = new Point[]{new Point(this.horizontalInset * 2.0F + this.x, this.verticalInset + this.y), new Point(this.horizontalInset * 2.0F + this.x, this.y), new Point(this.x + this.shape.getWidth(), this.y), new Point(this.x + this.shape.getWidth(), this.y + this.shape.getHeight() * 0.66F), new Point(this.x + this.shape.getWidth() - this.horizontalInset, this.y + this.shape.getHeight() * 0.66F), new Point(this.x + this.shape.getWidth() - this.horizontalInset, this.y + this.verticalInset)};
            shadowPath.addPolygon(shadowPoints);
            this.target.fillPath(fillStyle, shadowPath);
        }

        super.renderContent();
        this.target.restoreState(state);
    }
}
