package app.core;

/**
 * A signed length of time in ticks of 100 nanoseconds, as CalendarDate counts them; the parsers
 * use it for time-zone offsets.
 */
public final class TimeSpan {

    public static final long TICKS_PER_MINUTE = 600000000L;
    public static final long TICKS_PER_HOUR = 60 * TICKS_PER_MINUTE;

    public static final TimeSpan ZERO = new TimeSpan(0L);

    /** The offset of Coordinated Universal Time from itself. */
    public static final TimeSpan UTC = ZERO;

    private final long ticks;

    public TimeSpan(long ticks) {
        this.ticks = ticks;
    }

    public TimeSpan(int hours, int minutes) {
        this(hours * TICKS_PER_HOUR + minutes * TICKS_PER_MINUTE);
    }

    /** A length of hours, which may have a fraction. */
    public static TimeSpan fromHours(double hours) {
        return new TimeSpan(Math.round(hours * TICKS_PER_HOUR));
    }

    /** A length of minutes, which may have a fraction. */
    public static TimeSpan fromMinutes(double minutes) {
        return new TimeSpan(Math.round(minutes * TICKS_PER_MINUTE));
    }

    public static TimeSpan fromMillis(long millis) {
        return new TimeSpan(millis * 10000L);
    }

    /** The ticks of a time of day: 1:00:00 gives 36,000,000,000. */
    public static long timeToTicks(int hours, int minutes, int seconds) {
        return hours * TICKS_PER_HOUR + minutes * TICKS_PER_MINUTE + seconds * 10000000L;
    }

    /** The whole days of the length (towards zero). */
    public int getDays() {
        return (int) (ticks / (24 * TICKS_PER_HOUR));
    }

    /** The length in days, with a fraction. */
    public double getTotalDays() {
        return (double) ticks / (24 * TICKS_PER_HOUR);
    }

    /** The length in minutes, with a fraction. */
    public double getTotalMinutes() {
        return (double) ticks / TICKS_PER_MINUTE;
    }

    /** The length in seconds, with a fraction. */
    public double getTotalSeconds() {
        return (double) ticks / (TICKS_PER_MINUTE / 60);
    }

    /** Same as {@link #getTicks()}. */
    public long toTicks() {
        return getTicks();
    }

    public long getTicks() {
        return ticks;
    }

    /** The whole hours part: -5 for an offset of -5:30. */
    public int hours() {
        return (int) (ticks / TICKS_PER_HOUR);
    }

    /** The minutes part, after the whole hours: -30 for an offset of -5:30. */
    public int minutes() {
        return (int) (ticks / TICKS_PER_MINUTE % 60);
    }

    public int getHours() {
        return hours();
    }

    public int getMinutes() {
        return minutes();
    }

    public TimeSpan negate() {
        return new TimeSpan(-ticks);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TimeSpan && ((TimeSpan) obj).ticks == ticks;
    }

    @Override
    public int hashCode() {
        return (int) (ticks ^ (ticks >>> 32));
    }
}
