package app.core;

/**
 * Where a line meets a curve segment: up to two hits, each with its curve parameter and point,
 * and whether the first and last hits lie inside the line's span.
 */
final class Intersection {
    private static final Intersection NONE = new Intersection(false, false, false, 0, new long[0], new float[0]);

    private final boolean found;
    private final boolean firstInterior;
    private final boolean lastInterior;
    private final int count;
    private final long[] points;
    private final float[] params;

    Intersection(boolean found, boolean firstInterior, boolean lastInterior, int count, long[] points, float[] params) {
        this.found = found;
        this.firstInterior = firstInterior;
        this.lastInterior = lastInterior;
        this.count = count;
        this.points = points;
        this.params = params;
    }

    /**
     * The result for no hit.
     */
    static Intersection none() {
        return NONE;
    }

    final boolean isFound() {
        return this.found;
    }

    final boolean isFirstInterior() {
        return this.firstInterior;
    }

    final boolean isLastInterior() {
        return this.lastInterior;
    }

    final int getCount() {
        return this.count;
    }

    /**
     * The packed points of the hits, first hit first.
     */
    final long[] getPoints() {
        return this.points;
    }

    /**
     * The curve parameters of the hits, in [0, 1].
     */
    final float[] getParams() {
        return this.params;
    }
}
