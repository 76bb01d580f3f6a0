/*
 * Answers every date query and builds dates by handing each call to one CalendarEngine, which is
 * given this calendar and an era table for id 5; the class keeps no other state, so its results
 * are whatever that helper returns.
 */
package app.core;

/**
 * The Korean (Dangi) calendar: Gregorian months and days, years counted from 2333 BC in one era,
 * so Gregorian 2024 is Korean 4357.
 */
public final class CalendarType5 extends AbstractCalendar {
    /**
     * Built once when the class loads and shared by all instances; each instance's helper receives
     * this same array.
     */
    static Era[] eras = CalendarEngine.createEras(5);
    /**
     * One helper per instance; every override except getBaseCalendarId delegates to it.
     */
    CalendarEngine helper = new CalendarEngine(this, eras);

    @Override
    public final int getBaseCalendarId() {
        // The same id the era table above is created for.
        return 5;
    }

    @Override
    public final int getYear(CalendarDate time) {
        return this.helper.getYear(time);
    }

    @Override
    public final int getEra(CalendarDate time) {
        return this.helper.getEra(time);
    }

    @Override
    public final int getMonth(CalendarDate time) {
        return this.helper.getMonth(time);
    }

    @Override
    public final int getDayOfMonth(CalendarDate time) {
        return this.helper.getDayOfMonth(time);
    }

    @Override
    public final int getDayOfYear(CalendarDate time) {
        return this.helper.getDayOfYear(time);
    }

    @Override
    public final int getDayOfWeek(CalendarDate time) {
        return this.helper.getDayOfWeek(time);
    }

    @Override
    public final CalendarDate createDate(int year, int month, int day, int hour, int minute, int second, int era, int millisecond) {
        return this.helper.createDate(year, month, day, hour, minute, second, millisecond, era);
    }

    @Override
    public final boolean isValidMonth(int year, int month) {
        return this.helper.isValidMonth(year, month);
    }

    @Override
    public final int[] getFieldValues() {
        return this.helper.getFieldValues();
    }
}
