/*
 * Wraps a calendar date as a value of kind 3, built from text and formatted on request. parse
 * first tries a lenient parse of the whole string. If that fails, it scans for dot- or
 * slash-separated number runs and keeps the last one that parses. MIN_VALUE marks failure
 * throughout and makes parse return null. Formatting prefers an external formatter and falls back
 * to the pattern formatter, with the stored index passed to both.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.CalendarDate;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;

import java.util.Iterator;

final class DateValue extends AbstractEncoding {
    /**
     * Matches three digit runs, each possibly empty, separated by dots or slashes, such as
     * 12/5/2020 or 1.2.3.
     */
    private static Pattern2 VERSION_PATTERN = new Pattern2("\\d*[\\./]\\d*[\\./]\\d*", 66);
    private int index;
    private CalendarDate value;

    private static CalendarDate parseVersion(String str) {
        CalendarDate latest = CalendarDate.MIN_VALUE;
        Iterator<RegexMatcher> it = VERSION_PATTERN.findAll(str).iterator();
        while (it.hasNext()) {
            CalendarDate parsed = IntFormat.parseDateLenient(it.next().getGroup());
            // A later successful match replaces an earlier one, so in "from 1/2/2020 to 3/4/2021"
            // the second date wins when both parse.
            if (!CalendarDate.areEqual(parsed, CalendarDate.MIN_VALUE)) {
                latest = parsed;
            }
        }
        return latest;
    }

    @Override
    final int kind() {
        return 3;
    }

    @Override
    final String asText() {
        return this.value.toString();
    }

    static DateValue parse(String str) {
        CalendarDate date = IntFormat.parseDateLenient(str);
        if (CalendarDate.areEqual(date, CalendarDate.MIN_VALUE)) {
            date = parseVersion(str);
        }
        if (!CalendarDate.areEqual(date, CalendarDate.MIN_VALUE)) {
            return new DateValue(date);
        }
        return null;
    }

    @Override
    final String formatValue(String format, int options, ValueFormatter2 formatter) {
        String formatted;
        if (formatter != null) {
            formatted = formatter.formatDate(this.value.toDate(), format, this.index);
        } else {
            formatted = null;
        }
        // A missing formatter and a null result both fall through to the built-in pattern
        // formatting.
        if (formatted != null) {
            return formatted;
        }
        return CalendarPatternFormatter.formatDate(format, this.value, options, this.index);
    }

    DateValue(CalendarDate calendarDate) {
        this(calendarDate, 0);
    }

    DateValue(CalendarDate calendarDate, int i) {
        this.value = calendarDate;
        this.index = i;
    }
}
