/*
 * Places a marker at a polyline's first point.
 */
package app.layout;

import java.util.ArrayList;


class StartMarkerPainter extends MarkerPainter {
  @Override
  protected String getMarkerKey() {
    return "marker-start";
  }

  @Override
  protected void applyTransform(Point[] polyPoints, float px, float py, ArrayList transformers, float scale, float y,
      float rotation, boolean direction, float scaleVector) {
    // Needs at least two points; with direction set, the angle points from the first to the
    // second, so (0,0) to (0,10) gives 90 degrees. Steps run translate, rotate, scale, then
    // offset.
    Transform startTransform = (Transform) transformers.get(0);
    Point pos = polyPoints[0];
    Point next = polyPoints[1];
    if (direction) {
      rotation = (float) (Math.atan2(next.getY() - pos.getY(), next.getX() - pos.getX()) * 180.0 / Math.PI);
    }
    startTransform.translate(pos.getX(), pos.getY());
    startTransform.rotate(rotation);
    startTransform.scale(scaleVector, scaleVector);
    startTransform.translate(px, py);
  }
}
