package app.layout;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * A date and time of day, held as a count of 100-nanosecond ticks since 1 January of year 1 in
 * the proleptic Gregorian calendar. The serial numbers of spreadsheets count days from the
 * ORIGIN, 30 December 1899.
 */
public class CalendarDate implements Comparable<CalendarDate> {

    private static final long TICKS_PER_SECOND = 10000000L;

    private static final long TICKS_PER_DAY = 86400L * TICKS_PER_SECOND;

    /**
     * Epoch day (days from 1970-01-01) of 0001-01-01.
     */
    private static final long EPOCH_DAY_OF_TICK_ZERO = LocalDate.of(1, 1, 1).toEpochDay();

    static final CalendarDate EMPTY = new CalendarDate();

    static final CalendarDate MIN_DATE = new CalendarDate(0L);

    /**
     * The last tick of 31 December 9999.
     */
    static final CalendarDate MAX_DATE = new CalendarDate(new CalendarDate(9999, 12, 31).ticks + TICKS_PER_DAY - 1);

    /**
     * Day 0 of the spreadsheet serial numbers.
     */
    static final CalendarDate ORIGIN = new CalendarDate(1899, 12, 30);

    /**
     * The date that offsets for negative dates are counted from; the same day as ORIGIN.
     */
    static final CalendarDate REFERENCE_DATE = ORIGIN;

    private final long ticks;

    /**
     * Midnight of 1 January of year 1.
     */
    CalendarDate() {
        this(0L);
    }

    CalendarDate(long ticks) {
        this.ticks = ticks;
    }

    /**
     * Midnight of the given day; an invalid day, such as 30 February, throws DateTimeException.
     */
    CalendarDate(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int second) {
        LocalDateTime t = LocalDateTime.of(year, month, day, hour, minute, second);
        this.ticks = ticksOf(t);
    }

    /**
     * With milliseconds; an invalid field throws DateTimeException.
     */
    public CalendarDate(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this(ticksOf(LocalDateTime.of(year, month, day, hour, minute, second)) + millisecond * 10000L);
    }

    /**
     * With milliseconds and the DateTimeKind the fields are given in (0 unspecified, 1 UTC,
     * 2 local). A CalendarDate keeps no kind: the fields are taken as they are in every case.
     */
    public CalendarDate(int year, int month, int day, int hour, int minute, int second, int millisecond, long kind) {
        this(year, month, day, hour, minute, second, millisecond);
    }

    private static long ticksOf(LocalDateTime t) {
        long days = t.toLocalDate().toEpochDay() - EPOCH_DAY_OF_TICK_ZERO;
        return days * TICKS_PER_DAY + t.toLocalTime().toNanoOfDay() / 100L;
    }

    private LocalDateTime toLocal() {
        long days = Math.floorDiv(ticks, TICKS_PER_DAY);
        long rest = Math.floorMod(ticks, TICKS_PER_DAY);
        return LocalDate.ofEpochDay(days + EPOCH_DAY_OF_TICK_ZERO).atStartOfDay().plusNanos(rest * 100L);
    }

    static CalendarDate now() {
        return new CalendarDate(ticksOf(LocalDateTime.now()));
    }

    static CalendarDate today() {
        return new CalendarDate(ticksOf(LocalDate.now().atStartOfDay()));
    }

    static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    long getState() {
        return ticks;
    }

    int getYear() {
        return toLocal().getYear();
    }

    int getMonth() {
        return toLocal().getMonthValue();
    }

    int getDay() {
        return toLocal().getDayOfMonth();
    }

    int getHour() {
        return toLocal().getHour();
    }

    int getMinute() {
        return toLocal().getMinute();
    }

    int getSecond() {
        return toLocal().getSecond();
    }

    /** The milliseconds within the second (0 to 999). */
    int getMillisecond() {
        return (int) (Math.floorMod(ticks, TICKS_PER_SECOND) / 10000L);
    }

    /** Adds whole milliseconds (negative to go back). */
    CalendarDate plusMilliseconds(int milliseconds) {
        return new CalendarDate(ticks + milliseconds * 10000L);
    }

    /**
     * Whole days from ORIGIN, rounded down: noon of 1 January 1900 gives 2.
     */
    int getSerial() {
        return (int) Math.floorDiv(ticks - ORIGIN.ticks, TICKS_PER_DAY);
    }

    /**
     * Adds a number of days, fractions included, rounded to the nearest tick.
     */
    CalendarDate addDays(double days) {
        return new CalendarDate(ticks + Math.round(days * TICKS_PER_DAY));
    }

    CalendarDate plusDays(double days) {
        return addDays(days);
    }

    /**
     * Adds whole days.
     */
    CalendarDate shift(int days) {
        return new CalendarDate(ticks + days * TICKS_PER_DAY);
    }

    CalendarDate plusSeconds(double seconds) {
        return new CalendarDate(ticks + Math.round(seconds * TICKS_PER_SECOND));
    }

    /**
     * Adds months; a day past the end of the new month becomes its last day, so 31 January plus
     * one month gives 28 or 29 February. The time of day is kept.
     */
    CalendarDate plusMonths(int months) {
        return new CalendarDate(ticksOf(toLocal().plusMonths(months)));
    }

    CalendarDate plusYears(int years) {
        return new CalendarDate(ticksOf(toLocal().plusYears(years)));
    }

    /**
     * The time from other to this date.
     */
    public Duration minus(CalendarDate other) {
        long diff = ticks - other.ticks;
        return Duration.ofSeconds(Math.floorDiv(diff, TICKS_PER_SECOND), Math.floorMod(diff, TICKS_PER_SECOND) * 100L);
    }

    /**
     * This date moved by a span (earlier for a negative one), to the tick.
     */
    public CalendarDate plus(Duration span) {
        return new CalendarDate(ticks + span.getSeconds() * TICKS_PER_SECOND + span.getNano() / 100L);
    }

    /**
     * The instant of this date and time read as UTC, to the millisecond.
     */
    public java.util.Date toDate() {
        long epochTicks = -EPOCH_DAY_OF_TICK_ZERO * TICKS_PER_DAY;
        return new java.util.Date(Math.floorDiv(ticks - epochTicks, 10000L));
    }

    @Override
    public int compareTo(CalendarDate other) {
        return Long.compare(ticks, other.ticks);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDate && ((CalendarDate) o).ticks == ticks;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ticks);
    }

    @Override
    public String toString() {
        return toLocal().toString();
    }
}
