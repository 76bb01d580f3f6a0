package app.core;

/**
 * Where two curve segments cross: for each crossing, its parameter on the first segment and on
 * the second, at the same index.
 */
final class Crossings {
    private static final Crossings NONE = new Crossings(false, 0, FloatList.create(), FloatList.create());

    private final boolean found;
    private final int count;
    private final FloatList firstParams;
    private final FloatList secondParams;

    Crossings(boolean found, int count, FloatList firstParams, FloatList secondParams) {
        this.found = found;
        this.count = count;
        this.firstParams = firstParams;
        this.secondParams = secondParams;
    }

    /**
     * The result for segments that do not cross.
     */
    static Crossings none() {
        return NONE;
    }

    final boolean isFound() {
        return this.found;
    }

    final int getCount() {
        return this.count;
    }

    final FloatList getFirstParams() {
        return this.firstParams;
    }

    final FloatList getSecondParams() {
        return this.secondParams;
    }
}
