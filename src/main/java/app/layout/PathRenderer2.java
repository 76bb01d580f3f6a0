/*
 * Declares drawing calls for polylines, rectangles, cubic curves and Path2 paths. Each takes a
 * Canvas2 pipeline, a FillStyle, and position and extent points, followed by the shape's own
 * coordinates, point array or path.
 */
package app.layout;

import app.layout.Point;
import app.font.cff.FillStyle;

interface PathRenderer2 {

    void drawPolyline(Canvas2 renderPipeline, FillStyle style, Point position, Point extent, Point[] points,
            int count, int width, float strokeWidth);

    void drawRect(Canvas2 renderPipeline, FillStyle style, Point position, Point extent, float left, float top,
            float right, float bottom);

    void drawCubic(Canvas2 renderPipeline, FillStyle style, Point position, Point extent, float startX, float startY,
            float controlX1, float controlY1, float controlX2, float controlY2);

    void drawPath(Canvas2 renderPipeline, FillStyle style, Point position, Point extent, Path2 path);
}
