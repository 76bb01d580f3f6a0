/*
 * Draws a rectangle whose corners are rounded on a diagonal basis, and lays its text out in a
 * smaller rectangle inside it. Both methods derive two corner radii the same way. Each radius
 * comes from one of the first two data source entries, read as a fraction of 100000 of the shorter
 * side; otherwise the first radius is 16% of the shorter side and the second is zero.
 * newAppearance gives the first radius to one diagonal pair of corners and the second to the other
 * pair, with the shape's orientation choosing which pair. A zero radius leaves its corners square.
 */
package app.layout;


class RoundedBorder extends WidgetRenderer
{
  RoundedBorder(Canvas2 target, float x, float y, ShapeLayout layout) {
    super(target, x, y, layout);
  }

  // shrinks the text area by a third of the larger corner radius on every side
  private Rect3 insetBounds(Rect3 bounds) {
    float firstRadius;
    float secondRadius;
    // The data source is used only with at least two entries; with one entry or none, the defaults
    // below apply.
    if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 1) {
      // E.g. entry 25000 on bounds 80 by 40 gives 40 * 25000 / 100000 = 10.
      firstRadius = Math.min(bounds.getWidth(), bounds.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0F;
      secondRadius = Math.min(bounds.getWidth(), bounds.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000.0F;
    } else {
      firstRadius = Math.min(bounds.getWidth(), bounds.getHeight()) * 0.16F;
      secondRadius = 0.0F;
    }

    // With neither radius positive, the text area is the bounds object itself, not a copy.
    if (firstRadius <= 0.0F && secondRadius <= 0.0F) {
      return bounds;
    }

    // Working on a copy leaves the rectangle passed in unchanged.
    Rect3 inset = new Rect3(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    float margin = firstRadius / 3.0F;
    float otherMargin = secondRadius / 3.0F;
    if (!(margin > otherMargin)) {
      margin = otherMargin;
    }

    inset.setX(inset.getX() + margin);
    // Width and height each lose the margin twice, once per side. E.g. the default radius 9.6 on
    // bounds 100 by 60 gives margin 3.2, so the text area starts 3.2 in and measures 93.6 by 53.6.
    inset.setWidth(inset.getWidth() - margin);
    inset.setWidth(inset.getWidth() - margin);
    inset.setY(inset.getY() + margin);
    inset.setHeight(inset.getHeight() - margin);
    inset.setHeight(inset.getHeight() - margin);
    return inset;
  }

  /**
   * The shape's text is drawn inside the rectangle insetBounds derives from the shape's current
   * bounds.
   */
  @Override
  void renderContent() {
    super.drawWidgetText(insetBounds(this.shape.getBounds()));
  }

  /**
   * Returns a new path each call; the radii are derived as in insetBounds.
   */
  @Override
  Path2 newAppearance(Rect3 bounds) {
    Point[] points = new Point[6];
    Path2 path = new Path2();
    float firstRadius;
    float secondRadius;
    if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 1) {
      firstRadius = Math.min(bounds.getWidth(), bounds.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0F;
      secondRadius = Math.min(bounds.getWidth(), bounds.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000.0F;
    } else {
      firstRadius = Math.min(bounds.getWidth(), bounds.getHeight()) * 0.16F;
      secondRadius = 0.0F;
    }

    // With no rounding, the outline is the plain bounding rectangle.
    if (firstRadius <= 0.0F && secondRadius == 0.0F) {
      path.addRectangle(bounds);
      path.closeFigure();
      return path;
    } else {
      // Each corner box is a square twice the radius wide. It starts at the top-left and is moved
      // to each corner before its quarter arc is added.
      Rect3 firstCorner = new Rect3(bounds.getPosition(), new Size(firstRadius * 2.0F, firstRadius * 2.0F));
      Rect3 secondCorner = new Rect3(bounds.getPosition(), new Size(secondRadius * 2.0F, secondRadius * 2.0F));
      if (firstRadius != 0.0F && secondRadius != 0.0F) {
        // Orientations 1 and 3 put the first radius at top-left and bottom-right and the second at
        // top-right and bottom-left; 2 and 4 swap them. Arcs go around from the top-left corner,
        // starting at 180 degrees.
        switch (this.shape.orientation) {
          case 1:
          case 3:
            path.addArc(firstCorner, 180.0F, 90.0F);
            secondCorner.setX(bounds.getMaxX() - secondRadius * 2.0F);
            path.addArc(secondCorner, 270.0F, 90.0F);
            firstCorner.setX(bounds.getMaxX() - firstRadius * 2.0F);
            firstCorner.setY(bounds.getMaxY() - firstRadius * 2.0F);
            path.addArc(firstCorner, 0.0F, 90.0F);
            secondCorner.setX(bounds.getLeft());
            secondCorner.setY(bounds.getMaxY() - secondRadius * 2.0F);
            path.addArc(secondCorner, 90.0F, 90.0F);
            break;
          case 2:
          case 4:
            path.addArc(secondCorner, 180.0F, 90.0F);
            firstCorner.setX(bounds.getMaxX() - firstRadius * 2.0F);
            path.addArc(firstCorner, 270.0F, 90.0F);
            secondCorner.setX(bounds.getMaxX() - secondRadius * 2.0F);
            secondCorner.setY(bounds.getMaxY() - secondRadius * 2.0F);
            path.addArc(secondCorner, 0.0F, 90.0F);
            firstCorner.setX(bounds.getLeft());
            firstCorner.setY(bounds.getMaxY() - firstRadius * 2.0F);
            path.addArc(firstCorner, 90.0F, 90.0F);
        }
      } else {
        // Only the first radius is set, so two diagonal corners are arcs and the other two are
        // square corners built from line segments.
        if (firstRadius != 0.0F && secondRadius == 0.0F) {
          switch (this.shape.orientation) {
            case 1:
            case 3:
              // Rounded top-left and bottom-right: each point is where a straight edge meets an
              // arc or a square corner.
              points[0] = new Point(bounds.getX() + firstRadius, bounds.getY());
              points[1] = new Point(bounds.getMaxX(), bounds.getY());
              points[2] = new Point(bounds.getMaxX(), bounds.getMaxY() - firstRadius);
              points[3] = new Point(bounds.getMaxX() - firstRadius, bounds.getMaxY());
              points[4] = new Point(bounds.getX(), bounds.getMaxY());
              points[5] = new Point(bounds.getX(), firstRadius + bounds.getY());
              path.addArc(firstCorner, 180.0F, 90.0F);
              path.addLine(points[0], points[1]);
              path.addLine(points[1], points[2]);
              firstCorner.setX(bounds.getMaxX() - firstRadius * 2.0F);
              firstCorner.setY(bounds.getMaxY() - firstRadius * 2.0F);
              path.addArc(firstCorner, 0.0F, 90.0F);
              path.addLine(points[3], points[4]);
              path.addLine(points[4], points[5]);
              break;
            case 2:
            case 4:
              // Rounded top-right and bottom-left, starting from the square top-left corner.
              points[0] = new Point(bounds.getX(), bounds.getY());
              points[1] = new Point(bounds.getMaxX() - firstRadius, bounds.getY());
              points[2] = new Point(bounds.getMaxX(), bounds.getY() + firstRadius);
              points[3] = new Point(bounds.getMaxX(), bounds.getMaxY());
              points[4] = new Point(bounds.getX() + firstRadius, bounds.getMaxY());
              points[5] = new Point(bounds.getX(), bounds.getMaxY() - firstRadius);
              path.addLine(points[0], points[1]);
              firstCorner.setX(bounds.getMaxX() - firstRadius * 2.0F);
              path.addArc(firstCorner, 270.0F, 90.0F);
              path.addLine(points[2], points[3]);
              path.addLine(points[3], points[4]);
              firstCorner.setX(bounds.getLeft());
              firstCorner.setY(bounds.getMaxY() - firstRadius * 2.0F);
              path.addArc(firstCorner, 90.0F, 90.0F);
              path.addLine(points[5], points[0]);
          }
        } else if (firstRadius == 0.0F && secondRadius != 0.0F) {
          switch (this.shape.orientation) {
            case 1:
            case 3:
              points[0] = new Point(bounds.getX(), bounds.getY());
              points[1] = new Point(bounds.getMaxX() - secondRadius, bounds.getY());
              points[2] = new Point(bounds.getMaxX(), bounds.getY() + secondRadius);
              points[3] = new Point(bounds.getMaxX(), bounds.getMaxY());
              points[4] = new Point(bounds.getX() + secondRadius, bounds.getMaxY());
              points[5] = new Point(bounds.getX(), bounds.getMaxY() - secondRadius);
              path.addLine(points[0], points[1]);
              secondCorner.setX(bounds.getMaxX() - secondRadius * 2.0F);
              path.addArc(secondCorner, 270.0F, 90.0F);
              path.addLine(points[2], points[3]);
              path.addLine(points[3], points[4]);
              secondCorner.setX(bounds.getLeft());
              secondCorner.setY(bounds.getMaxY() - secondRadius * 2.0F);
              path.addArc(secondCorner, 90.0F, 90.0F);
              path.addLine(points[5], points[0]);
              break;
            case 2:
            case 4:
              points[0] = new Point(bounds.getX() + secondRadius, bounds.getY());
              points[1] = new Point(bounds.getMaxX(), bounds.getY());
              points[2] = new Point(bounds.getMaxX(), bounds.getMaxY() - secondRadius);
              points[3] = new Point(bounds.getMaxX() - secondRadius, bounds.getMaxY());
              points[4] = new Point(bounds.getX(), bounds.getMaxY());
              points[5] = new Point(bounds.getX(), secondRadius + bounds.getY());
              path.addArc(secondCorner, 180.0F, 90.0F);
              path.addLine(points[0], points[1]);
              path.addLine(points[1], points[2]);
              secondCorner.setX(bounds.getMaxX() - secondRadius * 2.0F);
              secondCorner.setY(bounds.getMaxY() - secondRadius * 2.0F);
              path.addArc(secondCorner, 0.0F, 90.0F);
              path.addLine(points[3], points[4]);
              path.addLine(points[4], points[5]);
          }
        }
      }

      // Every rounded branch reaches this single closeFigure call before the path is returned.
      path.closeFigure();
      return path;
    }
  }
}
