/*
 * Rectangle fixed at construction and stored as its four edges. Width and height are derived as
 * right − left and bottom − top, so (10, 20, 110, 70) gives width 100 and height 50; getX and getY
 * return the left and top edges.
 */
package app.layout2;

final class Bounds {
    private float left;

    private float top;

    private float right;

    private float bottom;

    Bounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    final float getBottom() {
        return this.bottom;
    }

    final float getRight() {
        return this.right;
    }

    final float getLeft() {
        return this.left;
    }

    final float getTop() {
        return this.top;
    }

    final float getX() {
        return this.left;
    }

    final float getY() {
        return this.top;
    }

    final float getWidth() {
        return this.right - this.left;
    }

    final float getHeight() {
        return this.bottom - this.top;
    }
}
