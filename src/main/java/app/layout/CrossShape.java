/*
 * Computes the vertices of an outline made of a vertical band that runs the full height of the
 * bounds and a horizontal band whose two ends are pointed heads touching the left and right edges
 * at mid-height. The four proportions are read from the style's adjustment list: ids 327 and 329
 * scale with width, 328 and 330 with height, and each value is divided by 21600. Proportions that
 * are absent fall back to fixed defaults. The vertices are then handed to a Path2 as one polygon.
 */
package app.layout;


/**
 * Builds an 18-point cross outline whose proportions come from the adjustment values with ids 327 to 330.
 */
class CrossShape extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 widget;


    /**
     * Passes every argument unchanged to the base constructor, then copies the inherited shape
     * field into widget, so both names refer to the same object.
     */
    CrossShape(Canvas2 target, float widthHint, float heightHint, BorderStyle2 prepared) {
        super(target, widthHint, heightHint, prepared);
        this.widget = this.shape;
    }

    /**
     * Picks the four proportions from the adjustment list, derives three spans from them and the
     * bounds, and places 18 vertices relative to bounds.getX() and bounds.getY(), so the result
     * follows wherever the bounds sit.
     */
    @Override
    Path2 buildOutline(Rect3 bounds) {
        Path2 outline = new Path2();
        // The vertices run from the left tip (0) over the top of the vertical band (4, 5) to the
        // right tip (9), then along the bottom (13, 14) and back, so the polygon traces the
        // outline in a single pass.
        Point[] pts = new Point[18];

        // In the point math, inset1 is the distance from each side to the vertical band, inset2 is
        // the distance from the top and bottom to a head's wide end, limb is the horizontal length
        // of each head, and gap is the distance from the top and bottom to the horizontal band.
        float inset1;
        float limb;
        float inset2;
        float gap;

        // The number of adjustment entries decides how they are read. One entry is matched by its
        // id. Two or three entries must appear in ascending id order. Four entries are read by
        // position. Any other count uses only the defaults.
        switch (widget.adjustments.values.size()) {
            // A single value replaces only its own proportion, and the other three keep their
            // defaults, for example 5200 for inset2.
            case 1:
                if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327) {
                    inset1 = bounds.getWidth() * (AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f);
                    inset2 = bounds.getHeight() * 5200 / 21600f;
                    limb = bounds.getWidth() * 2630 / 21600f;
                    gap = bounds.getHeight() * 8193 / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 328) {
                    inset1 = bounds.getWidth() * 0.25462964f;
                    inset2 = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f;
                    limb = bounds.getWidth() * 2630 / 21600f;
                    gap = bounds.getHeight() * 8193 / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 329) {
                    inset1 = bounds.getWidth() * 0.25462964f;
                    inset2 = bounds.getHeight() * 5200 / 21600f;
                    limb = bounds.getWidth() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f;
                    gap = bounds.getHeight() * 8193 / 21600f;
                } else {
                    inset1 = bounds.getWidth() * 0.25462964f;
                    inset2 = bounds.getHeight() * 5200 / 21600f;
                    limb = bounds.getWidth() * 2630 / 21600f;
                    gap = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f;
                }
                break;
            // All six ascending pairs from 327 to 330 are listed. Each id's value goes to its own
            // proportion, and the two proportions not named keep their defaults.
            case 2:
                if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 328) {
                    inset1 = bounds.getWidth() * (AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f);
                    inset2 = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                    limb = bounds.getWidth() * 2630 / 21600f;
                    gap = bounds.getHeight() * 8193 / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 329) {
                    inset1 = bounds.getWidth() * (AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f);
                    inset2 = bounds.getHeight() * 5200 / 21600f;
                    limb = bounds.getWidth() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                    gap = bounds.getHeight() * 8193 / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 330) {
                    inset1 = bounds.getWidth() * (AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f);
                    inset2 = bounds.getHeight() * 5200 / 21600f;
                    limb = bounds.getWidth() * 2630 / 21600f;
                    gap = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 329) {
                    inset1 = bounds.getWidth() * 0.25462964f;
                    inset2 = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f;
                    limb = bounds.getWidth() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                    gap = bounds.getHeight() * 8193 / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 330) {
                    inset1 = bounds.getWidth() * 0.25462964f;
                    inset2 = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f;
                    limb = bounds.getWidth() * 2630 / 21600f;
                    gap = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 329 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 330) {
                    inset1 = bounds.getWidth() * 0.25462964f;
                    inset2 = bounds.getHeight() * 5200 / 21600f;
                    limb = bounds.getWidth() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f;
                    gap = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                } else {
                    inset1 = 0;
                    gap = 0;
                    inset2 = 0;
                    limb = 0;
                }
                break;
            // These are the four ascending triples drawn from 327 to 330. The single proportion
            // left out keeps its default.
            case 3:
                if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 328 && ((AdjustValue) widget.adjustments.values.get(2)).getId() == 329) {
                    inset1 = bounds.getWidth() * (AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f);
                    inset2 = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                    limb = bounds.getWidth() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(2)).getValue()) / 21600f;
                    gap = bounds.getHeight() * 8193 / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 329 && ((AdjustValue) widget.adjustments.values.get(2)).getId() == 330) {
                    inset1 = bounds.getWidth() * (AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f);
                    inset2 = bounds.getHeight() * 5200 / 21600f;
                    limb = bounds.getWidth() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                    gap = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(2)).getValue()) / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 329 && ((AdjustValue) widget.adjustments.values.get(2)).getId() == 330) {
                    inset1 = bounds.getWidth() * 0.25462964f;
                    inset2 = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f;
                    limb = bounds.getWidth() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                    gap = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(2)).getValue()) / 21600f;
                } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 328 && ((AdjustValue) widget.adjustments.values.get(2)).getId() == 330) {
                    inset1 = bounds.getWidth() * (AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f);
                    inset2 = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                    limb = bounds.getWidth() * 2630 / 21600f;
                    gap = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(2)).getValue()) / 21600f;
                } else {
                    inset1 = 0;
                    gap = 0;
                    inset2 = 0;
                    limb = 0;
                }
                break;
            // Entries 0 to 3 are taken as inset1, inset2, limb and gap in that order. Their ids
            // are not checked here.
            case 4:
                inset1 = bounds.getWidth() * (AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(0)).getValue()) / 21600f);
                inset2 = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(1)).getValue()) / 21600f;
                limb = bounds.getWidth() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(2)).getValue()) / 21600f;
                gap = bounds.getHeight() * AngleMath.toFloat(((AdjustValue) widget.adjustments.values.get(3)).getValue()) / 21600f;
                break;
            // A count of 0, or more than 4, uses all the defaults. For 216 by 216 bounds that
            // gives inset1 ≈ 55, inset2 = 52, limb ≈ 26.3 and gap ≈ 81.93.
            default:
                inset1 = bounds.getWidth() * 0.25462964f;
                inset2 = bounds.getHeight() * 5200 / 21600f;
                limb = bounds.getWidth() * 2630 / 21600f;
                gap = bounds.getHeight() * 8193 / 21600f;
                break;
        }

        // midGap is the height of the horizontal band, halfHeight is how far a head reaches above
        // or below the middle, and midWidth is the width of the vertical band. With the default
        // 216 by 216 numbers these come to about 52.14, 56 and 106.
        float midGap = bounds.getHeight() - 2 * gap;
        float halfHeight = bounds.getHeight() / 2f - inset2;
        float midWidth = bounds.getWidth() - 2 * inset1;

        // The left tip sits on the left edge at mid-height. Vertices 1 to 3 rise to the head's
        // upper corner at x = limb, step in to the band's top edge, which is y = gap because
        // midGap / 2 = H/2 − gap, and then move across to the vertical band.
        pts[0] = new Point(bounds.getX(), bounds.getY() + bounds.getHeight() / 2);
        pts[1] = new Point(bounds.getX() + limb, bounds.getY() + bounds.getHeight() / 2 - halfHeight);
        pts[2] = new Point(bounds.getX() + limb, bounds.getY() + bounds.getHeight() / 2 - midGap / 2);
        pts[3] = new Point(bounds.getX() + (bounds.getWidth() - midWidth) / 2, bounds.getY() + bounds.getHeight() / 2 - midGap / 2);
        // (W − midWidth) / 2 simplifies to inset1, so vertices 4 and 5 are the top corners of the
        // vertical band at inset1 and W − inset1.
        pts[4] = new Point(bounds.getX() + (bounds.getWidth() - midWidth) / 2, bounds.getY());
        pts[5] = new Point(bounds.getX() + (bounds.getWidth() - midWidth) / 2 + midWidth, bounds.getY());
        pts[6] = new Point(bounds.getX() + (bounds.getWidth() - midWidth) / 2 + midWidth, bounds.getY() + bounds.getHeight() / 2 - midGap / 2);
        pts[7] = new Point(bounds.getX() + bounds.getWidth() - limb, bounds.getY() + bounds.getHeight() / 2 - midGap / 2);
        pts[8] = new Point(bounds.getX() + bounds.getWidth() - limb, bounds.getY() + bounds.getHeight() / 2 - halfHeight);
        // The right tip mirrors vertex 0. Vertices 10 to 17 mirror 1 to 8 below the middle line,
        // using + halfHeight and + midGap / 2.
        pts[9] = new Point(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight() / 2);
        pts[10] = new Point(bounds.getX() + bounds.getWidth() - limb, bounds.getY() + bounds.getHeight() / 2 + halfHeight);
        pts[11] = new Point(bounds.getX() + bounds.getWidth() - limb, bounds.getY() + bounds.getHeight() / 2 - midGap / 2 + midGap);
        pts[12] = new Point(bounds.getX() + (bounds.getWidth() - midWidth) / 2 + midWidth, bounds.getY() + bounds.getHeight() / 2 - midGap / 2 + midGap);
        pts[13] = new Point(bounds.getX() + (bounds.getWidth() - midWidth) / 2 + midWidth, bounds.getY() + bounds.getHeight());
        pts[14] = new Point(bounds.getX() + (bounds.getWidth() - midWidth) / 2, bounds.getY() + bounds.getHeight());
        pts[15] = new Point(bounds.getX() + (bounds.getWidth() - midWidth) / 2, bounds.getY() + bounds.getHeight() / 2 - midGap / 2 + midGap);
        pts[16] = new Point(bounds.getX() + limb, bounds.getY() + bounds.getHeight() / 2 - midGap / 2 + midGap);
        pts[17] = new Point(bounds.getX() + limb, bounds.getY() + bounds.getHeight() / 2 + halfHeight);

        // The vertices are passed in traversal order. Reordering the array would make the outline
        // cross itself.
        outline.addPolygon(pts);
        return outline;
    }
}
