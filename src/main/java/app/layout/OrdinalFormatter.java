package app.layout;

/**
 * The summary function words of pivot data-field captions ("Sum of Sales", "Count of Region"),
 * by the data field's function code (PivotAggregator's numbering: 0 sum, 1 count, 2 average,
 * 3 max, 4 min, 5 product, 6 count of numbers, 7 stdev, 8 stdevp, 9 var, 10 varp).
 */
final class OrdinalFormatter {
    private static final String[] WORDS = {"Sum", "Count", "Average", "Max", "Min", "Product", "Count", "StdDev",
            "StdDevp", "Var", "Varp"};

    private OrdinalFormatter() {
    }

    /** The caption word of function code kind; "Sum" for a code out of range. */
    static String format(int kind) {
        return kind >= 0 && kind < WORDS.length ? WORDS[kind] : WORDS[0];
    }
}
