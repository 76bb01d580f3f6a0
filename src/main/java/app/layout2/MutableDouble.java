package app.layout2;

/**
 * A double passed by reference: a callee stores a result in it for the caller to read.
 */
final class MutableDouble {
    private double value;

    MutableDouble(double value) {
        this.value = value;
    }

    final double get() {
        return this.value;
    }

    final void set(double value) {
        this.value = value;
    }

    final double getValue() {
        return this.value;
    }

    final void setValue(double value) {
        this.value = value;
    }
}
