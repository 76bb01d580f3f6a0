package app.core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class IntFormat {
	private static final ThreadLocal<NumberFormatter2> threadFormatter = new ThreadLocal() {
		@Override
		protected final Object initialValue() {
			return new NumberFormatter2();
		}
	};
	private static final ThreadLocal<CompareInfo> threadLocale = new ThreadLocal();
	private static final String[] patternStrings = new String[] { "yyyy-MM-ddTHH:mm:ss.FFFFFFFzzz",
			"yyyy-MM-ddTHH:mm:ss.FFFFFFFK", "yyyy-MM-ddTHH:mm:ss.FFFFFFF", "yyyy-MM-ddTHH:mm:ss", "yyyy-MM-ddTHH:mm:ss%K", "yyyy-MM-dd" };
	private static CompareInfo enUsLocale;
	private static CompareInfo enUsCopy;
	private static CompareInfo enNzLocale;
	private static CompareInfo enNzCopy;
	static {
		enUsLocale = FontLoader.newLocale("en-US").getCompareInfo();
		enUsCopy = cloneWithZone(enUsLocale);
		enNzLocale = FontLoader.newLocale("en-NZ").getCompareInfo();
		enNzCopy = cloneWithZone(enNzLocale);
	}
	private static CompareInfo cloneWithZone(CompareInfo info) {
		CompareInfo copy = info.copy();
		copy.getCalendar().reset();
		return copy;
	}
	private static CompareInfo currentCalendar() {
		CompareInfo locale = null;
		if (threadLocale != null) {
			locale = threadLocale.get();
		}
		if (locale != null) {
			return locale;
		} else {
			return CompareInfo.getCurrent();
		}
	}
	private static CalendarDate parseDateWithFormat(String dateStr, PdfMarker info) {
		CalendarDate res = DateTimeFormatter.parse(dateStr, info, 0);
		if (res != null) {
			return res;
		} else {
			return CalendarDate.EMPTY;
		}
	}
	private static CalendarDate parseDateWithFlags(String dateStr, PdfMarker info, boolean allowTime) {
		int flags = allowTime ? 128 : 16;
		return DateTimeFormatter.parse(dateStr, info, flags);
	}
	private static CalendarDate parseDateCandidates(String dateStr, boolean allowTime, boolean cloneCalendars) {
		CompareInfo current = currentCalendar();
		CompareInfo calendar0 = cloneCalendars ? cloneWithZone(current) : current;
		CompareInfo calendar1 = cloneCalendars ? enUsCopy : enUsLocale;
		CompareInfo calendar2 = cloneCalendars ? enNzCopy : enNzLocale;
		CompareInfo[] candidates = new CompareInfo[] { calendar0, calendar1, calendar2 };
		for (int i = 0; i < candidates.length; i++) {
			CompareInfo candidate = candidates[i];
			CalendarDate parsed = parseDateWithFlags(dateStr, candidate, allowTime);
			if (parsed != null && !CalendarDate.areEqual(parsed, CalendarDate.EMPTY)) {
				return parsed;
			}
		}
		return CalendarDate.EMPTY;
	}
	private static CompareInfo resolveCalendar(CultureInfo culture) {
		if (culture != null) {
			return culture.getCompareInfo();
		} else {
			return currentCalendar();
		}
	}
	private static ItemList3 applyPattern(double value, ItemList3 pattern, int flags, ObjectTable cache) {
		ItemList3 resultList = pattern;
		boolean keepNumericChars = (flags & 2) == 0;
		boolean useFormatter = (flags & 4) != 0;
		boolean hasPercent = false;

		if (pattern.indexOf("%") >= 0 && pattern.indexOf("'%'") < 0) {
			hasPercent = true;
			if (keepNumericChars) {
				resultList = pattern.replace("%", "'%'");
			}
		}
		if (Math.abs(value) >= 1000.0) {
			// a grouping separator that comes before any digit placeholder gets a '#' in front of it
			ContentBuilder charListBuilder = null;
			boolean inQuotedSection = false;
			boolean sawNonLiteralChar = false;
			int i = 0;
			while (i < ((charListBuilder != null) ? charListBuilder.getLength() : resultList.size())) {
				PatternChar row;
				if (charListBuilder != null) {
					row = charListBuilder.getEntry(i);
				} else {
					row = resultList.getItem(i);
				}

				char ch = row.charValue();
				switch (ch) {
				case '#':
				case '0':
				case 'x':
					if (!inQuotedSection) {
						sawNonLiteralChar = true;
					}
					break;

				case ',':
					if (!sawNonLiteralChar) {
						if (charListBuilder == null) {
							charListBuilder = cache.getFor(resultList);
						}
						charListBuilder.addCharEntry(i, '#', row);
						i++;
						sawNonLiteralChar = true;
					}
					break;

				case '\'':
					inQuotedSection = !inQuotedSection;
					break;

				case ';':
					sawNonLiteralChar = false;
					break;
				}
				i++;
			}
			if (charListBuilder != null) {
				resultList = charListBuilder.build();
			}
		}
		if (useFormatter) {
			String formatted = NumberFormatter2.formatPattern(value, resultList.getText(), hasPercent, false);
			return cache.getDefault().addNamedEntry(formatted, null).build();
		} else {
			return PatternRenderer.render(resultList, value, ThreadLocaleRegistry.getLocale(), flags, cache);
		}
	}
	private static boolean matchesSeparator(ItemList3 pattern, int pos, String sep) {
		return (StringUtils2.compareRegionChars(pattern.getText(), pos, sep, sep.length()) == 0);
	}
	private static ItemList3 normalizePattern(ItemList3 pattern, ObjectTable cache) {
		if (cache.contains(pattern)) {
			return cache.getRoot();
		}
		DecimalFormatSymbols symbols = NumberFormats.getSymbols();
		ContentBuilder charListBuilder = cache.getDefault();

		for (int i = 0; i < pattern.size(); i++) {
			char replacement;
			if (matchesSeparator(pattern, i, "" + symbols.getDecimalSeparator())) {
				replacement = '.';
			} else if (matchesSeparator(pattern, i, "" + NumberFormats.getGroupingSeparator2())) {
				replacement = ',';
			} else if (matchesSeparator(pattern, i, "" + symbols.getPercent())) {
				replacement = '%';
			} else if (matchesSeparator(pattern, i, "" + symbols.getPerMill())) {
				replacement = '‰';
			} else {
				charListBuilder.appendEntry(pattern.getItem(i));
				continue;
			}
			charListBuilder.addCharValue(replacement, pattern.getItem(i));
		}
		int quoteCount = 0;
		for (int i = 0; i < charListBuilder.getLength(); i++) {
			if (charListBuilder.getEntry(i).charValue() == '\'' && (i == 0 || charListBuilder.getEntry(i - 1).charValue() != '\\')) {
				quoteCount++;
			}
		}
		if (quoteCount % 2 == 1) {
			charListBuilder.addStringPair("#'##", "#,##");
		}
		return charListBuilder.build();
	}
	public static int groupingSeparatorCode() {
		return NumberFormats.getGroupingSize2();
	}
	public static double parseDoubleValue(String s) {
		return threadFormatter.get().parseDouble(s);
	}
	public static float parseFloatValue(String s) {
		return (float) threadFormatter.get().parseFloat(s);
	}
	public static double parseDoubleStrict(String s) {
		threadFormatter.get();
		return NumberFormatter2.parseStrict(s);
	}
	public static double parseDoubleStrictAlt(String s) {
		threadFormatter.get();
		return NumberFormatter2.parseExact(s);
	}
	public static double parseDoubleOrZero(String s) {
		double parsed = parseDoubleValue(s);
		return Double.isNaN(parsed) ? 0.0 : parsed;
	}
	public static int parseIntValue(String s) {
		return parseIntLong(s);
	}
	public static int parseIntSafe(String s) {
		return MathUtil.toIntSafe(parseDoubleOrZero(s));
	}
	public static int parseIntChecked(String s) {
		return MathUtil.toIntChecked(parseDoubleOrZero(s));
	}
	public static int parseIntTrim(String s) {
		return Integer.parseInt(s.trim());
	}
	public static long parseLongValue(String s) {
		return Long.parseLong(s.trim());
	}
	public static long parseLongTrimmed(String s) {
		try {
			String trimmed = s.trim();
			if (trimmed.endsWith(".0")) {
				trimmed = trimmed.substring(0, trimmed.length() - 2);
			}
			return Long.parseLong(trimmed);
		} catch (Exception err) {
			return Long.MIN_VALUE;
		}
	}
	private static int parseIntLong(String s) {
		try {
			String trimmed = s.trim();
			if (trimmed.endsWith(".0")) {
				trimmed = trimmed.substring(0, trimmed.length() - 2);
			}
			return (int) (Long.parseLong(trimmed) & 4294967295L);
		} catch (Exception err) {
			return Integer.MIN_VALUE;
		}
	}
	public static NullableInt32 parseIntWrapper(String s) {
		try {
			String trimmed = s.trim();
			if (trimmed.charAt(0) == '+') {
				trimmed = trimmed.substring(1);
			}
			return new NullableInt32(Integer.parseInt(trimmed));
		} catch (Exception err) {
			return new NullableInt32();
		}
	}
	public static int parseIntDefaultMin(String s) {
		return parseIntWrapper(s).getValueOrDefault(Integer.MIN_VALUE);
	}
	public static int parseUnsignedShort(String s) {
		return MathUtil.toIntSafe(parseDoubleOrZero(s)) & 65535;
	}
	public static int parseIntShrinking(String s) {
		int val = Integer.MIN_VALUE;
		while (s.length() > 0) {
			val = parseIntDefaultMin(s);
			if (val == Integer.MIN_VALUE) {
				String cutTrailer = s;
				s = cutTrailer.substring(0, cutTrailer.length() - 1);
			} else {
				return val;
			}
		}
		return val;
	}
	public static int parseHexValue(String s) {
		if (s != null && !"".equals(s)) {
			int result = 0;

			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch != ' ') {
					if (StringUtils3.isHexDigit(ch)) {
						result = result << 4 | StringUtils3.digitValue(ch);
					} else {
						throw new NumberFormatException("Invalid hex string.");
					}
				}
			}
			return result;
		} else {
			throw new NumberFormatException("Empty hex string.");
		}
	}
	public static int parseHexOrMin(String s) {
		if (!StringUtils3.isNotEmpty(s)) {
			return Integer.MIN_VALUE;
		}
		try {
			return parseHexValue(s);
		} catch (Exception err) {
			return Integer.MIN_VALUE;
		}
	}
	/** The value in invariant decimal digits, with a leading minus sign when negative. */
	public static String format(int value) {
		return Integer.toString(value);
	}

	public static String formatIntOrEmpty(int value) {
		if (value == 0) {
			return "";
		} else {
			return Integer.toString(value);
		}
	}
	public static String formatIntPad0NoZero(int value) {
		return threadFormatter.get().formatPadded(value, 0, false);
	}
	public static String intToString(int value) {
		return Integer.toString(value);
	}
	public static String intToDecimalString(int value) {
		return Integer.toString(value);
	}
	public static String formatIntPad2NoZero(int value) {
		return threadFormatter.get().formatPadded(value, 2, false);
	}
	public static String formatIntPad4(int value) {
		return threadFormatter.get().formatPadded(value, 4, true);
	}
	public static String formatIntPad6(int value) {
		return threadFormatter.get().formatPadded(value, 6, true);
	}
	public static String formatIntPad8(int value) {
		return threadFormatter.get().formatPadded(value, 8, true);
	}
	public static String unsignedIntToString(int value) {
		return Long.toString(value & 4294967295L);
	}
	public static String formatIntPad0Blank(int value) {
		return threadFormatter.get().formatPadded(value, 0, true);
	}
	public static String formatIntPad2Blank(int value) {
		return threadFormatter.get().formatPadded(value, 2, true);
	}
	public static char decimalSeparatorChar() {
		// the decimal separator of the current culture's locale (CultureInfo keeps no number format)
		String s = String.valueOf(java.text.DecimalFormatSymbols.getInstance(CultureInfo.getCurrentCulture().getLocale()).getDecimalSeparator());
		return (char) (StringUtils3.isNotEmpty(s) ? s.charAt(0) : ',');
	}
	public static char decimalSeparator() {
		return NumberFormats.getGroupingSeparator2();
	}
	public static char percentSymbol() {
		return NumberFormats.getDecimalSeparator2();
	}
	public static String currencyCode() {
		String locale = FontLoader.getLocaleId();
		if ("fr-CH".equals(locale)) {
			return "CHF";
		}
		return NumberFormats.getCurrencySymbol2();
	}
	public static String localizeCurrencyText(String value) {
		String sym, replacement;
		String locale = FontLoader.getLocaleId();
		if ("fr-CH".equals(locale)) {
			value = replaceSymbol(value, "SFr.");
			value = replaceSymbol(value, "fr.");
			sym = "'";
			replacement = "";
		} else if ("ru-RU".equals(locale)) {
			sym = "\u0440.";
			if (!value.contains(sym)) {
				return value;
			}
			replacement = "\u0440\u0443\u0431.";
		} else {
			return value;
		}
		return value.replace(sym, replacement);
	}
	private static String replaceSymbol(String value, String sym) {
		if (value.indexOf(sym) >= 0) {
			value = value.replace(sym, "").replace("\u00a0", "");
			value = StringUtils2.format("{0} {1}", value, "CHF");
		}
		return value;
	}
	public static String formatIntByZone(int value) {
		return threadFormatter.get().formatInt(value);
	}
	public static String formatIntD11(int value) {
		String text = "D" + Integer.toString(11);
		CultureInfo culture = CultureInfo.getInvariantCulture();
		return NumberFormatter.formatInt(value, text);
	}
	public static String formatDigitsWithX(int value, int minDigits) {
		String pattern = minDigits > 0 ? StringUtils2.concatNullSafe("X", Integer.toString(minDigits)) : "X";
		CultureInfo culture = CultureInfo.getInvariantCulture();
		return NumberFormatter.formatInt(value, pattern);
	}
	public static String formatFloatDigits(float value, int digits) {
		return threadFormatter.get().formatFloat(value, digits);
	}
	public static String formatFloatAlt(float value) {
		return threadFormatter.get().formatFloatAlt(value);
	}
	public static String formatFloatDefault(float value) {
		return threadFormatter.get().formatFloat(value);
	}
	public static String formatLongA(long value) {
		return threadFormatter.get().formatLong(value);
	}
	public static String formatLongB(long value) {
		return threadFormatter.get().formatLongGrouped(value);
	}
	public static String formatLongC(long value) {
		return threadFormatter.get().formatLongFixed(value);
	}
	public static String formatLongD(long value) {
		return threadFormatter.get().formatLongNumber(value);
	}
	public static String formatLongE(long value) {
		return threadFormatter.get().formatLongGeneral(value);
	}
	public static String longToString(long value) {
		return Long.toString(value);
	}
	public static String booleanToString(boolean value) {
		return value ? "true" : "false";
	}
	public static String formatDoubleNine(double value) {
		if (Double.isNaN(value)) {
			return "NaN";
		}
		double rounded = DecimalMath.roundToDigits(value, 9);
		return threadFormatter.get().formatNineDigits(rounded);
	}
	public static String formatDoubleDigits(double value, int digits) {
		if (Double.isNaN(value)) {
			return "NaN";
		} else {
			assert (digits >= 0 && digits <= 9);

			double rounded = DecimalMath.roundToDigits(value, digits);
			return threadFormatter.get().formatDouble(rounded, digits);
		}
	}
	public static String formatDoubleTwo(double value) {
		if (Double.isNaN(value)) {
			return "NaN";
		}
		double rounded = DecimalMath.roundToDigits(value, 2);
		return threadFormatter.get().formatTwoDigits(rounded);
	}
	public static String formatDoublePlain(double value) {
		if (Double.isNaN(value)) {
			return "NaN";
		}
		return threadFormatter.get().formatPlain(value);
	}
	/**
	 * A double by a format string, with the decimal separator of the culture (its group separator
	 * for the N and P formats).
	 */
	private static String formatDouble(double value, String spec, CultureInfo culture)
	{
		String text = NumberFormatter.formatNumber(value, spec);
		if (culture == null || culture.getLocale() == null) {
			return text;
		}
		java.text.DecimalFormatSymbols symbols = java.text.DecimalFormatSymbols.getInstance(culture.getLocale());
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '.') {
				sb.append(symbols.getDecimalSeparator());
			} else if (ch == ',') {
				sb.append(symbols.getGroupingSeparator());
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	public static String formatDoubleRoundTrip(double value) {
		if (Double.isNaN(value)) {
			return "NaN";
		}
		try {
			return formatDouble(value, "R", ThreadLocaleRegistry.getLocale());
		} catch (NumberFormatException err) {
			return formatDouble(value, "R", CultureInfo.getInvariantCulture());
		}
	}
	public static String formatDoubleQ(double value) {
		if (Double.isNaN(value)) {
			return "NaN";
		}
		return threadFormatter.get().formatGeneral(value);
	}
	public static String formatDoubleR(double value) {
		if (Double.isNaN(value)) {
			return "NaN";
		}
		return threadFormatter.get().formatExact(value);
	}
	public static String formatFloat5(float f) {
		return formatFloatDigits(f, 5);
	}
	public static String formatFloat8(float f) {
		return formatFloatDigits(f, 8);
	}
	public static String formatFloat9(float f) {
		return formatFloatDigits(f, 9);
	}
	public static String formatLongHex(long n) {
		return NumberFormatter.formatLong(n);
	}
	public static String formatCompactDate(CalendarDate date) {
		if (date == null) {
			date = CalendarDate.EMPTY;
		}
		CultureInfo culture = CultureInfo.getInvariantCulture();
		return DateTimeFormatter.format(date, "yyyyMMddHHmmssZ", culture);
	}
	public static String formatIsoDateZone(CalendarDate date) {
		if (date == null) {
			date = CalendarDate.EMPTY;
		}
		CultureInfo culture = CultureInfo.getInvariantCulture();
		return DateTimeFormatter.format(date, "yyyy-MM-ddTHH:mm:ssZ", culture);
	}
	public static String formatIsoDate(CalendarDate date) {
		if (date == null) {
			date = CalendarDate.EMPTY;
		}
		CultureInfo culture = CultureInfo.getInvariantCulture();
		return DateTimeFormatter.format(date, "yyyy-MM-ddTHH:mm:ss", culture);
	}
	public static String formatRfc822Date(CalendarDate date) {
		StringBuilder builder = new StringBuilder(DateTimeFormatter.format(date, "ddd, d MMM yyyy HH':'mm':'ss zzzz", CompareInfo.getCurrent()));
		int colon = builder.lastIndexOf(":");
		if (colon > 0) {
			builder.deleteCharAt(colon);
		}
		return builder.toString();
	}
	public static String formatDateShort(CultureInfo culture) {
		CompareInfo info = resolveCalendar(culture);
		return info.getShortDatePattern();
	}
	public static String formatTime(CultureInfo culture) {
		CompareInfo info = resolveCalendar(culture);
		return info.getShortTimePattern();
	}
	public static String formatDateFull(CultureInfo culture) {
		CompareInfo info = resolveCalendar(culture);
		return info.getFullDateTimePattern();
	}
	public static String amPmPattern() {
		CompareInfo info = currentCalendar();
		String longTime = info.getLongTimePattern();
		return longTime.replace("tt", "am/pm");
	}
	public static String currentDatePattern() {
		CompareInfo info = currentCalendar();
		return info.getShortTimePattern();
	}
	public static CalendarDate parseDateTime(String dateStr) {
		ArrayAccessor box = new ArrayAccessor<>(null);
		DateTimeFormatter.tryParseExact(dateStr, patternStrings, CultureInfo.getInvariantCulture(), 48, box);
		return (CalendarDate) box.getValue();
	}
	public static CalendarDate parseDateDefault(String dateStr) {
		return parseDateWithFormat(dateStr, CultureInfo.getInvariantCulture());
	}
	public static CalendarDate parseDateFlagless(String dateStr) {
		return parseDateWithFlags(dateStr, CultureInfo.getInvariantCulture(), false);
	}
	public static CalendarDate parseDateNoFlags(String dateStr) {
		return parseDateWithFlags(dateStr, currentCalendar(), false);
	}
	public static CalendarDate parseDateLenient(String dateStr) {
		return parseDateCandidates(dateStr, false, true);
	}
	public static String formatCurrency(double value, boolean isBlank, boolean isPlus, int decimals, boolean isMius) {
		if (decimals > 15) {
			decimals = 15;
		}
		if (isBlank) {
			DecimalFormat df = NumberFormatter2.createCurrencyFormat();
			if (decimals > 0) {
				df.setMinimumFractionDigits(decimals);
				df.setMaximumFractionDigits(decimals);
			} else {
				df.setMinimumFractionDigits(2);
			}

			if (!isPlus) {
				df.setGroupingUsed(false);
			}
			String posSign = "(" + df.getCurrency().getSymbol(ThreadLocaleRegistry.getLocale().getLocale());
			boolean needParens = isMius && value < 0.0;
			if (needParens) {
				df.setNegativePrefix(posSign);
				df.setNegativeSuffix(")");
			}
			String result = df.format(value);
			return localizeCurrencyText(result);
		} else {
			StringBuilder sb = new StringBuilder();
			if (isPlus) {
				sb.append("#,##0");
			} else {
				sb.append("0");
			}
			if (decimals > 0) {
				sb.append(".");
			}
			for (int d = 0; d < decimals; d++) {
				if (d == 0 && ((int) value) == 0) {
					sb.append("0");
				} else {
					sb.append("#");
				}
			}
			return NumberFormatter2.formatPattern(value, sb.toString(), false, isMius);
		}
	}
	public static String formatWithPatternString(double value, String patternStr, int flags) {
		ItemList3 pattern = StringValue2.fromString(patternStr);
		ObjectTable objects = StringValueFactory.INSTANCE;
		ItemList3 result = formatWithPattern(value, pattern, flags, objects);
		return result.getText();
	}
	public static ItemList3 formatWithPattern(double value, ItemList3 pattern, int flags, ObjectTable cache) {
		if ((flags & 8) == 0) {
			pattern = normalizePattern(pattern, cache);
		}
		return applyPattern(value, pattern, flags, cache);
	}
	public static boolean isIntegerString(String s) {
		if (s == null) {
			return false;
		}
		int start = 0;
		int end = s.length() - 1;

		while (start < s.length() && CharUtils.isWhitespace(s.charAt(start))) {
			start++;
		}
		while (end > start && CharUtils.isWhitespace(s.charAt(end))) {
			end--;
		}
		if (end < start) {
			return false;
		}
		char sign = s.charAt(start);
		if (sign == '-' || sign == '+') {
			if (start == end) {
				return false;
			}
			start++;
		}
		long value = 0L;
		while (start <= end) {
			char ch = s.charAt(start);
			if (ch < '0' || ch > '9') {
				return false;
			}
			value = value * 10L + (ch - '0');
			if (sign == '-') {
				if (-value < -2147483648L) {
					return false;
				}
			} else if (value > 2147483647L) {
				return false;
			}
			start++;
		}
		return true;
	}
	public static boolean parseBooleanStrict(String s) {
		if (s == null) {
			throw new IllegalArgumentException("Cannot parse a string into boolean.");
		}
		if (StringUtils3.startsWith(Boolean.TRUE.toString(), s)) {
			return true;
		}
		if (StringUtils3.startsWith(Boolean.FALSE.toString(), s)) {
			return false;
		}
		s = StringUtils2.trim(s);
		s = StringUtils2.stripRepeatedChar(s, '\u0000');
		if (StringUtils3.startsWith(Boolean.TRUE.toString(), s)) {
			return true;
		}
		if (StringUtils3.startsWith(Boolean.FALSE.toString(), s)) {
			return false;
		}
		throw new IllegalArgumentException("Cannot parse a string into boolean.");
	}
	public static boolean isBooleanLenient(String s) {
		if (s == null) {
			return false;
		}
		if (StringUtils3.startsWith(Boolean.TRUE.toString(), s)) {
			return true;
		}
		if (StringUtils3.startsWith(Boolean.FALSE.toString(), s)) {
			return true;
		}
		s = StringUtils2.trim(s);
		s = StringUtils2.stripRepeatedChar(s, '\u0000');
		if (StringUtils3.startsWith(Boolean.TRUE.toString(), s)) {
			return true;
		}
		if (StringUtils3.startsWith(Boolean.FALSE.toString(), s)) {
			return true;
		}
		return false;
	}
	public static boolean isAllDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
