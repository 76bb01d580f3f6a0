package app.layout2;

import app.core.IntKeyDictionary;

/**
 * The fields of a chart trendline (c:trendline), keyed by field id: 0 backward, 1 dispEq,
 * 2 dispRSqr, 3 forward, 4 intercept, 5 name, 6 order, 7 period, 8 spPr, 9 trendlineLbl,
 * 10 trendlineType, 11 extLst. get falls back to the default of a field that was not set;
 * getValue gives only what was set, so a writer can leave the unset fields out.
 */
final class TrendlineProperties {
    private IntKeyDictionary<Object> values = new IntKeyDictionary<Object>();

    /**
     * The defaults of the schema: no forecast, no equation or R-squared label, no intercept
     * (NaN), order and period 2, linear type (1). The other fields have none.
     */
    private static Object defaultValue(int key) {
        switch (key) {
            case 0:
            case 3:
                return 0.0d;
            case 1:
            case 2:
                return Boolean.FALSE;
            case 4:
                return Double.NaN;
            case 6:
            case 7:
                return 2;
            case 10:
                return 1;
            default:
                return null;
        }
    }

    /** The value set for the field, or null when it was not set. */
    final Object getValue(int key) {
        return values.get(key);
    }

    /** The value set for the field, else its default. */
    final Object get(int key) {
        Object value = values.get(key);
        return value != null ? value : defaultValue(key);
    }

    final void put(int key, Object value) {
        values.put(key, value);
    }

    /** A copy holding the same field values; the values themselves are shared. */
    final TrendlineProperties copy() {
        TrendlineProperties copy = new TrendlineProperties();
        copy.values = new IntKeyDictionary<Object>(values);
        return copy;
    }
}
