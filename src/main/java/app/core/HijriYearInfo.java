package app.core;

/**
 * One Um Al Qura year: bit i of monthFlags is set when month i + 1 has 30 days (29 when clear),
 * and startDate is the Gregorian date of the year's first day.
 */
final class HijriYearInfo {
    final int monthFlags;
    final CalendarDate startDate;

    HijriYearInfo(int monthFlags, int gregorianYear, int gregorianMonth, int gregorianDay) {
        this.monthFlags = monthFlags;
        this.startDate = new CalendarDate(gregorianYear, gregorianMonth, gregorianDay);
    }
}
