/*
 * Holds an x and a y set once in the constructor; only getters read them.
 */
package app.layout2;

final class FloatPair {
    private float x;
    private float y;

    FloatPair(float x, float y) {
        this.x = x;
        this.y = y;
    }

    final float getX() {
        return this.x;
    }

    final float getY() {
        return this.y;
    }
}
