/*
 * Answers each date-field query and builds dates by delegating to one CalendarEngine built over a
 * shared era table. The era table and the minimum date are static, so every instance shares them,
 * while each instance owns its own engine, which is created with a reference back to it. Supported
 * dates run from 1912-01-01 up to CalendarDate.MAX_VALUE.
 */
package app.core;

public final class ChronologyCalendar extends AbstractCalendar {
    /**
     * Built once per class from createEras(4), the same number that getBaseCalendarId returns.
     */
    static Era[] tables = CalendarEngine.createEras(4);
    static CalendarDate minDate = new CalendarDate(1912, 1, 1);
    /**
     * The static tables field is set when the class is initialized, before any instance exists, so
     * the engine always receives the filled era array.
     */
    CalendarEngine helper = new CalendarEngine(this, tables);

    @Override
    public final int getBaseCalendarId() {
        return 4;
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
        // Arguments arrive as era then millisecond, but the engine takes millisecond before era,
        // so the last two are swapped on the way through.
        return this.helper.createDate(year, month, day, hour, minute, second, millisecond, era);
    }

    @Override
    public final boolean isValidMonth(int year, int month) {
        return this.helper.isValidMonth(year, month);
    }

    @Override
    public final void checkWritable() {
        // The read-only check runs before the range check, so a read-only instance fails whatever
        // the engine's maximum year is. Otherwise an engine whose maxYear is below 2029, say 2028,
        // makes this throw, while 2029 or more passes.
        throwIfReadOnly();
        if (2029 > this.helper.maxYear) {
            throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Range");
        }
    }

    @Override
    public final int[] getFieldValues() {
        return this.helper.getFieldValues();
    }

    @Override
    public final CalendarDate getMinDate() {
        return minDate;
    }

    @Override
    public final CalendarDate getMaxDate() {
        return CalendarDate.MAX_VALUE;
    }
}
