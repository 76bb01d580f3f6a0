/*
 * A binary aggregator. accept adds one pair's term, acceptRepeated adds it count times, result
 * wraps the running total as a number, and emptyResult gives a division-by-zero error.
 */
package app.layout;

// Accumulates the sum of x*x - y*y over pairs of values.

class SumOfSquaresDiff extends BinaryOperator2 {
    private double sum = 0;

    @Override
    public Operand result() {
        return new NumberValue2(this.sum);
    }

    @Override
    public Operand accept(double x, double y) {
        this.sum += (x * x) - (y * y);
        return null;
    }

    /**
     * Equal x and y return FALSE without changing the sum. Otherwise the term is scaled by count:
     * x=3, y=2, count=4 adds (9-4)*4 = 20.
     */
    @Override
    public Operand acceptRepeated(double x, double y, int count) {
        if (x == y) {
            return BooleanValue.FALSE_INSTANCE;
        }
        this.sum += ((x * x) - (y * y)) * count;
        return null;

    }

    @Override
    public Operand emptyResult() {
        return ErrorValue.DIV_ZERO;
    }


}
