/*
 * Pairs a point with horizontal and vertical float offsets; the no-argument constructor leaves the
 * point null and both offsets zero.
 */
package app.layout;

final class AnchorPoint {
    Point anchor;
    float offsetX;
    float offsetY;

    public AnchorPoint() {
    }

    AnchorPoint(Point point, float horizontalOffset,
                float verticalOffset) {
        this.anchor = point;
        this.offsetX = horizontalOffset;
        this.offsetY = verticalOffset;
    }
}
