package app.text.codec;

import app.layout.CalendarDate;
import app.layout.CodecRegistry;
import app.layout.FormatException;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads a date and time from text the way DateTime.TryParse does for a culture: ISO 8601 forms
 * first (a trailing Z or offset turns the value into UTC), then the culture's own date and time
 * formats, longest style first, then the invariant culture's numeric forms; a time alone falls on
 * today. Text that nothing reads in full gives null.
 */
public final class DateTimeParser {

    private static final int[] STYLES = {DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT};

    /**
     * The invariant culture's forms, tried when the culture's own do not read the text.
     */
    private static final String[] INVARIANT_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy",
            "dd MMMM yyyy HH:mm:ss", "dd MMMM yyyy", "dd MMM yyyy HH:mm:ss", "dd MMM yyyy"};

    private DateTimeParser() {
    }

    public static CalendarDate tryParse(String text, CodecRegistry culture) {
        if (text == null) {
            return null;
        }
        String s = spaces(text).trim();
        if (s.isEmpty()) {
            return null;
        }
        CalendarDate iso = tryIso(s);
        if (iso != null) {
            return iso;
        }
        java.util.Locale locale = culture == null ? java.util.Locale.ROOT : culture.getLocale();
        for (int dateStyle : STYLES) {
            for (int timeStyle : STYLES) {
                CalendarDate v = tryFormat(DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale), s, false);
                if (v != null) {
                    return v;
                }
            }
        }
        for (int style : STYLES) {
            CalendarDate v = tryFormat(DateFormat.getDateInstance(style, locale), s, false);
            if (v != null) {
                return v;
            }
        }
        // the date and the time patterns joined by a space, as text often writes them
        for (int dateStyle : STYLES) {
            for (int timeStyle : STYLES) {
                DateFormat date = DateFormat.getDateInstance(dateStyle, locale);
                DateFormat time = DateFormat.getTimeInstance(timeStyle, locale);
                if (date instanceof java.text.SimpleDateFormat && time instanceof java.text.SimpleDateFormat) {
                    String pattern = ((java.text.SimpleDateFormat) date).toPattern() + " "
                            + ((java.text.SimpleDateFormat) time).toPattern();
                    CalendarDate v = tryFormat(new java.text.SimpleDateFormat(spaces(pattern), locale), s, false);
                    if (v != null) {
                        return v;
                    }
                }
            }
        }
        for (String pattern : INVARIANT_PATTERNS) {
            CalendarDate v = tryFormat(new java.text.SimpleDateFormat(pattern, java.util.Locale.ROOT), s, false);
            if (v != null) {
                return v;
            }
        }
        for (int style : STYLES) {
            // a time alone falls on today's date
            CalendarDate v = tryFormat(DateFormat.getTimeInstance(style, locale), s, true);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The exception for text that cannot be read as a date, with its failure code.
     */
    public static FormatException createException(int code, String message) {
        return new FormatException(code, message);
    }

    /**
     * No-break and narrow no-break spaces, which some locales put before AM/PM, read as spaces.
     */
    private static String spaces(String s) {
        return s.replace('\u202F', ' ').replace('\u00A0', ' ');
    }

    private static CalendarDate tryIso(String s) {
        try {
            LocalDateTime t = OffsetDateTime.parse(s).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
            return of(t);
        } catch (DateTimeParseException e) {
            // not an ISO date and time with an offset
        }
        try {
            return of(LocalDateTime.parse(s));
        } catch (DateTimeParseException e) {
            // not an ISO local date and time
        }
        try {
            return of(LocalDate.parse(s).atStartOfDay());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static CalendarDate of(LocalDateTime t) {
        return new CalendarDate(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(),
                t.getSecond(), t.getNano() / 1000000);
    }

    private static CalendarDate tryFormat(DateFormat format, String s, boolean timeOnly) {
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        if (format instanceof java.text.SimpleDateFormat) {
            java.text.SimpleDateFormat simple = (java.text.SimpleDateFormat) format;
            simple.applyPattern(spaces(simple.toPattern()));
        }
        format.setLenient(false);
        format.setTimeZone(gmt);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(s, position);
        if (date == null || position.getIndex() != s.length()) {
            return null;
        }
        Calendar c = Calendar.getInstance(gmt);
        c.setTime(date);
        if (timeOnly) {
            LocalDate today = LocalDate.now();
            return new CalendarDate(today.getYear(), today.getMonthValue(), today.getDayOfMonth(),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
        }
        return new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
    }
}
