/*
 * Builds the outline of a notched block arrow as an eight-point polygon inside the given
 * rectangle. The first data-source entry sets the shaft thickness and the second sets the head
 * length, both in units of 1/100000. When missing, each defaults to half. Orientations 1 and 2 put
 * the tip on the right edge and 3 and 4 on the left. The tail has a V notch whose depth grows with
 * the shaft thickness.
 */
package app.layout;


class OutlineShapeBuilder extends WidgetRenderer {
    OutlineShapeBuilder(final Canvas2 canvas, final float x, final float y, final ShapeLayout layout) {
        super(canvas, x, y, layout);
    }

    @Override
    Path2 newAppearance(final Rect3 rect) {
        final float left = rect.getX();
        final float top = rect.getY();
        final float width = rect.getWidth();
        final float height = rect.getHeight();
        final float min = Math.min(width, height);
        float shaftHeight;
        float headLength;
        if (this.shape.getDataSource() != null) {
            if (this.shape.getDataSource().entries.size() > 0) {
                // Both branches come down to entry/100000 times the height. With width 60, height
                // 100 and entry 30000, the height branch gives 30000/60000*60 = 30, the same as
                // 0.3*100.
                shaftHeight = (height > width
                        ? AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / (width * 100000.0f / height)
                        : AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0f) * min;
                // The head length is scaled by the shorter side, so a wide shape keeps its head in
                // proportion to its height.
                headLength = this.shape.getDataSource().entries.size() > 1
                        ? min * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000.0f
                        : min * 0.5f;
            }
            else {
                if (height > width) {
                    shaftHeight = 50000.0f / (100000.0f * width / height) * min;
                }
                else {
                    shaftHeight = min * 0.5f;
                }
                headLength = min * 0.5f;
            }
        }
        else {
            if (height > width) {
                shaftHeight = 50000.0f / (100000.0f * width / height) * min;
            }
            else {
                shaftHeight = min * 0.5f;
            }
            headLength = min * 0.5f;
        }
        final Path2 path2D = new Path2();
        // Gap above and below the shaft, so margin + halfShaft is always half the height.
        final float margin = (height - shaftHeight) / 2.0f;
        final float halfShaft = shaftHeight / 2.0f;
        // Notch depth is headLength times shaft/height. With a 100-by-40 rectangle and defaults,
        // shaft 20, head 20 and margin 10 give a notch of 10.
        final float notch = halfShaft / (margin + halfShaft) * headLength;
        final Point[] points = new Point[8];
        switch (this.shape.orientation) {
            case 1:
            case 2:
                // With left 0, top 0, width 100 and height 40, the points run (0,10), (80,10),
                // (80,0), (100,20), (80,40), (80,30), (0,30) and (10,20).
                points[0] = new Point(left, margin + top);
                final float right = width + left;
                points[1] = new Point(right - headLength, margin + top);
                final float headStart = right - headLength;
                points[2] = new Point(headStart, top);
                points[3] = new Point(left + width, height / 2.0f + top);
                final float bottom = top + height;
                points[4] = new Point(headStart, bottom);
                final float lowerEdge = bottom - margin;
                points[5] = new Point(headStart, lowerEdge);
                points[6] = new Point(left, lowerEdge);
                points[7] = new Point(left + notch, top + margin + halfShaft);
                break;
            case 3:
            case 4:
                // Mirror of the right-pointing case: the head starts headLength from the left and
                // the notch cuts in from the right edge.
                points[0] = new Point(width + left, top + margin);
                points[1] = new Point(headLength + left, top + margin);
                points[2] = new Point(headLength + left, top);
                points[3] = new Point(left, height / 2.0f + top);
                points[4] = new Point(headLength + left, top + height);
                points[5] = new Point(headLength + left, top + height - margin);
                points[6] = new Point(width + left, top + height - margin);
                points[7] = new Point(width + left - notch, top + margin + halfShaft);
                break;
        }
        path2D.addPolygon(points);
        return path2D;
    }
}
