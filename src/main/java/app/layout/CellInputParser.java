/*
 * Turns the text typed into a cell into a value by trying a logical, then a number, then a date
 * and/or time; the first reader that accepts the text gives the result. parseNumber matches the
 * whole text against one pattern and works out both the value and a number format from which
 * optional parts were present. parseDateTime reads an optional leading date with one of three
 * patterns, then reads whatever text remains as a time. The two nested result types report kind 0
 * for a logical and kind 1 for a date; the class keeps no state beyond its compiled patterns.
 */
package app.layout;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a text as a value typed into a cell would be read: a number (with group separators, a
 * leading or trailing sign, parentheses for a negative amount, a currency sign, a trailing percent
 * sign or an exponent; the result carries the number format the text implies) or a date and/or
 * time (year-month-day, month/day/year or day/month/year by the locale's order, day-month name-year,
 * times with optional seconds and AM/PM), or a logical (TRUE / FALSE in any case). Anything else is
 * not a value: null.
 */
final class CellInputParser {

    private CellInputParser() {
    }

    /** A date or time read from text (kind 1); its value is the CalendarDate. */
    private static final class DateValue extends NumberFormat3 {
        @Override
        int getKind() {
            return 1;
        }

        @Override
        int getPrecision() {
            return -1;
        }
    }

    /** A logical read from text (kind 0); its value is the Boolean. */
    private static final class LogicalValue extends NumberFormat3 {
        @Override
        int getKind() {
            return 0;
        }

        @Override
        int getPrecision() {
            return -1;
        }
    }

    /**
     * monthOf compares names against these prefixes, so "September" and "sept" both give 9 (the
     * index plus one).
     */
    private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct",
            "nov", "dec"};

    /**
     * Groups 1, 3, 5 and 10 are the four places a sign may stand, 2 and 8 the parentheses, 4 the
     * dollar sign, 6 the digits (with optional comma groups of three and a fraction), 7 the
     * exponent and 9 the percent sign; group 6 can also match an empty text or a lone point.
     */
    private static final Pattern NUMBER = Pattern.compile(
            "([+-]?)(\\(?)([+-]?)(\\$?)([+-]?)((?:\\d{1,3}(?:,\\d{3})+|\\d*)(?:\\.\\d*)?)(?:[eE]([+-]?\\d+))?(\\)?)(%?)([+-]?)");
    private static final Pattern ISO_DATE = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})");
    private static final Pattern SLASH_DATE = Pattern.compile("(\\d{1,2})[/-](\\d{1,2})(?:[/-](\\d{4}|\\d{2}))?");
    private static final Pattern NAMED_DATE = Pattern.compile("(\\d{1,2})[ -]([A-Za-z]{3,})(?:[ -](\\d{4}|\\d{2}))?");
    /**
     * Hours and minutes, optional seconds with a fraction, and an optional AM/PM that may follow
     * spaces.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}(?:\\.\\d+)?))?\\s*([AaPp][Mm])?");

    /**
     * The value the text stands for, or null. locale (a java.util.Locale; anything else reads as
     * the United States conventions) decides the order of day and month in a date with slashes.
     */
    static NumberFormat3 parse(String text, Object locale) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.isEmpty()) {
            return null;
        }
        if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE")) {
            LogicalValue logical = new LogicalValue();
            logical.setValue(Boolean.valueOf(s.equalsIgnoreCase("TRUE")));
            return logical;
        }
        NumberFormat3 number = parseNumber(s);
        if (number != null) {
            return number;
        }
        // The day order matters only for slash dates; a locale that is not a Locale reads the
        // month first.
        boolean dayFirst = locale instanceof Locale && isDayFirst((Locale) locale);
        return parseDateTime(s, dayFirst);
    }

    private static boolean isDayFirst(Locale locale) {
        String country = locale.getCountry();
        // Month comes first only for the country US, or for English with no country; en-GB and fr
        // both give day first.
        return !(country.equals("US") || country.isEmpty() && locale.getLanguage().equals("en"));
    }

    private static NumberFormat3 parseNumber(String s) {
        Matcher m = NUMBER.matcher(s);
        if (!m.matches()) {
            return null;
        }
        String digits = m.group(6);
        // Text such as "$" or "%" matches the pattern without any digits.
        if (digits.isEmpty() || digits.equals(".")) {
            return null;
        }
        int signs = (m.group(1).isEmpty() ? 0 : 1) + (m.group(3).isEmpty() ? 0 : 1) + (m.group(5).isEmpty() ? 0 : 1)
                + (m.group(10).isEmpty() ? 0 : 1);
        boolean parentheses = !m.group(2).isEmpty();
        // Rejects a second sign, an unclosed or unopened parenthesis, and a sign inside
        // parentheses: "(-5)" and "(5" give null, while "(5)" gives -5.
        if (signs > 1 || parentheses != !m.group(8).isEmpty() || (parentheses && signs > 0)) {
            return null;
        }
        boolean negative = parentheses || "-".equals(m.group(1)) || "-".equals(m.group(3)) || "-".equals(m.group(5))
                || "-".equals(m.group(10));
        boolean currency = !m.group(4).isEmpty();
        boolean percent = !m.group(9).isEmpty();
        boolean grouped = digits.indexOf(',') >= 0;
        String exponent = m.group(7);
        double value;
        try {
            value = Double.parseDouble(digits.replace(",", "") + (exponent == null ? "" : "e" + exponent));
        } catch (NumberFormatException e) {
            return null;
        }
        if (negative) {
            value = -value;
        }
        // "12.5%" gives 0.125.
        if (percent) {
            value /= 100;
        }
        int point = digits.indexOf('.');
        int decimals = point < 0 ? 0 : digits.length() - point - 1;
        // The format keeps at most two decimals: "1,234.567" has 3 decimals, so the fraction is
        // ".00" and the format "#,##0.00".
        String fraction = decimals > 0 ? "." + "00".substring(0, Math.min(2, decimals)) : "";
        String format = null;
        // An exponent decides the format before currency or percent; a plain "12" leaves the
        // format null.
        if (exponent != null) {
            format = "0.00E+00";
        } else if (currency) {
            String body = "$#,##0" + (decimals > 0 ? ".00" : "");
            // "($1,000.50)" gives -1000.5 with the format "$#,##0.00_);($#,##0.00)".
            format = parentheses ? body + "_);(" + body + ")" : body;
        } else if (percent) {
            format = "0" + fraction + "%";
        } else if (grouped) {
            format = "#,##0" + fraction;
        }
        NumberFormatPattern result = new NumberFormatPattern();
        result.setNumber(value);
        result.setFormatted(format);
        return result;
    }

    private static NumberFormat3 parseDateTime(String s, boolean dayFirst) {
        // A time read without a date keeps this date.
        int year = 1899;
        int month = 12;
        int day = 30;
        boolean hasDate = false;
        String rest = s;
        Matcher m = ISO_DATE.matcher(s);
        if (m.lookingAt()) {
            year = Integer.parseInt(m.group(1));
            month = Integer.parseInt(m.group(2));
            day = Integer.parseInt(m.group(3));
            hasDate = true;
            rest = s.substring(m.end());
        } else if ((m = NAMED_DATE.matcher(s)).lookingAt() && monthOf(m.group(2)) > 0) {
            day = Integer.parseInt(m.group(1));
            month = monthOf(m.group(2));
            year = m.group(3) == null ? CalendarDate.today().getYear() : fullYear(m.group(3));
            hasDate = true;
            rest = s.substring(m.end());
        } else if ((m = SLASH_DATE.matcher(s)).lookingAt() && !s.matches("\\d{1,2}:.*")) {
            int first = Integer.parseInt(m.group(1));
            int second = Integer.parseInt(m.group(2));
            // "3/4/2024" gives March 4 with the month first and April 3 with the day first.
            month = dayFirst ? second : first;
            day = dayFirst ? first : second;
            // With no year given, the current year is used; a two-digit year goes through
            // fullYear.
            year = m.group(3) == null ? CalendarDate.today().getYear() : fullYear(m.group(3));
            hasDate = true;
            rest = s.substring(m.end());
        }
        // The date is checked only when one was read, so the defaults above are never tested.
        if (hasDate && !validDate(year, month, day)) {
            return null;
        }
        rest = rest.trim();
        int hour = 0;
        int minute = 0;
        double second = 0;
        // Whatever follows the date must be exactly a time: "2024-01-05 x" gives null.
        if (!rest.isEmpty()) {
            Matcher t = TIME.matcher(rest);
            if (!t.matches()) {
                return null;
            }
            hour = Integer.parseInt(t.group(1));
            minute = Integer.parseInt(t.group(2));
            second = t.group(3) == null ? 0 : Double.parseDouble(t.group(3));
            String half = t.group(4);
            if (half != null) {
                if (hour < 1 || hour > 12) {
                    return null;
                }
                // 12 AM becomes hour 0, 12 PM stays 12, 1 PM becomes 13.
                hour = hour % 12 + (half.equalsIgnoreCase("pm") ? 12 : 0);
            }
            // Without AM/PM, hours run 0 to 23, so "24:00" gives null.
            if (hour > 23 || minute > 59 || second >= 60) {
                return null;
            }
        } else if (!hasDate) {
            // Text with neither a date nor a time is not a value.
            return null;
        }
        int whole = (int) second;
        // "10:15:30.25" gives 30 whole seconds and 250 milliseconds.
        int millis = (int) Math.round((second - whole) * 1000);
        DateValue result = new DateValue();
        result.setValue(new CalendarDate(year, month, day, hour, minute, whole, millis));
        return result;
    }

    private static int monthOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (int i = 0; i < MONTHS.length; i++) {
            // The first prefix that matches decides the month.
            if (lower.startsWith(MONTHS[i])) {
                return i + 1;
            }
        }
        return 0;
    }

    /** A two-digit year: 00-29 in the 2000s, 30-99 in the 1900s (the spreadsheet's cut-over). */
    private static int fullYear(String text) {
        int year = Integer.parseInt(text);
        if (text.length() <= 2) {
            year += year < 30 ? 2000 : 1900;
        }
        return year;
    }

    private static boolean validDate(int year, int month, int day) {
        if (year < 1900 || year > 9999 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        // YearMonth accounts for leap years, so 2024-02-29 is kept and 2023-02-29 gives null.
        return day <= java.time.YearMonth.of(year, month).lengthOfMonth();
    }
}
