package app.core;

/**
 * Marker state: bounds, font document, page position, scale and a visibility flag.
 */
public interface TextMarker {

    BoundingBox getBounds();

    Document getFont();

    void setPosition(int pageNum, double x, double y);

    void setVisible(boolean b);

    double getScale();

    void setScale(double scale);

    boolean isVisible();
}
