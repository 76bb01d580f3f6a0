/*
 * A shape that places each point at a running position, then advances that position by the point's
 * advance. After every point, applyPoint shifts the shape and resets the bounds so the covered
 * span is centered on zero. mapPoint computes the same bounds without changing anything, and
 * scaled starts a new shape at the top edge offset by delta.
 */
package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;

final class SlideRangeLayout extends MoveableShape {

    public SlideRangeLayout(long point) {
        super(point);
    }

    @Override
    public final void applyPoint(BitUtil point) {
        float height = Math.max(getBounds().getHeight(), point.getHeight());
        float minY = getBounds().getMinY();
        float maxY = getBounds().getMaxY();
        // An extended point widens the span to cover [running, running + point width]. Bounds
        // 0..10, running 8 and width 6 give the span 0..14.
        if (point.isExtended()) {
            minY = Math.min(minY, getWidthValue());
            maxY = Math.max(maxY, getWidthValue() + point.getWidth());
        }

        float width = maxY - minY;
        // Continuing that example, the span 0..14 has width 14 and center 7, so the bounds become
        // x -7 with width 14.
        float center = (minY + maxY) / 2;
        // The point is placed at the running position before that position advances.
        point.setPoint(PackedPoint.pack(getWidthValue(), getBounds().getY()));
        getPoints().add(point);
        setWidthValue(getWidthValue() + point.getAdvance());
        shiftBy(-center);
        setPosition(new Rectangle(-width / 2, getBounds().getY(), width, height));
    }

    @Override
    public final Rectangle mapPoint(BitUtil point) {
        // Mirrors the arithmetic in applyPoint, so the two must be changed together.
        float height = Math.max(getBounds().getHeight(), point.getHeight());
        float minY = getBounds().getMinY();
        float maxY = getBounds().getMaxY();
        if (point.isExtended()) {
            minY = Math.min(minY, getWidthValue());
            maxY = Math.max(maxY, getWidthValue() + point.getWidth());
        }

        float width = maxY - minY;
        return new Rectangle(-width / 2, getBounds().getY(), width, height);
    }

    @Override
    public final MoveableShape scaled(boolean offsetVariant, float delta) {
        // offsetVariant selects OffsetBlock instead of another SlideRangeLayout, both placed at
        // top + delta.
        return offsetVariant ?
            new OffsetBlock(PackedPoint.pack(0.0F, getBounds().getTop() + delta)) :
            new SlideRangeLayout(PackedPoint.pack(0.0F, getBounds().getTop() + delta));
    }
}
