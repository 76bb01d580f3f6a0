/*
 * Builds the outline of an arrow standing on a rectangular block as one eleven-point polygon.
 * buildPath takes the width and height from the shape's raw bounds and derives four measures (top,
 * left, bottom, right). These come either from fixed fractions of 21600 or from the shape's
 * adjustment values. It then places the points around the origin and points the arrow up or down
 * according to the shape's zoom value.
 */
package app.layout;


class PolygonShapeBuilder extends BaseBorder {
    /** The base's shape under this renderer's name (the canvas stays reachable as super.target). */
    private final BorderStyle2 target;


    PolygonShapeBuilder(Canvas2 drawTarget, float x, float y, BorderStyle2 shape) {
        super(drawTarget, x, y, shape);
        // target and the base's shape name the same object, so each buildPath call sees the
        // shape's current bounds and adjustments.
        this.target = this.shape;
    }

    @Override
    Path2 buildPath(Rect3 bounds) {
        // originX and originY offset every point, while all measures stay relative to the shape's
        // own width and height.
        float x0 = originX;
        float y0 = originY;
        // Every measure scales a value over 21600, so a value of 21600 spans the full width or
        // height.
        float width = target.getRawBounds().getWidth();
        float height = target.getRawBounds().getHeight();
        // The number of adjustment values selects the branch below. With zero values, or more than
        // four, the default fractions apply.
        int size = target.adjustments.values.size();
        float top;
        float left;
        float bottom;
        float right;
        // adjustment codes 327..330 replace the default top, left, bottom and right values
        if (size == 1) {
            if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327) {
                top = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height;
                left = 5233.0f * width / 21600.0f;
                bottom = 18106.0f * height / 21600.0f;
                right = 7905.0f * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 328) {
                top = 14294.0f * height / 21600.0f;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width / 21600.0f;
                bottom = 18106.0f * height / 21600.0f;
                right = 7905.0f * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 329) {
                top = 14294.0f * height / 21600.0f;
                left = 5233.0f * width / 21600.0f;
                bottom = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * height / 21600.0f;
                right = 7905.0f * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 330) {
                top = 14294.0f * height / 21600.0f;
                left = 5233.0f * width / 21600.0f;
                bottom = 18106.0f * height / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width / 21600.0f;
            } else {
                top = 0.0f;
                left = 0.0f;
                bottom = 0.0f;
                right = 0.0f;
            }
        } else if (size == 2) {
            if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 328) {
                top = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width / 21600.0f;
                bottom = 18106.0f * height / 21600.0f;
                right = 7905.0f * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 329) {
                top = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height;
                left = 5233.0f * width / 21600.0f;
                bottom = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * height / 21600.0f;
                right = 7905.0f * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 330) {
                top = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height;
                left = 5233.0f * width / 21600.0f;
                bottom = 18106.0f * height / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 329) {
                top = 14294.0f * height / 21600.0f;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width / 21600.0f;
                bottom = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * height / 21600.0f;
                right = 7905.0f * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 330) {
                top = 14294.0f * height / 21600.0f;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width / 21600.0f;
                bottom = 18106.0f * height / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 329 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 330) {
                top = 14294.0f * height / 21600.0f;
                left = 5233.0f * width / 21600.0f;
                bottom = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * height / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width / 21600.0f;
            } else {
                top = 0.0f;
                left = 0.0f;
                bottom = 0.0f;
                right = 0.0f;
            }
        } else if (size == 3) {
            if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(2)).getId() == 329) {
                top = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width / 21600.0f;
                bottom = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * height / 21600.0f;
                right = 7905.0f * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(2)).getId() == 330) {
                top = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width / 21600.0f;
                bottom = 18106.0f * height / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 329 && ((AdjustValue) target.adjustments.values.get(2)).getId() == 330) {
                top = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height;
                left = 5233.0f * width / 21600.0f;
                bottom = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * height / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * width / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 329 && ((AdjustValue) target.adjustments.values.get(2)).getId() == 330) {
                top = 14294.0f * height / 21600.0f;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width / 21600.0f;
                bottom = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * height / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * width / 21600.0f;
            } else {
                top = 0.0f;
                left = 0.0f;
                bottom = 0.0f;
                right = 0.0f;
            }
        } else if (size == 4) {
            top = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height;
            left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width / 21600.0f;
            bottom = height - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * height / 21600.0f;
            right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(3)).getValue()) * width / 21600.0f;
        } else {
            // For a 216 by 216 shape the default fractions give top 142.94, left 52.33, bottom
            // 181.06 and right 79.05.
            top = 14294.0f * height / 21600.0f;
            left = 5233.0f * width / 21600.0f;
            bottom = 18106.0f * height / 21600.0f;
            right = 7905.0f * width / 21600.0f;
        }
        // headInset reduces to left, stemInset to right (width 216, right 79.05: stemInset = 108
        // - (216 - 158.1) / 2 = 79.05), bodyLength to bottom.
        float halfWidth = width / 2.0f;
        // headLength is the distance from bottom down to the lower edge, and bodyLength works out
        // to bottom again. With the 216 defaults, headLength = 216 - 181.06 = 34.94.
        float headLength = height - bottom;
        float bodyLength = height - headLength;
        float headInset = halfWidth - (halfWidth - left);
        float stemInset = halfWidth - (width - right * 2.0f) / 2.0f;
        // A new array is made for each call, and both arrow branches fill all eleven slots before
        // passing it to addPolygon.
        Point[] points = new Point[11];
        Path2 path = new Path2();
        // 1 and 4 put the tip at the top, 2 and 3 at the bottom
        switch (target.zoom) {
            case 1:
            case 4:
                // Upward arrow, traced from the block's upper-left corner round to its lower-left
                // corner. The block rises from bottomEdge by top, and the stem runs from the block
                // up to the head base, which lies headLength below y0. With the 216 defaults at
                // origin 0: block top 73.06, head base 34.94, stem x from 79.05 to 136.95, head
                // wings from 52.33 to 163.67, and tip (108, 0).
                float bottomEdge = height + y0;
                float blockTop = bottomEdge - top;
                float stemLeft = x0 + stemInset;
                float headBase = headLength + y0;
                float rightEdge = width + x0;
                float stemRight = rightEdge - stemInset;
                points[0] = new Point(x0, blockTop);
                points[1] = new Point(stemLeft, blockTop);
                points[2] = new Point(stemLeft, headBase);
                points[3] = new Point(x0 + headInset, headBase);
                points[4] = new Point(halfWidth + x0, y0);
                points[5] = new Point(rightEdge - headInset, headBase);
                points[6] = new Point(stemRight, headBase);
                points[7] = new Point(stemRight, blockTop);
                points[8] = new Point(rightEdge, blockTop);
                points[9] = new Point(rightEdge, bottomEdge);
                points[10] = new Point(x0, bottomEdge);
                path.addPolygon(points);
                return path;
            case 2:
            case 3:
                // Mirror image pointing down, starting at the top-left corner. The block hangs
                // from y0 down by top, the head base lies at y0 + bodyLength, and the tip is at
                // the lower edge. With the 216 defaults at origin 0: block bottom 142.94, head
                // base 181.06, and tip (108, 216).
                float blockBottom = top + y0;
                float stemLeftDown = x0 + stemInset;
                float headBaseDown = bodyLength + y0;
                float rightEdgeDown = x0 + width;
                float stemRightDown = rightEdgeDown - stemInset;
                points[0] = new Point(x0, y0);
                points[1] = new Point(x0, blockBottom);
                points[2] = new Point(stemLeftDown, blockBottom);
                points[3] = new Point(stemLeftDown, headBaseDown);
                points[4] = new Point(x0 + headInset, headBaseDown);
                points[5] = new Point(halfWidth + x0, height + y0);
                points[6] = new Point(rightEdgeDown - headInset, headBaseDown);
                points[7] = new Point(stemRightDown, headBaseDown);
                points[8] = new Point(stemRightDown, blockBottom);
                points[9] = new Point(rightEdgeDown, blockBottom);
                points[10] = new Point(rightEdgeDown, y0);
                path.addPolygon(points);
                return path;
            default:
                path.addPolygon(points);
                return path;
        }
    }
}
