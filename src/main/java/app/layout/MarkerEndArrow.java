/*
 * Places a marker at the end of a polyline by adjusting the first transform in components. The
 * transform moves to the last point, rotates, scales uniformly by arrowWidth, and then shifts by
 * (pos, scale).
 */
package app.layout;

import java.util.ArrayList;

class MarkerEndArrow extends MarkerRenderer {
    @Override
    protected String getAttributeName() {
        return "marker-end";
    }

    @Override
    protected void applyMarker(Point[] points, float pos, float scale, ArrayList components, float lineWidth, float lineColor, float lineStyle, boolean arrowType, float arrowWidth) {
        Transform component = (Transform) components.get(0);
        // At least two points are needed; with fewer, the array index goes out of range.
        Point endPoint = points[points.length - 1];
        Point prevPoint = points[points.length - 2];

        // Without arrowType, lineStyle is used directly as the rotation in degrees.
        float angle = lineStyle;
        // Align the marker with the direction of the last segment
        if (arrowType) {
            float dx = endPoint.getX() - prevPoint.getX();
            float dy = endPoint.getY() - prevPoint.getY();
            // A last segment from (0,0) to (0,5) gives atan2(5, 0), which is 90 degrees.
            angle = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
        }
        component.translate(endPoint.getX(), endPoint.getY());
        component.rotate(angle);
        component.scale(arrowWidth, arrowWidth);
        component.translate(pos, scale);
    }
}
