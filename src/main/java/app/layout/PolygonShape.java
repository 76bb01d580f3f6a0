package app.layout;

import d.c.a.jm.a.b.a.Path2;

// Jagged outline made of 24 points
class PolygonShape extends ShapeBase {
    PolygonShape(Canvas2 graphics, float x, float y, BorderStyle2 border) {
        super(graphics, x, y, border);
    }

    @Override
    d.c.a.jm.a.b.a.Path2 createPath(d.c.a.jm.a.b.Rect3 bounds) {
        float startX = bounds.getX();
        float startY = bounds.getY();
        float width = bounds.getWidth();
        float height = bounds.getHeight();
        // The points at indices 4, 10, 16 and 22 touch the top, right, bottom and left edges of
        // the bounds.
        d.c.a.jm.a.b.Point[] p = new d.c.a.jm.a.b.Point[]{
                new d.c.a.jm.a.b.Point(startX + width * 0.015F, startY + height * 0.105F),
                new d.c.a.jm.a.b.Point(startX + width * 0.3369F, startY + height * 0.2916F),
                new d.c.a.jm.a.b.Point(startX + width * 0.3841F, startY + height * 0.105F),
                new d.c.a.jm.a.b.Point(startX + width * 0.5F, startY + height * 0.2682F),
                new d.c.a.jm.a.b.Point(startX + width * 0.6717F, startY + height * 0.0F),
                new d.c.a.jm.a.b.Point(startX + width * 0.6545F, startY + height * 0.2478F),
                new d.c.a.jm.a.b.Point(startX + width * 0.8519F, startY + height * 0.207F),
                new d.c.a.jm.a.b.Point(startX + width * 0.7725F, startY + height * 0.3382F),
                new d.c.a.jm.a.b.Point(startX + width * 0.9742F, startY + height * 0.3761F),
                new d.c.a.jm.a.b.Point(startX + width * 0.8155F, startY + height * 0.484F),
                new d.c.a.jm.a.b.Point(startX + width * 1.0F, startY + height * 0.6152F),
                new d.c.a.jm.a.b.Point(startX + width * 0.779F, startY + height * 0.6006F),
                new d.c.a.jm.a.b.Point(startX + width * 0.8412F, startY + height * 0.8367F),
                new d.c.a.jm.a.b.Point(startX + width * 0.6502F, startY + height * 0.6706F),
                new d.c.a.jm.a.b.Point(startX + width * 0.6137F, startY + height * 0.9155F),
                new d.c.a.jm.a.b.Point(startX + width * 0.4871F, startY + height * 0.691F),
                new d.c.a.jm.a.b.Point(startX + width * 0.3927F, startY + height * 1.0F),
                new d.c.a.jm.a.b.Point(startX + width * 0.3562F, startY + height * 0.7201F),
                new d.c.a.jm.a.b.Point(startX + width * 0.221F, startY + height * 0.8192F),
                new d.c.a.jm.a.b.Point(startX + width * 0.2618F, startY + height * 0.6443F),
                new d.c.a.jm.a.b.Point(startX + width * 0.0064F, startY + height * 0.6764F),
                new d.c.a.jm.a.b.Point(startX + width * 0.1695F, startY + height * 0.5481F),
                new d.c.a.jm.a.b.Point(startX + width * 0.0F, startY + height * 0.3994F),
                new d.c.a.jm.a.b.Point(startX + width * 0.2124F, startY + height * 0.3557F)

        };
        // Unlike BubbleShape2, no closePath call follows the points.
        Path2 path = new Path2();
        path.addPoints(p);
        return path;
    }

}
