/*
 * Draws a rectangle outline with up to one rounded corner and one diagonally cut corner, and lays
 * its text out in a narrowed box. Both newAppearance and insetBounds derive two sizes, adj1 for
 * the rounded corner's radius and adj2 for the cut, from the first two data-source entries scaled
 * by the shorter side over 100000, or take 0.16 of the shorter side for both when there is no data
 * source. shape.orientation, from 1 to 4, picks which pair of corners is changed. renderContent
 * hands the narrowed bounds to the inherited text drawing.
 */
package app.layout;


/**
 * Reads everything from the inherited shape: its data source, orientation and bounds.
 */
class RoundedCornerShape extends WidgetRenderer {

    RoundedCornerShape(Canvas2 canvas, float resolutionRatioFactor, float inch, ShapeLayout widget) {
        super(canvas, resolutionRatioFactor, inch, widget);
    }

    /**
     * Returns the text area: rect itself when neither size is positive, otherwise a copy pulled in
     * by a third of adj1 and half of adj2 on sides chosen by orientation.
     */
    private Rect3 insetBounds(Rect3 rect) {
        float adj1 = 0;
        float adj2 = 0;

        if (this.shape.getDataSource() != null) {
            // A data source with no entries leaves both sizes 0, so the method returns rect
            // unchanged; a single entry sets only adj1.
            if (this.shape.getDataSource().entries.size() > 0) {
                // Entries count in units of 1/100000 of the shorter side: if toFloat yields 25000
                // for a 200 x 120 rect, adj1 = 120 × 25000 / 100000 = 30.
                adj1 = Math.min(rect.getWidth(), rect.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000F;
                if (this.shape.getDataSource().entries.size() > 1)
                    adj2 = Math.min(rect.getWidth(), rect.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000F;
            }
        } else {
            // Without a data source both sizes default to 0.16 of the shorter side.
            float defaultAdj = 0.16F;
            adj1 = defaultAdj * Math.min(rect.getWidth(), rect.getHeight());
            adj2 = defaultAdj * Math.min(rect.getWidth(), rect.getHeight());
        }

        // Returns the very object passed in rather than a copy.
        if (adj1 <= 0 && adj2 <= 0) return rect;

        // Edits happen on this copy, so the rectangle passed in keeps its values.
        Rect3 inset = new Rect3(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

        float left = 0, top = 0, right = 0, bottom = 0;

        // Worked case: no data source on a 300 x 200 rect gives adj1 = adj2 = 32, so in1 ≈ 10.67
        // and in2 = 16; orientation 1 then yields x + 16, width ≈ 273.33, y + 16, height 184.
        float in1 = adj1 / 3;
        float in2 = adj2 / 2;

        // Orientations 1 and 4 inset the top, 2 and 3 the bottom, by the larger of in1 and in2; 1
        // and 2 put in2 on the left and in1 on the right, 3 and 4 the reverse. Any other
        // orientation leaves all insets 0, so the copy equals rect.
        switch (this.shape.orientation) {
            case 1:
                left = in2;
                right = in1;
                top = in1 > in2 ? in1 : in2;
                break;
            case 2:
                left = in2;
                right = in1;
                bottom = in1 > in2 ? in1 : in2;
                break;
            case 3:
                left = in1;
                right = in2;
                bottom = in1 > in2 ? in1 : in2;
                break;
            case 4:
                left = in1;
                right = in2;
                top = in1 > in2 ? in1 : in2;
                break;
        }
        // Moving x right by left and also shrinking width by it keeps the right edge fixed until
        // right is taken off; top and bottom work the same way on y and height.
        inset.setX(inset.getX() + left);
        inset.setWidth(inset.getWidth() - left);
        inset.setWidth(inset.getWidth() - right);
        inset.setY(inset.getY() + top);
        inset.setHeight(inset.getHeight() - top);
        inset.setHeight(inset.getHeight() - bottom);

        return inset;

    }

    @Override
    void renderContent() {
        // The text box is pulled in on the sides next to the changed corners before the inherited
        // drawing runs.
        Rect3 inset = insetBounds(this.shape.getBounds());
        super.drawWidgetText(inset);
    }

    /**
     * Builds the outline for rect: which of adj1 and adj2 are zero picks the branch, and
     * orientation picks the corners within it.
     */
    @Override
    Path2 newAppearance(Rect3 rect) {
        float adj1 = 0;
        float adj2 = 0;
        // Room for six corner points; the five-point branches leave p[5] null.
        Point[] p = new Point[6];
        Path2 path = new Path2();
        if (this.shape.getDataSource() != null) {
            if (this.shape.getDataSource().entries.size() > 0) {
                // Same scaling as in insetBounds: a fraction of 100000 applied to the shorter
                // side.
                adj1 = Math.min(rect.getWidth(), rect.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000F;
                if (this.shape.getDataSource().entries.size() > 1)
                    adj2 = Math.min(rect.getWidth(), rect.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000F;
            }
            // box is the arc's bounding square of side 2 × adj1, so the quarter arc has radius
            // adj1 and meets the edges at the points set adj1 from the corner. It starts at rect's
            // top-left; for rect (0,0) 100 x 50 with adj1 = 8 it is (0,0,16,16), and orientation 3
            // moves it to (84,34).
            float diameter = adj1 * 2;
            Rect3 box = new Rect3(rect.getLocation(), new Size(diameter, diameter));

            // Both sizes zero: a plain rectangle with no corner changed.
            if (adj1 == 0 && adj2 == 0) {
                path.addRectangle(rect);
            } else if (adj1 == 0) {
                // adj1 is zero: a five-sided polygon with one corner cut back adj2 along both of
                // its edges, top-right for orientation 1, bottom-right for 2, bottom-left for 3
                // and top-left for 4.
                switch (this.shape.orientation) {
                    case 1:
                        p[0] = new Point(rect.getX(), rect.getY());
                        p[1] = new Point(rect.getRight() - adj2, rect.getY());
                        p[2] = new Point(rect.getRight(), adj2 + rect.getY());
                        p[3] = new Point(rect.getRight(), rect.getBottom());
                        p[4] = new Point(rect.getX(), rect.getBottom());
                        break;
                    case 2:
                        p[0] = new Point(rect.getX(), rect.getY());
                        p[1] = new Point(rect.getRight(), rect.getY());
                        p[2] = new Point(rect.getRight(), rect.getBottom() - adj2);
                        p[3] = new Point(rect.getRight() - adj2, rect.getBottom());
                        p[4] = new Point(rect.getX(), rect.getBottom());
                        break;
                    case 3:
                        p[0] = new Point(rect.getX(), rect.getY());
                        p[1] = new Point(rect.getRight(), rect.getY());
                        p[2] = new Point(rect.getRight(), rect.getBottom());
                        p[3] = new Point(rect.getX() + adj2, rect.getBottom());
                        p[4] = new Point(rect.getX(), rect.getBottom() - adj2);
                        break;
                    case 4:
                        p[0] = new Point(rect.getX() + adj2, rect.getY());
                        p[1] = new Point(rect.getRight(), rect.getY());
                        p[2] = new Point(rect.getRight(), rect.getBottom());
                        p[3] = new Point(rect.getX(), rect.getBottom());
                        p[4] = new Point(rect.getX(), adj2 + rect.getY());
                        break;
                }
                // The edges run p0 to p4 and back to p0, tracing the outline in one direction.
                path.addLine(p[0], p[1]);
                path.addLine(p[1], p[2]);
                path.addLine(p[2], p[3]);
                path.addLine(p[3], p[4]);
                path.addLine(p[4], p[0]);
            } else if (adj2 == 0) {
                switch (this.shape.orientation) {
                    case 1:
                        p[0] = new Point(rect.getX() + adj1, rect.getY());
                        p[1] = new Point(rect.getRight(), rect.getY());
                        p[2] = new Point(rect.getRight(), rect.getBottom());
                        p[3] = new Point(rect.getX(), rect.getBottom());
                        p[4] = new Point(rect.getX(), adj1 + rect.getY());
                        path.addArc(box, 180, 90);
                        path.addLine(p[1], p[2]);
                        path.addLine(p[2], p[3]);
                        break;
                    case 2:
                        p[0] = new Point(rect.getX(), rect.getY());
                        p[1] = new Point(rect.getRight(), rect.getY());
                        p[2] = new Point(rect.getRight(), rect.getBottom());
                        p[3] = new Point(rect.getX() + adj1, rect.getBottom());
                        p[4] = new Point(rect.getX(), rect.getBottom() - adj1);
                        path.addLine(p[0], p[1]);
                        path.addLine(p[1], p[2]);
                        // Drops box so its bottom edge lies on rect's bottom, placing the arc at
                        // the bottom-left corner.
                        box.setY(rect.getBottom() - diameter);
                        path.addArc(box, 90, 90);
                        break;
                    case 3:
                        p[0] = new Point(rect.getX(), rect.getY());
                        p[1] = new Point(rect.getRight(), rect.getY());
                        p[2] = new Point(rect.getRight(), rect.getBottom() - adj1);
                        p[3] = new Point(rect.getRight() - adj1, rect.getBottom());
                        p[4] = new Point(rect.getX(), rect.getBottom());
                        path.addLine(p[0], p[1]);
                        // Puts box in the bottom-right corner for the arc there.
                        box.setX(rect.getRight() - diameter);
                        box.setY(rect.getBottom() - diameter);
                        path.addArc(box, 0, 90);
                        path.addLine(p[3], p[4]);
                        break;
                    case 4:
                        p[0] = new Point(rect.getX(), rect.getY());
                        p[1] = new Point(rect.getRight() - adj1, rect.getY());
                        p[2] = new Point(rect.getRight(), adj1 + rect.getY());
                        p[3] = new Point(rect.getRight(), rect.getBottom());
                        p[4] = new Point(rect.getX(), rect.getBottom());
                        // Shifts box right so the arc sits at the top-right corner.
                        box.setX(rect.getRight() - diameter);
                        path.addArc(box, 270, 90);
                        path.addLine(p[3], p[4]);
                        path.addLine(p[4], p[0]);
                        break;
                }
            } else {
                // Both nonzero: orientation 1 rounds top-left and cuts top-right, 2 cuts
                // bottom-right and rounds bottom-left, 3 rounds bottom-right and cuts bottom-left,
                // 4 cuts top-left and rounds top-right.
                switch (this.shape.orientation) {
                    case 1:
                        // Points run clockwise from the arc's end on the top edge, through the cut
                        // at top-right, to the arc's start on the left edge.
                        p[0] = new Point(rect.getX() + adj1, rect.getY());
                        p[1] = new Point(rect.getRight() - adj2, rect.getY());
                        p[2] = new Point(rect.getRight(), adj2 + rect.getY());
                        p[3] = new Point(rect.getRight(), rect.getBottom());
                        p[4] = new Point(rect.getX(), rect.getBottom());
                        p[5] = new Point(rect.getX(), adj1 + rect.getY());
                        path.addArc(box, 180, 90);
                        path.addLine(p[1], p[2]);
                        path.addLine(p[2], p[3]);
                        path.addLine(p[3], p[4]);
                        break;
                    case 2:
                        p[0] = new Point(rect.getX(), rect.getY());
                        p[1] = new Point(rect.getRight(), rect.getY());
                        p[2] = new Point(rect.getRight(), rect.getBottom() - adj2);
                        p[3] = new Point(rect.getRight() - adj2, rect.getBottom());
                        p[4] = new Point(rect.getX() + adj1, rect.getBottom());
                        p[5] = new Point(rect.getX(), rect.getBottom() - adj1);
                        path.addLine(p[0], p[1]);
                        path.addLine(p[1], p[2]);
                        path.addLine(p[2], p[3]);
                        box.setY(rect.getBottom() - diameter);
                        path.addArc(box, 90, 90);
                        break;
                    case 3:
                        // The rounded corner uses adj1 at the right, the cut corner adj2 at the
                        // left.
                        p[0] = new Point(rect.getX(), rect.getY());
                        p[1] = new Point(rect.getRight(), rect.getY());
                        p[2] = new Point(rect.getRight(), rect.getBottom() - adj1);
                        p[3] = new Point(rect.getRight() - adj1, rect.getBottom());
                        p[4] = new Point(rect.getX() + adj2, rect.getBottom());
                        p[5] = new Point(rect.getX(), rect.getBottom() - adj2);
                        path.addLine(p[0], p[1]);
                        box.setX(rect.getRight() - diameter);
                        box.setY(rect.getBottom() - diameter);
                        path.addArc(box, 0, 90);
                        path.addLine(p[4], p[5]);
                        path.addLine(p[5], p[0]);
                        break;
                    case 4:
                        // The cut uses adj2 at top-left, while the arc on the right uses adj1.
                        p[0] = new Point(rect.getX() + adj2, rect.getY());
                        p[1] = new Point(rect.getRight() - adj1, rect.getY());
                        p[2] = new Point(rect.getRight(), adj1);
                        p[3] = new Point(rect.getRight(), rect.getBottom());
                        p[4] = new Point(rect.getX(), rect.getBottom());
                        p[5] = new Point(rect.getX(), adj2 + rect.getY());
                        box.setX(rect.getRight() - diameter);
                        path.addArc(box, 270, 90);
                        path.addLine(p[3], p[4]);
                        path.addLine(p[4], p[5]);
                        path.addLine(p[5], p[0]);
                        break;
                }
            }


        } else {
            // No data source: both sizes equal 0.16 of the shorter side, giving one rounded and
            // one cut corner of equal size, placed per orientation as in the both-nonzero branch.
            // A 100 x 50 rect gives adj1 = adj2 = 8 and a 16 x 16 arc box.
            float defaultAdj = 0.16F;
            adj1 = defaultAdj * Math.min(rect.getWidth(), rect.getHeight());
            adj2 = adj1;

            float diameter = adj1 * 2;
            Rect3 box = new Rect3(rect.getLocation(), new Size(diameter, diameter));
            // Same corner choice per orientation: 1 rounds top-left, 2 bottom-left, 3
            // bottom-right, 4 top-right, each with the cut on the other corner of that edge.
            switch (this.shape.orientation) {
                case 1:
                    p[0] = new Point(rect.getX() + adj1, rect.getY());
                    p[1] = new Point(rect.getRight() - adj2, rect.getY());
                    p[2] = new Point(rect.getRight(), adj2 + rect.getY());
                    p[3] = new Point(rect.getRight(), rect.getBottom());
                    p[4] = new Point(rect.getX(), rect.getBottom());
                    p[5] = new Point(rect.getX(), adj1 + rect.getY());
                    path.addArc(box, 180, 90);
                    path.addLine(p[1], p[2]);
                    path.addLine(p[2], p[3]);
                    path.addLine(p[3], p[4]);
                    break;
                case 2:
                    p[0] = new Point(rect.getX(), rect.getY());
                    p[1] = new Point(rect.getRight(), rect.getY());
                    p[2] = new Point(rect.getRight(), rect.getBottom() - adj2);
                    p[3] = new Point(rect.getRight() - adj2, rect.getBottom());
                    p[4] = new Point(rect.getX() + adj1, rect.getBottom());
                    p[5] = new Point(rect.getX(), rect.getBottom() - adj1);
                    path.addLine(p[0], p[1]);
                    path.addLine(p[1], p[2]);
                    path.addLine(p[2], p[3]);
                    box.setY(rect.getBottom() - diameter);
                    path.addArc(box, 90, 90);
                    break;
                case 3:
                    p[0] = new Point(rect.getX(), rect.getY());
                    p[1] = new Point(rect.getRight(), rect.getY());
                    p[2] = new Point(rect.getRight(), rect.getBottom() - adj1);
                    p[3] = new Point(rect.getRight() - adj1, rect.getBottom());
                    p[4] = new Point(rect.getX() + adj2, rect.getBottom());
                    p[5] = new Point(rect.getX(), rect.getBottom() - adj2);
                    path.addLine(p[0], p[1]);
                    box.setX(rect.getRight() - diameter);
                    box.setY(rect.getBottom() - diameter);
                    path.addArc(box, 0, 90);
                    path.addLine(p[4], p[5]);
                    path.addLine(p[5], p[0]);
                    break;
                case 4:
                    p[0] = new Point(rect.getX() + adj2, rect.getY());
                    p[1] = new Point(rect.getRight() - adj1, rect.getY());
                    p[2] = new Point(rect.getRight(), adj1 + rect.getY());
                    p[3] = new Point(rect.getRight(), rect.getBottom());
                    p[4] = new Point(rect.getX(), rect.getBottom());
                    p[5] = new Point(rect.getX(), adj2 + rect.getY());
                    box.setX(rect.getRight() - diameter);
                    path.addArc(box, 270, 90);
                    path.addLine(p[3], p[4]);
                    path.addLine(p[4], p[5]);
                    path.addLine(p[5], p[0]);
                    break;
            }
        }
        // Reached by every branch, so each returned path ends with closeFigure.
        path.closeFigure();
        return path;
    }


}
