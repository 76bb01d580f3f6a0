package app.layout;

import app.layout.common.util.AngleMath;
import app.layout.common.util.geom.Size;
import app.layout.common.util.geom.draw.Path2;

class RoundedRectPathShape extends ShapeBase {
    RoundedRectPathShape(Canvas2 canvas, float x, float y,
                         LayoutItem item) {
        super(canvas, x, y, item);
    }

    @Override
    app.layout.common.util.geom.draw.Path2 buildPath(app.layout.common.util.geom.Rect3 rect3) {
        app.layout.common.util.geom.draw.Path2 path2 = new Path2();
        app.layout.common.util.geom.Point[] pointfs = new app.layout.common.util.geom.Point[8];
        float f;
        // The radius is the first adjust value as a fraction of 21600 of the shorter side. A
        // shorter side of 100 with value 5400 gives 25. Without adjust values the radius is 13% of
        // the height.
        if (widget.avDic.entries.size()>0) {
            f = (Math.min(rect3.getWidth(), rect3.getHeight())
                 * AngleMath
                         .toFloat((((Attribute2)
                              widget.avDic.entries.get(0))).getValue())
                 / 21600.0F);

        } else
            f = rect3.getHeight() * 0.13F;
        // A zero or negative radius gives a plain closed rectangle.
        if (f <= 0.0F) {
            path2.addRect(rect3);
            path2.closePath();
            return path2;
        }
        // The corner box is a square with the radius doubled as its side.
        Size size = new Size (f * 2.0F, f * 2.0F);

        // This moves the caller's rect3 origin f up and left of initialX/initialY, so the argument
        // is changed in place. The corner box starts at that shifted origin.
        rect3.setX(initialX + -f);
        rect3.setY(initialY + -f);
        app.layout.common.util.geom.Rect3 cornerRect = new app.layout.common.util.geom.Rect3(rect3.getLocation(),
                                                                       size);
        // The eight points are where the straight edges meet the corners, each f in from a corner.
        pointfs[0] = (new app.layout.common.util.geom.Point(initialX + f, initialY));
        pointfs[1] = (new app.layout.common.util.geom.Point(
                               rect3.getWidth() - f + initialX, initialY));
        pointfs[2] = (new app.layout.common.util.geom.Point(
                               rect3.getWidth() + initialX, initialY + f));
        pointfs[3] = (new app.layout.common.util.geom.Point(
                               rect3.getWidth() + initialX,
                               rect3.getHeight() - f + initialY));
        pointfs[4] = (new app.layout.common.util.geom.Point(
                               rect3.getWidth() - f + initialX,
                               rect3.getHeight() + initialY));
        pointfs[5] = (new app.layout.common.util.geom.Point(
                               initialX + f, rect3.getHeight() + initialY));
        pointfs[6] = (new app.layout.common.util.geom.Point(
                               initialX,
                               rect3.getHeight() - f + initialY));
        pointfs[7] = (new app.layout.common.util.geom.Point(
                               initialX, f + initialY));
        // The path runs left edge, top-left arc, top edge, and on clockwise. The corner box is
        // moved to getMaxX and getMaxY between arcs, and the left edge is added again at the end.
        path2.addLineBetween(pointfs[6], pointfs[7]);
        path2.addArcInRect(cornerRect, 90.0F, -90F);
        path2.addLineBetween(pointfs[0], pointfs[1]);
        cornerRect.setX(rect3.getMaxX());
        path2.addArcInRect(cornerRect, 180F, -90F);
        path2.addLineBetween(pointfs[2], pointfs[3]);
        cornerRect.setY(rect3.getMaxY());
        path2.addArcInRect(cornerRect, 270F, -90F);
        path2.addLineBetween(pointfs[4], pointfs[5]);
        cornerRect.setX(rect3.getMinX());
        path2.addArcInRect(cornerRect, 360F, -90F);
        path2.addLineBetween(pointfs[6], pointfs[7]);
        return path2;
    }
}
