/*
 * Builds a closed outline for a shape drawn by a WidgetRenderer. The outline is an outer quarter
 * arc, a straight shaft, a three-line pointed head and an inner arc leading back to a box edge.
 * newAppearance derives every size from the shorter side of the bounding box. Sizes are fixed
 * fractions, or four data-source entries read in 1/100000 units. The shape's orientation picks the
 * corner where the arc starts and the side the head points to.
 */
package app.layout;


class BorderPathShape extends WidgetRenderer {

  BorderPathShape(Canvas2 canvas, float rw, float rh, ShapeLayout bounds) {
    super(canvas, rw, rh, bounds);
  }

  @Override
  Path2 newAppearance(Rect3 bbox) {
    float x = bbox.getX();
    float y = bbox.getY();
    float w = bbox.getWidth();
    float h = bbox.getHeight();

    // Every size scales with the shorter side. Example: a 200 by 80 box gives smallest 80, so
    // cornerSize is about 19.06, borderSize and rightSize are 20, and half is 35.
    float smallest = Math.min(w, h);

    float cornerSize = smallest * 0.2383F;
    float borderSize = smallest * 0.25F;
    float half = smallest * 0.4375F;
    float rightSize = borderSize;

    // A non-empty data source replaces all four defaults with entries 0 to 3, each scaled by the
    // shorter side. For example, 25000 with smallest 80 gives 20.
    if (this.shape.getDataSource() != null && this.shape.getDataSource().entries
        .size() > 0) {
      cornerSize =
          AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0F * smallest;
      borderSize = smallest * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000.0F;
      rightSize = smallest * AngleMath.toFloat(this.shape.getDataSource().entries.get(2)) / 100000.0F;
      half = smallest * AngleMath.toFloat(this.shape.getDataSource().entries.get(3)) / 100000.0F;
    }

    // A zero size becomes 0.1, which keeps the width and height of both arcs above zero.
    if (cornerSize == 0) cornerSize = 0.1F;
    if (borderSize == 0) borderSize = 0.1F;
    if (rightSize == 0) rightSize = 0.1F;
    if (half == 0) half = 0.1F;

    // The inner arc radius is the gap between half and cornerSize. With the defaults above, 35 -
    // 19.06 gives about 15.94, so the inner arc box is about 31.88 wide.
    float cornerAdjY = Math.abs(half - cornerSize);
    if (cornerAdjY == 0) cornerAdjY = 0.1F;

    float halfCorner = cornerSize / 2.0F;
    // The shaft lies halfCorner inside borderSize from the box edge. With the defaults, 20 - 9.53
    // gives about 10.47.
    float offset = borderSize - halfCorner;

    Path2 path = new Path2();

    // Closed outline for each of the four orientations; other values leave the path empty.
    switch (this.shape.orientation) {
      // Orientation 1 puts the arc at the top left and the head at the top right, touching the top
      // edge. The tail ends on the bottom edge.
      case 1: {
        float shaft = y + offset;
        float outerArc = half * 2.0F;
        path.addArc(x, shaft, outerArc, outerArc, 180.0F, 90.0F);
        float arcEnd = x + half;
        float neck = w - rightSize + x;
        path.addLine(arcEnd, shaft, neck, shaft);
        path.addLine(neck, shaft, neck, y);
        float tip = w + x;
        float tipY = y + borderSize;
        path.addLine(neck, y, tip, tipY);
        float headEnd = y + borderSize * 2.0F;
        path.addLine(tip, tipY, neck, headEnd);
        float inner = tipY + halfCorner;
        path.addLine(neck, inner, arcEnd, headEnd - offset);
        float innerX = cornerSize + x;
        float innerArc = cornerAdjY * 2.0F;
        path.addArc(innerX, inner, innerArc, innerArc, 270.0F, -90.0F);
        // y moves to the bottom edge so the last line runs along the bottom of the box.
        y += h;
        path.addLine(innerX, y, x, y);
      }
      break;

      // Orientation 2 mirrors case 1 vertically. The shaft is measured up from the bottom, the
      // head touches the bottom edge and the tail ends on the top edge.
      case 2: {
        float bottom = h + y;
        float shaft = bottom - offset;
        float outerArc = half * 2.0F;
        path.addArc(x, shaft - outerArc, outerArc, outerArc, 180.0F, -90.0F);
        float arcEnd = x + half;
        float neck = w - rightSize + x;
        path.addLine(arcEnd, shaft, neck, shaft);
        path.addLine(neck, shaft, neck, bottom);
        float tip = w + x;
        float tipY = bottom - borderSize;
        path.addLine(neck, bottom, tip, tipY);
        path.addLine(tip, tipY, neck, bottom - borderSize * 2.0F);
        float inner = bottom - cornerSize - offset;
        path.addLine(neck, inner, arcEnd, inner);
        float innerX = cornerSize + x;
        float innerArc = cornerAdjY * 2.0F;
        path.addArc(innerX, inner - innerArc, innerArc, innerArc, 90.0F, 90.0F);
        path.addLine(innerX, y, x, y);
      }
      break;

      // Orientation 3 mirrors case 2 horizontally. The arc sits at the right side and the head tip
      // lies on x at the left.
      case 3: {
        float right = w + x;
        float outerArc = half * 2.0F;
        float bottom = h + y;
        float shaft = bottom - offset;
        path.addArc(right - outerArc, shaft - outerArc, outerArc, outerArc, 0.0F, 90.0F);
        float arcEnd = right - half;
        float neck = rightSize + x;
        path.addLine(arcEnd, shaft, neck, shaft);
        path.addLine(neck, shaft, neck, bottom);
        float tipY = bottom - borderSize;
        path.addLine(neck, bottom, x, tipY);
        path.addLine(x, tipY, neck, bottom - borderSize * 2.0F);
        float inner = bottom - cornerSize - offset;
        path.addLine(neck, inner, arcEnd, inner);
        float innerX = right - cornerSize;
        float innerArc = cornerAdjY * 2.0F;
        path.addArc(innerX - innerArc, inner - innerArc, innerArc, innerArc, 90.0F, -90.0F);
        path.addLine(innerX, y, right, y);
      }
      break;

      // Orientation 4 mirrors case 1 horizontally. The head points left near the top and the tail
      // ends on the bottom edge.
      case 4: {
        float right = w + x;
        float outerArc = half * 2.0F;
        float shaft = y + offset;
        path.addArc(right - outerArc, shaft, outerArc, outerArc, 0.0F, -90.0F);
        float arcEnd = right - half;
        float neck = rightSize + x;
        path.addLine(arcEnd, shaft, neck, shaft);
        path.addLine(neck, shaft, neck, y);
        float tipY = y + borderSize;
        path.addLine(neck, y, x, tipY);
        path.addLine(x, tipY, neck, borderSize * 2.0F + y);
        float inner = y + cornerSize + offset;
        path.addLine(neck, inner, arcEnd, inner);
        float innerX = right - cornerSize;
        float innerArc = cornerAdjY * 2.0F;
        path.addArc(innerX - innerArc, inner, innerArc, innerArc, 270.0F, 90.0F);
        float bottom = y + h;
        path.addLine(innerX, bottom, right, bottom);
      }
      break;
    }

    // closeFigure runs for every orientation, including values that added nothing to the path.
    path.closeFigure();
    return path;
  }

}
