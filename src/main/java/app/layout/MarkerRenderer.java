package app.layout;

import java.util.ArrayList;

/**
 * A marker painter whose subclasses name their property getAttributeName and place the marker with
 * applyMarker (MarkerEndArrow's names for MarkerPainter's two hooks; same arguments in the same
 * order).
 */
abstract class MarkerRenderer extends MarkerPainter {

    protected abstract String getAttributeName();

    protected abstract void applyMarker(Point[] points, float pos, float scale, ArrayList components, float lineWidth,
            float lineColor, float lineStyle, boolean arrowType, float arrowWidth);

    @Override
    protected String getMarkerKey() {
        return this.getAttributeName();
    }

    @Override
    protected void applyTransform(Point[] polyPoints, float px, float py, ArrayList transformers, float scale, float y,
            float rotation, boolean direction, float scaleVector) {
        this.applyMarker(polyPoints, px, py, transformers, scale, y, rotation, direction, scaleVector);
    }
}
