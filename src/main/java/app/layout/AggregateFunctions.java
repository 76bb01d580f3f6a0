package app.layout;

/**
 * The aggregate worksheet functions (SUM, COUNT, MIN, MAX, AVERAGE, VAR, PRODUCT, MODE ...): the
 * arguments are fed, value by value, to the function's Aggregator, which keeps the running
 * result.
 */
final class AggregateFunctions {

    private AggregateFunctions() {
    }

    /**
     * Feeds the arguments to agg and gives its result. A reference or array argument is walked
     * cell by cell (its values are "visited": the aggregator skips the texts and booleans that a
     * range holds); an argument given directly is applied as one value, so that a boolean or a
     * number written as text counts. The first error or stop signal an aggregator returns ends
     * the aggregation and is the result. options: further option bits of the call (none are
     * defined; the callers pass 0).
     */
    static Operand aggregate(Aggregator agg, Operand[] args, EvalContext ctx, int options) {
        if (args != null) {
            for (Operand arg : args) {
                Operand signal;
                if (arg.isScalar()) {
                    signal = agg.apply(arg, ctx, false);
                } else {
                    Grid values = arg.getFactor(ctx, 64);
                    signal = SpanFactory.findMatchingElement(values, agg, ctx, true, true);
                    values.setFlag(true);
                }
                if (signal != null && signal.isModified()) {
                    return signal;
                }
            }
        }
        return agg.getDefault();
    }

    /**
     * CONCATENATE(text1, ...): each argument evaluated to one value (a reference gives the value
     * its implicit intersection gives) and joined as text; the first error is the result.
     */
    static Operand concatenate(Operand[] args, EvalContext ctx) {
        StringBuilder text = new StringBuilder();
        for (Operand arg : args) {
            Operand value = arg.inverse(ctx);
            if (value.isError()) {
                return value;
            }
            EmptyValue part = value.toText(ctx);
            if (part == null) {
                return ErrorValue.VALUE;
            }
            text.append(part.getValue());
        }
        return new EmptyValue(text.toString());
    }

    /**
     * SUBTOTAL(function_num, ref1, ...): the references aggregated by the function the number
     * names -- 1 AVERAGE, 2 COUNT, 3 COUNTA, 4 MAX, 5 MIN, 6 PRODUCT, 7 STDEV, 8 STDEVP, 9 SUM,
     * 10 VAR, 11 VARP, and 101 to 111 the same. Not done here: leaving out the cells that hold
     * SUBTOTAL themselves and, for 101 to 111, the hidden rows. Other numbers give VALUE.
     */
    static Operand subtotal(Operand[] args, EvalContext ctx) {
        double[] number = new double[1];
        ErrorValue error = ArgumentHelper.collectNumbers(args, ctx, 0, number, 7);
        if (error != null) {
            return error;
        }
        Aggregator agg;
        switch ((int) number[0] % 100) {
            case 1:
                agg = new RunningMean(false, false);
                break;
            case 2:
                agg = new CountAccumulator(false);
                break;
            case 3:
                agg = new CountAccumulator(true);
                break;
            case 4:
                agg = new MaxTracker(false, false);
                break;
            case 5:
                agg = new MinValueTracker(false, false);
                break;
            case 6:
                agg = new ProductAccumulator(false);
                break;
            case 7:
                agg = new StatisticAccumulator(12);
                break;
            case 8:
                agg = new StatisticAccumulator(193);
                break;
            case 9:
                agg = new SumAggregator(false);
                break;
            case 10:
                agg = new VarianceAccumulator(false, false, false);
                break;
            case 11:
                agg = new VarianceAccumulator(true, false, false);
                break;
            default:
                return ErrorValue.VALUE;
        }
        if ((int) number[0] > 111 || ((int) number[0] > 11 && (int) number[0] < 101)) {
            return ErrorValue.VALUE;
        }
        Operand[] refs = java.util.Arrays.copyOfRange(args, 1, args.length);
        return aggregate(agg, refs, ctx, 0);
    }

    /**
     * NPV(rate, value1, ...): the values discounted by (1 + rate)^k for the k-th value, summed by
     * WeightedSumAccumulator; a rate of -1 gives DIV/0.
     */
    static Operand npv(Operand[] args, EvalContext ctx) {
        double[] rate = new double[1];
        ErrorValue error = ArgumentHelper.collectNumbers(args, ctx, 0, rate, 7);
        if (error != null) {
            return error;
        }
        if (rate[0] == -1.0) {
            return ErrorValue.DIV_ZERO;
        }
        Operand[] values = java.util.Arrays.copyOfRange(args, 1, args.length);
        return aggregate(new WeightedSumAccumulator(false, rate[0]), values, ctx, 0);
    }

    /**
     * SUMPRODUCT(array1, [array2], ...): the sum of the products of the arrays' corresponding
     * elements. The arrays must all have the same rows and columns (else #VALUE!); an element
     * that is no number counts as 0; an error element is the result.
     */
    static Operand sumProduct(Operand[] args, EvalContext ctx) {
        int count = args.length;
        Grid[] grids = new Grid[count];
        try {
            int rows = -1;
            int columns = -1;
            for (int i = 0; i < count; i++) {
                Grid grid = args[i].getFactor(ctx, 64);
                grids[i] = grid;
                int r = grid.size() == 4 ? 1 : grid.depth();
                int c = grid.size() == 4 ? 1 : grid.length2();
                if (i == 0) {
                    rows = r;
                    columns = c;
                } else if (r != rows || c != columns) {
                    return ErrorValue.VALUE;
                }
            }
            double sum = 0.0;
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    double product = 1.0;
                    for (int i = 0; i < count; i++) {
                        Operand value = grids[i].valueAt(row, column);
                        if (value.isError()) {
                            return value;
                        }
                        product *= value.size() == 1 ? ((NumberValue2) value).doubleValue() : 0.0;
                    }
                    sum += product;
                }
            }
            return new NumberValue2(sum);
        } finally {
            for (Grid grid : grids) {
                if (grid != null) {
                    grid.setFlag(true);
                }
            }
        }
    }
}
