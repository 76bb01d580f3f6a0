package app.layout2;

final class IntPair2 {

    /**
     * Both parts at Integer.MIN_VALUE mark the empty pair.
     */
    static IntPair2 EMPTY = new IntPair2(
            Integer.MIN_VALUE, Integer.MIN_VALUE);
    private int first;
    private int second;

    public IntPair2() {
    }

    IntPair2(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        // Subclasses never compare equal.
        if (obj != null) {
            Class<?> objClass = obj.getClass();
            if (IntPair2.class == objClass) {
                return sameAs((IntPair2) obj);
            }
        }

        return false;
    }

    /**
     * Both arguments must be non-null.
     */
    public static boolean equal(IntPair2 a, IntPair2 b) {
        return a.sameAs(b);
    }

    @Override
    public final int hashCode() {
        // Example: (1, 2) hashes to 397 ^ 2 = 399.
        return (397 * this.first) ^ this.second;
    }

    final int getFirst() {
        return first;
    }

    final int getSecond() {
        return second;
    }

    /** Whether a and b hold the same two parts (both must be non-null; same as equal). */
    static boolean matches(IntPair2 a, IntPair2 b) {
        return equal(a, b);
    }

    /** Whether this is the empty pair (both parts Integer.MIN_VALUE, see EMPTY). */
    final boolean isEmpty() {
        return sameAs(EMPTY);
    }

    /** The first part: for a run's fit-text pair, the region id that joins its runs. */
    final int getKey() {
        return first;
    }

    private boolean sameAs(IntPair2 intPair) {
        return this.first == intPair.first && this.second == intPair.second;
    }
}
