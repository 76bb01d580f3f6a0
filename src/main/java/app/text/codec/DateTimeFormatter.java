package app.text.codec;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.Locale;
import java.util.TimeZone;
import java.text.SimpleDateFormat;

import app.layout.CalendarDate;
import app.layout.CodecRegistry;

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
     * The decimal text of a 32-bit value read as unsigned, as numbered attributes are written
     * (a theme version of 124226 gives "124226").
     */
    public static String formatIndex(int value) {
        return Long.toString(value & 0xFFFFFFFFL);
    }

    /**
     * Reads a float written with '.' as the decimal point (an exponent allowed) into result[0];
     * false, with 0 stored, when the text is not such a number.
     */
    public static boolean tryParseFloat(String text, float[] result) {
        try {
            result[0] = Float.parseFloat(text.trim());
            return true;
        } catch (RuntimeException e) {
            result[0] = 0f;
            return false;
        }
    }

    /**
     * The date in a SimpleDateFormat pattern, with the names of the culture's language; the date
     * is written as it is held, without any time zone shift.
     */
    public static String formatWithProvider(CalendarDate date, String pattern, CodecRegistry culture) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, culture.getLocale());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date.toDate());
    }

    /**
     * Like formatWithProvider, with English names.
     */
    public static String formatPattern(CalendarDate date, String pattern) {
        return formatWithProvider(date, pattern, new CodecRegistry(Locale.US));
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

    /**
     * The decimal text of value with at least digits digits, zeros in front: (16, 2) gives "16",
     * (300, 4) gives "0300" -- the major.minor form of an application version ("16.0300").
     */
    public static String format(int value, int digits) {
        String text = Integer.toString(Math.abs(value));
        StringBuilder result = new StringBuilder();
        if (value < 0) {
            result.append('-');
        }
        for (int i = text.length(); i < digits; i++) {
            result.append('0');
        }
        return result.append(text).toString();
    }

    /** The 32-bit value as 8 upper-case hex digits ("MBD" + this names an embedded object's storage). */
    public static String toHexString(int value) {
        String hex = Integer.toHexString(value).toUpperCase(Locale.US);
        StringBuilder result = new StringBuilder();
        for (int i = hex.length(); i < 8; i++) {
            result.append('0');
        }
        return result.append(hex).toString();
    }
}
