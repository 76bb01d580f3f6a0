package app.layout2;

import app.core.CalendarDate;

/**
 * The time units of a chart date axis, coded 1 for days, 2 for months and 3 for years (as
 * {@link PeriodSeriesCalculator} keeps them).
 */
final class CalendarUnits {

    private CalendarUnits() {
    }

    /**
     * The start of the unit that holds the date: midnight for days, the first of the month for
     * months, January 1 for years. Other codes leave the date as it is.
     */
    static CalendarDate truncateToUnit(CalendarDate date, int unit) {
        switch (unit) {
            case 1:
                return date.startOfDay();
            case 2:
                return new CalendarDate(date.getYear(), date.getMonth(), 1);
            case 3:
                return new CalendarDate(date.getYear(), 1, 1);
            default:
                return date;
        }
    }
}
