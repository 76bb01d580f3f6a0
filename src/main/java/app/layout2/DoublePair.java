/*
 * Mutable pair of two doubles, with a check that both are finite and a component-wise comparison
 * against another pair.
 */
package app.layout2;

import app.core.MathUtil;

final class DoublePair {

    private double first;

    private double second;

    final double getSecond() {
        return second;
    }

    final double getFirst() {
        return first;
    }

    final boolean isFinite() {
        return Double.isFinite(first) && Double.isFinite(second);
    }

    final void setSecond(double value) {
        second = value;
    }

    final void setFirst(double value) {
        first = value;
    }

    /**
     * True when either component is larger, so (3, 1) exceeds (2, 5) even though its second value
     * is smaller.
     */
    final boolean exceeds(DoublePair other) {
        return first > other.first || second > other.second;
    }

    DoublePair(double first, double second) {
        this.first = first;
        this.second = second;
    }

    DoublePair() {
    }
}
