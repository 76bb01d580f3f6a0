package app.core;

import java.time.LocalDate;

/**
 * Date arithmetic for calendars that count Gregorian months and days but number their years by
 * eras (Japanese, Taiwan, Korean, Thai Buddhist). The era table is ordered newest first.
 */
final class CalendarEngine {
    private static final int MAX_GREGORIAN_YEAR = 9999;

    private final Era[] eras;
    /** The highest year of the current (newest) era. */
    int maxYear;
    /** The lowest year of the current era. */
    int minYear;

    /**
     * The calendar argument is the owner, which keeps its own read-only state.
     */
    CalendarEngine(AbstractCalendar calendar, Era[] eras) {
        this.eras = eras;
        this.maxYear = eras[0].maxEraYear;
        this.minYear = eras[0].minEraYear;
    }

    /**
     * The era table of a calendar id: 3 and 14 Japanese, 4 Taiwan, 5 Korean, 7 Thai Buddhist.
     * Any other id counts Gregorian years in a single era.
     */
    static Era[] createEras(int calendarId) {
        switch (calendarId) {
            case 3:
            case 14:
                return new Era[]{
                        new Era(5, 2019, 5, 1, 2018, 1, MAX_GREGORIAN_YEAR - 2018),
                        new Era(4, 1989, 1, 8, 1988, 1, 31),
                        new Era(3, 1926, 12, 25, 1925, 1, 64),
                        new Era(2, 1912, 7, 30, 1911, 1, 15),
                        new Era(1, 1868, 1, 1, 1867, 1, 45)};
            case 4:
                return new Era[]{new Era(1, 1912, 1, 1, 1911, 1, MAX_GREGORIAN_YEAR - 1911)};
            case 5:
                return new Era[]{new Era(1, 1, 1, 1, -2333, 2334, MAX_GREGORIAN_YEAR + 2333)};
            case 7:
                return new Era[]{new Era(1, 1, 1, 1, -543, 544, MAX_GREGORIAN_YEAR + 543)};
            default:
                return new Era[]{new Era(1, 1, 1, 1, 0, 1, MAX_GREGORIAN_YEAR)};
        }
    }

    /**
     * The era that holds the given instant; instants before the oldest era count in the oldest.
     */
    private Era eraOf(long ticks) {
        for (Era e : eras) {
            if (ticks >= e.startTicks) {
                return e;
            }
        }
        return eras[eras.length - 1];
    }

    /**
     * Era 0 means the current era.
     */
    private Era findEra(int era) {
        if (era == 0) {
            return eras[0];
        }
        for (Era e : eras) {
            if (e.era == era) {
                return e;
            }
        }
        throw new IllegalArgumentException("Parameter name: era, ArgumentOutOfRange_InvalidEraValue");
    }

    /**
     * The Gregorian year of the given year of an era; the year must lie inside the era.
     */
    int getGregorianYear(int year, int era) {
        Era e = findEra(era);
        if (year < e.minEraYear || year > e.maxEraYear) {
            throw new IllegalArgumentException("Parameter name: year, ArgumentOutOfRange_Range "
                    + e.minEraYear + " - " + e.maxEraYear);
        }
        return year + e.yearOffset;
    }

    int getYear(CalendarDate time) {
        return time.getYear() - eraOf(time.getTicks()).yearOffset;
    }

    /**
     * The era year that the given Gregorian year has at the given instant's era.
     */
    int getYear(int gregorianYear, CalendarDate time) {
        return gregorianYear - eraOf(time.getTicks()).yearOffset;
    }

    int getEra(CalendarDate time) {
        return eraOf(time.getTicks()).era;
    }

    int getMonth(CalendarDate time) {
        return time.getMonth();
    }

    int getDayOfMonth(CalendarDate time) {
        return time.getDay();
    }

    int getDayOfYear(CalendarDate time) {
        return LocalDate.of(time.getYear(), time.getMonth(), time.getDay()).getDayOfYear();
    }

    /**
     * 0 is Sunday; day 0 of the tick count (1 January of year 1) was a Monday.
     */
    int getDayOfWeek(CalendarDate time) {
        return (int) ((time.getTicks() / CalendarDate.TICKS_PER_DAY + 1L) % 7L);
    }

    CalendarDate createDate(int year, int month, int day, int hour, int minute, int second, int millisecond, int era) {
        return new CalendarDate(getGregorianYear(year, era), month, day, hour, minute, second, millisecond);
    }

    /**
     * Months run 1 to 12 in every year of the current era.
     */
    boolean isValidMonth(int year, int month) {
        return year >= minYear && year <= maxYear && month >= 1 && month <= 12;
    }

    /**
     * The era numbers, newest first.
     */
    int[] getFieldValues() {
        int[] values = new int[eras.length];
        for (int i = 0; i < eras.length; i++) {
            values[i] = eras[i].era;
        }
        return values;
    }
}
