package app.core;

/**
 * The outcome of clipping two path ends against each other: the clipped first and second paths,
 * or, when they do not cross, the point where the lines through their end edges meet (the
 * bound), which joins them instead.
 */
final class ClipResult {
    private boolean forward;
    private boolean backward;
    private PointList firstOutput;
    private PointList secondOutput;
    private boolean crossing;
    private long bound;

    final boolean isForward() {
        return this.forward;
    }

    final void setForward(boolean forward) {
        this.forward = forward;
    }

    final boolean isBackward() {
        return this.backward;
    }

    final void setBackward(boolean backward) {
        this.backward = backward;
    }

    final PointList getFirstOutput() {
        return this.firstOutput;
    }

    final void setFirstOutput(PointList firstOutput) {
        this.firstOutput = firstOutput;
    }

    final PointList getSecondOutput() {
        return this.secondOutput;
    }

    final void setSecondOutput(PointList secondOutput) {
        this.secondOutput = secondOutput;
    }

    /** Same as {@link #getFirstOutput()}. */
    final PointList getLeft() {
        return this.firstOutput;
    }

    /** Same as {@link #getSecondOutput()}. */
    final PointList getRight() {
        return this.secondOutput;
    }

    /**
     * Marks that the ends are joined through the bound rather than clipped.
     */
    final void enableOffset() {
        this.crossing = true;
    }

    final void setOffset(long bound) {
        this.bound = bound;
    }

    /**
     * True when the ends are joined through {@link #getBound()}.
     */
    final boolean isCrossing() {
        return this.crossing;
    }

    final long getBound() {
        return this.bound;
    }
}
