/*
 * Draws a cross-shaped widget and its text. newAppearance builds the path from the widget bounds
 * offset by the renderer's x and y. The arm thickness f is taken from the first adjustment entry
 * of the shape's data source, or from a default ratio of the smaller side. When f is positive, the
 * horizontal bar is stored in shapeBounds, and renderContent passes shapeBounds to drawWidgetText,
 * so the text sits on that bar. Otherwise shapeBounds keeps the full widget rectangle set by the
 * constructor.
 */
package app.layout;


class CrossShape2 extends WidgetRenderer {

    private Rect3 shapeBounds = new Rect3();

    /**
     * shapeBounds starts as the whole widget rectangle at (x, y).
     */
    CrossShape2(Canvas2 canvas, float x, float y, ShapeLayout widget) {
        super(canvas, x, y, widget);
        shapeBounds = new Rect3(x, y, widget.getBounds().getWidth(), widget.getBounds().getHeight());
    }

    @Override
    void renderContent() {
        super.drawWidgetText(shapeBounds);
    }

    @Override
    Path2 newAppearance(Rect3 widgetBounds) {
        Path2 path = new Path2();
        float f = 0.0f;
        // arm width from the first adjustment value, else the default ratio
        if (this.shape.getDataSource() == null || this.shape.getDataSource().entries.size() <= 0) {
            // Default thickness: a 100 by 80 widget gives f = 80 * 0.24153 = 19.32.
            f = Math.min(widgetBounds.getWidth(), widgetBounds.getHeight()) * 0.24153f;
        } else {
            // The adjustment is in 1/100000 of the smaller side, so 50000 on a 100 by 80 widget
            // gives f = 40.
            f = (AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) * Math.min(widgetBounds.getWidth(), widgetBounds.getHeight())) / 100000.0f;
        }
        // A zero or negative thickness draws two thin lines instead, one horizontal and one
        // vertical through the centre, each from 0.135 to 0.865 of its side. shapeBounds is left
        // unchanged in this case.
        if (f <= 0.0f) {
            Point[] crossPoints = {new Point((widgetBounds.getWidth() * 0.135f) + this.x, (widgetBounds.getHeight() / 2.0f) + this.y), new Point((widgetBounds.getWidth() / 2.0f) + this.x, (widgetBounds.getHeight() * 0.135f) + this.y), new Point((widgetBounds.getWidth() * 0.865f) + this.x, (widgetBounds.getHeight() / 2.0f) + this.y), new Point((widgetBounds.getWidth() / 2.0f) + this.x, (widgetBounds.getHeight() * 0.865f) + this.y)};
            path.addLine(crossPoints[0], crossPoints[2]);
            path.startFigure();
            path.addLine(crossPoints[1], crossPoints[3]);
            path.startFigure();
        } else {
            // Twelve corners in order around the outline, starting at the top-left of the left
            // arm. Arms span 0.135 to 0.865 of each side and are f thick, centred.
            Point[] outline = {new Point((widgetBounds.getWidth() * 0.135f) + this.x, ((widgetBounds.getHeight() - f) / 2.0f) + this.y), new Point(((widgetBounds.getWidth() - f) / 2.0f) + this.x, ((widgetBounds.getHeight() - f) / 2.0f) + this.y), new Point(((widgetBounds.getWidth() - f) / 2.0f) + this.x, (widgetBounds.getHeight() * 0.135f) + this.y), new Point((((widgetBounds.getWidth() - f) / 2.0f) + f) + this.x, (widgetBounds.getHeight() * 0.135f) + this.y), new Point((((widgetBounds.getWidth() - f) / 2.0f) + f) + this.x, ((widgetBounds.getHeight() - f) / 2.0f) + this.y), new Point((widgetBounds.getWidth() * 0.865f) + this.x, ((widgetBounds.getHeight() - f) / 2.0f) + this.y), new Point((widgetBounds.getWidth() * 0.865f) + this.x, (((widgetBounds.getHeight() - f) / 2.0f) + f) + this.y), new Point((((widgetBounds.getWidth() - f) / 2.0f) + f) + this.x, (((widgetBounds.getHeight() - f) / 2.0f) + f) + this.y), new Point((((widgetBounds.getWidth() - f) / 2.0f) + f) + this.x, (widgetBounds.getHeight() * 0.865f) + this.y), new Point(((widgetBounds.getWidth() - f) / 2.0f) + this.x, (widgetBounds.getHeight() * 0.865f) + this.y), new Point(((widgetBounds.getWidth() - f) / 2.0f) + this.x, (((widgetBounds.getHeight() - f) / 2.0f) + f) + this.y), new Point((widgetBounds.getWidth() * 0.135f) + this.x, (((widgetBounds.getHeight() - f) / 2.0f) + f) + this.y)};
            path.addLine(outline[0], outline[1]);
            path.addLine(outline[1], outline[2]);
            path.addLine(outline[2], outline[3]);
            path.addLine(outline[3], outline[4]);
            path.addLine(outline[4], outline[5]);
            path.addLine(outline[5], outline[6]);
            path.addLine(outline[6], outline[7]);
            path.addLine(outline[7], outline[8]);
            path.addLine(outline[8], outline[9]);
            path.addLine(outline[9], outline[10]);
            path.addLine(outline[10], outline[11]);
            path.addLine(outline[11], outline[0]);
            path.closeFigure();
            // From corner 0 to corner 6 is the horizontal bar, 0.73 of the width wide and f tall.
            shapeBounds = new Rect3(outline[0].getX(), outline[0].getY(), outline[6].getX() - outline[0].getX(), outline[6].getY() - outline[0].getY());
        }
        return path;
    }
}
