package app.layout2;

/**
 * Chart texts made from plain strings: a {@link TextRun8} that holds the string as its text,
 * without rich runs, as the chart readers build titles and series names; and label texts of
 * values cut to a length.
 */
final class ChartTextRuns {

    private ChartTextRuns() {
    }

    /** A text run that holds the plain string. */
    static TextRun8 plain(String text) {
        TextRun8 run = new TextRun8();
        run.setText(text);
        return run;
    }

    /**
     * The value's label text cut to at most maxLength characters (axis labels shortened to fit);
     * null for no value.
     */
    static String labelPrefix(NumericValue2 value, int maxLength) {
        if (value == null) {
            return null;
        }
        String text = value.toText();
        return text != null && text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
