/*
 * Pairs a float matrix fixed at construction with a polygon owner that starts null and may be set
 * or replaced later.
 */
package app.layout2;

import app.core.FloatMatrix;

final class OwnedTransform {
    private Polygon owner;
    private FloatMatrix matrix;

    OwnedTransform(FloatMatrix matrix) {
        this.matrix = matrix;
    }

    final Polygon getOwner() {
        return this.owner;
    }

    final void setOwner(Polygon value) {
        this.owner = value;
    }

    final FloatMatrix getMatrix() {
        return this.matrix;
    }
}
