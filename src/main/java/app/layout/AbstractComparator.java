package app.layout;

/**
 * Tells whether a cell value changed between two evaluations (the convergence test of iterative
 * calculation): matches answers true when the two typed values differ. Numbers differ when
 * exceedsDifference says so, a number and an empty value when the number exceedsZero; values of
 * any other types differ unless they are equal. DEFAULT compares exactly; ToleranceComparator
 * lets numbers differ by up to its tolerance.
 */
abstract class AbstractComparator implements ValueComparator {

    /** Exact comparison. */
    static final AbstractComparator DEFAULT = new AbstractComparator() {
    };

    /** Whether a number differs from an empty value (zero). */
    protected boolean exceedsZero(double d) {
        return d != 0.0;
    }

    /** Whether the numbers delta and d differ. */
    protected boolean exceedsDifference(double delta, double d) {
        return delta != d;
    }

    @Override
    public boolean matches(int type, Object value, int type2, Object value2) {
        boolean number = isNumber(type, value);
        boolean number2 = isNumber(type2, value2);
        if (number && number2) {
            return exceedsDifference(((Number) value).doubleValue(), ((Number) value2).doubleValue());
        }
        if (number && type2 == 0) {
            return exceedsZero(((Number) value).doubleValue());
        }
        if (number2 && type == 0) {
            return exceedsZero(((Number) value2).doubleValue());
        }
        if (type != type2) {
            return true;
        }
        return value == null ? value2 != null : !value.equals(value2);
    }

    // Type codes of CellValue3: 1 a double, 6 an int.
    private static boolean isNumber(int type, Object value) {
        return (type == 1 || type == 6) && value instanceof Number;
    }
}
