package app.core;

/// <summary>
/// 处理特定的时间日历算法
/// </summary>
public abstract class AbstractCalendar implements Cloneable {

    /**
     * -1 means the calendar type has not been worked out yet; getCalendarType fills it in once and
     * then reuses it.
     */
    int baseCalendarId = -1;

    private boolean readOnly = false;

    protected AbstractCalendar() {
    }

    /**
     * The checked clone failure is rethrown unchecked, so copy() needs no throws clause.
     */
    private Object cloneOrThrow() {
        try {
            return clone();
        } catch (CloneNotSupportedException ce) {
            throw new IllegalStateException(ce);
        }
    }

    /// <summary>
    /// 计算1毫秒
    /// </summary>
    private static final long TicksPerMillisecond = 10000L;

    /**
     * Ticks are 1/10000 of a millisecond. For example, 250 ms adds 250 * 10000 = 2,500,000 ticks
     * to the hour/minute/second part.
     */
    static long toTimeTicks(int hour, int minute, int second, int ms) {
        if (hour < 0 || hour >= 24 || minute < 0 || minute >= 60 || second < 0 || second >= 60) {
            throw new IllegalArgumentException("ArgumentOutOfRange_BadHourMinuteSecond");
        }
        if (ms < 0 || ms >= 1000) {
            throw new IllegalArgumentException("ArgumentOutOfRange_Range");
        }
        return (long)TimeSpan.timeToTicks(hour,minute,second) + (long) ms * TicksPerMillisecond;
    }

    public int getBaseCalendarId() {
        return -1;
    }

    public abstract int getYear(CalendarDate time);

    public abstract int getMonth(CalendarDate time);

    public abstract int getDayOfMonth(CalendarDate time);

    public abstract int getDayOfYear(CalendarDate time);

    public abstract int getDayOfWeek(CalendarDate time);


    /**
     * The era is always passed as 0. Any failure from createDate gives MAX_VALUE instead of an
     * exception.
     */
    final CalendarDate tryCreateDate(int year, int month, int day, int hour, int minute, int second, int ms) {
        try {
            return createDate(year, month, day, hour, minute, second, 0, ms);
        } catch (Exception e) {
            return CalendarDate.MAX_VALUE;
        }
    }

    public abstract CalendarDate createDate(
            int year, int month, int day, int hour, int minute, int second, int era, int ms);

    public abstract boolean isValidMonth(int year, int month);

    /**
     * The era the date falls in. Calendars with one era return it; calendars with several eras
     * override this.
     */
    public int getEra(CalendarDate time) {
        return getFieldValues()[0];
    }

    /**
     * Measured by the length of the year: lunisolar years with a thirteenth month are leap years,
     * and so are solar years of 366 days and lunar years of 355 days (the Hebrew calendar, whose
     * common years run 353 to 355 days, is leap only with its thirteenth month).
     */
    public boolean isLeapYear(int year, int era) {
        if (isValidMonth(year, 13)) {
            return true;
        }
        if (getBaseCalendarId() == 8) {
            return false;
        }
        long start = createDate(year, 1, 1, 0, 0, 0, era, 0).getTicks();
        long end = createDate(year + 1, 1, 1, 0, 0, 0, era, 0).getTicks();
        long days = (end - start) / CalendarDate.TICKS_PER_DAY;
        return days == 366 || days == 355;
    }

    public void checkWritable() {
        throwIfReadOnly();
    }


    public abstract int[] getFieldValues();

    /**
     * Maps 0 to 0, 3 to 4, and 1, 2 and 4 to 23 to 1. Any other id throws. The first result is
     * cached, so later changes to getCalendarId are not seen.
     */
    final int getCalendarType() {
        if (baseCalendarId == -1) {
            int id;
            switch (getCalendarId()) {
                case 0:
                    id = 0;
                    break;
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                    id = 1;
                    break;
                case 3:
                    id = 4;
                    break;
                default:
                    throw new IllegalArgumentException("BaseCalendarID");
            }
            baseCalendarId = id;
        }
        return baseCalendarId;
    }

    final void throwIfReadOnly() {
        if (readOnly) {
            throw new IllegalStateException("InvalidOperation_ReadOnly");
        }
    }

    /**
     * The clone is always writable, even when the source is read-only. It keeps the source's
     * cached calendar type.
     */
    public final Object copy() {
        Object id = cloneOrThrow();
        ((AbstractCalendar) id).readOnly = false;
        return id;
    }

    /**
     * Forgets the cached calendar type, so the next use works it out again from
     * {@link #getCalendarId()} (a copy made for another culture may answer differently).
     */
    public void reset() {
        baseCalendarId = -1;
    }

    int getCalendarId() {
        return getBaseCalendarId();
    }

    public CalendarDate getMinDate() {
        return CalendarDate.MIN_VALUE;
    }
    public CalendarDate getMaxDate() {
        return CalendarDate.MAX_VALUE;
    }
}
