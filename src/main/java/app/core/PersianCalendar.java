/*
 * Converts between tick counts and Persian calendar dates for years 1 to 9378, using a 33-year
 * cycle of 12053 days in which LEAP_YEAR_TABLE marks the leap years. yearStartTicks, which begins
 * year 1 at day 226894, plus the MONTH_START_DAYS offsets give day numbers, and createDate turns
 * such a day number into ticks. getDatePart runs the reverse path, estimating the year from the
 * cycle and correcting it by one.
 */
package app.core;

public final class PersianCalendar extends AbstractCalendar {
    public static int ERA = 1;
    /**
     * Days before each month: months 1 to 6 have 31 days, months 7 to 11 have 30, and month 12 has
     * 29 or 30, as daysInMonth decides.
     */
    static int[] MONTH_START_DAYS = new int[]{0, 31, 62, 93, 124, 155, 186, 216, 246, 276, 306, 336};
    /**
     * Indexed by year % 33; the ones at indexes 1, 5, 9, 13, 17, 22, 26 and 30 give 8 leap years,
     * so a cycle is 33 × 365 + 8 = 12053 days.
     */
    static int[] LEAP_YEAR_TABLE = new int[]{0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0};
    static CalendarDate MIN_TICKS = new CalendarDate(622, 3, 21);
    static CalendarDate MAX_TICKS = CalendarDate.MAX_VALUE;

    private static void checkYearAndEra(int year, int era) {
        checkEra(era);
        if (year <= 0 || year > 9378) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Range");
        }
    }

    private long ticksForDate(int year, int month, int day) {
        if (year <= 0 || year > 9378 || month <= 0 || month > 12) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_BadYearMonthDay");
        }
        // Returns a day number, not ticks: year 1, month 2, day 1 gives 226894 + 31 + 0 = 226925.
        return yearStartTicks(year) + MONTH_START_DAYS[month - 1] + day - 1L;
    }

    private void checkDate(int year, int month, int era) {
        checkYearAndEra(year, era);
        if (year == 9378 && month > 10) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Range");
        }

        if (month <= 0 || month > 12) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Month");
        }
    }

    private int daysInMonth(int year, int month, int era) {
        checkDate(year, month, era);
        // isValidMonth serves as this class's leap-year test, so month 12 has 30 days only in a
        // leap year.
        if (month == 10 && year == 9378) {
            return 10;
        } else if (month == 12) {
            return isValidMonth(year, 0) ? 30 : 29;
        } else if (month > 6) {
            return 30;
        } else {
            return 31;
        }
    }

    private int getDatePart(long ticks, int part) {
        checkTicks(ticks);
        // The +1 makes the day of year 1-based: year 1 starts at 226894, so its first day gives
        // days 226895 and remainingDays 1.
        long days = ticks / 864000000000L + 1;
        // estimate the year from the 33-year cycle of 12053 days, then correct it
        int year = (int) ((days - 226894L) * 33L / 12053L) + 1;
        long yearStart = yearStartTicks(year);
        long yearDays = daysInYear(year);
        if (days < yearStart) {
            yearStart -= yearDays;
            --year;
        } else if (days == yearStart) {
            --year;
            yearStart -= daysInYear(year);
        } else {
            long nextYearStart = yearStart + yearDays;
            // A day equal to nextYearStart stays in this year, and remainingDays then equals the
            // year's length.
            if (days > nextYearStart) {
                yearStart = nextYearStart;
                ++year;
            }
        }

        // part selects the result: 0 gives the year, 1 the day of year, 2 the month and 3 the day
        // of month; any other value throws once the month is found.
        if (part == 0) {
            return year;
        } else {
            long remainingDays = days - yearStart;
            if (part == 1) {
                return (int) remainingDays;
            } else {
                int month = 0;
                // Stops at the first month whose start offset is not below remainingDays: 32
                // passes 0 and 31 and stops at 62, which gives month 2 and day 32 - 31 = 1.
                while (month < 12 && remainingDays > MONTH_START_DAYS[month]) {
                    ++month;
                }

                if (part == 2) {
                    return month;
                } else {
                    int dayOfMonth = (int) (remainingDays - MONTH_START_DAYS[month - 1]);
                    if (part == 3) {
                        return dayOfMonth;
                    } else {
                        throw new IllegalStateException("InvalidOperation_DateTimeParsing");
                    }
                }
            }
        }
    }

    private long yearStartTicks(int year) {
        --year;
        int fullCycles = year / 33;
        int remainingYears = year % 33;
        long ticks = 226894 + 12053L * fullCycles;

        // Adds each completed year of the partial cycle, plus one day for each leap year: year 2
        // starts at 226894 + 366 = 227260, since year 1 is leap.
        for (int i = remainingYears; i > 0; --i) {
            ticks += 365L;
            if (isValidMonth(i, 0)) {
                ++ticks;
            }
        }

        return ticks;
    }

    private int daysInYear(int year) {
        checkYearAndEra(year, 0);
        // The last supported year stops after day 10 of month 10, which gives 276 + 10 = 286 days.
        if (year == 9378) {
            return MONTH_START_DAYS[9] + 10;
        } else {
            return isValidMonth(year, 0) ? 366 : 365;
        }
    }

    private static void checkEra(int era) {
        if (era != 0 && era != ERA) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_InvalidEraValue");
        }
    }

    private static void checkTicks(long ticks) {
        if (ticks < MIN_TICKS.getTicks() || ticks > MAX_TICKS.getTicks()) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_CalendarRange");
        }
    }

    @Override
    public final int getBaseCalendarId() {
        return 22;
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
        checkTicks(date.getTicks());
        return getDatePart(date.getTicks(), 3);
    }

    @Override
    public final int getDayOfYear(CalendarDate date) {
        return getDatePart(date.getTicks(), 1);
    }

    @Override
    public final int getDayOfWeek(CalendarDate date) {
        // Takes the day number, with the same +1 as getDatePart, modulo 7, which gives 0 to 6 for
        // non-negative ticks.
        return (int) (date.getTicks() / 864000000000L + 1) % 7;
    }

    @Override
    public final CalendarDate createDate(int year, int month, int day, int hour, int minute, int second, int era, int millis) {
        int days = daysInMonth(year, month, era);
        if (day <= 0 || day > days) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Day");
        }
        long ticks = ticksForDate(year, month, day);
        if (ticks < 0L) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_BadYearMonthDay");
        }
        // 864000000000 is the tick count of one day, the same factor getDatePart divides by; the
        // time-of-day ticks are added on top.
        CalendarDate date = new CalendarDate(ticks * 864000000000L + AbstractCalendar.toTimeTicks(hour, minute, second, millis));
        return date;
    }

    @Override
    public final boolean isValidMonth(int year, int era) {
        checkYearAndEra(year, era);
        return LEAP_YEAR_TABLE[year % 33] == 1;
    }

    @Override
    public final void checkWritable() {
        throwIfReadOnly();
    }

    @Override
    public final int[] getFieldValues() {
        return new int[]{ERA};
    }

    @Override
    final int getCalendarId() {
        return 1;
    }

    @Override
    public final CalendarDate getMinDate() {
        return MIN_TICKS;
    }

    @Override
    public final CalendarDate getMaxDate() {
        return MAX_TICKS;
    }
}
