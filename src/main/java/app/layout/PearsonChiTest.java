package app.layout;

/**
 * CHITEST / CHISQ.TEST (functions 306 and 511) as a pair operator for Regression.mergeOperands:
 * each (actual, expected) pair adds (actual - expected)^2 / expected to the chi-square
 * statistic, and the result is its upper-tail probability for the degrees of freedom
 * Regression.dispatchPairwise computes from the shape of the actual range. An expected value of
 * 0 ends the walk with DIV/0; a walk without pairs gives DIV/0 as well.
 */
class PearsonChiTest extends BinaryOperator2 {
    private final int degreesOfFreedom;
    private double statistic;
    private boolean hasPairs;

    PearsonChiTest(int degreesOfFreedom) {
        this.degreesOfFreedom = degreesOfFreedom;
    }

    /** Blank cells are skipped (no stand-in value). */
    @Override
    public Operand defaultValue() {
        return null;
    }

    @Override
    public Operand accept(double actual, double expected) {
        return acceptRepeated(actual, expected, 1);
    }

    /** A run of count equal pairs. */
    @Override
    public Operand acceptRepeated(double actual, double expected, int count) {
        if (expected == 0.0) {
            return ErrorValue.DIV_ZERO;
        }
        double diff = actual - expected;
        this.statistic += (diff * diff / expected) * count;
        this.hasPairs = true;
        return null;
    }

    @Override
    public Operand result() {
        if (!this.hasPairs) {
            return emptyResult();
        }
        return Distributions.chiSquareSurvival(this.statistic, this.degreesOfFreedom);
    }

    @Override
    public Operand emptyResult() {
        return ErrorValue.DIV_ZERO;
    }
}
