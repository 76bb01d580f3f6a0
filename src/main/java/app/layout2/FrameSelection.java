package app.layout2;

/**
 * What a {@link FrameStepper} hands to its {@link ResultListener}: the frame that matched, with
 * its index and weight, and the style table filled while it was looked for.
 */
public final class FrameSelection {

    private final WeightedIndex match;
    private final DefaultStyleTable table;

    FrameSelection(WeightedIndex match, DefaultStyleTable table) {
        this.match = match;
        this.table = table;
    }

    public int getIndex() {
        return match.getIndex();
    }

    public double getWeight() {
        return match.getWeight();
    }

    final DefaultStyleTable getTable() {
        return table;
    }
}
