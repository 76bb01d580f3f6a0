/*
 * Builds the outline of a callout: a rectangle with a pointed tail that reaches to a tip placed
 * from two adjust values, then draws the widget's text inside it. The static buildCalloutPaths
 * turns the shape's data entries and a bounding rectangle into two paths: the outline, and a
 * rectangle path for the box edges. newAppearance calls it and stores the bounds of that edge path
 * in the shared bounds field. renderContent then draws the text inside those bounds, so it uses
 * the rectangle from the latest newAppearance call, or the constructor's rectangle if
 * newAppearance has not yet run.
 */
package app.layout;



/**
 * Used to draw the callout box using data from the callout.
 *
 */
class CalloutShape6 extends WidgetRenderer {

    /**
     * The bounds clipped to the text that will be rendered.
     */
    private Rect3 bounds;

    /**
     * Sets the initial text bounds from the anchor position and the size of the shape's own
     * bounds. newAppearance later replaces them.
     */
    CalloutShape6(Canvas2 card, float x, float y, ShapeLayout shape) {
        super(card, x, y, shape);
        this.bounds = new Rect3();
        // Replaces the empty rectangle made on the line above, so only this rectangle is kept.
        this.bounds = new Rect3(x, y, shape.getBounds().getWidth(), shape.getBounds().getHeight());
    }

    /**
     * Calculates the paths for the callout from the adjust values of the specified
     * callout.
     *
     * @param callout The callout to calculate the paths for.
     * @param calloutBounds The bounding box of the callout
     * @return An array of two paths: the outline of the callout as the 0th
     * element and the edge bounds as the 1st element.
     */
    static Path2[] buildCalloutPaths(ShapeLayout callout,
            Rect3 calloutBounds) {
        // Both paths are created before any branch runs, so every return hands back two non-null
        // paths, even on the early rectangle exit.
        Path2[] rv = new Path2[2];
        rv[0] = new Path2();
        Path2 ret = rv[0];
        rv[1] = new Path2();
        Path2 bbox = rv[1];

        // Holds, in drawing order, the tail tip at index 0, then the box corners and the two
        // points where the tail meets an edge.
        Point[] points = new Point[7];
        // default adjust values, used when the callout supplies none
        float longAdj = -20473;
        float latAdj = 61957;
        EntryList6 calloutCustomData = callout.getDataSource();
        // The first data entry overrides the horizontal adjust and the second overrides the
        // vertical one. A missing or empty data source keeps both defaults, and a single entry
        // changes only the horizontal adjust.
        if (calloutCustomData != null && callout.getDataSource().entries.size() > 0) {
            longAdj = AngleMath.toFloat(callout.getDataSource().entries.get(0));
            if (callout.getDataSource().entries.size() > 1) {
                latAdj = AngleMath.toFloat(callout.getDataSource().entries.get(1));
            }
        }

        // Each adjust is read in units of 1/100000 of the box size, measured out from the centre.
        // For example, width 100 and longAdj -20473 give r = 50 + 20.473 = 70.473; height 50 and
        // latAdj 61957 give t = 25 + 30.98 = 55.98.
        float r = calloutBounds.getWidth() / 2 + calloutBounds.getWidth() * Math.abs(longAdj / 100000f);
        float t = calloutBounds.getHeight() / 2 + calloutBounds.getHeight() * Math.abs(latAdj / 100000f);
        // The tip is inside the box exactly when both |adj| values are at most 50000. In that case
        // the outline and the edge path are both just the bounding rectangle. The example above
        // fails this test because t is 55.98, which is more than the height of 50.
        if (r <= calloutBounds.getWidth() && t <= calloutBounds.getHeight()) {
            //if longAdj and latAdj are small, draw a plain rectangle
            ret.addRectangle(calloutBounds);
            bbox.addRectangle(calloutBounds);
            return rv;
        }
        // Gives the angle, in degrees, of the box diagonal measured from the vertical. For width
        // 100 and height 50 this is atan(2), about 63.43. The boundaries 90 ± this value and 270 ±
        // this value decide which edge the tail leaves from.
        float calloutAngle = (float) (Math.atan(calloutBounds.getWidth() /
                calloutBounds.getHeight()) * 180 / Math.PI);
        float calloutPointAngle = 0;
        // The signs of the adjusts pick the quadrant, and atan(t / r) gives an angle strictly
        // between 0 and 90 within it. A zero longAdj with a positive latAdj counts as 90-180. A
        // zero latAdj, or a positive longAdj with a negative latAdj, falls to 270-360.
        if (longAdj > 0 && latAdj > 0) {//angle between 0-90
            calloutPointAngle = (float) (Math.atan(t / r) * 180 / Math.PI);
        } else if (longAdj <= 0 && latAdj > 0) {//90-180
            calloutPointAngle = 180 - (float) (Math.atan(t / r) * 180 / Math.PI);
        } else if (longAdj < 0 && latAdj <= 0) {//180-270
            calloutPointAngle = 180 + (float) (Math.atan(t / r) * 180 / Math.PI);
        } else {//270-360
            calloutPointAngle = 360 - (float) (Math.atan(t / r) * 180 / Math.PI);
        }

        Rect3 edgeBounds;
        // Tip is to the right, below the diagonal, so the tail leaves the right edge between 58%
        // and 83% of the height.
        if (calloutPointAngle >= 0 && calloutPointAngle <= 90 - calloutAngle) {
            points[0] = new Point(calloutBounds.getX() + r, calloutBounds.getY() + t);
            points[1] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY() + .83f * calloutBounds.getHeight());
            points[2] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            points[3] = new Point(calloutBounds.getX(), calloutBounds.getY() + calloutBounds.getHeight());
            points[4] = new Point(calloutBounds.getX(), calloutBounds.getY());
            points[5] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY());
            points[6] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY() + .58f * calloutBounds.getHeight());
            edgeBounds = new Rect3(points[4].getX(), points[4].getY(), points[2].getX() - points[4].getX(), points[2].getY() - points[4].getY());
        } else if (calloutPointAngle >= 90 - calloutAngle && calloutPointAngle <= 90) {
            points[0] = new Point(calloutBounds.getX() + r, calloutBounds.getY() + t);
            points[1] = new Point(calloutBounds.getX() + .58f * calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            points[2] = new Point(calloutBounds.getX(), calloutBounds.getY() + calloutBounds.getHeight());
            points[3] = new Point(calloutBounds.getX(), calloutBounds.getY());
            points[4] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY());
            points[5] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            points[6] = new Point(calloutBounds.getX() + .83f * calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            edgeBounds = new Rect3(points[3].getX(), points[3].getY(), points[5].getX() - points[3].getX(), points[5].getY() - points[3].getY());
        } else if (calloutPointAngle > 90 && calloutPointAngle <= 90 + calloutAngle) {
            points[0] = new Point(calloutBounds.getX() + calloutBounds.getWidth() - r, calloutBounds.getY() + t);
            points[1] = new Point(calloutBounds.getX() + .17f * calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            points[2] = new Point(calloutBounds.getX(), calloutBounds.getY() + calloutBounds.getHeight());
            points[3] = new Point(calloutBounds.getX(), calloutBounds.getY());
            points[4] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY());
            points[5] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            points[6] = new Point(calloutBounds.getX() + .42f * calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            edgeBounds = new Rect3(points[3].getX(), points[3].getY(), points[5].getX() - points[3].getX(), points[5].getY() - points[3].getY());
        } else if (calloutPointAngle >= 90 + calloutAngle && calloutPointAngle <= 180) {
            // diffX is how far r reaches past the box width. It is mirrored to the left so the tip
            // sits outside the left edge, and the tail leaves that edge between 58% and 83% of the
            // height.
            float diffX = r - calloutBounds.getWidth();
            points[0] = new Point(calloutBounds.getX() - diffX, calloutBounds.getY() + t);
            points[1] = new Point(calloutBounds.getX(), calloutBounds.getY() + .58f * calloutBounds.getHeight());
            points[2] = new Point(calloutBounds.getX(), calloutBounds.getY());
            points[3] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY());
            points[4] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            points[5] = new Point(calloutBounds.getX(), calloutBounds.getY() + calloutBounds.getHeight());
            points[6] = new Point(calloutBounds.getX(), calloutBounds.getY() + .83f * calloutBounds.getHeight());
            edgeBounds = new Rect3(points[2].getX(), points[2].getY(), points[4].getX() - points[2].getX(), points[4].getY() - points[2].getY());
        } else if (calloutPointAngle > 180 && calloutPointAngle <= 90 - calloutAngle + 180) {
            float diffX = r - calloutBounds.getWidth();
            // The tip is mirrored vertically to height - t, so it sits above centre and to the
            // left, with the tail on the left edge between 17% and 42% of the height.
            points[0] = new Point(calloutBounds.getX() - diffX, calloutBounds.getHeight() - t + calloutBounds.getY());
            points[1] = new Point(calloutBounds.getX(), calloutBounds.getY() + .17f * calloutBounds.getHeight());
            points[2] = new Point(calloutBounds.getX(), calloutBounds.getY());
            points[3] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY());
            points[4] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            points[5] = new Point(calloutBounds.getX(), calloutBounds.getY() + calloutBounds.getHeight());
            points[6] = new Point(calloutBounds.getX(), calloutBounds.getY() + .42f * calloutBounds.getHeight());
            edgeBounds = new Rect3(points[2].getX(), points[2].getY(), points[4].getX() - points[2].getX(), points[4].getY() - points[2].getY());
        } else if (calloutPointAngle >= 90 - calloutAngle + 180 && calloutPointAngle <= 270) {
            // diffY is how far t reaches past the height. It is used to place the tip above the
            // top edge, and the tail leaves the top between 17% and 42% of the width.
            float diffY = t - calloutBounds.getHeight();
            points[0] = new Point(calloutBounds.getX() + calloutBounds.getWidth() - r, calloutBounds.getY() - diffY);
            points[1] = new Point(calloutBounds.getX() + .42f * calloutBounds.getWidth(), calloutBounds.getY());
            points[2] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY());
            points[3] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            points[4] = new Point(calloutBounds.getX(), calloutBounds.getY() + calloutBounds.getHeight());
            points[5] = new Point(calloutBounds.getX(), calloutBounds.getY());
            points[6] = new Point(calloutBounds.getX() + .17f * calloutBounds.getWidth(), calloutBounds.getY());
            edgeBounds = new Rect3(points[5].getX(), points[5].getY(), points[3].getX() - points[5].getX(),
                    points[3].getY() - points[5].getY());
        } else if (calloutPointAngle > 270 && calloutPointAngle <= 270 + calloutAngle) {
            float diffY = t - calloutBounds.getHeight();
            points[0] = new Point(calloutBounds.getX() + r, calloutBounds.getY() - diffY);
            points[1] = new Point(calloutBounds.getX() + .83f * calloutBounds.getWidth(), calloutBounds.getY());
            points[2] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY());
            points[3] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY() + calloutBounds.getHeight());
            points[4] = new Point(calloutBounds.getX(), calloutBounds.getY() + calloutBounds.getHeight());
            points[5] = new Point(calloutBounds.getX(), calloutBounds.getY());
            points[6] = new Point(calloutBounds.getX() + .58f * calloutBounds.getWidth(), calloutBounds.getY());
            edgeBounds = new Rect3(points[5].getX(), points[5].getY(), points[3].getX() - points[5].getX(),
                    points[3].getY() - points[5].getY());
        } else if (calloutPointAngle >= 270 + calloutAngle && calloutPointAngle <= 360) {
            float callout2EdgeY = calloutBounds.getWidth() - r;
            // Tip is up and to the right, below the top-right diagonal, so the tail leaves the
            // right edge between 17% and 42% of the height.
            points[0] = new Point(calloutBounds.getX() + r, calloutBounds.getY() + calloutBounds.getHeight() - t);
            points[1] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getHeight() * .42f + calloutBounds.getY());
            points[2] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getHeight() + calloutBounds.getY());
            points[3] = new Point(calloutBounds.getX(), calloutBounds.getHeight() + calloutBounds.getY());
            points[4] = new Point(calloutBounds.getX(), calloutBounds.getY());
            points[5] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getY());
            points[6] = new Point(calloutBounds.getX() + calloutBounds.getWidth(), calloutBounds.getHeight() * .17f + calloutBounds.getY());
            edgeBounds = new Rect3(points[4].getX(), points[4].getY(), points[2].getX() - points[4].getX(),
                    points[2].getY() - points[4].getY());
        } else {
            // Reached only when the angle fits none of the ranges above. The edge path is returned
            // without any rectangle added.
            ret.addLines(points);
            ret.closeFigure();
            return rv;
        }

        // In every branch edgeBounds is built from two opposite corner points, so the edge path
        // equals the bounding rectangle.
        bbox.addRectangle(edgeBounds);
        // Drawing starts at the tip, runs along one side of the tail and around the four corners.
        // Closing the figure draws the second side of the tail back to the tip.
        ret.addLines(points);
        ret.closeFigure();
        return rv;
    }

    /**
     * Renders the content within the text bounds.
     */
    @Override
    void renderContent() {
        // Uses the bounds from the last newAppearance call, so text follows the box edges and not
        // the tail.
        super.drawWidgetText(bounds);
    }

    @Override
    Path2 newAppearance(Rect3 rect) {
        // Uses the shape held by the base renderer as the source of the adjust values.
        Path2[] paths = buildCalloutPaths(this.shape, rect);
        if (paths.length > 1) {
            // Saves the edge-path bounds for renderContent. The outline is not used here, because
            // it also takes in the tail tip.
            this.bounds = Geometry.getBounds(paths[1]);
        }
        // Returns the outline, tail included, as the shape's appearance.
        return paths[0];
    }
}
