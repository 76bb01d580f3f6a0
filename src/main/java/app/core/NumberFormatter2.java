package app.core;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Number text in the current culture ({@link ThreadLocaleRegistry#getLocale()}): its decimal and
 * group separators. IntFormat keeps one instance a thread. The static parsers use the invariant
 * culture.
 */
final class NumberFormatter2 {

    private static Locale locale() {
        CultureInfo culture = ThreadLocaleRegistry.getLocale();
        return culture != null && culture.getLocale() != null ? culture.getLocale() : Locale.ROOT;
    }

    private static DecimalFormatSymbols symbols() {
        return DecimalFormatSymbols.getInstance(locale());
    }

    private static String format(double value, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, symbols());
        return df.format(value);
    }

    /** "#0" followed by up to digits optional fraction digits: ".##" for 2. */
    private static String optionalDigits(int digits) {
        StringBuilder sb = new StringBuilder("0");
        if (digits > 0) {
            sb.append('.');
            for (int i = 0; i < digits; i++) {
                sb.append('#');
            }
        }
        return sb.toString();
    }

    // ---- parsing

    /**
     * A number in the current culture (sign, group separators, decimal separator, exponent),
     * white space around it allowed; NaN when the text is not a number.
     */
    final double parseDouble(String text) {
        if (text == null) {
            return Double.NaN;
        }
        String s = text.trim();
        if (s.isEmpty()) {
            return Double.NaN;
        }
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(locale());
        ParsePosition pos = new ParsePosition(0);
        String normalized = s.replace('E', 'e').replace("e+", "e").replace('e', 'E');
        Number n = df.parse(normalized, pos);
        if (n == null || pos.getIndex() != normalized.length()) {
            return Double.NaN;
        }
        return n.doubleValue();
    }

    /** Same as {@link #parseDouble(String)}. */
    final double parseFloat(String text) {
        return parseDouble(text);
    }

    /**
     * An invariant-culture number: optional sign, digits with an optional '.' fraction and
     * exponent; white space around it allowed.
     *
     * @throws NumberFormatException when the text is not such a number
     */
    static double parseStrict(String text) {
        String s = text.trim();
        if (s.isEmpty() || !s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
            throw new NumberFormatException("Input string was not in a correct format.");
        }
        return Double.parseDouble(s);
    }

    /** Same as {@link #parseStrict(String)}, but white space around the number is refused. */
    static double parseExact(String text) {
        if (!text.equals(text.trim())) {
            throw new NumberFormatException("Input string was not in a correct format.");
        }
        return parseStrict(text);
    }

    // ---- formatting

    /** A currency format of the current culture. */
    static DecimalFormat createCurrencyFormat() {
        return (DecimalFormat) NumberFormat.getCurrencyInstance(locale());
    }

    /**
     * A value by a DecimalFormat pattern ("#,##0.00") with the current culture's separators.
     * percent scales the value by 100 when the pattern itself has no '%' to do so; negativeParens
     * writes a negative value as its magnitude in parentheses.
     */
    static String formatPattern(double value, String pattern, boolean percent, boolean negativeParens) {
        double v = percent && pattern.indexOf('%') < 0 ? value * 100.0 : value;
        if (negativeParens && v < 0) {
            return "(" + format(-v, pattern) + ")";
        }
        return format(v, pattern);
    }

    /**
     * value with at least width digits; zeroPad pads with '0', otherwise with spaces in front of
     * the sign.
     */
    final String formatPadded(int value, int width, boolean zeroPad) {
        String digits = Long.toString(Math.abs((long) value));
        StringBuilder sb = new StringBuilder();
        if (zeroPad) {
            if (value < 0) {
                sb.append(symbols().getMinusSign());
            }
            for (int i = digits.length(); i < width; i++) {
                sb.append('0');
            }
            return sb.append(digits).toString();
        }
        String text = (value < 0 ? String.valueOf(symbols().getMinusSign()) : "") + digits;
        for (int i = text.length(); i < width; i++) {
            sb.append(' ');
        }
        return sb.append(text).toString();
    }

    final String formatInt(int value) {
        return format(value, "0");
    }

    final String formatLong(long value) {
        return format(value, "0");
    }

    /** With group separators: 1,234,567. */
    final String formatLongGrouped(long value) {
        return format(value, "#,##0");
    }

    /** With two decimals: 1234.00. */
    final String formatLongFixed(long value) {
        return format(value, "0.00");
    }

    /** With group separators and two decimals: 1,234.00. */
    final String formatLongNumber(long value) {
        return format(value, "#,##0.00");
    }

    /** Same as {@link #formatLong(long)}: a whole number has no shorter general form. */
    final String formatLongGeneral(long value) {
        return formatLong(value);
    }

    /** Up to digits fraction digits, without trailing zeros. */
    final String formatFloat(float value, int digits) {
        return format(value, optionalDigits(digits));
    }

    /** The shortest text that reads back as the same float. */
    final String formatFloat(float value) {
        if (Float.isInfinite(value) || Float.isNaN(value)) {
            return formatPlain(value);
        }
        return formatPlain(new BigDecimal(Float.toString(value)).doubleValue());
    }

    /** Up to 7 significant digits, the precision of a float. */
    final String formatFloatAlt(float value) {
        return formatSignificant(value, 7);
    }

    /** Up to digits fraction digits, without trailing zeros. */
    final String formatDouble(double value, int digits) {
        return format(value, optionalDigits(digits));
    }

    /** Up to 9 fraction digits, without trailing zeros. */
    final String formatNineDigits(double value) {
        return formatDouble(value, 9);
    }

    /** Up to 2 fraction digits, without trailing zeros. */
    final String formatTwoDigits(double value) {
        return formatDouble(value, 2);
    }

    /** All the digits of the shortest round-trip form, never in exponent form. */
    final String formatPlain(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return Double.toString(value);
        }
        String plain = new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
        return localize(plain);
    }

    /** Up to 15 significant digits, the general format of a double. */
    final String formatGeneral(double value) {
        return formatSignificant(value, 15);
    }

    /** The shortest text that reads back as the same double. */
    final String formatExact(double value) {
        return formatPlain(value);
    }

    private String formatSignificant(double value, int digits) {
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return Double.toString(value);
        }
        if (value == 0) {
            return "0";
        }
        BigDecimal rounded = new BigDecimal(value).round(new java.math.MathContext(digits)).stripTrailingZeros();
        return localize(rounded.toPlainString());
    }

    /** Invariant digits with '.' and '-' in the current culture's symbols. */
    private static String localize(String invariant) {
        DecimalFormatSymbols s = symbols();
        return invariant.replace('.', '\u0000').replace('-', s.getMinusSign()).replace('\u0000', s.getDecimalSeparator());
    }
}
