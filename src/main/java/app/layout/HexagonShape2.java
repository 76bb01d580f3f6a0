/*
 * Builds the outline path of a shape inside a rectangle. Two adjustment entries from the data
 * source set the result. Each is read in 100000ths of the rectangle's shorter side. The outline is
 * a plain rectangle, a three-corner triangle, or a six-point outline whose corner is chosen by
 * orientation.
 */
package app.layout;


class HexagonShape2 extends WidgetRenderer {

    HexagonShape2(Canvas2 renderer, float x, float y, ShapeLayout storage) {
        super(renderer, x, y, storage);
    }

    @Override
    Path2 newAppearance(Rect3 rect) {
        Path2 path = new Path2();

        Point[] controlPoints = new Point[6];
        float v = 0f;
        float h = 0f;
        float var = 0f;

        if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
            // v comes from entry 0: with a 200 by 400 rectangle and entry 25000, v = 200 * 25000 /
            // 100000 = 50.
            v = Math.min(rect.width(), rect.height()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000;
            // h uses entry 1 when present, otherwise a third of the shorter side.
            h = this.shape.getDataSource().entries.size() > 1 ? Math.min(rect.width(), rect.height()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000 : 0.33333f * Math.min(rect.width(), rect.height());
            // var sums the raw entries, with 33333 standing in for a missing entry 1, so that the
            // full-span case can be detected below.
            var = AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) + (this.shape.getDataSource().entries.size() > 1 ? AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) : 33333f);
        } else {
            // Without a data source both insets are a third of the shorter side, and var stays 0,
            // so the triangle branch cannot be taken.
            v = Math.min(rect.width(), rect.height()) * 0.33333f;
            h = 0.33333f * Math.min(rect.width(), rect.height());
        }

        if (v <= 0) {
            // A non-positive first inset leaves nothing to cut, so the whole rectangle is drawn.
            path.addRectangle(rect);
            path.closeFigure();
            return path;
        }

        if (var == 100000) {
            // When the entries add up to exactly 100000, only the three corners top-left,
            // top-right and bottom-left are joined.
            controlPoints[0] = new Point(this.x, this.y);
            controlPoints[1] = new Point(this.x + rect.width(), this.y);
            controlPoints[2] = new Point(this.x, this.y + rect.height());
            path.addLine(controlPoints[0], controlPoints[1]);
            path.addLine(controlPoints[1], controlPoints[2]);
            path.addLine(controlPoints[2], controlPoints[0]);
        } else {
            // v1 and h1 are where the lines y = v and x = h cross the diagonal from top-right to
            // bottom-left: for a 300 by 300 rectangle with v = h = 100, v1 = 200 * 300 / 300 = 200
            // and h1 = 200.
            float v1 = (rect.height() - v) * rect.width() / rect.height();
            float h1 = (rect.width() - h) * rect.height() / rect.width();
            switch (this.shape.orientation) {
                // With those numbers, orientation 1 gives (0,0), (300,0), (200,100), (100,100),
                // (100,200), (0,300) relative to x, y: a right triangle in the top-left corner
                // with a notch cut from its diagonal side. Cases 2 to 4 mirror this into the other
                // corners.
                case 1 -> {
                    controlPoints[0] = new Point(this.x, this.y);
                    controlPoints[1] = new Point(this.x + rect.width(), this.y);
                    controlPoints[2] = new Point(this.x + v1, this.y + v);
                    controlPoints[3] = new Point(this.x + h, this.y + v);
                    controlPoints[4] = new Point(this.x + h, this.y + h1);
                    controlPoints[5] = new Point(this.x, this.y + rect.height());
                }
                case 2 -> {
                    controlPoints[0] = new Point(this.x, this.y);
                    controlPoints[1] = new Point(this.x + h, rect.height() - h1 + this.y);
                    controlPoints[2] = new Point(this.x + h, rect.height() - v + this.y);
                    controlPoints[3] = new Point(this.x + v1, rect.height() - v + this.y);
                    controlPoints[4] = new Point(this.x + rect.width(), this.y + rect.height());
                    controlPoints[5] = new Point(this.x, this.y + rect.height());
                }
                case 3 -> {
                    controlPoints[0] = new Point(this.x + rect.width(), this.y);
                    controlPoints[1] = new Point(this.x + rect.width(), this.y + rect.height());
                    controlPoints[2] = new Point(this.x, this.y + rect.height());
                    controlPoints[3] = new Point(rect.width() - v1 + this.x, rect.height() - v + this.y);
                    controlPoints[4] = new Point(rect.width() - h + this.x, rect.height() - v + this.y);
                    controlPoints[5] = new Point(this.x + rect.width() - h, rect.height() - h1 + this.y);
                }
                case 4 -> {
                    controlPoints[0] = new Point(this.x, this.y);
                    controlPoints[1] = new Point(this.x + rect.width(), this.y);
                    controlPoints[2] = new Point(this.x + rect.width(), this.y + rect.height());
                    controlPoints[3] = new Point(rect.width() - h + this.x, this.y + h1);
                    controlPoints[4] = new Point(rect.width() - h + this.x, this.y + v);
                    controlPoints[5] = new Point(rect.width() - v1 + this.x, this.y + v);
                }
            }

            // The six segments run through the points in order, so each case must list its points
            // going around the outline.
            path.addLine(controlPoints[0], controlPoints[1]);
            path.addLine(controlPoints[1], controlPoints[2]);
            path.addLine(controlPoints[2], controlPoints[3]);
            path.addLine(controlPoints[3], controlPoints[4]);
            path.addLine(controlPoints[4], controlPoints[5]);
            path.addLine(controlPoints[5], controlPoints[0]);
            path.closeFigure();
        }

        return path;
    }
}
