/*
 * Builds the outline of a horizontal block arrow inside a bounding rectangle: a shaft centred
 * vertically, joined to a triangular head that spans the full height. buildPath first turns the
 * shape's adjustment values into a shaft thickness and a shaft length. It then draws one of three
 * outlines: a closed seven-point polygon pointing right or left by the shape's zoom value, a bare
 * triangle when both dimensions have collapsed, or open strokes when the shaft has no thickness
 * and runs the full width.
 */
package app.layout;


class CalloutBorder extends BaseBorder
{
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 widget;

  CalloutBorder(Canvas2 target, float x, float y, BorderStyle2 style) {
    super(target, x, y, style);
    this.widget = this.shape;
  }

  @Override
  Path2 buildPath(Rect3 bounds) {
    Point[] points = new Point[7];
    Path2 path = new Path2();

    // shaft thickness and shaft length come from the adjustment values, or from defaults
    float thickness;
    float length;
    // Adjustment values use a 0 to 21600 scale and become fractions of the bounds. One value sets
    // either the length or the head inset, depending on its id; two values set both; any other
    // count uses the defaults.
    switch (widget.adjustments.values.size()) {
      case 1:
        // With id 327 the single value is the shaft length and thickness keeps its default; any
        // other id makes it the head's inset, and length keeps its default.
        if (((AdjustValue)widget.adjustments.values.get(0)).getId() == 327) {
          length = AngleMath.toFloat(((AdjustValue)widget.adjustments.values.get(0)).getValue()) / 21600.0F * bounds.getWidth();
          thickness = bounds.getHeight() - bounds.getHeight() * 0.2336574F * 2.0F;
        } else {
          length = bounds.getWidth() * 0.74703705F;
          // The inset is removed twice, once above and once below the shaft; e.g. value 5400 on
          // height 40 gives 40 - 0.25*40*2 = 20.
          thickness = bounds.getHeight() - AngleMath.toFloat(((AdjustValue)widget.adjustments.values.get(0)).getValue()) / 21600.0F * bounds.getHeight() * 2.0F;
        }
        break;
      case 2:
        length = AngleMath.toFloat(((AdjustValue)widget.adjustments.values.get(0)).getValue()) / 21600.0F * bounds.getWidth();
        thickness = bounds.getHeight() - AngleMath.toFloat(((AdjustValue)widget.adjustments.values.get(1)).getValue()) / 21600.0F * bounds.getHeight() * 2.0F;
        break;
      default:
        // Example with bounds 100 by 50 at the origin: thickness = 50 - 50*0.2336574*2 ≈ 26.63 and
        // length ≈ 74.70, so the shaft spans y ≈ 11.68 to 38.32 and the head starts at x ≈ 74.70.
        thickness = bounds.getHeight() - bounds.getHeight() * 0.2336574F * 2.0F;
        length = bounds.getWidth() * 0.74703705F;
    }

    // A shaft with no thickness that reaches the full width encloses no area, so this case falls
    // to the open strokes in the else branch.
    if (!(thickness <= 0.0F && length == bounds.getWidth())) {
      if (thickness <= 0.0F && length <= 0.0F) {
        points[0] = new Point(bounds.getX(), bounds.getY());
        points[1] = new Point(bounds.getWidth() + bounds.getX(), bounds.getHeight() / 2.0F + bounds.getY());
        points[2] = new Point(bounds.getX(), bounds.getHeight() + bounds.getY());
        path.addLine(points[0], points[1]);
        path.addLine(points[1], points[2]);
        path.addLine(points[2], points[0]);
        return path;
      } else {
        // Zoom 1 and 2 give the same right-pointing arrow. Zoom 3 and 4 give its mirror image,
        // with the tip at the left edge's midpoint and length measured from the right edge, so the
        // head fills the leftmost width - length.
        switch (widget.zoom) {
          case 1:
            // Points run from the shaft's top-left along its top edge, up to the head's top corner
            // at x + length, to the tip at the right edge's midpoint, down to the head's bottom
            // corner, then back along the shaft's bottom edge.
            points[0] = new Point(bounds.getX(), (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[1] = new Point(bounds.getX() + length, (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[2] = new Point(bounds.getX() + length, bounds.getY());
            points[3] = new Point(bounds.getWidth() + bounds.getX(), bounds.getHeight() / 2.0F + bounds.getY());
            points[4] = new Point(bounds.getX() + length, bounds.getHeight() + bounds.getY());
            points[5] = new Point(length + bounds.getX(), bounds.getHeight() - (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[6] = new Point(bounds.getX(), bounds.getHeight() - (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            break;
          case 2:
            points[0] = new Point(bounds.getX(), (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[1] = new Point(bounds.getX() + length, (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[2] = new Point(bounds.getX() + length, bounds.getY());
            points[3] = new Point(bounds.getWidth() + bounds.getX(), bounds.getHeight() / 2.0F + bounds.getY());
            points[4] = new Point(bounds.getX() + length, bounds.getHeight() + bounds.getY());
            points[5] = new Point(length + bounds.getX(), bounds.getHeight() - (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[6] = new Point(bounds.getX(), bounds.getHeight() - (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            break;
          case 3:
            points[0] = new Point(bounds.getX(), bounds.getHeight() / 2.0F + bounds.getY());
            points[1] = new Point(bounds.getWidth() - length + bounds.getX(), bounds.getY());
            points[2] = new Point(bounds.getWidth() - length + bounds.getX(), (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[3] = new Point(bounds.getWidth() + bounds.getX(), (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[4] = new Point(bounds.getWidth() + bounds.getX(), (bounds.getHeight() - thickness) / 2.0F + thickness + bounds.getY());
            points[5] = new Point(bounds.getWidth() - length + bounds.getX(), bounds.getHeight() - (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[6] = new Point(bounds.getWidth() - length + bounds.getX(), bounds.getHeight() + bounds.getY());
            break;
          case 4:
            points[0] = new Point(bounds.getX(), bounds.getHeight() / 2.0F + bounds.getY());
            points[1] = new Point(bounds.getWidth() - length + bounds.getX(), bounds.getY());
            points[2] = new Point(bounds.getWidth() - length + bounds.getX(), (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[3] = new Point(bounds.getWidth() + bounds.getX(), (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[4] = new Point(bounds.getWidth() + bounds.getX(), (bounds.getHeight() - thickness) / 2.0F + thickness + bounds.getY());
            points[5] = new Point(bounds.getWidth() - length + bounds.getX(), bounds.getHeight() - (bounds.getHeight() - thickness) / 2.0F + bounds.getY());
            points[6] = new Point(bounds.getWidth() - length + bounds.getX(), bounds.getHeight() + bounds.getY());
        }

        path.addLine(points[0], points[1]);
        path.addLine(points[1], points[2]);
        path.addLine(points[2], points[3]);
        path.addLine(points[3], points[4]);
        path.addLine(points[4], points[5]);
        path.addLine(points[5], points[6]);
        path.addLine(points[6], points[0]);
        path.closeFigure();
        return path;
      }
    } else {
      // The result is left open: one line from the left edge's midpoint to the right edge's
      // midpoint, plus the right edge drawn as two segments meeting at its midpoint.
      points[0] = new Point(bounds.getX(), bounds.getHeight() / 2.0F + bounds.getY());
      points[1] = new Point(bounds.getWidth() + bounds.getX(), bounds.getY());
      points[2] = new Point(bounds.getWidth() + bounds.getX(), bounds.getHeight() / 2.0F + bounds.getY());
      points[3] = new Point(bounds.getWidth() + bounds.getX(), bounds.getHeight() + bounds.getY());
      path.addLine(points[0], points[2]);
      path.addLine(points[1], points[2]);
      path.addLine(points[2], points[3]);
      return path;
    }
  }
}
