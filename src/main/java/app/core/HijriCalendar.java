/*
 * Hijri calendar driven by YEAR_DATA, which holds one entry per year from 1318 with its
 * month-length flags and the Gregorian date the year starts. A Hijri date becomes a Gregorian day
 * number by adding month lengths to its year's start (decompose, toTicks). A date goes back to
 * Hijri by finding the entry that starts at or before it and subtracting month lengths
 * (splitTicks). Ticks are day numbers times 864000000000 plus time-of-day ticks, and the year,
 * month, day and day-of-year getters reject dates outside MIN_DATE to MAX_DATE.
 */
package app.core;

public final class HijriCalendar extends AbstractCalendar {
    // Per year from 1318: bit n of monthFlags set means month n + 1 has 30 days, else 29
    static HijriYearInfo[] YEAR_DATA = new HijriYearInfo[]{new HijriYearInfo(746, 1900, 4, 30), new HijriYearInfo(1769, 1901, 4, 19), new HijriYearInfo(3794, 1902, 4, 9), new HijriYearInfo(3748, 1903, 3, 30), new HijriYearInfo(3402, 1904, 3, 18), new HijriYearInfo(2710, 1905, 3, 7), new HijriYearInfo(1334, 1906, 2, 24), new HijriYearInfo(2741, 1907, 2, 13), new HijriYearInfo(3498, 1908, 2, 3), new HijriYearInfo(2980, 1909, 1, 23), new HijriYearInfo(2889, 1910, 1, 12), new HijriYearInfo(2707, 1911, 1, 1), new HijriYearInfo(1323, 1911, 12, 21), new HijriYearInfo(2647, 1912, 12, 9), new HijriYearInfo(1206, 1913, 11, 29), new HijriYearInfo(2741, 1914, 11, 18), new HijriYearInfo(1450, 1915, 11, 8), new HijriYearInfo(3413, 1916, 10, 27), new HijriYearInfo(3370, 1917, 10, 17), new HijriYearInfo(2646, 1918, 10, 6), new HijriYearInfo(1198, 1919, 9, 25), new HijriYearInfo(2397, 1920, 9, 13), new HijriYearInfo(748, 1921, 9, 3), new HijriYearInfo(1749, 1922, 8, 23), new HijriYearInfo(1706, 1923, 8, 13), new HijriYearInfo(1365, 1924, 8, 1), new HijriYearInfo(1195, 1925, 7, 21), new HijriYearInfo(2395, 1926, 7, 10), new HijriYearInfo(698, 1927, 6, 30), new HijriYearInfo(1397, 1928, 6, 18), new HijriYearInfo(2994, 1929, 6, 8), new HijriYearInfo(1892, 1930, 5, 29), new HijriYearInfo(1865, 1931, 5, 18), new HijriYearInfo(1621, 1932, 5, 6), new HijriYearInfo(683, 1933, 4, 25), new HijriYearInfo(1371, 1934, 4, 14), new HijriYearInfo(2778, 1935, 4, 4), new HijriYearInfo(1748, 1936, 3, 24), new HijriYearInfo(3785, 1937, 3, 13), new HijriYearInfo(3474, 1938, 3, 3), new HijriYearInfo(3365, 1939, 2, 20), new HijriYearInfo(2637, 1940, 2, 9), new HijriYearInfo(685, 1941, 1, 28), new HijriYearInfo(1389, 1942, 1, 17), new HijriYearInfo(2922, 1943, 1, 7), new HijriYearInfo(2898, 1943, 12, 28), new HijriYearInfo(2725, 1944, 12, 16), new HijriYearInfo(2635, 1945, 12, 5), new HijriYearInfo(1175, 1946, 11, 24), new HijriYearInfo(2359, 1947, 11, 13), new HijriYearInfo(694, 1948, 11, 2), new HijriYearInfo(1397, 1949, 10, 22), new HijriYearInfo(3434, 1950, 10, 12), new HijriYearInfo(3410, 1951, 10, 2), new HijriYearInfo(2710, 1952, 9, 20), new HijriYearInfo(2349, 1953, 9, 9), new HijriYearInfo(605, 1954, 8, 29), new HijriYearInfo(1245, 1955, 8, 18), new HijriYearInfo(2778, 1956, 8, 7), new HijriYearInfo(1492, 1957, 7, 28), new HijriYearInfo(3497, 1958, 7, 17), new HijriYearInfo(3410, 1959, 7, 7), new HijriYearInfo(2730, 1960, 6, 25), new HijriYearInfo(1238, 1961, 6, 14), new HijriYearInfo(2486, 1962, 6, 3), new HijriYearInfo(884, 1963, 5, 24), new HijriYearInfo(1897, 1964, 5, 12), new HijriYearInfo(1874, 1965, 5, 2), new HijriYearInfo(1701, 1966, 4, 21), new HijriYearInfo(1355, 1967, 4, 10), new HijriYearInfo(2731, 1968, 3, 29), new HijriYearInfo(1370, 1969, 3, 19), new HijriYearInfo(2773, 1970, 3, 8), new HijriYearInfo(3538, 1971, 2, 26), new HijriYearInfo(3492, 1972, 2, 16), new HijriYearInfo(3401, 1973, 2, 4), new HijriYearInfo(2709, 1974, 1, 24), new HijriYearInfo(1325, 1975, 1, 13), new HijriYearInfo(2653, 1976, 1, 2), new HijriYearInfo(1370, 1976, 12, 22), new HijriYearInfo(2773, 1977, 12, 11), new HijriYearInfo(1706, 1978, 12, 1), new HijriYearInfo(1685, 1979, 11, 20), new HijriYearInfo(1323, 1980, 11, 8), new HijriYearInfo(2647, 1981, 10, 28), new HijriYearInfo(1198, 1982, 10, 18), new HijriYearInfo(2422, 1983, 10, 7), new HijriYearInfo(1388, 1984, 9, 26), new HijriYearInfo(2901, 1985, 9, 15), new HijriYearInfo(2730, 1986, 9, 5), new HijriYearInfo(2645, 1987, 8, 25), new HijriYearInfo(1197, 1988, 8, 13), new HijriYearInfo(2397, 1989, 8, 2), new HijriYearInfo(730, 1990, 7, 23), new HijriYearInfo(1497, 1991, 7, 12), new HijriYearInfo(3506, 1992, 7, 1), new HijriYearInfo(2980, 1993, 6, 21), new HijriYearInfo(2890, 1994, 6, 10), new HijriYearInfo(2645, 1995, 5, 30), new HijriYearInfo(693, 1996, 5, 18), new HijriYearInfo(1397, 1997, 5, 7), new HijriYearInfo(2922, 1998, 4, 27), new HijriYearInfo(3026, 1999, 4, 17), new HijriYearInfo(3012, 2000, 4, 6), new HijriYearInfo(2953, 2001, 3, 26), new HijriYearInfo(2709, 2002, 3, 15), new HijriYearInfo(1325, 2003, 3, 4), new HijriYearInfo(1453, 2004, 2, 21), new HijriYearInfo(2922, 2005, 2, 10), new HijriYearInfo(1748, 2006, 1, 31), new HijriYearInfo(3529, 2007, 1, 20), new HijriYearInfo(3474, 2008, 1, 10), new HijriYearInfo(2726, 2008, 12, 29), new HijriYearInfo(2390, 2009, 12, 18), new HijriYearInfo(686, 2010, 12, 7), new HijriYearInfo(1389, 2011, 11, 26), new HijriYearInfo(874, 2012, 11, 15), new HijriYearInfo(2901, 2013, 11, 4), new HijriYearInfo(2730, 2014, 10, 25), new HijriYearInfo(2381, 2015, 10, 14), new HijriYearInfo(1181, 2016, 10, 2), new HijriYearInfo(2397, 2017, 9, 21), new HijriYearInfo(698, 2018, 9, 11), new HijriYearInfo(1461, 2019, 8, 31), new HijriYearInfo(1450, 2020, 8, 20), new HijriYearInfo(3413, 2021, 8, 9), new HijriYearInfo(2714, 2022, 7, 30), new HijriYearInfo(2350, 2023, 7, 19), new HijriYearInfo(622, 2024, 7, 7), new HijriYearInfo(1373, 2025, 6, 26), new HijriYearInfo(2778, 2026, 6, 16), new HijriYearInfo(1748, 2027, 6, 6), new HijriYearInfo(1701, 2028, 5, 25), new HijriYearInfo(0, 2029, 5, 14)};
    /**
     * Equals the start date of the first table entry.
     */
    static CalendarDate MIN_DATE = new CalendarDate(1900, 4, 30);
    /**
     * The last millisecond of the day before the final table entry's start, plus 9999 ticks, so
     * the forward scan in splitTicks always reaches a later entry to stop at.
     */
    static CalendarDate MAX_DATE = new CalendarDate(new CalendarDate(2029, 5, 13, 23, 59, 59, 999).getTicks() + 9999);

    /**
     * Both bounds are inclusive.
     */
    private static void checkTicks(long ticks) {
        if (ticks < MIN_DATE.getTicks() || ticks > MAX_DATE.getTicks()) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_CalendarRange");
        }
    }

    private static void checkYearRange(int year, int era) {
        checkEra(era);
        // Only Hijri years 1318 to 1450 pass; 1317 or 1451 throws.
        if (year < 1318 || year > 1450) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Range");
        }
    }

    /**
     * Returns a Gregorian day number rather than ticks, and createDate multiplies it by the ticks
     * per day.
     */
    private static long toTicks(int year, int month, int day) {
        int[] years = {0};
        int[] months = {0};
        int[] days = {0};
        decompose(year, month, day, years, months, days);
        return GregorianCalendarSystem.toDayNumber(years[0], months[0], days[0]);
    }

    private void checkMonth(int year, int month, int era) {
        checkYearRange(year, era);
        if (month <= 0 || month > 12) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Month");
        }
    }

    private int daysInMonth(int year, int month, int era) {
        checkMonth(year, month, era);
        // Year 1318 has flags 746, binary 1011101010, so month 1 (bit 0 clear) has 29 days and
        // month 2 (bit 1 set) has 30.
        return (YEAR_DATA[year - 1318].monthFlags & (1 << (month - 1))) == 0 ? 29 : 30;
    }

    private static int daysInYear(int year) {
        int flags = YEAR_DATA[year - 1318].monthFlags;
        int total = 0;
        for (int i = 1; i <= 12; i++) {
            // Each month adds 29 plus its flag bit; 746 has six bits set, so 1318 totals 12 * 29 +
            // 6 = 354 days.
            total = (total + 29) + (flags & 1);
            flags >>= 1;
        }
        return total;
    }

    private static void checkEra(int era) {
        // Only eras 0 and 1 are accepted.
        if (era != 0 && era != 1) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_InvalidEraValue");
        }
    }

    /**
     * part picks the field: 0 is the year, 2 the month, 3 the day and 1 the day of year, and any
     * other value throws.
     */
    private int getPart(CalendarDate date, int part) {
        checkTicks(date.getTicks());
        int[] years = {0};
        int[] months = {0};
        int[] days = {0};
        splitTicks(date, years, months, days);
        int year = years[0];
        int month = months[0];
        int day = days[0];
        if (part == 0) {
            return year;
        }
        if (part == 2) {
            return month;
        }
        if (part == 3) {
            return day;
        }
        if (part != 1) {
            throw new IllegalStateException("InvalidOperation_DateTimeParsing");
        }
        // The difference in day numbers from the first day of the year, plus one: the first day of
        // month 1 gives 1, and day 1 of month 2 in 1318 gives 30.
        return (int) ((toTicks(year, month, day) - toTicks(year, 1, 1)) + 1);
    }

    private static void decompose(int year, int month, int day, int[] years, int[] months, int[] days) {
        // The day offset within the year: day 1 of month 3 in 1318 gives 0 + 29 + 30 = 59 days
        // after that year's start.
        int dayOffset = day - 1;
        int index = year - 1318;
        HijriYearInfo yearInfo = YEAR_DATA[index];
        CalendarDate startDate = yearInfo.startDate;
        int flags = yearInfo.monthFlags;
        for (int m = 1; m < month; m++) {
            dayOffset = (dayOffset + 29) + (flags & 1);
            flags >>= 1;
        }
        CalendarDate date = startDate.addDays(dayOffset);
        years[0] = date.getYear();
        months[0] = date.getMonth();
        days[0] = date.getDay();
    }

    private static void splitTicks(CalendarDate date, int[] years, int[] months, int[] days) {
        // Whole days since MIN_DATE divided by 355 gives the starting index. The loop then
        // advances at least once, keeps going while date is later than that entry's start, and
        // steps back one unless date falls exactly on it. For example, MIN_DATE gives 0, stops at
        // 1 and steps back to 0.
        int index = (int) ((date.getTicks() - MIN_DATE.getTicks()) / 864000000000L) / 355;
        do {
            index++;
        } while (date.compareTo(YEAR_DATA[index].startDate) > 0);
        if (date.compareTo(YEAR_DATA[index].startDate) != 0) {
            index--;
        }
        TimeSpan offset = CalendarDate.subtract(date, YEAR_DATA[index].startDate);
        int year = index + 1318;
        // getTotalDays keeps the time of day as a fraction. At 59.25 days into 1318, month 1
        // leaves 30.25 and month 2 leaves 0.25, so the date is month 3, day 1.
        double remainingDays = offset.getTotalDays();
        HijriYearInfo yearInfo = YEAR_DATA[index];
        int flags = yearInfo.monthFlags;
        int monthLength = (flags & 1) + 29;
        int month = 1;
        while (remainingDays >= monthLength) {
            remainingDays -= (double) monthLength;
            flags >>= 1;
            monthLength = (flags & 1) + 29;
            month++;
        }
        int day = ((int) remainingDays) + 1;
        months[0] = month;
        days[0] = day;
        years[0] = year;
    }

    @Override // app.core.AbstractCalendar
    public final int getBaseCalendarId() {
        return 23;
    }

    @Override // app.core.AbstractCalendar
    public final int getYear(CalendarDate date) {
        return getPart(date, 0);
    }

    @Override // app.core.AbstractCalendar
    public final int getMonth(CalendarDate date) {
        return getPart(date, 2);
    }

    @Override // app.core.AbstractCalendar
    public final int getDayOfMonth(CalendarDate date) {
        checkTicks(date.getTicks());
        return getPart(date, 3);
    }

    @Override // app.core.AbstractCalendar
    public final int getDayOfYear(CalendarDate date) {
        return getPart(date, 1);
    }

    @Override // app.core.AbstractCalendar
    public final int getDayOfWeek(CalendarDate date) {
        // Whole days since tick 0, plus one, taken modulo 7.
        return (int) (date.getTicks() / 864000000000L + 1L) % 7;
    }

    @Override // app.core.AbstractCalendar
    public final CalendarDate createDate(int year, int month, int day, int hour, int minute, int second, int era, int millisecond) {
        // Days 1 to 29 exist in every month, so for them only the year and month are checked. Any
        // other day is tested against the month's length, so day 30 of month 1 in 1318 throws.
        if (day <= 0 || day > 29) {
            int daysInMonth = daysInMonth(year, month, era);
            if (day <= 0 || day > daysInMonth) {
                throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Day");
            }
        } else {
            checkMonth(year, month, era);
        }
        long ticks = toTicks(year, month, day);
        if (ticks < 0) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_BadYearMonthDay");
        }
        // The day number times the ticks per day, plus the time-of-day ticks.
        return new CalendarDate((ticks * 864000000000L) + AbstractCalendar.toTimeTicks(hour, minute, second, millisecond));
    }

    @Override // app.core.AbstractCalendar
    public final boolean isValidMonth(int year, int era) {
        checkYearRange(year, era);
        // True only for years whose months total 355 days; 1318 totals 354, so it gives false.
        return daysInYear(year) == 355;
    }

    @Override // app.core.AbstractCalendar
    public final void checkWritable() {
        throwIfReadOnly();
        // After the read-only check, this throws only if MAX_DATE's year is below 2029.
        if (2029 > MAX_DATE.getYear()) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Range");
        }
    }

    @Override // app.core.AbstractCalendar
    public final int[] getFieldValues() {
        return new int[]{1};
    }

    @Override // app.core.AbstractCalendar
    final int getCalendarId() {
        return 6;
    }

    @Override // app.core.AbstractCalendar
    public final CalendarDate getMinDate() {
        return MIN_DATE;
    }

    @Override // app.core.AbstractCalendar
    public final CalendarDate getMaxDate() {
        return MAX_DATE;
    }
}
