package app.core;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

/**
 * The Chinese lunisolar calendar. Years carry the number of the Gregorian year in which they
 * begin (the lunar year starting in February 2024 is 2024); months are numbered 1 to 12, or 1 to
 * 13 in a year with a leap month, which takes the number after the month it repeats. Dates are
 * computed by the ICU Chinese calendar in UTC, with the time of day kept as it is. One era, 1.
 */
public class CalendarType15 extends AbstractCalendar {

    private static final long MILLIS_PER_DAY = 86400000L;

    /** Ticks (100 ns since year 1) of 1970-01-01. */
    private static final long EPOCH_TICKS = 621355968000000000L;

    private final int baseCalendarId;

    /** ICU's extended year of the lunar year that begins in Gregorian year 0. */
    private final int extendedYearOffset;

    /** Subtracted from the lunar year's Gregorian number to give this calendar's year number. */
    private final int yearOffset;

    public CalendarType15() {
        this(15, 2637, 0);
    }

    /**
     * A calendar on the ICU Chinese calendar family: baseCalendarId is its id, extendedYearOffset
     * maps ICU's extended years to Gregorian numbers, and yearOffset shifts the year numbers shown.
     */
    protected CalendarType15(int baseCalendarId, int extendedYearOffset, int yearOffset) {
        this.baseCalendarId = baseCalendarId;
        this.extendedYearOffset = extendedYearOffset;
        this.yearOffset = yearOffset;
    }

    /** A new ICU calendar of this kind in UTC. */
    protected ChineseCalendar newCalendar() {
        return new ChineseCalendar(TimeZone.GMT_ZONE);
    }

    @Override
    public int getBaseCalendarId() {
        return baseCalendarId;
    }

    private ChineseCalendar at(CalendarDate time) {
        ChineseCalendar c = newCalendar();
        c.setTimeInMillis(Math.floorDiv(time.getTicks() - EPOCH_TICKS, CalendarDate.TICKS_PER_MILLISECOND));
        return c;
    }

    /** The calendar set to the first day of the lunar year with the given year number. */
    private ChineseCalendar newYear(int year) {
        ChineseCalendar c = newCalendar();
        c.clear();
        c.set(ChineseCalendar.EXTENDED_YEAR, year + yearOffset + extendedYearOffset);
        c.set(ChineseCalendar.MONTH, 0);
        c.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        c.set(ChineseCalendar.DAY_OF_MONTH, 1);
        c.getTimeInMillis();
        return c;
    }

    /** The number of months (12 or 13) of the year. */
    private int monthsInYear(int year) {
        ChineseCalendar c = newYear(year);
        int extended = c.get(ChineseCalendar.EXTENDED_YEAR);
        int months = 0;
        while (c.get(ChineseCalendar.EXTENDED_YEAR) == extended && months < 14) {
            months++;
            c.add(ChineseCalendar.MONTH, 1);
        }
        return months;
    }

    @Override
    public int getYear(CalendarDate time) {
        return at(time).get(ChineseCalendar.EXTENDED_YEAR) - extendedYearOffset - yearOffset;
    }

    /** The month number 1 to 13, counting a leap month as a month of its own. */
    @Override
    public int getMonth(CalendarDate time) {
        ChineseCalendar c = at(time);
        int extended = c.get(ChineseCalendar.EXTENDED_YEAR);
        c.set(ChineseCalendar.DAY_OF_MONTH, 1);
        int month = 1;
        c.add(ChineseCalendar.MONTH, -1);
        while (c.get(ChineseCalendar.EXTENDED_YEAR) == extended && month < 14) {
            month++;
            c.add(ChineseCalendar.MONTH, -1);
        }
        return month;
    }

    @Override
    public int getDayOfMonth(CalendarDate time) {
        return at(time).get(ChineseCalendar.DAY_OF_MONTH);
    }

    @Override
    public int getDayOfYear(CalendarDate time) {
        return at(time).get(ChineseCalendar.DAY_OF_YEAR);
    }

    /** 0 Sunday to 6 Saturday. */
    @Override
    public int getDayOfWeek(CalendarDate time) {
        return at(time).get(ChineseCalendar.DAY_OF_WEEK) - 1;
    }

    @Override
    public CalendarDate createDate(int year, int month, int day, int hour, int minute, int second, int era, int ms) {
        if (month < 1 || month > monthsInYear(year)) {
            throw new IllegalArgumentException("Month must be between one and " + monthsInYear(year) + ".");
        }
        ChineseCalendar c = newYear(year);
        c.add(ChineseCalendar.MONTH, month - 1);
        int days = c.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
        if (day < 1 || day > days) {
            throw new IllegalArgumentException("Day must be between one and " + days + ".");
        }
        c.set(ChineseCalendar.DAY_OF_MONTH, day);
        long dayStart = Math.floorDiv(c.getTimeInMillis(), MILLIS_PER_DAY) * MILLIS_PER_DAY;
        long millis = dayStart + ((hour * 60L + minute) * 60L + second) * 1000L + ms;
        return new CalendarDate(EPOCH_TICKS + millis * CalendarDate.TICKS_PER_MILLISECOND);
    }

    @Override
    public boolean isValidMonth(int year, int month) {
        return month >= 1 && month <= monthsInYear(year);
    }

    @Override
    public int[] getFieldValues() {
        return new int[] { 1 };
    }
}
