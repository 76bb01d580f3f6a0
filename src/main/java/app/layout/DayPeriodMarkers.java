package app.layout;

/**
 * The two halves of the AM/PM marker of a time format ("AM/PM"): a '/' with MORNING right before
 * it and AFTERNOON right after it marks date/time text (PatternParser).
 */
final class DayPeriodMarkers {
    static final char[] MORNING = {'A', 'M'};
    static final char[] AFTERNOON = {'P', 'M'};

    private DayPeriodMarkers() {
    }
}
