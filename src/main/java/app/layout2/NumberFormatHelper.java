package app.layout2;

import app.core.CultureInfo;
import app.core.StringUtils3;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public class NumberFormatHelper {

	private Slot3 format;

	private Parent log;

	NumberFormatHelper(Slot3 format, Parent log) {
		this.format = format;
		this.log = log;
	}

	/**
	 * Treated as General when no format exists or the existing one is enabled.
	 */
	private boolean isGeneral() {
		return ((currentFormat() == null) || (currentFormat().isEnabled()));
	}

	private void ensureFormatPresent() {
		if (format.isReady()) {
			setFormat(new NamedValue());
		}
	}

	/**
	 * Without a log, warnings are dropped.
	 */
	private void logWarning(String message) {
		Parent log = this.log;
		if (log != null) {
			log.setLabel(268435456, message);
		}
	}

	private NamedValue currentFormat() {
		return format.getBuffer();
	}

	private void setFormat(NamedValue format) {
		this.format.setBuffer(format);
	}

	public void setGeneralFlag(boolean value) {
		// No change when the flag already has the requested state.
		if (isGeneral() == value) {
			return;
		}
		ensureFormatPresent();
		if (currentFormat() == null) {
			setFormat(new NamedValue());
		}
		currentFormat().setEnabled(value);
		currentFormat().setValue(value ? "" : "General");
	}

	/**
	 * The general flag is cleared first so the format exists before the code is stored. A null or
	 * empty code becomes "General" and logs a warning.
	 */
	public void setFormatCode(String value) {
		ensureFormatPresent();
		setGeneralFlag(false);
		if (StringUtils3.isNotEmpty(value)) {
			currentFormat().setValue(value);
		} else {
			currentFormat().setValue("General");
			logWarning("An empty string is incorrect NumberFormat, changed to General.");
		}
	}

	// Culture-invariant number parsing and formatting shared by the readers and writers. Numbers
	// are written with '.' as the decimal point and no grouping; the separator getters below
	// report the current locale instead.

	/**
	 * A decimal number as the readers accept it: optional sign, digits with an optional point,
	 * and an optional exponent. Hex forms, "NaN", "Infinity" and Java's 'd'/'f' suffixes are not
	 * numbers here.
	 */
	private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");

	/**
	 * Null when the trimmed text is not a decimal number.
	 */
	private static Double tryParseDouble(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		if (!DECIMAL.matcher(t).matches()) {
			return null;
		}
		return Double.valueOf(Double.parseDouble(t));
	}

	/**
	 * Null when the trimmed text is not an integer that fits an int.
	 */
	private static Integer tryParseInt(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		if (!INTEGER.matcher(t).matches()) {
			return null;
		}
		try {
			return Integer.valueOf(Integer.parseInt(t));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The short date pattern of the current culture, such as "M/d/yyyy". */
	public static String currentDatePattern() {
		return CultureInfo.getCurrentCulture().getCompareInfo().getShortDatePattern();
	}

	/** The short time pattern of the current culture, such as "h:mm tt" with its AM/PM part. */
	public static String amPmPattern() {
		return CultureInfo.getCurrentCulture().getCompareInfo().getShortTimePattern();
	}

	/**
	 * The number of fraction digits the current culture's currency shows (2 for most cultures, 0
	 * for yen); 2 when the locale names no currency.
	 */
	public static int getFractionDigits() {
		try {
			java.util.Locale locale = CultureInfo.getCurrentCulture().getLocale();
			int digits = java.util.Currency.getInstance(locale).getDefaultFractionDigits();
			return digits < 0 ? 2 : digits;
		} catch (IllegalArgumentException ex) {
			return 2;
		}
	}

	public static String intToText(int value) {
		return Integer.toString(value);
	}

	public static String intToString(int value) {
		return Integer.toString(value);
	}

	public static String toInvariantString(int value) {
		return Integer.toString(value);
	}

	public static String formatLongD(long value) {
		return Long.toString(value);
	}

	public static String formatLongC(long value) {
		return Long.toString(value);
	}

	/**
	 * "true" or "false", as XML and ODF settings spell them.
	 */
	public static String booleanToString(boolean value) {
		return value ? "true" : "false";
	}

	/**
	 * Throws NumberFormatException when the trimmed text is not an int.
	 */
	public static int parseIntTrim(String s) {
		Integer value = tryParseInt(s);
		if (value == null) {
			throw new NumberFormatException("Input string was not in a correct format: " + s);
		}
		return value.intValue();
	}

	public static int parseInt(String s) {
		return parseIntTrim(s);
	}

	/**
	 * Integer.MIN_VALUE when the text is not an int.
	 */
	public static int parseIntDefaultMin(String s) {
		Integer value = tryParseInt(s);
		return value == null ? Integer.MIN_VALUE : value.intValue();
	}

	/**
	 * 0 when the text is not an int.
	 */
	public static int parseIntSafe(String s) {
		Integer value = tryParseInt(s);
		return value == null ? 0 : value.intValue();
	}

	public static boolean isIntegerString(String s) {
		return tryParseInt(s) != null;
	}

	/**
	 * A value from 0 to 65535; anything else throws NumberFormatException.
	 */
	public static int parseUnsignedShort(String s) {
		int value = parseIntTrim(s);
		if (value < 0 || value > 0xFFFF) {
			throw new NumberFormatException("Value was either too large or too small for an unsigned short: " + s);
		}
		return value;
	}

	public static long parseLongValue(String s) {
		String t = s == null ? null : s.trim();
		if (t == null || !INTEGER.matcher(t).matches()) {
			throw new NumberFormatException("Input string was not in a correct format: " + s);
		}
		return Long.parseLong(t);
	}

	/**
	 * NaN when the text is not a decimal number.
	 */
	public static double parseDouble(String s) {
		return parseDoubleValue(s);
	}

	/**
	 * NaN when the text is not a decimal number.
	 */
	public static double parseDoubleStrict(String s) {
		return parseDoubleValue(s);
	}

	/**
	 * NaN when the text is not a decimal number.
	 */
	public static double parseDoubleValue(String s) {
		Double value = tryParseDouble(s);
		return value == null ? Double.NaN : value.doubleValue();
	}

	public static double parseDoubleOrNaN(String s) {
		return parseDoubleValue(s);
	}

	/**
	 * 0 when the text is not a decimal number.
	 */
	public static double parseDoubleOrZero(String s) {
		Double value = tryParseDouble(s);
		return value == null ? 0.0 : value.doubleValue();
	}

	/**
	 * Hex digits without prefix; up to eight digits, so "FF000000" gives a negative int. Throws
	 * NumberFormatException for other text.
	 */
	public static int parseHex(String s) {
		String t = s == null ? "" : s.trim();
		if (t.isEmpty() || t.length() > 8) {
			throw new NumberFormatException("Input string was not in a correct format: " + s);
		}
		return (int) Long.parseLong(t, 16);
	}

	public static int parseHexValue(String s) {
		return parseHex(s);
	}

	/**
	 * Integer.MIN_VALUE when the text is not hex.
	 */
	public static int parseHexOrMin(String s) {
		try {
			return parseHex(s);
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Upper-case hex, left-padded with zeros to at least width digits.
	 */
	private static String toHex(int value, int width) {
		String hex = Integer.toHexString(value).toUpperCase(Locale.ROOT);
		StringBuilder sb = new StringBuilder();
		for (int i = hex.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}

	public static String toHexByte(int value) {
		return toHex(value, 2);
	}

	public static String formatIntPad2NoZero(int value) {
		return toHex(value, 2);
	}

	public static String formatIntPad2Blank(int value) {
		return toHex(value, 2);
	}

	public static String formatIntPad0NoZero(int value) {
		return toHex(value, 0);
	}

	public static String formatIntPad0Blank(int value) {
		return toHex(value, 0);
	}

	public static String formatIntPad4(int value) {
		return toHex(value, 4);
	}

	public static String formatIntPad6(int value) {
		return toHex(value, 6);
	}

	public static String formatIntPad8(int value) {
		return toHex(value, 8);
	}

	/**
	 * "x" and four hex digits, the body of an escaped XML name character such as _x0020_.
	 */
	public static String toHexCode(char ch) {
		return "x" + toHex(ch, 4);
	}

	/**
	 * The shortest text that reads back as the same double: whole numbers without a fraction,
	 * exponent form ("1E+15", "1E-05") for exponents from 15 up or below -5.
	 */
	public static String formatDoubleR(double value) {
		if (Double.isNaN(value)) {
			return "NaN";
		}
		if (Double.isInfinite(value)) {
			return value > 0 ? "Infinity" : "-Infinity";
		}
		if (value == 0.0) {
			return "0";
		}
		BigDecimal d = new BigDecimal(Double.toString(value)).stripTrailingZeros();
		int exponent = d.precision() - d.scale() - 1;
		if (exponent >= 15 || exponent < -5) {
			String digits = d.unscaledValue().abs().toString();
			StringBuilder sb = new StringBuilder();
			if (d.signum() < 0) {
				sb.append('-');
			}
			sb.append(digits.charAt(0));
			if (digits.length() > 1) {
				sb.append('.').append(digits, 1, digits.length());
			}
			sb.append('E').append(exponent < 0 ? '-' : '+');
			String exp = Integer.toString(Math.abs(exponent));
			if (exp.length() < 2) {
				sb.append('0');
			}
			return sb.append(exp).toString();
		}
		return d.toPlainString();
	}

	public static String formatDoubleRoundTrip(double value) {
		return formatDoubleR(value);
	}

	public static String formatDecimal(double value) {
		return formatDoubleR(value);
	}

	public static String formatNumber(double value) {
		return formatDoubleR(value);
	}

	/**
	 * Rounded half away from zero to at most digits decimals, without trailing zeros.
	 */
	public static String formatDoubleDigits(double value, int digits) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return formatDoubleR(value);
		}
		BigDecimal d = new BigDecimal(Double.toString(value)).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros();
		if (d.signum() == 0) {
			return "0";
		}
		return d.toPlainString();
	}

	public static String formatDoubleTwo(double value) {
		return formatDoubleDigits(value, 2);
	}

	public static String formatDoubleNine(double value) {
		return formatDoubleDigits(value, 9);
	}

	private static DecimalFormatSymbols localSymbols() {
		return DecimalFormatSymbols.getInstance(Locale.getDefault());
	}

	/**
	 * The decimal separator of the current locale.
	 */
	public static char decimalSeparator() {
		return localSymbols().getDecimalSeparator();
	}

	public static char decimalSeparatorChar() {
		return localSymbols().getDecimalSeparator();
	}

	public static char getDecimalSeparator() {
		return localSymbols().getDecimalSeparator();
	}

	/**
	 * The grouping (thousands) separator of the current locale.
	 */
	public static char getGroupingSeparator() {
		return localSymbols().getGroupingSeparator();
	}

	/**
	 * The percent sign of the current locale.
	 */
	public static char percentSymbol() {
		return localSymbols().getPercent();
	}

	/**
	 * The currency symbol of the current locale.
	 */
	public static String currencyCode() {
		return localSymbols().getCurrencySymbol();
	}
	public static String unsignedIntToString(int value) {
		return Integer.toUnsignedString(value);
	}

	public static String unsignedLongToString(long value) {
		return Long.toUnsignedString(value);
	}

	public static String toDecimalString(int value) {
		return Integer.toString(value);
	}

	public static int parseInt32(String s) {
		return parseIntTrim(s);
	}

	/**
	 * NaN when the text is not a decimal number.
	 */
	public static double parseDoubleStrictAlt(String s) {
		return parseDoubleValue(s);
	}

	/**
	 * True for null, empty or white-space-only text.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * True for non-empty text made only of the digits 0 to 9.
	 */
	public static boolean isAllDigits(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch < '0' || ch > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the trimmed text is "true" or "false" in any letter case.
	 */
	public static boolean isBooleanLenient(String s) {
		if (s == null) {
			return false;
		}
		String t = s.trim();
		return t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false");
	}

	/**
	 * "true" or "false" in any letter case, around white space; other text throws
	 * IllegalArgumentException.
	 */
	public static boolean parseBooleanStrict(String s) {
		if (!isBooleanLenient(s)) {
			throw new IllegalArgumentException("String was not recognized as a valid Boolean: " + s);
		}
		return s.trim().equalsIgnoreCase("true");
	}
}
