package app.core;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * A date and time of day in the proleptic Gregorian calendar, held as a count of 100-nanosecond
 * ticks since midnight, 1 January of year 1, together with a kind: 0 unspecified, 1 UTC, 2 local
 * time.
 */
public final class CalendarDate implements Comparable<CalendarDate> {
    public static final long TICKS_PER_MILLISECOND = 10000L;
    public static final long TICKS_PER_SECOND = 1000L * TICKS_PER_MILLISECOND;
    public static final long TICKS_PER_DAY = 86400L * TICKS_PER_SECOND;

    /** Days from 0001-01-01 to 1970-01-01. */
    private static final long DAYS_TO_EPOCH = 719162L;

    /** The earliest value, tick 0. */
    public static final CalendarDate MIN_VALUE = new CalendarDate(0L);

    /** The last tick of 31 December 9999. */
    public static final CalendarDate MAX_VALUE = new CalendarDate(3652059L * TICKS_PER_DAY - 1);

    /** Same as {@link #MAX_VALUE}. */
    public static final CalendarDate MAX_DATE = MAX_VALUE;

    /** The default value, equal to {@link #MIN_VALUE}; stands for "no date". */
    public static final CalendarDate EMPTY = MIN_VALUE;

    /** Same as {@link #EMPTY}. */
    public static final CalendarDate NONE = MIN_VALUE;

    /** Same as {@link #EMPTY}. */
    public static final CalendarDate UNSET = MIN_VALUE;

    private final long ticks;
    private final int kind;

    public CalendarDate(long ticks) {
        this(ticks, 0);
    }

    public CalendarDate(long ticks, int kind) {
        if (ticks < 0 || ticks > 3652059L * TICKS_PER_DAY - 1) {
            throw new IllegalArgumentException("Ticks must be between DateTime.MinValue.Ticks and DateTime.MaxValue.Ticks.");
        }
        this.ticks = ticks;
        this.kind = kind;
    }

    public CalendarDate(int year, int month, int day) {
        this(year, month, day, 0, 0, 0, 0);
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0);
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this(toTicks(LocalDateTime.of(year, month, day, hour, minute, second)) + millisecond * TICKS_PER_MILLISECOND);
    }

    private static long toTicks(LocalDateTime t) {
        long days = t.toLocalDate().toEpochDay() + DAYS_TO_EPOCH;
        return days * TICKS_PER_DAY + t.toLocalTime().toNanoOfDay() / 100L;
    }

    private LocalDateTime toLocal() {
        long days = Math.floorDiv(ticks, TICKS_PER_DAY);
        long rest = ticks - days * TICKS_PER_DAY;
        return LocalDateTime.of(java.time.LocalDate.ofEpochDay(days - DAYS_TO_EPOCH),
                java.time.LocalTime.ofNanoOfDay(rest * 100L));
    }

    /** The current local time. */
    public static CalendarDate now() {
        return new CalendarDate(toTicks(LocalDateTime.now()), 2);
    }

    /** The same ticks with the given kind. */
    public static CalendarDate setKind(CalendarDate value, int kind) {
        return new CalendarDate(value.ticks, kind);
    }

    /** Equal ticks; the kind is not compared. */
    public static boolean areEqual(CalendarDate a, CalendarDate b) {
        return a.ticks == b.ticks;
    }

    /** Same as {@link #areEqual(CalendarDate, CalendarDate)}. */
    public static boolean isEqual(CalendarDate a, CalendarDate b) {
        return areEqual(a, b);
    }

    public final long getTicks() {
        return ticks;
    }

    /** Same as {@link #getTicks()}. */
    public final long toTicks() {
        return ticks;
    }

    /** Milliseconds since 1970-01-01 00:00 on the same clock (no zone conversion). */
    public final long getMillis() {
        return Math.floorDiv(ticks - DAYS_TO_EPOCH * TICKS_PER_DAY, TICKS_PER_MILLISECOND);
    }

    public final int getKind() {
        return kind;
    }

    public final int getYear() {
        return toLocal().getYear();
    }

    public final int getMonth() {
        return toLocal().getMonthValue();
    }

    public final int getDay() {
        return toLocal().getDayOfMonth();
    }

    public final int getHour() {
        return (int) (ticks % TICKS_PER_DAY / (3600L * TICKS_PER_SECOND));
    }

    public final int getMinute() {
        return (int) (ticks % (3600L * TICKS_PER_SECOND) / (60L * TICKS_PER_SECOND));
    }

    public final int getSecond() {
        return (int) (ticks % (60L * TICKS_PER_SECOND) / TICKS_PER_SECOND);
    }

    public final int getMillisecond() {
        return (int) (ticks % TICKS_PER_SECOND / TICKS_PER_MILLISECOND);
    }

    /** Same as {@link #getYear()}. */
    public final int year() {
        return getYear();
    }

    /** Same as {@link #getMonth()}. */
    public final int month() {
        return getMonth();
    }

    /** Same as {@link #getDay()}. */
    public final int dayOfMonth() {
        return getDay();
    }

    /** The date plus a number of days, which may have a fraction or be negative. */
    public final CalendarDate addDays(double days) {
        return new CalendarDate(ticks + Math.round(days * TICKS_PER_DAY), kind);
    }

    /**
     * The same instant in UTC. A UTC value is returned as is; local and unspecified values are
     * taken as local time of the default time zone.
     */
    public final CalendarDate toUniversalTime() {
        if (kind == 1) {
            return this;
        }
        ZonedDateTime local = toLocal().atZone(ZoneId.systemDefault());
        return new CalendarDate(toTicks(local.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime()), 1);
    }

    @Override
    public int compareTo(CalendarDate other) {
        return Long.compare(ticks, other.ticks);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CalendarDate && ((CalendarDate) obj).ticks == ticks;
    }

    @Override
    public int hashCode() {
        return (int) ticks ^ (int) (ticks >> 32);
    }

    @Override
    public String toString() {
        return toLocal().toString();
    }
}
