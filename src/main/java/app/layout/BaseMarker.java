/*
 * Keeps running sums of x, y, xy, xx and yy over paired values, and result turns them into the
 * Pearson correlation coefficient. The accept methods only update the sums, so all pairs must be
 * fed in before result is read.
 */
package app.layout;

class BaseMarker extends BinaryOperator2 {

    private double sumX = 0;
    private double sumY = 0;
    private double sumXY = 0;
    private double sumXX = 0;
    private double sumYY = 0;
    private int n = 0;

    @Override
    public Operand result() {
        // Each factor is zero when all x or all y are equal, and also for a single pair: for x=2
        // alone, 1·4 − 2·2 = 0.
        double div = (n * sumXX - sumX * sumX) * (n * sumYY - sumY * sumY);
        if (div == 0)
            return ErrorValue.DIV_ZERO;
        return new NumberValue2((n * sumXY - sumX * sumY) / Math.sqrt(div));
    }

    @Override
    public Operand accept(double x, double y) {
        ++n;
        sumX += x;
        sumY += y;
        sumXY += x * y;
        sumXX += x * x;
        sumYY += y * y;
        return null;
    }

    @Override
    public Operand acceptRepeated(double x, double y, int weight) {
        // A weighted pair counts as weight copies: weight 3 with x=2 adds 6 to sumX and 12 to
        // sumXX.
        n += weight;
        double wx = x * weight;
        sumX += wx;
        sumXY += wx * y;
        sumXX += wx * x;
        wx = weight * y;
        sumY += wx;
        sumYY += wx * y;
        return null;
    }

    @Override
    public Operand emptyResult() {
        return ErrorValue.DIV_ZERO;
    }
}
