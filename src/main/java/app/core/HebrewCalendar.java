/*
 * Converts between tick counts and year, month and day in a 12-month lunar calendar. Its months
 * alternate 30 and 29 days, its years have 354 or 355 days, and the years are laid out in 30-year
 * cycles of 10631 days. The reading methods pass a date's ticks to getDatePart, which estimates
 * the year from the day number and corrects it by one year. createDate goes the other way through
 * getYearStartDays and cumulativeMonthDays. isValidMonth is the long-year test both directions
 * share, and every path checks year and era bounds first.
 */
package app.core;

public final class HebrewCalendar extends AbstractCalendar {
    /**
     * Years run from 1 up to this bound, and in this last year checkYearMonthRange accepts only
     * months 1 to 4.
     */
    private static final int HEBREW_YEAR_UPPER_BOUND = 9666;
    private int cachedAdjustment = Integer.MIN_VALUE;

    public static int currentEra = 1;
    /**
     * Days before each month starts: entry m-1 is added to get month m's first day, so month 3
     * starts after 59 days.
     */
    static int[] cumulativeMonthDays = new int[]{0, 30, 59, 89, 118, 148, 177, 207, 236, 266, 295, 325, 355};
    static CalendarDate minSupportedDate = new CalendarDate(622, 7, 18);
    static CalendarDate maxSupportedDate = CalendarDate.MAX_DATE;

    private static void checkDateRange(long currentCa) {
        if (currentCa < minSupportedDate.getTicks() || currentCa > maxSupportedDate.getTicks()) {
            throw new IllegalArgumentException("ArgumentOutOfRange_CalendarRange");
        }
    }

    private static void checkYearRange(int year, int era) {
        checkEra(era);
        if (year <= 0 || year > HEBREW_YEAR_UPPER_BOUND) {
            throw new IllegalArgumentException("ArgumentOutOfRange_Range");
        }
    }

    /**
     * Replaces the MIN_VALUE sentinel with 0 on first read; nothing shown sets another value, so
     * the adjustment here is always zero.
     */
    private int getAdjustment() {
        if (this.cachedAdjustment == Integer.MIN_VALUE) {
            this.cachedAdjustment = 0;
        }
        return this.cachedAdjustment;
    }

    @Override
    public final int getBaseCalendarId() {
        return 6;
    }

    private void checkYearMonthRange(int year, int month, int era) {
        checkYearRange(year, era);
        if (year == HEBREW_YEAR_UPPER_BOUND && month > 4) {
            throw new IllegalArgumentException("ArgumentOutOfRange_Range");
        } else if (month <= 0 || month > 12) {
            throw new IllegalArgumentException("ArgumentOutOfRange_Month");
        }
    }

    /**
     * Returns whole days from tick zero; for year 1, month 1, day 1 this is 227013 + 0 + 0 =
     * 227013, which createDate multiplies by ticks per day.
     */
    private long toAbsoluteDays(int year, int month, int day) {
        return (getYearStartDays(year) + ((long) cumulativeMonthDays[month - 1])) + (((long) day) - 1) - ((long) getAdjustment());
    }

    // part: 0 = year, 1 = day of year, 2 = month, 3 = day of month
    private int getDatePart(long currentCa, int part) {
        checkDateRange(currentCa);
        // 864000000000 is 86400 seconds times 10^7 ticks, so this is a 1-based day number whose
        // origin matches getYearStartDays: 227013 days of ticks gives ca 227014, the first day of
        // year 1.
        long ca = ((currentCa / 864000000000L) + 1) + ((long) getAdjustment());
        // Estimates the year from the average year length of 10631/30 days; the estimate can be
        // one year off, which the branches below correct. For ca 227014, 30 / 10631 is 0, giving
        // year 1.
        int year = (int) ((((ca - 227013) * 30) / 10631) + 1);
        long yearStartDays = getYearStartDays(year);
        long yearDays = (long) getDaysInYear(year);
        if (ca < yearStartDays) {
            yearStartDays -= yearDays;
            year--;
        } else if (ca == yearStartDays) {
            year--;
            yearStartDays -= (long) getDaysInYear(year);
        } else if (ca > yearStartDays + yearDays) {
            yearStartDays += yearDays;
            year++;
        }
        if (part == 0) {
            return year;
        }
        long yearday = ca - yearStartDays;
        if (part == 1) {
            return (int) yearday;
        }
        int month = 1;
        // Stops at the first month whose day count before it is not below yearday, so after
        // month-- a yearday of 30 gives month 1 and a yearday of 31 gives month 2.
        while (month <= 12 && yearday > ((long) cumulativeMonthDays[month - 1])) {
            month++;
        }
        month--;
        if (part == 2) {
            return month;
        }
        // For yearday 31, this is 31 - 30 = day 1 of month 2.
        int day = (int) (yearday - ((long) cumulativeMonthDays[month - 1]));
        if (part == 3) {
            return day;
        }
        throw new IllegalStateException("InvalidOperation_DateTimeParsing");
    }

    private int getDaysInYear(int year) {
        checkYearRange(year, 0);
        return isValidMonth(year, 0) ? 355 : 354;
    }

    private int getDaysInMonth(int year, int month, int era) {
        checkYearMonthRange(year, month, era);
        // Month 12 is the only month whose length varies; it gets the extra day in 355-day years.
        if (month == 12) {
            return isValidMonth(year, 0) ? 30 : 29;
        } else {
            return month % 2 == 1 ? 30 : 29;
        }
    }

    // Whole 30-year cycles span 10631 days; remaining years are added one by one.
    private long getYearStartDays(int year) {
        // For year 31, cycleYears is 30 and the start is 227013 + 10631. For year 3, cycleYears is
        // 0 and the loop adds the lengths of years 2 and 1 (355 + 354). Testing in-cycle years
        // works because the isValidMonth formula repeats every 30 years.
        int cycleYears = (year - 1) / 30 * 30;
        long days = cycleYears * 10631L / 30L + 227013L;
        for (int y = year - cycleYears - 1; y > 0; y--) {
            days += (long) ((isValidMonth(y, 0) ? 1 : 0) + 354);
        }
        return days;
    }

    private static void checkEra(int era) {
        // Accepts 0 as well as currentEra; any other value throws.
        if (era == 0 || era == currentEra) {
            return;
        }
        throw new IllegalArgumentException("ArgumentOutOfRange_InvalidEraValue");
    }

    @Override
    public final int getYear(CalendarDate date) {
        return getDatePart(date.getTicks(), 0);
    }

    @Override
    public final int getMonth(CalendarDate date) {
        return getDatePart(date.getTicks(), 2);
    }

    @Override
    public final int getDayOfMonth(CalendarDate date) {
        long roundedDay = date.getTicks();
        checkDateRange(roundedDay);
        return getDatePart(roundedDay, 3);
    }

    @Override
    public final int getDayOfYear(CalendarDate date) {
        int dayOfYear = (int) ((date.getTicks() / 864000000000L) + 1);
        return getDatePart(date.getTicks(), 1);
    }

    @Override
    public final int getDayOfWeek(CalendarDate date) {
        // Counts from the same day-number origin as getDatePart, reduced modulo 7.
        return (int) ((date.getTicks() / 864000000000L + 1) % 7);
    }

    @Override
    public final CalendarDate createDate(int year, int month, int day, int hour, int minute, int second, int era, int millisecond) {
        int daysInMonth = getDaysInMonth(year, month, era);
        if (day <= 0 || day > daysInMonth) {
            throw new IllegalArgumentException("ArgumentOutOfRange_Day");
        }
        long abstickCount = toAbsoluteDays(year, month, day);
        if (abstickCount < 0) {
            throw new IllegalArgumentException("ArgumentOutOfRange_BadYearMonthDay");
        }
        // Adds the time-of-day ticks to the tick count at the start of that day.
        return new CalendarDate((abstickCount * 864000000000L) + toTimeTicks(hour, minute, second, millisecond));
    }

    @Override
    public final boolean isValidMonth(int year, int era) {
        checkYearRange(year, era);
        // Since 11 and 30 share no factor, exactly 11 of every 30 years pass and have 355 days.
        // Year 2 gives 36 % 30 = 6 and so is long, while year 1 gives 25 and has 354 days.
        return (((year * 11) + 14) % 30) < 11;
    }

    @Override
    public final void checkWritable() {
        throwIfReadOnly();
    }

    @Override
    public final int[] getFieldValues() {
        return new int[]{currentEra};
    }

    @Override
    public final CalendarDate getMinDate() {
        return minSupportedDate;
    }

    @Override
    public final CalendarDate getMaxDate() {
        return maxSupportedDate;
    }
}
