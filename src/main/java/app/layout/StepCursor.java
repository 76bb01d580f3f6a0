package app.layout;

/**
 * Cursor that advances over an index range by a constant step.
 */
class StepCursor extends BoundedCursor {
    private final int step;
    private int current; // position before the next step

    StepCursor(IndexSource ref, int lowerBound, int upperBound, int lowIndex, int highIndex, int step) {
        super(ref, lowerBound, upperBound, lowIndex, highIndex);
        this.step = step;
        // The fields, as reset() reads them: the parameters named upperBound and lowIndex reach
        // BoundedCursor as its start position and its upper key (IndexSet.iterate passes first,
        // low, last, high).
        this.current = this.lowIndex - step;
    }

    @Override
    public int next() {
        current += this.step;
        return (current > highIndex) ? (-current - 1) : current;
    }

    @Override
    public void reset() {
        current = lowIndex - step;
    }

    @Override
    protected void accept(int foundIndex) {
        current = foundIndex < 0 ? (-1 - foundIndex) - step : foundIndex;
    }

    @Override
    public void seek(int index) {
        if (index <= lowerBound) {
            current = (lowIndex - step);
        }
        else if (index == upperBound) {
            current = (highIndex - step);
        }
        else if (upperBound > -1 && index > upperBound) {
            current = highIndex;
        }
        else {
            current = source.findInRange(index, lowIndex, highIndex);
            if (current < 0) {
                current = -current - 1;
            }
            current -= step;
        }
    }
}
