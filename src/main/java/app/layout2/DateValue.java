package app.layout2;

import app.core.IntFormat;
import app.core.CalendarDate;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;

import java.util.Iterator;

final class DateValue extends AbstractEncoding {
    /**
     * Matches groups of three digit runs separated by dots or slashes, for example "1.2.2010".
     */
    private static Pattern2 VERSION_PATTERN = new Pattern2("\\d*[\\./]\\d*[\\./]\\d*", 66);
    private int index;
    private CalendarDate value;

    /**
     * Scans every match and keeps the last one that parses; it returns MIN_VALUE when none does.
     */
    private static CalendarDate parseVersion(String str) {
        CalendarDate calendarDate = CalendarDate.MIN_VALUE;
        Iterator<RegexMatcher> it = VERSION_PATTERN.findAll(str).iterator();
        while (it.hasNext()) {
            CalendarDate parseDateLenient = IntFormat.parseDateLenient(it.next().getGroup());
            if (!CalendarDate.areEqual(parseDateLenient, CalendarDate.MIN_VALUE)) {
                calendarDate = parseDateLenient;
            }
        }
        return calendarDate;
    }

    @Override
    final int kind() {
        return 3;
    }

    @Override
    final String asText() {
        return this.value.toString();
    }

    /**
     * The whole string is tried first, and embedded dotted or slashed groups only if that fails;
     * it returns null when neither yields a date.
     */
    static DateValue parse(String str) {
        CalendarDate parseDateLenient = IntFormat.parseDateLenient(str);
        if (CalendarDate.areEqual(parseDateLenient, CalendarDate.MIN_VALUE)) {
            parseDateLenient = parseVersion(str);
        }
        if (!CalendarDate.areEqual(parseDateLenient, CalendarDate.MIN_VALUE)) {
            return new DateValue(parseDateLenient);
        }
        return null;
    }

    @Override
    final String formatValue(String str, int i, ValueFormatter2 valueFormatter2) {
        String str2;
        // A supplied formatter gets the first chance; a null result falls back to the built-in
        // date formatting.
        if (valueFormatter2 != null) {
            str2 = valueFormatter2.formatDate(this.value.toDate(), str, this.index);
        } else {
            str2 = null;
        }
        if (str2 != null) {
            return str2;
        }
        return CalendarPatternFormatter.formatDate(str, this.value, i, this.index);
    }

    DateValue(CalendarDate calendarDate) {
        this(calendarDate, 0);
    }

    DateValue(CalendarDate calendarDate, int i) {
        this.value = calendarDate;
        this.index = i;
    }
}
