package app.layout2;

import app.core.CalendarDate;
import app.core.CultureInfo;
import app.core.DateTimeFormatter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text of chart values by their number format codes: dates by the date pattern that
 * {@link FormatCodes#classifyFormat(String)} makes of the code, numbers by the .NET-style custom
 * pattern that {@link FormatCodes#normalizeFormatName(String)} leaves.
 */
final class FormatCodeText {

    private FormatCodeText() {
    }

    /** The date by an Excel date code ("m/d/yyyy", "h:mm AM/PM", "[$-F800]") in the code's culture. */
    static String formatDate(CalendarDate date, String code) {
        CultureInfo culture = FormatCodes.localeFromFormat(code);
        String pattern = FormatCodes.classifyFormat(FormatCodes.resolveShortDate(code));
        return DateTimeFormatter.format(date, pattern, culture);
    }

    /**
     * The number by a custom numeric pattern ("#,##0.00", "0%", "0.0E+00"). Sections split by ';'
     * give the positive, negative and zero forms; a negative value in its own section is written
     * without its sign. A pattern that cannot be read gives the general form.
     */
    static String formatNumber(double value, String code) {
        if (FormatCodes.isGeneralFormat(code)) {
            return NumberFormatHelper.formatNumber(value);
        }
        String[] sections = splitSections(code);
        String section = sections[0];
        double v = value;
        if (value < 0 && sections.length > 1 && !sections[1].isEmpty()) {
            section = sections[1];
            v = -value;
        } else if (value == 0 && sections.length > 2 && !sections[2].isEmpty()) {
            section = sections[2];
        }
        try {
            DecimalFormat df = new DecimalFormat(toDecimalPattern(section), symbols());
            return df.format(v);
        } catch (IllegalArgumentException e) {
            return NumberFormatHelper.formatNumber(value);
        }
    }

    // Splits at ';' outside quotes and after no backslash.
    private static String[] splitSections(String code) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '\\' && i + 1 < code.length()) {
                sb.append(c).append(code.charAt(++i));
                continue;
            }
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ';' && !quoted) {
                parts.add(sb.toString());
                sb.setLength(0);
                continue;
            }
            sb.append(c);
        }
        parts.add(sb.toString());
        return parts.toArray(new String[0]);
    }

    // "..." literals and \x escapes become DecimalFormat's '...' quoting; "E+" becomes "E".
    private static String toDecimalPattern(String section) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < section.length(); i++) {
            char c = section.charAt(i);
            if (c == '"') {
                int end = section.indexOf('"', i + 1);
                if (end < 0) {
                    end = section.length();
                }
                appendLiteral(sb, section.substring(i + 1, end));
                i = end;
            } else if (c == '\\' && i + 1 < section.length()) {
                appendLiteral(sb, String.valueOf(section.charAt(++i)));
            } else if ((c == 'E' || c == 'e') && i + 1 < section.length()
                    && (section.charAt(i + 1) == '+' || section.charAt(i + 1) == '-')) {
                sb.append('E');
                i++;
            } else if (c == '\'') {
                sb.append("''");
            } else if ("0#.,%E".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                appendLiteral(sb, String.valueOf(c));
            }
        }
        return sb.toString();
    }

    private static void appendLiteral(StringBuilder sb, String text) {
        if (text.isEmpty()) {
            return;
        }
        sb.append('\'').append(text.replace("'", "''")).append('\'');
    }

    private static DecimalFormatSymbols symbols() {
        CultureInfo culture = CultureInfo.getCurrentCulture();
        Locale locale = culture != null && culture.getLocale() != null ? culture.getLocale() : Locale.ROOT;
        return DecimalFormatSymbols.getInstance(locale);
    }
}
