package app.layout2;

/**
 * How many label slots of an axis an extent takes: chart axes skip labels by this count when a
 * label is wider (or taller) than the room one category gives it.
 */
final class IntervalFit {

    private IntervalFit() {
    }

    /**
     * 0 when the extent fits the slot (up to and including its size); otherwise the number of
     * slots it covers, rounded up: slot 100 and extent 250 give 3.
     */
    static int slotsNeeded(float slot, float extent) {
        if (extent <= slot) {
            return 0;
        }
        return (int) Math.ceil(extent / slot);
    }
}
