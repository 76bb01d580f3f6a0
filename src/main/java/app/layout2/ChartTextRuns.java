package app.layout2;

/**
 * Chart texts made from plain strings: a {@link TextRun8} that holds the string as its text,
 * without rich runs, as the chart readers build titles and series names.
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
}
