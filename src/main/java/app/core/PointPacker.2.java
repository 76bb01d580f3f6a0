package app.core;

final class PointPacker {

    static long[] toPackedCoords(BoxElement element) {
        float left = element.getBounds().getLeft();
        float right = element.getBounds().getRight();
        // Both points use half the height as Y. Example: top 10 and bottom 30 give 10.
        float halfHeight = (element.getBounds().getBottom() - element.getBounds().getTop()) / 2.0F;
        return new long[] { PackedPoint.pack(left, halfHeight), PackedPoint.pack(right, halfHeight) };
    }
}
