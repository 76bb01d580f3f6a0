/*
 * Draws a rectangular widget between a saved and a restored graphics state. It fills the widget
 * rectangle, strokes its outline, crosses it with two lines through the centre, and then renders
 * its content. Text bounds are passed through RectUtil.normalize before the base class draws them.
 */
package app.layout;

import app.font.cff.FillStyle;

class ElementDrawer extends WidgetRenderer {
    ElementDrawer(Canvas2 graphics, float x, float y, ShapeLayout widget) {
        super(graphics, x, y, widget);
    }

    @Override
    void drawWidgetText(Rect3 bounds) {
        super.drawWidgetText(RectUtil.normalize(bounds));
    }

    @Override
    void paintWidget() {
        // The state saved here is restored at the end, so render mode 4 does not carry over to
        // later drawing.
        GraphicsState state = this.target.saveState();
        this.target.setRenderMode(4, true);
        FillStyle fill = PathFactory.createStroke(this.shape.getBorderInfo());
        Rect3 bounds = new Rect3(this.originX, this.originY, this.shape.getWidth(), this.shape.getHeight());
        // The fill is drawn only when the fill info is not dirty; the border below follows the
        // same rule.
        if (!this.shape.getFillInfo().isDirty()) {
            Path2 border = new Path2();
            border.addRectangle(bounds);
            ImageResource image = PathFactory.createFill(this.shape.getFillInfo(), border);
            this.target.fillArea(image, bounds);
        }
        if (!this.shape.getBorderInfo().isDirty()) {
            // The points are the midpoints of the left, top, right and bottom edges; for bounds
            // (0, 0, 40, 20) they are (0,10), (20,0), (40,10) and (20,20).
            Point[] points = new Point[]{new Point(bounds.getX(), (bounds.getY() + bounds.getBottom()) / 2.0F), new Point((bounds.getX() + bounds.getRight()) / 2.0F, bounds.getY()), new Point(bounds.getRight(), (bounds.getY() + bounds.getBottom()) / 2.0F), new Point((bounds.getX() + bounds.getRight()) / 2.0F, bounds.getBottom())};
            this.target.strokeArea(fill, bounds);
            this.target.drawLine(fill, points[0], points[2]);
            this.target.drawLine(fill, points[1], points[3]);
        }

        super.renderContent();
        this.target.restoreState(state);
    }
}
