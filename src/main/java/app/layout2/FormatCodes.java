/*
 * Inspects and rewrites spreadsheet-style number format strings. Detection of general, percent,
 * date and time-only formats works on a copy with quoted literals and backslash escapes removed,
 * so text inside literals does not count. classifyFormat turns a format into a date/time pattern:
 * it decides between month and minute for 'm' by looking at nearby hour and second tokens, maps
 * AM/PM to "tt", and removes bracketed tags. Other helpers simplify format names, swap in the
 * current locale's short date pattern, and read a locale id from a "[$-...]" tag.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.CultureInfo;
import app.core.FontLoader;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class FormatCodes {
    /**
     * A single match anywhere is enough for isDateFormat, so one 'd', 's' or 'y' makes a format
     * count as a date.
     */
    private static Pattern2 DATE_TOKEN = new Pattern2("K|[ghHmst]{1,2}|z{1,3}|[dM]{1,4}|y{1,5}|[fF]{1,7}");
    private static Pattern2 PERCENT = new Pattern2("%");
    /**
     * Captures an hour token, then any separators, quoted text or escaped characters, then one or
     * two 'M's; the 'M' run is capture group 5.
     */
    private static Pattern2 MINUTE_AFTER_HOUR = new Pattern2("(h{1,2}([-\\$\\+\\(:\\^'\\{<=/\\)!&~}>\\s]|(\".*\")|(\\\\\\S))*)(M{1,2})", 0);
    private static Pattern2 MINUTE_BEFORE_SECOND = new Pattern2("(M{1,2})(([-\\$\\+\\(:\\^'\\{<=/\\)!&~}>\\s]|(\".*\")|(\\\\\\S))*s{1,2})");
    private static Pattern2 QUOTED_OR_ESCAPED = new Pattern2("(\".*\")|(\\\\\\S)", 0);
    /**
     * Matches a "[$-...]" tag such as "[$-409]"; it is used both to strip these tags and to read a
     * locale id from them.
     */
    private static Pattern2 COLOR_CODE = new Pattern2("\\[\\$-\\w*\\]");
    /**
     * Matches a bracketed run of non-word characters followed by word characters, for example
     * "[$USD]" or "[Red]".
     */
    private static Pattern2 LOCALE_CODE = new Pattern2("\\[\\W*\\w*\\]");
    private static Pattern2 DATE_LOCALE_LONG = new Pattern2("\\[\\$-F800]");
    private static Pattern2 DATE_LOCALE_SHORT = new Pattern2("\\[\\$-F400]");

    // Lower-cases the 'M' token found next to an hour or a second token.
    private static String normalizeMonthCase(String content, boolean afterHour) {
        var regex = afterHour ? MINUTE_AFTER_HOUR : MINUTE_BEFORE_SECOND;
        // The 'M' run is group 5 of the after-hour pattern and group 1 of the before-second
        // pattern, following the capture order of each pattern.
        var startCharIndex = afterHour ? 5 : 1;
        RegexMatcher match = regex.match(content);
        if (StringUtils3.isNotEmpty(match.getGroup())) {
            var month = match.groups().get(startCharIndex).getGroup();
            // The replacement is made inside the matched text and then substituted for every
            // occurrence of that text, so "hh:MM" becomes "hh:mm".
            content = content.replace(match.getGroup(), match.getGroup().replace(month, month.toLowerCase()));
        }

        return content;
    }

    static boolean isPercentFormat(String format) {
        if (isGeneralFormat(format)) {
            return false;
        } else {
            // Literals are removed first, so a "%" inside quotes or escaped as "\%" does not make
            // the format a percent format.
            var cleaned = QUOTED_OR_ESCAPED.replaceAll(format, "");
            return PERCENT.isMatch(cleaned);
        }
    }

    static boolean isTimeOnly(String format) {
        // The 'd' and 'y' checks are case-sensitive. For example, "h:mm" and "mm:ss" qualify,
        // while "m/d" fails because it contains 'd'.
        if (isDateFormat(format) && !format.contains("d") && !format.contains("y")) {
            var mode = SequenceConstants.COMPARE_MODE;
            return StringUtils2.indexOfMode(format, "h", mode) >= 0 || StringUtils2.indexOfMode(format, "s", mode) >= 0;
        } else {
            return false;
        }
    }

    static boolean isDateFormat(String format) {
        if (isGeneralFormat(format)) {
            return false;
        } else {
            var cleaned = QUOTED_OR_ESCAPED.replaceAll(format, "");
            // Color tags are dropped because letters in them would otherwise match DATE_TOKEN; for
            // example, the 'd' in "[Red]".
            cleaned = Pattern2.replace(cleaned, "\\[([Bb]lack|[Ww]hite|[Rr]ed|[Gg]reen|[Bb]lue|[Yy]ellow|[Mm]agenta|[Cc]yan)\\]", "");
            return DATE_TOKEN.isMatch(cleaned);
        }
    }

    static String normalizeFormatName(String name) {
        if (!StringUtils3.isNotEmpty(name)) {
            return name;
        } else if (!StringUtils3.startsWith(name, "general") && !StringUtils3.startsWith(name, "standard") && !StringUtils3.startsWith(name, "estandar") && !StringUtils3.startsWith(name, "standaard")) {
            var cleaned = Pattern2.replace(name, "\\[([Bb]lack|[Ww]hite|[Rr]ed|[Gg]reen|[Bb]lue|[Yy]ellow|[Mm]agenta|[Cc]yan)\\]", "");
            cleaned = Pattern2.replace(cleaned, "\\[([Cc]olor\\s*\\d+)\\]", "");
            cleaned = Pattern2.replace(cleaned, "\\[(\\#\\d+)\\]", "");
            // Reduces a currency tag to its symbol, for example "[$€-407]" becomes "€".
            cleaned = Pattern2.replace(cleaned, "\\[\\$(\\S{1})-\\d+\\]", "$1");
            cleaned = cleaned.replace("?", "#");
            // Each '*' is removed together with the character that follows it.
            cleaned = Pattern2.replace(cleaned, "\\*.", "");
            // A format that is exactly "@" becomes empty; each '_' plus the character after it
            // becomes one space, so "0_)" gives "0 ".
            var result = Pattern2.replace(!"@".equals(cleaned) ? cleaned : "", "_.", " ");
            return result;
        } else {
            return "general";
        }
    }

    static boolean isGeneralFormat(String format) {
        // Formats that fail isNotEmpty also count as general.
        return !StringUtils3.isNotEmpty(format) || StringUtils3.startsWith(format, "general");
    }

    static String resolveShortDate(String format) {
        // The whole string is replaced, so anything that follows the "m/d/yyyy" prefix is lost.
        if (StringUtils3.startsWith(format, "m/d/yyyy")) {
            var locale = FontLoader.getLocale();
            var shortCultureDate = locale.getCompareInfo().getShortDatePattern();
            format = shortCultureDate;
        }

        return format;
    }

    static String stripLocaleCodes(String format) {
        // Removes "[$-...]" tags, a bare "[$]", any remaining bracketed tags and ";@", so
        // "[$-409]h:mm;@" becomes "h:mm".
        var cleaned = COLOR_CODE.replaceAll(format, "").replace("[$]", "");
        cleaned = LOCALE_CODE.replaceAll(cleaned, "");
        cleaned = cleaned.replace(";@", "");
        return cleaned;
    }

    static String classifyFormat(String format) {
        // Every 'm' becomes 'M' first, and then the two passes lower-case the ones next to hours
        // or seconds. For example, "h:mm" ends as "H:mm", while "mm/dd" keeps "MM/dd".
        var normalized = StringUtils2.replaceChar(format, 'm', 'M');
        normalized = normalizeMonthCase(normalized, true);
        normalized = normalizeMonthCase(normalized, false);
        normalized = normalized.replace("AM/PM", "tt");
        // If either of these two locale tags is present, it alone decides the result, which is the
        // single-letter code "D" or "T".
        if (DATE_LOCALE_LONG.isMatch(normalized)) {
            return "D";
        } else if (DATE_LOCALE_SHORT.isMatch(normalized)) {
            return "T";
        } else {
            normalized = normalized.replace("g", "");
            // Without an AM/PM marker, every 'h' becomes 'H'.
            if (!normalized.contains("tt")) {
                normalized = StringUtils2.replaceChar(normalized, 'h', 'H');
            }

            normalized = stripLocaleCodes(normalized);
            return normalized;
        }
    }

    static CultureInfo localeFromFormat(String format) {
        var locale = CultureInfo.getCurrentCulture();
        RegexMatcher match = COLOR_CODE.match(format);
        if (match.length() != 0) {
            // "[$-1A]" becomes "0x1A". Only the first tag is used, and an id that LanguageIds does
            // not know keeps the current culture.
            var localeText = Pattern2.replace(match.getGroup(), "\\[\\$(\\w*)-", "0x");
            localeText = localeText.replace("]", "");
            int id = Base64Codec3.parseInt(localeText);
            if (!LanguageIds.toName(id).isEmpty()) {
                locale = CultureInfo.getCultureById(id);
            }
        }

        return locale;
    }

    static String pickFormatValue(String format, boolean hideGeneral, String preferred, String fallback) {
        // Returns the format itself unless it is general or hideGeneral is set; otherwise returns
        // preferred, or fallback when preferred is null.
        return !isGeneralFormat(format) && !hideGeneral ? format : (preferred == null ? fallback : preferred);
    }
}
