/*
 * Computes an outline that alternates between outer spikes and inner notches. Each vertex is a
 * fixed fraction of the bounds' width and height, offset from the bounds' top-left corner, so
 * position comes from bounds itself.
 */
package app.layout;


// Jagged outline made of 24 points
class PolygonShape extends BaseBorder {
    PolygonShape(Canvas2 graphics, float x, float y, BorderStyle2 border) {
        super(graphics, x, y, border);
    }

    @Override
    Path2 createPath(Rect3 bounds) {
        float startX = bounds.getX();
        float startY = bounds.getY();
        float width = bounds.getWidth();
        float height = bounds.getHeight();
        // Even indices are the spikes and odd indices the notches; spikes 4, 10, 16 and 22 touch
        // the top, right, bottom and left edges. With bounds (0, 0, 200, 100), point 10 is (200,
        // 61.52).
        Point[] p = new Point[]{
                new Point(startX + width * 0.015F, startY + height * 0.105F),
                new Point(startX + width * 0.3369F, startY + height * 0.2916F),
                new Point(startX + width * 0.3841F, startY + height * 0.105F),
                new Point(startX + width * 0.5F, startY + height * 0.2682F),
                new Point(startX + width * 0.6717F, startY + height * 0.0F),
                new Point(startX + width * 0.6545F, startY + height * 0.2478F),
                new Point(startX + width * 0.8519F, startY + height * 0.207F),
                new Point(startX + width * 0.7725F, startY + height * 0.3382F),
                new Point(startX + width * 0.9742F, startY + height * 0.3761F),
                new Point(startX + width * 0.8155F, startY + height * 0.484F),
                new Point(startX + width * 1.0F, startY + height * 0.6152F),
                new Point(startX + width * 0.779F, startY + height * 0.6006F),
                new Point(startX + width * 0.8412F, startY + height * 0.8367F),
                new Point(startX + width * 0.6502F, startY + height * 0.6706F),
                new Point(startX + width * 0.6137F, startY + height * 0.9155F),
                new Point(startX + width * 0.4871F, startY + height * 0.691F),
                new Point(startX + width * 0.3927F, startY + height * 1.0F),
                new Point(startX + width * 0.3562F, startY + height * 0.7201F),
                new Point(startX + width * 0.221F, startY + height * 0.8192F),
                new Point(startX + width * 0.2618F, startY + height * 0.6443F),
                new Point(startX + width * 0.0064F, startY + height * 0.6764F),
                new Point(startX + width * 0.1695F, startY + height * 0.5481F),
                new Point(startX + width * 0.0F, startY + height * 0.3994F),
                new Point(startX + width * 0.2124F, startY + height * 0.3557F)

        };
        // The path is returned after addPolygon alone, with no closeFigure step.
        Path2 path = new Path2();
        path.addPolygon(p);
        return path;
    }

}
