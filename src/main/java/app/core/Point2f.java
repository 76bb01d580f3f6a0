/*
 * Immutable pair of float coordinates, set once by the package-private constructor.
 */
package app.core;

final class Point2f
{
    private float xCoord;
    private float yCoord;

    Point2f(final float xCoord, final float yCoord) {
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    final float getXCoord() {
        return this.xCoord;
    }

    final float getYCoord() {
        return this.yCoord;
    }
}
