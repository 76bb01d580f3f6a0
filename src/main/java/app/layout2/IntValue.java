package app.layout2;

/**
 * A size kept as a whole number of hundredths of a point (DrawingML sz and spcPts values), so
 * 1800 is 18 points.
 */
final class IntValue {
    private int value;

    IntValue() {
    }

    IntValue(int value) {
        this.value = value;
    }

    /**
     * The size for a value already in hundredths of a point, rounded to the nearest whole one.
     */
    static IntValue of(double value) {
        return new IntValue((int) Math.round(value));
    }

    final int getValue() {
        return this.value;
    }

    /**
     * The size in points.
     */
    final double toDoubleValue() {
        return this.value / 100.0;
    }

    final IntValue copy() {
        return new IntValue(this.value);
    }

}
