package app.core;

/**
 * One era of an era-based calendar: its number, the instant it starts, and the offset that turns
 * an era year into a Gregorian year (Gregorian year = era year + yearOffset).
 */
final class Era {
    final int era;
    final long startTicks;
    final int yearOffset;
    final int minEraYear;
    final int maxEraYear;

    Era(int era, int startYear, int startMonth, int startDay, int yearOffset, int minEraYear, int maxEraYear) {
        this.era = era;
        this.startTicks = new CalendarDate(startYear, startMonth, startDay).getTicks();
        this.yearOffset = yearOffset;
        this.minEraYear = minEraYear;
        this.maxEraYear = maxEraYear;
    }
}
