package app.layout2;

/**
 * A float passed by reference: a callee stores a result in it for the caller to read.
 */
final class MutableFloat {
    private float value;

    MutableFloat(float value) {
        this.value = value;
    }

    final float get() {
        return this.value;
    }

    final void set(float value) {
        this.value = value;
    }
}
