package app.layout;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;

/**
 * The date parts a number format shows in the alternate (Hijri) calendar, the calendar a "b2"
 * section prefix selects (PatternConfig.isAlternateCalendar): the Hijri year, month and day of a
 * date; the time of day is the same in both calendars. Dates outside the range the Hijri calendar
 * is defined for keep their Gregorian parts.
 */
final class PatternCalendar {

    private PatternCalendar() {
    }

    private static HijrahDate toHijri(CalendarDate date) {
        try {
            return HijrahDate.from(LocalDate.of(date.getYear(), date.getMonth(), date.getDay()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int getYear(CalendarDate date) {
        HijrahDate h = toHijri(date);
        return h == null ? date.getYear() : h.get(ChronoField.YEAR);
    }

    static int getMonth(CalendarDate date) {
        HijrahDate h = toHijri(date);
        return h == null ? date.getMonth() : h.get(ChronoField.MONTH_OF_YEAR);
    }

    static int getDay(CalendarDate date) {
        HijrahDate h = toHijri(date);
        return h == null ? date.getDay() : h.get(ChronoField.DAY_OF_MONTH);
    }

    static int getHour(CalendarDate date) {
        return date.getHour();
    }

    static int getMinute(CalendarDate date) {
        return date.getMinute();
    }

    static int getSecond(CalendarDate date) {
        return date.getSecond();
    }
}
