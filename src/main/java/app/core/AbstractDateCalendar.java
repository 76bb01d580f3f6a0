/*
 * Converts dates between the Gregorian calendar and a lunar calendar whose years are each
 * described by getYearData. That data gives the Gregorian month and day the lunar year starts on,
 * a bit mask of its 30-day months, and whether it has a thirteenth month. Reading a field goes
 * from checkTicks through decomposeDate, which takes the Gregorian parts from
 * GregorianCalendarSystem, to computeDateParts. createDate goes the other way: validateYearMonth,
 * a day check, then tryComputeDate. Intermediate year, month and day results are passed back
 * through one-element arrays.
 */
package app.core;

public abstract class AbstractDateCalendar extends AbstractCalendar
{
    /**
     * Cumulative days before each month in a common year, indexed by month - 1; for example, index
     * 2 (March) holds 59 = 31 + 28.
     */
    static int[] DAYS_BEFORE_MONTH =  {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    /* Cumulative days before each month in a leap year */
    static int[] DAYS_BEFORE_MONTH_LEAP =  {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

    AbstractDateCalendar()
    {
    }

    // Converts a Gregorian year/month/day into this calendar's year, month and day.
    private void computeDateParts(int gregorianYear, int gregorianMonth, int gregorianDay, int[] outYear, int[] outMonth, int[] outDay)
    {
        // Gregorian day of the year, 1-based; for example, 20 February in a common year gives 31 +
        // 20 = 51.
        int accumulatedDays = (isGregorianLeapYear(gregorianYear) == 1
                ? DAYS_BEFORE_MONTH_LEAP[gregorianMonth - 1]
                : DAYS_BEFORE_MONTH[gregorianMonth - 1]) + gregorianDay;
        outYear[0] = gregorianYear;
        int startMonth;
        int startDay;

        // A date in the year after the last supported year is counted from the start of the last
        // lunar year, so that year's Gregorian length is added to keep the day count relative to
        // its 1 January.
        if (outYear[0] == getMaxYear() + 1)
        {
            --outYear[0];
            accumulatedDays += isGregorianLeapYear(outYear[0]) != 1 ? 365 : 366;
            startMonth = getYearData(outYear[0], 1);
            startDay = getYearData(outYear[0], 2);
        }
        else
        {
            startMonth = getYearData(outYear[0], 1);
            startDay = getYearData(outYear[0], 2);

            // A date before this year's lunar start date belongs to the previous lunar year, so
            // the count is rebased onto the previous Gregorian year in the same way.
            if (gregorianMonth < startMonth || gregorianMonth == startMonth && gregorianDay < startDay)
            {
                --outYear[0];
                accumulatedDays += isGregorianLeapYear(outYear[0]) != 1 ? 365 : 366;
                startMonth = getYearData(outYear[0], 1);
                startDay = getYearData(outYear[0], 2);
            }
        }

        // Turns the count into a 1-based day of the lunar year; with a start of 12 February and a
        // count of 51, this gives 51 - 31 - 11 = 9.
        int monthOnlyDays = accumulatedDays - DAYS_BEFORE_MONTH[startMonth - 1] - (startDay - 1);
        int yearData = getYearData(outYear[0], 3);
        // The month-length mask is read from the top bit down: month 1 uses bit 0x8000, month 2
        // uses 0x4000, and so on; a set bit means 30 days and a clear bit means 29.
        int lastMonthData = 32768;
        int daysInPeriod;

        if ((yearData & 0x8000) != 0)
        {
            daysInPeriod = 30;
        }
        else
        {
            daysInPeriod = 29;
        }

        outMonth[0] = 1;

        // Whole months are subtracted until the rest fits in the current month; for example, 45
        // with a 30-day first month leaves 15 in month 2.
        while (monthOnlyDays > daysInPeriod)
        {
            monthOnlyDays -= daysInPeriod;
            ++outMonth[0];
            lastMonthData >>= 1;

            if ((yearData & lastMonthData) != 0)
            {
                daysInPeriod = 30;
            }
            else
            {
                daysInPeriod = 29;
            }
        }

        outDay[0] = monthOnlyDays;
    }

    private void decomposeDate(CalendarDate timestamp, int[] outYear, int[] outMonth, int[] outDay)
    {
        AbstractCalendar cal = GregorianCalendarSystem.getInstance();
        computeDateParts(cal.getYear(timestamp), cal.getMonth(timestamp), cal.getDayOfMonth(timestamp),
                outYear, outMonth, outDay);
    }

    private int getDaysInMonth(int year, int month)
    {
        // Same bit layout as computeDateParts: month 13 tests 32768 >> 12 = 8.
        return (getYearData(year, 3) & (32768 >> month - 1)) == 0 ? 29 : 30;
    }

    /**
     * Resolves an era-relative year to an absolute year and throws unless it lies within
     * getMinYear..getMaxYear inclusive.
     */
    private int checkedAbsoluteYear(int eraYear, int era)
    {
        checkEra(era);
        int absoluteYear = toAbsoluteYear(eraYear, era);

        if (absoluteYear < getMinYear() || absoluteYear > getMaxYear())
        {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Range");
        }

        return absoluteYear;
    }

    private int validateYearMonth(int eraYear, int month, int era)
    {
        int absoluteYear = checkedAbsoluteYear(eraYear, era);

        // Month 13 is accepted only in years whose index-0 data is nonzero; otherwise months run
        // from 1 to 12.
        if (month == 13 && getYearData(absoluteYear, 0) == 0)
        {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Month");
        }
        else if (month <= 0 || month > 13)
        {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Month");
        }

        return absoluteYear;
    }

    private boolean isLeapYearFlag(int year)
    {
        return getYearData(year, 0) != 0;
    }

    /**
     * Returns 1 or 0 rather than a boolean so callers can add it to 365; for example, 1900 gives 0
     * and 2000 gives 1.
     */
    private static int isGregorianLeapYear(int year)
    {
        if (year % 4 != 0)
        {
            return 0;
        }
        else if (year % 100 == 0 && year % 400 != 0)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * The era an era argument of 0 stands for: the newest one.
     */
    private int getCurrentEra()
    {
        return getFieldValues()[0];
    }

    private void checkEra(int era)
    {
        // An era of 0 means the current era; only the local copy changes, since the check is the
        // sole use of the value.
        if (era == 0)
        {
            era = getCurrentEra();
        }

        if (era < eraOf(getMinDate2()) || era > eraOf(getMaxDate2()))
        {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_InvalidEraValue");
        }
    }

    /**
     * From its uses, index 0 is the thirteenth-month flag, 1 and 2 are the Gregorian month and day
     * the year starts on, and 3 is the month-length bit mask.
     */
    abstract int getYearData(int absoluteYear, int index);
    abstract int getMinYear();
    abstract int getMaxYear();
    abstract CalendarDate getMinDate2();
    abstract CalendarDate getMaxDate2();
    abstract int toAbsoluteYear(int eraYear, int era);
    abstract int toEraYear(int eraYear, CalendarDate time);

    @Override
    public final int getYear(CalendarDate date)
    {
        // The absolute lunar year is mapped back to an era-relative year by toEraYear.
        checkTicks(date.getTicks());
        int[] year = new int[] {0};
        int[] month = new int[] {0};
        int[] day = new int[] {0};
        this.decomposeDate(date, year, month, day);
        return this.toEraYear(year[0], date);
    }

    @Override
    public final int getMonth(CalendarDate date)
    {
        checkTicks(date.getTicks());
        int[] year = new int[] {0};
        int[] month = new int[] {0};
        int[] day = new int[] {0};
        this.decomposeDate(date, year, month, day);
        return month[0];
    }

    @Override
    public final int getDayOfYear(CalendarDate date)
    {
        checkTicks(date.getTicks());
        return lunarDayOfYear(date);
    }

    @Override
    public final int getDayOfWeek(CalendarDate date)
    {
        checkTicks(date.getTicks());
        int[] year = new int[] {0};
        int[] month = new int[] {0};
        int[] day = new int[] {0};
        this.decomposeDate(date, year, month, day);
        // The weekday is taken straight from the tick count divided by the constant, shifted by
        // one and reduced modulo 7, so it is 0 to 6 for non-negative ticks.
        return (int) ((date.getTicks() / 864000000000L + 1L) % 7);
    }

    /** The era of the date (the range check of an era compares with the eras of the first and last date). */
    abstract int eraOf(CalendarDate date);

    /** The day of the lunar month of the date, 1 to 30. */
    protected final int lunarDay(CalendarDate date)
    {
        checkTicks(date.getTicks());
        int[] year = new int[] {0};
        int[] month = new int[] {0};
        int[] day = new int[] {0};
        this.decomposeDate(date, year, month, day);
        return day[0];
    }

    /** The day of the lunar year of the date: the days of the months before it plus its day. */
    private int lunarDayOfYear(CalendarDate date)
    {
        int[] year = new int[] {0};
        int[] month = new int[] {0};
        int[] day = new int[] {0};
        this.decomposeDate(date, year, month, day);
        int days = day[0];
        for (int m = 1; m < month[0]; m++)
        {
            days += getDaysInMonth(year[0], m);
        }
        return days;
    }

    @Override
    public final CalendarDate createDate(int eraYear, int month, int day, int hour, int minute, int second, int era, int millisecond)
    {
        int absoluteYear = validateYearMonth(eraYear, month, era);
        // Days are checked against this month's real length, 29 or 30, before any conversion.
        int maxDay = getDaysInMonth(absoluteYear, month);

        if (day > 0 && day <= maxDay)
        {
            int[] year = new int[] {0};
            int[] month2 = new int[] {0};
            int[] day2 = new int[] {0};
            // Here month and day are passed as tryComputeDate's era and ticks parameters, and the
            // Gregorian year, month and day come back through the arrays.
            boolean success = this.tryComputeDate(absoluteYear, month, day, year, month2, day2);

            if (!success)
            {
                throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_BadYearMonthDay");
            }
            else
            {
                return new CalendarDate(year[0], month2[0], day2[0], hour, minute, second, millisecond);
            }
        }
        else
        {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Day");
        }
    }

    @Override
    public final boolean isValidMonth(int eraYear, int era)
    {
        // True only when the year has a nonzero index-0 flag, which is exactly when
        // validateYearMonth accepts month 13.
        return this.isLeapYearFlag(this.checkedAbsoluteYear(eraYear, era));
    }

    @Override
    public final void checkWritable()
    {
        this.throwIfReadOnly();

        // Throws when the subclass's table ends before 2029.
        if (2029 > this.getMaxYear())
        {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Range");
        }
    }

    final void checkTicks(long value)
    {
        // Both bounds are inclusive.
        if (value < this.getMinDate().getTicks() || value > this.getMaxDate().getTicks())
        {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_CalendarRange");
        }
    }

    /**
     * Here eraYear is the absolute lunar year, era the lunar month and ticks the day within it;
     * the method returns false only for a day outside 1 to 30. For example, lunar 1/1 in a year
     * starting 12 February of a common year gives day of year 12 + 31 = 43, which becomes month 2,
     * day 43 - 31 = 12.
     */
    private boolean tryComputeDate(int eraYear, int era, int ticks, int[] year, int[] month, int[] day)
    {
        if (ticks > 0 && ticks <= 30)
        {
            // Zero-based offset from the first day of the lunar year.
            int totalDaysPassed = ticks - 1;

            for (int m = 1; m < era; ++m)
            {
                totalDaysPassed += getDaysInMonth(eraYear, m);
            }

            // Start month and start day of the lunar year in Gregorian terms; the start day plus
            // the days before the start month gives the start's Gregorian day of the year.
            int bias = getYearData(eraYear, 1);
            int magicDate = getYearData(eraYear, 2);
            int leapYear = isGregorianLeapYear(eraYear);
            int[] days = leapYear == 1 ? DAYS_BEFORE_MONTH_LEAP : DAYS_BEFORE_MONTH;
            day[0] = magicDate;

            if (bias > 1)
            {
                day[0] += days[bias - 1];
            }

            day[0] += totalDaysPassed;

            // A sum past the Gregorian year's length spills into the next Gregorian year.
            if (day[0] > 365 + leapYear)
            {
                year[0] = eraYear + 1;
                day[0] -= 365 + leapYear;
            }
            else
            {
                year[0] = eraYear;
            }

            month[0] = 1;

            // Picks the first month whose cumulative days reach the day of the year; months past
            // 12 are never chosen.
            while (month[0] < 12)
            {
                if (days[month[0]] < day[0])
                {
                    ++month[0];
                }
                else
                {
                    break;
                }
            }

            day[0] -= days[month[0] - 1];
            return true;
        }
        else
        {
            return false;
        }
    }
}
