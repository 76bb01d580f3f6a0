package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The data-field aggregation of a pivot table: aggregate summarizes the values gathered for one
 * cell with the data field's summary function (the field's function code: 0 sum, 1 count, 2
 * average, 3 max, 4 min, 5 product, 6 count of numbers, 7 stdev, 8 stdevp, 9 var, 10 varp); an
 * instance keeps the top (or bottom) items of a field by their value, for the top-10 filter.
 */
final class PivotAggregator {

    /** True to keep the highest values, false the lowest. */
    private final boolean top;

    /** How many items are kept. */
    private final int count;

    private final ArrayList<Object> values = new ArrayList<>();

    private final ArrayList<Object> items = new ArrayList<>();

    PivotAggregator(boolean top, int count) {
        this.top = top;
        this.count = count;
    }

    /** Adds an item with its value (a number; other values are never kept). */
    void add(Object value, Object item) {
        this.values.add(value);
        this.items.add(item);
    }

    /**
     * The kept items with their values: the count items with the highest (top) or lowest numeric
     * values, ties broken by the order they were added.
     */
    HashMap getMap() {
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < this.values.size(); i++) {
            if (toNumber(this.values.get(i)) != null) {
                order.add(i);
            }
        }
        order.sort((a, b) -> {
            double x = toNumber(this.values.get(a));
            double y = toNumber(this.values.get(b));
            int c = Double.compare(x, y);
            return this.top ? -c : c;
        });
        HashMap map = new HashMap();
        for (int i = 0; i < order.size() && i < this.count; i++) {
            int k = order.get(i);
            map.put(this.items.get(k), this.values.get(k));
        }
        return map;
    }

    /**
     * The summary of values with the summary function. count is the number of source records the
     * values came from (the count function's result). An error among the values is the result.
     * With nothing to summarize the cell stays empty when empty is set; otherwise sum, count,
     * product, max and min give 0 and the others #DIV/0!.
     */
    static Operand aggregate(int function, int count, ArrayList values, boolean empty) {
        ArrayList<Double> numbers = new ArrayList<>();
        for (Object v : values) {
            if (v instanceof Operand && ((Operand) v).isError()) {
                return (Operand) v;
            }
            Double d = toNumber(v);
            if (d != null) {
                numbers.add(d);
            }
        }
        if (function == 1) {
            return new NumberValue2(count);
        }
        int n = numbers.size();
        if (n == 0) {
            if (empty) {
                return EmptyValue3.EMPTY;
            }
            return function == 0 || function == 3 || function == 4 || function == 5 || function == 6
                    ? new NumberValue2(0) : ErrorValue.DIV_ZERO;
        }
        double sum = 0;
        double product = 1;
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        for (double d : numbers) {
            sum += d;
            product *= d;
            max = Math.max(max, d);
            min = Math.min(min, d);
        }
        switch (function) {
            case 0:
                return new NumberValue2(sum);
            case 2:
                return new NumberValue2(sum / n);
            case 3:
                return new NumberValue2(max);
            case 4:
                return new NumberValue2(min);
            case 5:
                return new NumberValue2(product);
            case 6:
                return new NumberValue2(n);
            case 7:
            case 8:
            case 9:
            case 10: {
                boolean sample = function == 7 || function == 9;
                if (sample && n < 2) {
                    return ErrorValue.DIV_ZERO;
                }
                double mean = sum / n;
                double squares = 0;
                for (double d : numbers) {
                    squares += (d - mean) * (d - mean);
                }
                double variance = squares / (sample ? n - 1 : n);
                return new NumberValue2(function == 7 || function == 8 ? Math.sqrt(variance) : variance);
            }
            default:
                return new NumberValue2(sum);
        }
    }

    /** The number a value stands for: a numeric operand or a Java number; null otherwise. */
    private static Double toNumber(Object v) {
        if (v instanceof NumberValue2) {
            return ((NumberValue2) v).doubleValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return null;
    }
}
