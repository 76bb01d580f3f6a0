package app.text.codec;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.Locale;

/**
 * Locale-independent text forms of numbers, for code that rounds or normalizes a double by
 * writing it out and parsing it back.
 */
public final class DateTimeFormatter {
    /**
     * '.' as the decimal point and "E" as the exponent mark, so the output parses with
     * Double.parseDouble.
     */
    static final DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance(Locale.US);

    private static final DecimalFormatHolder scientificFormats = new DecimalFormatHolder();

    private DateTimeFormatter() {
    }

    /**
     * Appends the value in scientific form with up to 15 fraction digits: 1234.5 gives
     * "1.2345E3", 0.05 gives "5.0E-2".
     */
    static void formatTo(double value, StringBuffer buffer) {
        ((DecimalFormat) scientificFormats.get()).format(value, buffer, new FieldPosition(0));
    }

    /**
     * The value rounded to 15 significant digits, which drops binary noise such as the last digits
     * of 0.1 + 0.2. NaN and the infinities keep Double.toString's form.
     */
    public static String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        return new BigDecimal(value).round(new MathContext(15, RoundingMode.HALF_EVEN)).toString();
    }
}
