/*
 * Draws a six-sided outline whose left and right ends come to a point, and lays its text out in
 * the narrower band between those points. newAppearance works out cornerRadius from the bounds and
 * keeps it in a field, and drawWidgetText reads that field through insetBounds. Text is therefore
 * inset only after newAppearance has run; before that cornerRadius is 0 and the text gets the full
 * bounds.
 */
package app.layout;


class CalloutShape5 extends WidgetRenderer {
    
    private float cornerRadius = 0.0f;

    CalloutShape5(Canvas2 cs, float x, float y, ShapeLayout item) {
        super(cs, x, y, item);
    }

    // Narrows the bounds horizontally by the pointed ends on both sides.
    private Rect3 insetBounds(Rect3 r) {
        // The third and fourth Rect3 values are a width and height, so the width loses one
        // cornerRadius on each side: with x 0, a width of 100 and cornerRadius 12, the text box
        // starts at 12 and is 76 wide.
        float x1 = r.getX() + (cornerRadius),
                y1 = r.getY(),
                x2 = r.getWidth() - cornerRadius * 2,
                y2 = r.getHeight();
        Rect3 r1 = new Rect3(x1, y1, x2, y2);
        return r1;
    }

    @Override
    void drawWidgetText(Rect3 bounds) {
        // Uses the cornerRadius left by the last newAppearance call, which may have been made for
        // other bounds.
        super.drawWidgetText(insetBounds(bounds));
    }
    
    // Builds a hexagon whose left and right ends come to a point at half height.
    @Override
    Path2 newAppearance(Rect3 rc) {
        Path2 path = new Path2();
        float radius = Math.min(rc.getWidth(), rc.getHeight());
        // The point depth is 24% of the shorter side: a 100 by 50 box gives min 50 and a
        // cornerRadius of 12.
        cornerRadius = radius * 0.24F;
        // A zero or negative width or height gives a depth of zero or less, so a plain rectangle
        // is drawn instead of the pointed outline.
        if (this.cornerRadius <= 0.0f) {
            path.addRectangle(rc);
        }
        else {
            float offsetX2 = rc.getWidth() - cornerRadius,
                    offsetY2 = rc.getHeight() / 2.0f;
        
            // Points are placed from the inherited originX and originY, not from rc's x and y.
            // With origin 0 and a 100 by 50 box they run (12,0), (88,0), (100,25), (88,50),
            // (12,50), (0,25).
            Point[] points = {new Point(cornerRadius + originX, originY),
                new Point(offsetX2 + originX, originY),
                new Point(rc.getWidth() + originX, offsetY2 + originY),
                new Point(offsetX2 + originX, rc.getHeight() + originY),
                new Point(cornerRadius + originX, rc.getHeight() + originY),
                new Point(originX, offsetY2 + originY)
            };
            path.addLine(points[0], points[1]);
            path.addLine(points[1], points[2]);
            path.addLine(points[2], points[3]);
            path.addLine(points[3], points[4]);
            path.addLine(points[4], points[5]);
            path.addLine(points[5], points[0]);
        }
        
        // Both the rectangle and the six-line branch are closed here.
        path.closeFigure();
        
        return path;
    }

}
