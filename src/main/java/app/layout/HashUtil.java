package app.layout;

import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;

import java.util.ArrayList;

/**
 * Draws the marker-mid marker of an SVG shape: at every vertex of its path other than the first and
 * the last. With orient auto the marker points along the bisector of the incoming and the outgoing
 * direction (SVG 1.1, 11.6.2).
 */
class HashUtil extends MarkerPainter {

    @Override
    protected String getMarkerKey() {
        return "marker-mid";
    }

    @Override
    void paint(ElementNode element, FilledShape shape, DrawGroup group, Size size, Rect3[] bounds, SvgShapeConverter converter,
            LengthParser lengthParser, SvgState state) {
        Point[] points = vertices(shape);
        for (int i = 1; i < points.length - 1; i++) {
            this.paintAt(new Point[] {points[i - 1], points[i], points[i + 1]}, element, shape, group, size, bounds, converter,
                    lengthParser, state);
        }
    }

    /** polyPoints holds the previous vertex, the vertex and the next one. */
    @Override
    protected void applyTransform(Point[] polyPoints, float px, float py, ArrayList transformers, float scale, float y,
            float rotation, boolean direction, float scaleVector) {
        Transform transform = (Transform) transformers.get(0);
        Point previous = polyPoints[0];
        Point pos = polyPoints[1];
        Point next = polyPoints[2];
        if (direction) {
            double in = Math.atan2(pos.getY() - previous.getY(), pos.getX() - previous.getX());
            double out = Math.atan2(next.getY() - pos.getY(), next.getX() - pos.getX());
            double half = (out - in) / 2.0;
            // The bisector of the two directions, taking the shorter way round.
            if (half > Math.PI / 2) {
                half -= Math.PI;
            } else if (half < -Math.PI / 2) {
                half += Math.PI;
            }
            rotation = (float) Math.toDegrees(in + half);
        }
        transform.translate(pos.getX(), pos.getY());
        transform.rotate(rotation);
        transform.scale(scaleVector, scaleVector);
        transform.translate(px, py);
    }
}
