package app.layout;


/**
 * Builds an eleven-point arrow outline inside the target's raw bounds, laid out on a 21600-unit
 * grid that is scaled to the actual width and height.
 */
class PolygonShapeBuilder extends BaseBorder {
    /** The base's shape under this renderer's name (the canvas stays reachable as super.target). */
    private final BorderStyle2 target;


    PolygonShapeBuilder(Canvas2 drawTarget, float f, float f2, BorderStyle2 borderStyle2) {
        super(drawTarget, f, f2, borderStyle2);
        this.target = this.shape;
    }

    @Override
    Path2 buildPath(Rect3 rect3) {
        // originX and originY shift every point, so the shape is built at the target's position
        // rather than at (0, 0).
        float f12 = originX;
        float f13 = originY;
        float width2 = target.getRawBounds().getWidth();
        float height2 = target.getRawBounds().getHeight();
        int size = target.adjustments.values.size();
        float top;
        float left;
        float bottom;
        float right;
        // adjustment codes 327..330 replace the default top, left, bottom and right values
        if (size == 1) {
            if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327) {
                // top is measured up from the bottom edge. A value that scales to 21600 gives 0,
                // and one that scales to 0 gives the full height.
                top = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height2;
                left = 5233.0f * width2 / 21600.0f;
                bottom = 18106.0f * height2 / 21600.0f;
                right = 7905.0f * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 328) {
                top = 14294.0f * height2 / 21600.0f;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width2 / 21600.0f;
                bottom = 18106.0f * height2 / 21600.0f;
                right = 7905.0f * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 329) {
                top = 14294.0f * height2 / 21600.0f;
                left = 5233.0f * width2 / 21600.0f;
                // bottom is converted the same way as top, so both are offsets measured from the
                // bottom edge before use.
                bottom = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * height2 / 21600.0f;
                right = 7905.0f * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 330) {
                top = 14294.0f * height2 / 21600.0f;
                left = 5233.0f * width2 / 21600.0f;
                bottom = 18106.0f * height2 / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width2 / 21600.0f;
            } else {
                top = 0.0f;
                left = 0.0f;
                bottom = 0.0f;
                right = 0.0f;
            }
        } else if (size == 2) {
            if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 328) {
                top = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height2;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width2 / 21600.0f;
                bottom = 18106.0f * height2 / 21600.0f;
                right = 7905.0f * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 329) {
                top = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height2;
                left = 5233.0f * width2 / 21600.0f;
                bottom = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * height2 / 21600.0f;
                right = 7905.0f * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 330) {
                top = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height2;
                left = 5233.0f * width2 / 21600.0f;
                bottom = 18106.0f * height2 / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 329) {
                top = 14294.0f * height2 / 21600.0f;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width2 / 21600.0f;
                bottom = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * height2 / 21600.0f;
                right = 7905.0f * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 330) {
                top = 14294.0f * height2 / 21600.0f;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width2 / 21600.0f;
                bottom = 18106.0f * height2 / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 329 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 330) {
                top = 14294.0f * height2 / 21600.0f;
                left = 5233.0f * width2 / 21600.0f;
                bottom = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * height2 / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width2 / 21600.0f;
            } else {
                top = 0.0f;
                left = 0.0f;
                bottom = 0.0f;
                right = 0.0f;
            }
        } else if (size == 3) {
            if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(2)).getId() == 329) {
                top = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height2;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width2 / 21600.0f;
                bottom = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * height2 / 21600.0f;
                right = 7905.0f * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(2)).getId() == 330) {
                top = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height2;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width2 / 21600.0f;
                bottom = 18106.0f * height2 / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 329 && ((AdjustValue) target.adjustments.values.get(2)).getId() == 330) {
                top = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height2;
                left = 5233.0f * width2 / 21600.0f;
                bottom = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * height2 / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * width2 / 21600.0f;
            } else if (((AdjustValue) target.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) target.adjustments.values.get(1)).getId() == 329 && ((AdjustValue) target.adjustments.values.get(2)).getId() == 330) {
                top = 14294.0f * height2 / 21600.0f;
                left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) * width2 / 21600.0f;
                bottom = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * height2 / 21600.0f;
                right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * width2 / 21600.0f;
            } else {
                top = 0.0f;
                left = 0.0f;
                bottom = 0.0f;
                right = 0.0f;
            }
        } else if (size == 4) {
            top = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(0)).getValue()) / 21600.0f * height2;
            left = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(1)).getValue()) * width2 / 21600.0f;
            bottom = height2 - AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(2)).getValue()) * height2 / 21600.0f;
            right = AngleMath.toFloat(((AdjustValue) target.adjustments.values.get(3)).getValue()) * width2 / 21600.0f;
        } else {
            top = 14294.0f * height2 / 21600.0f;
            left = 5233.0f * width2 / 21600.0f;
            bottom = 18106.0f * height2 / 21600.0f;
            right = 7905.0f * width2 / 21600.0f;
        }
        // f37 reduces to left, and f38 reduces to right. With width 216 and right 79.05, f38 = 108
        // - (216 - 158.1) / 2 = 79.05. f36 reduces to bottom.
        float f34 = width2 / 2.0f;
        float f35 = height2 - bottom;
        float f36 = height2 - f35;
        float f37 = f34 - (f34 - left);
        float f38 = f34 - (width2 - right * 2.0f) / 2.0f;
        Point[] pointArr = new Point[11];
        Path2 path2 = new Path2();
        // 1 and 4 put the tip at the top, 2 and 3 at the bottom
        switch (target.zoom) {
            case 1:
            case 4:
                float f39 = height2 + f13;
                float f40 = f39 - top;
                float f41 = f12 + f38;
                float f42 = f35 + f13;
                float f43 = width2 + f12;
                float f44 = f43 - f38;
                // The points run clockwise from the left edge of the base block. They go in to the
                // stem, out to the head's left corner, up to the tip, and back down the right
                // side, ending at the bottom corners.
                pointArr[0] = new Point(f12, f40);
                pointArr[1] = new Point(f41, f40);
                pointArr[2] = new Point(f41, f42);
                pointArr[3] = new Point(f12 + f37, f42);
                // The tip sits at the horizontal centre on the top edge. With the defaults, the
                // head's base is 34.94 above the bottom on a height of 216.
                pointArr[4] = new Point(f34 + f12, f13);
                pointArr[5] = new Point(f43 - f37, f42);
                pointArr[6] = new Point(f44, f42);
                pointArr[7] = new Point(f44, f40);
                pointArr[8] = new Point(f43, f40);
                pointArr[9] = new Point(f43, f39);
                pointArr[10] = new Point(f12, f39);
                path2.addPolygon(pointArr);
                return path2;
            case 2:
            case 3:
                float f45 = top + f13;
                float f46 = f12 + f38;
                float f47 = f36 + f13;
                float f48 = f12 + width2;
                float f49 = f48 - f38;
                // This mirrors the case above. The base block spans from the top edge down to top,
                // and the head's base sits at bottom.
                pointArr[0] = new Point(f12, f13);
                pointArr[1] = new Point(f12, f45);
                pointArr[2] = new Point(f46, f45);
                pointArr[3] = new Point(f46, f47);
                pointArr[4] = new Point(f12 + f37, f47);
                // The tip sits at the horizontal centre on the bottom edge.
                pointArr[5] = new Point(f34 + f12, height2 + f13);
                pointArr[6] = new Point(f48 - f37, f47);
                pointArr[7] = new Point(f49, f47);
                pointArr[8] = new Point(f49, f45);
                pointArr[9] = new Point(f48, f45);
                pointArr[10] = new Point(f48, f13);
                path2.addPolygon(pointArr);
                return path2;
            default:
                path2.addPolygon(pointArr);
                return path2;
        }
    }
}
