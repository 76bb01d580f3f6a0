package app.core;

/**
 * Represents Chinese lunisolar calendar.
 */
public final class ChineseLunisolarCalendar extends AbstractDateCalendar {

    /**
     * Gets the era year.
     * 
     * @param eraYear  the era year.
     * @param eraData  the era data.
     */
    @Override
    final int toEraYear(int eraYear, CalendarDate eraData) {
        return helper.getYear(eraYear, eraData);
    }

    /**
     * Gets the absolute year.
     * 
     * @param sysYear  the system year.
     * @param eraData  the era data.
     */
    @Override
    final int toAbsoluteYear(int sysYear, int eraData) {
        return helper.getGregorianYear(sysYear, eraData);
    }

    /**
     * Gets an entry of the lunar year table.
     * 
     * @param gregorianYear  the Gregorian year.
     * @param numIndex  the entry index.
     */
    @Override
    final int getYearData(int gregorianYear, int numIndex) {
        // Only years 1960 to 2049 are accepted, one table row each. For example, 1975 reads row
        // 15. numIndex picks a column from 0 to 3.
        if (gregorianYear < 1960 || gregorianYear > 2049)
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Range");
        return lunarInfo[gregorianYear - 1960][numIndex];
    }

    /**
     * Gets the maximum supported date.
     */
    @Override
    final CalendarDate getMaxDate2() {
        return maxDate;
    }

    /**
     * Gets the minimum supported date.
     */
    @Override
    final CalendarDate getMinDate2() {
        return minDate;
    }

    /**
     * Gets the highest acceptable year.
     */
    @Override
    final int getMaxYear() {
        // Must stay equal to the last year covered by lunarInfo.
        return 2049;
    }

    /**
     * Gets the lowest acceptable year.
     */
    @Override
    final int getMinYear() {
        // Must stay equal to the first year covered by lunarInfo.
        return 1960;
    }

    /** The base calendar type. */
    @Override
    public final int getBaseCalendarId() {
        return 14;
    }

    /**
     * Gets the day of the month.
     * 
     * @param d  the source date.
     */
    @Override
    public final int getDayOfMonth(CalendarDate d) {
        return lunarDay(d);
    }

    @Override
    final int eraOf(CalendarDate d) {
        return helper.getEra(d);
    }

    /** Gets the supported calendar field values. */
    @Override
    public final int[] getFieldValues() {
        return helper.getFieldValues();
    }

    /** The specific calendar type. */
    @Override
    final int getCalendarId() {
        return 3;
    }

    /** The maximum supported date. */
    @Override
    public final CalendarDate getMaxDate() {
        return maxDate;
    }

    /** The minimum supported date. */
    @Override
    public final CalendarDate getMinDate() {
        return minDate;
    }

    /**
     * Static, so it is built before any instance's helper field.
     */
    static Era[] cycles = CalendarEngine.createEras(14);

    /** The minimum supported date. */
    static CalendarDate minDate = new CalendarDate(1960, 1, 28);

    /** The maximum supported date. */
    static CalendarDate maxDate = new CalendarDate(new CalendarDate(2050, 1, 22, 23, 59, 59, 999).getTicks() + 9999L);

    /**
     * One row of four ints per Gregorian year from 1960, indexed by year minus 1960. It needs 90
     * rows to match getMinYear and getMaxYear.
     */
    static int[][] lunarInfo = {
        new int[] { 6, 1, 28, 44368 }, new int[] { 0, 2, 15, 43856 }, new int[] { 0, 2, 5, 19808 },
        new int[] { 4, 1, 25, 42352 }, new int[] { 0, 2, 13, 42352 }, new int[] { 0, 2, 2, 21104 },
        new int[] { 3, 1, 22, 26928 }, new int[] { 0, 2, 9, 55632 }, new int[] { 7, 1, 30, 27304 },
        new int[] { 0, 2, 17, 22176 }, new int[] { 0, 2, 6, 39632 }, new int[] { 5, 1, 27, 19176 },
        new int[] { 0, 2, 15, 19168 }, new int[] { 0, 2, 3, 42208 }, new int[] { 4, 1, 23, 53864 },
        new int[] { 0, 2, 11, 53840 }, new int[] { 8, 1, 31, 54600 }, new int[] { 0, 2, 18, 46400 },
        new int[] { 0, 2, 7, 54944 }, new int[] { 6, 1, 28, 38608 }, new int[] { 0, 2, 16, 38320 },
        new int[] { 0, 2, 5, 18864 }, new int[] { 4, 1, 25, 42200 }, new int[] { 0, 2, 13, 42160 },
        new int[] { 10, 2, 2, 45656 }, new int[] { 0, 2, 20, 27216 }, new int[] { 0, 2, 9, 27968 },
        new int[] { 6, 1, 29, 46504 }, new int[] { 0, 2, 18, 11104 }, new int[] { 0, 2, 6, 38320 },
        new int[] { 5, 1, 27, 18872 }, new int[] { 0, 2, 15, 18800 }, new int[] { 0, 2, 4, 25776 },
        new int[] { 3, 1, 23, 27216 }, new int[] { 0, 2, 10, 59984 }, new int[] { 8, 1, 31, 27976 },
        new int[] { 0, 2, 19, 23248 }, new int[] { 0, 2, 8, 11104 }, new int[] { 5, 1, 28, 37744 },
        new int[] { 0, 2, 16, 37600 }, new int[] { 0, 2, 5, 51552 }, new int[] { 4, 1, 24, 58536 },
        new int[] { 0, 2, 12, 54432 }, new int[] { 0, 2, 1, 55888 }, new int[] { 2, 1, 22, 23208 },
        new int[] { 0, 2, 9, 22208 }, new int[] { 7, 1, 29, 43736 }, new int[] { 0, 2, 18, 9680 },
        new int[] { 0, 2, 7, 37584 }, new int[] { 5, 1, 26, 51544 }, new int[] { 0, 2, 14, 43344 },
        new int[] { 0, 2, 3, 46240 }, new int[] { 3, 1, 23, 47696 }, new int[] { 0, 2, 10, 46416 },
        new int[] { 9, 1, 31, 21928 }, new int[] { 0, 2, 19, 19360 }, new int[] { 0, 2, 8, 42416 },
        new int[] { 5, 1, 28, 21176 }, new int[] { 0, 2, 16, 21168 }, new int[] { 0, 2, 5, 43344 },
        new int[] { 4, 1, 25, 46248 }, new int[] { 0, 2, 12, 27296 }, new int[] { 0, 2, 1, 44368 },
        new int[] { 2, 1, 22, 21928 }, new int[] { 0, 2, 10, 19296 }, new int[] { 6, 1, 29, 42352 },
        new int[] { 0, 2, 17, 42352 }, new int[] { 0, 2, 7, 21104 }, new int[] { 5, 1, 27, 26928 },
        new int[] { 0, 2, 13, 55600 }, new int[] { 0, 2, 3, 23200 }, new int[] { 3, 1, 23, 43856 },
        new int[] { 0, 2, 11, 38608 }, new int[] { 11, 1, 31, 19176 }, new int[] { 0, 2, 19, 19168 },
        new int[] { 0, 2, 8, 42192 }, new int[] { 6, 1, 28, 53864 }, new int[] { 0, 2, 15, 53840 },
        new int[] { 0, 2, 4, 54560 }, new int[] { 5, 1, 24, 55968 }, new int[] { 0, 2, 12, 46752 },
        new int[] { 0, 2, 1, 38608 }, new int[] { 2, 1, 22, 19160 }, new int[] { 0, 2, 10, 18864 },
        new int[] { 7, 1, 30, 42168 }, new int[] { 0, 2, 17, 42160 }, new int[] { 0, 2, 6, 45648 },
        new int[] { 5, 1, 26, 46376 }, new int[] { 0, 2, 14, 27968 }, new int[] { 0, 2, 2, 44448 }
    };

    /**
     * Each instance gets its own engine over the shared static eras.
     */
    CalendarEngine helper = new CalendarEngine(this, cycles);
}
