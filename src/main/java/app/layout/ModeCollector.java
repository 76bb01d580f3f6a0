/*
 * Collects numbers for a mode calculation. Each accepted number's occurrence count is kept in a
 * map, and distinct numbers are also listed in first-seen order, so ties resolve to the earliest
 * value. combine adds a row weight per value and apply adds one; getDefault then picks the result
 * once all values are in.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MODE aggregate: accumulates numeric values and returns the most frequently occurring result.
 */
class ModeCollector implements Aggregator {

    private final boolean strictBooleans;

    /**
     * Maps each number, boxed as a Double, to how many times it was seen; Double equality keeps
     * 0.0 and -0.0 as separate keys.
     */
    private final HashMap counts = new HashMap();

    /**
     * Each number appears here once, at its first sighting; getDefault walks this list rather than
     * the map, which fixes the tie order.
     */
    private final ArrayList values = new ArrayList();

    private final int modeCount;

    public ModeCollector(boolean strictBooleans, int modeCount) {
        this.strictBooleans = strictBooleans;
        this.modeCount = modeCount;
    }

    @Override
    public boolean matches(Operand operand, boolean strict) {
        return strict && operand.isClosed();
    }

    @Override
    public Operand combine(Operand operand, EvalContext context, boolean strict, int nRows) {
        // nRows weights the value, so a 5 passed with nRows 3 counts as three fives.
        Operand i = operand.inverse(context);
        switch (i.getValueType()) {
            case 1: {
                double d = ((NumberValue2) i).doubleValue();
                Object n = counts.get(d);
                if (n != null) {
                    counts.put(d, (Integer) n + nRows);
                } else {
                    counts.put(d, nRows);
                    ListUtil.add(values, d);
                }
                return null;
            }
            case 4: {
                // Value type 4 is the type ErrorValue reports; with strictBooleans the result
                // becomes FALSE, otherwise the error itself is returned.
                return strictBooleans ? BooleanValue.FALSE_INSTANCE : i;
            }
            default:
                if (strict) {
                    return BooleanValue.FALSE_INSTANCE;
                }
                return ErrorValue.VALUE;
        }
    }

    @Override
    public Operand apply(Operand operand, EvalContext context, boolean strict) {
        Operand i = operand.inverse(context);
        switch (i.getValueType()) {
            case 1: {
                double d = ((NumberValue2) i).doubleValue();
                Object n = counts.get(d);
                if (n != null) {
                    counts.put(d, (Integer) n + 1);
                } else {
                    counts.put(d, 1);
                    ListUtil.add(values, d);
                }
                return null;
            }
            case 4: {
                return strictBooleans ? BooleanValue.FALSE_INSTANCE : i;
            }
            default:
                if (strict) {
                    return BooleanValue.FALSE_INSTANCE;
                }
                return ErrorValue.VALUE;
        }
    }

    @Override
    public Operand getDefault() {
        if (counts.size() == 0) {
            return ErrorValue.NA;
        }
        if (modeCount < 2) {
            double maxKey = 0;
            int maxCount = 0;
            for (Object o : values) {
                int c = (Integer) counts.get(o);
                // The test is strictly greater, so on a tie the earlier value stays: 3 then 5,
                // each seen twice, give 3.
                if (c > maxCount) {
                    maxCount = c;
                    maxKey = (Double) o;
                }
            }
            // A value seen only once is not a mode, so input with all values distinct yields #N/A.
            if (maxCount >= 2) {
                return new NumberValue2(maxKey);
            }
            return ErrorValue.NA;
        }
        double[] m = new double[modeCount];
        int maxCount = 0;
        int modes = 0;
        for (Object o : values) {
            int c = (Integer) counts.get(o);
            if (c > maxCount) {
                maxCount = c;
                m[0] = (Double) o;
                modes = 1;
            } else if (c == maxCount && modes < modeCount) {
                m[modes++] = (Double) o;
            }
        }
        if (maxCount < 2) {
            return ErrorValue.NA;
        }
        if (modes > 1) {
            if (modes < modeCount) {
                double[] tmp = new double[modes];
                for (int i = 0; i < tmp.length; ++i) {
                    tmp[i] = m[i];
                }
                m = tmp;
            }
            // Several tied modes come back as an array of numbers, trimmed first when fewer than
            // modeCount were found.
            return new CellRangeView(new NumberArrayValues(m), true);
        }
        return new NumberValue2(m[0]);
    }
}
