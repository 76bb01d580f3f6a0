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

    /** Same as {@link #EMPTY}. */
    public static final CalendarDate DEFAULT = MIN_VALUE;

    /** Same as {@link #EMPTY}. */
    public static final CalendarDate DEFAULT_DATE = MIN_VALUE;

    /** Same as {@link #EMPTY}. */
    public static final CalendarDate EMPTY_DATE = MIN_VALUE;

    /** Same as {@link #EMPTY}. */
    public static final CalendarDate NO_DATE = MIN_VALUE;

    /** Same as {@link #EMPTY}: tick 0. */
    public static final CalendarDate ZERO = MIN_VALUE;

    /** Same as {@link #EMPTY}: tick 0. */
    public static final CalendarDate EPOCH = MIN_VALUE;

    /** Where a date axis without data starts: 1 January 1900, serial 1. */
    public static final CalendarDate DEFAULT_START = new CalendarDate(1900, 1, 1);

    /** Where a date axis without data ends: one day after {@link #DEFAULT_START}. */
    public static final CalendarDate DEFAULT_END = new CalendarDate(1900, 1, 2);

    /** Ticks of 1899-12-30, day 0 of the serial (OLE Automation) date. */
    private static final long SERIAL_ZERO_TICKS = 599264352000000000L;

    private static final long MILLIS_PER_DAY = 86400000L;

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

    /** The date and time to the minute (seconds 0). */
    public CalendarDate(int year, int month, int day, int hour, int minute) {
        this(year, month, day, hour, minute, 0, 0);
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

    /**
     * The date as a Windows FILETIME: 100-nanosecond intervals since 1601-01-01; 0 for null and for
     * dates before 1601.
     */
    /**
     * The UTC date of a Windows FILETIME (100-nanosecond intervals since 1601-01-01 UTC); the
     * inverse of {@link #toFileTime(CalendarDate)}.
     *
     * @throws IllegalArgumentException when the time lies outside the years 1 to 9999
     */
    public static CalendarDate fromFileTime(long fileTime) {
        return new CalendarDate(fileTime + 584388L * TICKS_PER_DAY, 1);
    }

    public static long toFileTime(CalendarDate date) {
        // 584388 days from 0001-01-01 to 1601-01-01
        long fileTime = date == null ? 0 : date.ticks - 584388L * TICKS_PER_DAY;
        return Math.max(fileTime, 0);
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

    /** The same instant as a java.util.Date. */
    public final java.util.Date toDate() {
        return new java.util.Date((kind == 2 ? toUniversalTime() : this).getMillis());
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

    /** A new default value, tick 0. */
    public static CalendarDate newInstance() {
        return MIN_VALUE;
    }

    /** The same ticks with the given kind. */
    public static CalendarDate withKind(CalendarDate value, long kind) {
        return setKind(value, (int) kind);
    }

    /** Same as {@link #areEqual(CalendarDate, CalendarDate)}. */
    public static boolean equalsDate(CalendarDate a, CalendarDate b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(CalendarDate, CalendarDate)}. */
    public static boolean isSameDate(CalendarDate a, CalendarDate b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(CalendarDate, CalendarDate)}. */
    public static boolean matchesDate(CalendarDate a, CalendarDate b) {
        return areEqual(a, b);
    }

    /** Midnight at the start of the same day, of the same kind. */
    public final CalendarDate startOfDay() {
        return new CalendarDate(ticks - Math.floorMod(ticks, TICKS_PER_DAY), kind);
    }

    /** Same as {@link #startOfDay()}: the date without its time of day. */
    public final CalendarDate getDate() {
        return startOfDay();
    }

    /** True when a is earlier than b. */
    public static boolean isLess(CalendarDate a, CalendarDate b) {
        return a.ticks < b.ticks;
    }

    /** The local date and time of a java.util.Date. */
    public static CalendarDate fromDate(java.util.Date date) {
        return new CalendarDate(toTicks(LocalDateTime.ofInstant(date.toInstant(), java.time.ZoneId.systemDefault())), 2);
    }

    /** The date moved by a length of time. */
    public static CalendarDate add(CalendarDate date, TimeSpan span) {
        return new CalendarDate(date.ticks + span.getTicks(), date.kind);
    }

    /** The offset of the default time zone from UTC at this date, in ticks; 0 for a UTC value. */
    public final long getUtcOffset() {
        if (kind == 1) {
            return 0L;
        }
        return ZoneId.systemDefault().getRules().getOffset(toLocal()).getTotalSeconds() * TICKS_PER_SECOND;
    }

    /** The date moved back by offset: a local time with that UTC offset as UTC. */
    public final CalendarDate subtractOffset(TimeSpan offset) {
        return new CalendarDate(ticks - offset.getTicks(), kind);
    }

    /** The time from b to a. */
    public static TimeSpan subtract(CalendarDate a, CalendarDate b) {
        return new TimeSpan(a.ticks - b.ticks);
    }

    /**
     * The date of a serial number: days since 30 December 1899 with the time of day as the
     * fraction. Before that day the fraction still counts forward from midnight, so -1.25 is
     * 29 December 1899, 06:00.
     */
    public static CalendarDate fromSerial(double serial) {
        long millis = (long) (serial * MILLIS_PER_DAY + (serial >= 0 ? 0.5 : -0.5));
        if (millis < 0) {
            millis -= (millis % MILLIS_PER_DAY) * 2;
        }
        return new CalendarDate(SERIAL_ZERO_TICKS + millis * TICKS_PER_MILLISECOND);
    }

    /** Same as {@link #fromSerial(double)}. */
    public static CalendarDate fromDouble(double serial) {
        return fromSerial(serial);
    }

    /** Same as {@link #fromSerial(double)}: a date from its number of days (serial number). */
    public static CalendarDate ofDays(double days) {
        return fromSerial(days);
    }

    /** The serial number of this date; the reverse of {@link #fromSerial(double)}. */
    public final double toSerialDouble() {
        long millis = (ticks - SERIAL_ZERO_TICKS) / TICKS_PER_MILLISECOND;
        if (millis < 0) {
            long frac = millis % MILLIS_PER_DAY;
            if (frac != 0) {
                millis -= (MILLIS_PER_DAY + frac) * 2;
            }
        }
        return (double) millis / MILLIS_PER_DAY;
    }

    /** The serial number as a float, as chart axes keep it. */
    public final float toSerial() {
        return (float) toSerialDouble();
    }

    /** The day of the month, 1 to 31. */
    public final int getDayValue() {
        return getDay();
    }

    /** The day of the year, 1 to 366. */
    public final int getOrdinalValue() {
        return (int) ((ticks - new CalendarDate(getYear(), 1, 1).getTicks()) / TICKS_PER_DAY) + 1;
    }

    /** The era of the Gregorian calendar, 1 (AD) for every date it holds. */
    public final int getEraIndex() {
        return 1;
    }

    /** The week of the year, 1 to 54, weeks starting on Sunday and week 1 holding 1 January. */
    public final int getWeekIndex() {
        int firstWeekday = new CalendarDate(getYear(), 1, 1).getWeekday();
        return (getOrdinalValue() - 1 + firstWeekday) / 7 + 1;
    }

    /** The day of the week: 0 Sunday to 6 Saturday. */
    public final int getWeekday() {
        return (int) ((ticks / TICKS_PER_DAY + 1) % 7);
    }

    /** The date plus a number of years; 29 February becomes 28 February in other years. */
    public final CalendarDate plusYears(int years) {
        return plusMonths(years * 12);
    }

    /** The date plus a number of months; the day is cut to the last day of a shorter month. */
    public final CalendarDate plusMonths(int months) {
        LocalDateTime t = toLocal().plusMonths(months);
        return new CalendarDate(toTicks(t), kind);
    }

    /** Same as {@link #plusMonths(int)}. */
    public final CalendarDate addMonths(int months) {
        return plusMonths(months);
    }

    /** Same as {@link #addDays(double)}. */
    public final CalendarDate plusDays(double days) {
        return addDays(days);
    }

    /** A UTC value as local time of the default time zone; other values as they are. */
    public final CalendarDate normalize() {
        if (kind != 1) {
            return this;
        }
        ZonedDateTime utc = toLocal().atZone(ZoneOffset.UTC);
        return new CalendarDate(toTicks(utc.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()), 2);
    }

    /**
     * Reads text in one .NET-style pattern with the month and day names of locale; null when the
     * text does not match it. DateTimeFormatter builds its parsers on this.
     */
    static CalendarDate parseWithPattern(String text, String pattern, java.util.Locale locale) {
        java.time.temporal.TemporalAccessor t;
        try {
            java.time.format.DateTimeFormatter f = new java.time.format.DateTimeFormatterBuilder()
                    .parseCaseInsensitive().appendPattern(toJavaPattern(pattern)).toFormatter(locale)
                    .withResolverStyle(java.time.format.ResolverStyle.SMART);
            t = f.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
        try {
            java.time.LocalDate date;
            if (t.isSupported(java.time.temporal.ChronoField.EPOCH_DAY)) {
                date = java.time.LocalDate.ofEpochDay(t.getLong(java.time.temporal.ChronoField.EPOCH_DAY));
            } else {
                boolean hasMonth = t.isSupported(java.time.temporal.ChronoField.MONTH_OF_YEAR);
                int year = t.isSupported(java.time.temporal.ChronoField.YEAR) ? t.get(java.time.temporal.ChronoField.YEAR)
                        : (hasMonth ? java.time.LocalDate.now().getYear() : 1);
                int month = hasMonth ? t.get(java.time.temporal.ChronoField.MONTH_OF_YEAR) : 1;
                int day = t.isSupported(java.time.temporal.ChronoField.DAY_OF_MONTH) ? t.get(java.time.temporal.ChronoField.DAY_OF_MONTH) : 1;
                date = java.time.LocalDate.of(year, month, day);
            }
            java.time.LocalTime time = t.isSupported(java.time.temporal.ChronoField.NANO_OF_DAY)
                    ? java.time.LocalTime.ofNanoOfDay(t.getLong(java.time.temporal.ChronoField.NANO_OF_DAY))
                    : java.time.LocalTime.MIDNIGHT;
            LocalDateTime local = LocalDateTime.of(date, time);
            if (t.isSupported(java.time.temporal.ChronoField.OFFSET_SECONDS)) {
                ZoneOffset offset = ZoneOffset.ofTotalSeconds(t.get(java.time.temporal.ChronoField.OFFSET_SECONDS));
                return new CalendarDate(toTicks(local.atOffset(offset).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime()), 1);
            }
            return new CalendarDate(toTicks(local));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A .NET custom date pattern as a java.time pattern: quoted text and letters that are no
     * field are quoted, ddd/dddd become day names, f and F fractions, tt the AM/PM marker, zzz
     * and K the UTC offset.
     */
    private static String toJavaPattern(String pattern) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char ch = pattern.charAt(i);
            int run = 1;
            while (i + run < pattern.length() && pattern.charAt(i + run) == ch) {
                run++;
            }
            switch (ch) {
                case '\'':
                case '"': {
                    int end = pattern.indexOf(ch, i + 1);
                    if (end < 0) {
                        end = pattern.length();
                    }
                    appendLiteral(out, pattern.substring(i + 1, end));
                    i = end + 1;
                    continue;
                }
                case '\\':
                    if (i + 1 < pattern.length()) {
                        appendLiteral(out, pattern.substring(i + 1, i + 2));
                    }
                    i += 2;
                    continue;
                case 'y':
                    out.append(run <= 2 ? "yy" : "yyyy");
                    break;
                case 'M':
                    out.append(repeat('M', Math.min(run, 4)));
                    break;
                case 'd':
                    out.append(run == 1 ? "d" : run == 2 ? "dd" : run == 3 ? "EEE" : "EEEE");
                    break;
                case 'H':
                case 'h':
                case 'm':
                case 's':
                    out.append(repeat(ch, Math.min(run, 2)));
                    break;
                case 'f':
                case 'F':
                    out.append(repeat('S', run));
                    break;
                case 't':
                    out.append('a');
                    break;
                case 'z':
                    out.append(run == 1 ? "x" : run == 2 ? "x" : "xxx");
                    break;
                case 'K':
                    out.append("XXX");
                    break;
                default:
                    appendLiteral(out, repeat(ch, run));
                    break;
            }
            i += run;
        }
        return out.toString();
    }

    private static void appendLiteral(StringBuilder out, String text) {
        if (!text.isEmpty()) {
            out.append('\'').append(text.replace("'", "''")).append('\'');
        }
    }

    private static String repeat(char ch, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(ch);
        }
        return sb.toString();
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
