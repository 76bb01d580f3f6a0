package app.layout;

/**
 * An operation over pairs of numbers that Regression.mergeOperands feeds from two ranges walked
 * side by side (SUMX2MY2, PEARSON, CHITEST ...). Each accept returns null to go on or an error
 * that ends the walk; result gives the value after the last pair, emptyResult the value when no
 * pair was fed.
 */
abstract class BinaryOperator2 {

    /**
     * What a pair with a blank side stands for: null skips the pair (the default), a number stands
     * in for the blank, an error makes blanks fail with that error.
     */
    Operand defaultValue() {
        return null;
    }

    /** Feeds one pair. */
    abstract Operand accept(double first, double second);

    /** Feeds the same pair count times; by default one accept per copy, stopping at an error. */
    Operand acceptRepeated(double first, double second, int count) {
        for (int i = 0; i < count; i++) {
            Operand signal = accept(first, second);
            if (signal != null && signal.isModified()) {
                return signal;
            }
        }
        return null;
    }

    /** The value after the last pair. */
    abstract Operand result();

    /** The value when no pair was fed. */
    abstract Operand emptyResult();
}
