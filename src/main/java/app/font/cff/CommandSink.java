package app.font.cff;

import app.core.Color2;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;

/**
 * Receives the drawing operations of a metafile as they are played, in logical coordinates.
 */
public interface CommandSink {

    /**
     * True when the window and viewport extents are to start at the picture size.
     */
    boolean shouldResetExtent();

    void begin(Point base, Size size);

    /**
     * A device-independent bitmap, as a BMP file, stretched from source to destination.
     */
    void drawBitmap(Rect3 destination, Rect3 source, byte[] bitmap);

    void fillPattern(Rect3 bounds);

    void drawText(Point position, String text);

    void drawColor(Point position, Color2 color);

    void lineTo(Point point);

    void fillRect(Rect3 rect);

    void drawPolyline(Point[] points);

    void drawPolygon(Point[] points);

    void drawPolyPolygon(Point[][] polygons);

    void drawArc(Rect3 frame, Point start, Point end);

    void drawEllipse(Rect3 frame);

    void drawPie(Rect3 frame, Point start, Point end);

    void drawChord(Rect3 frame, Point start, Point end);

    void drawRoundRect(Rect3 frame, Size corner);
}
