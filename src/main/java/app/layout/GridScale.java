/*
 * Converts between step indexes and offsets with a scale stored as one sixteenth of the size,
 * dividing by it in offsetAt and multiplying by it in lastIndexAt.
 */
package app.layout;

class GridScale implements IndexedStore {
    private static final int[] steps = {};
    private double scale;

    public GridScale(double size) {
        // A size of 32 gives a scale of 2, so offsetAt(10) returns 5.
        this.scale = size / 16.0d;
    }

    public static boolean isValidStep(int step) {
        return step > 40 && step < steps.length;
    }

    @Override
    public int lengthAt(int stepIndex) {
        if (stepIndex < steps.length) {
            return steps[stepIndex];
        }
        // Outside the table the length is the index times 16, e.g. 3 gives 48.
        return stepIndex << 4;
    }

    @Override
    public int offsetAt(int step) {
        return (int) (((double) step) / this.scale);
    }

    @Override
    public int rankAt(int stepIndex) {
        return stepIndex >> 4;
    }

    @Override
    public void setScale(double newScale) {
        this.scale = newScale / 16.0d;
    }

    @Override
    public double doubleAt(int startAt) {
        return ((double) startAt) / 320.0d;
    }

    @Override
    public int lastIndexAt(int row) {
        return (int) (((double) row) * this.scale);
    }
}
