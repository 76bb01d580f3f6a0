/*
 * Formats and parses dates with .NET-style patterns. format sends a date through formatDate, which
 * picks a default pattern when none is given and expands a one-letter standard pattern through
 * expandSingleChar and expandStandardPattern. formatPattern then walks the pattern token by token
 * and appends each field. Numbers come from the per-thread DecimalFormat table or
 * appendZeroPadded, names come from the CompareInfo, and zones come from appendTimeZone or
 * appendRoundTripZone. Parsing tries a list of patterns through CalendarDate.parseWithPattern and
 * keeps the first match.
 */
package app.core;

import java.text.DecimalFormat;
import java.util.Locale;

public final class DateTimeFormatter {
	/**
	 * This is null, so y == noOffset tests for a missing offset. The public format always passes
	 * it, which leaves zone output to the date's own offset and kind.
	 */
	private static final TimeSpan noOffset = null;
	/**
	 * Ten million ticks make a second, so the 864000000000-tick bound in formatDate and
	 * appendTimeZone is 86400 seconds, one day.
	 */
	public static long ticksPerSecond = 10000000;
	// Entry i formats a number with exactly i integer digits.
	private static final ThreadLocal<DecimalFormat[]> digitFormats = new ThreadLocal<DecimalFormat[]>() {
		@Override
		protected final DecimalFormat[] initialValue() {
			return createFormats();
		}
		// There are eight entries, so only digit counts 0 to 7 can be asked for, which matches the
		// seven-digit fraction limit in formatPattern. The table is kept per thread because
		// DecimalFormat is not synchronized. Equal minimum and maximum digits both pad and cut:
		// with 4, 987 prints 0987 and 12345 prints 2345.
		private DecimalFormat[] createFormats() {
			DecimalFormat[] arr = new DecimalFormat[8];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = NumberFormats.getIntegerFormat(Locale.US);
				arr[i].setMaximumIntegerDigits(i);
				arr[i].setMinimumIntegerDigits(i);
				arr[i].setDecimalSeparatorAlwaysShown(false);
				arr[i].setGroupingUsed(false);
			}
			return arr;
		}
	};
	/**
	 * Returns -1 when i is the last index, so a trailing backslash or percent sign can be detected
	 * and rejected.
	 */
	private static int peekNextChar(String s, int i) {
		if (i >= s.length() - 1)
			return -1;
		return s.charAt(i + 1);
	}
	/**
	 * Only the first character is read, null y means the invariant names, and any letter not
	 * listed throws.
	 */
	public static String expandStandardPattern(String s, CompareInfo y)
			throws Exception {
		if (y == null)
			y = CompareInfo.getInvariant();
		switch (s.charAt(0)) {
		case 'd':
			return y.getShortDatePattern();
		case 'D':
			return y.getLongDatePattern();
		case 'f':
			return y.getLongDatePattern() + " " + y.getShortTimePattern();
		case 'F':
			return y.getFullDateTimePattern();
		case 'g':
			return y.getGeneralShortPattern();
		case 'G':
			return y.getGeneralLongPattern();
		case 'm':
		case 'M':
			return y.getMonthDayPattern();
		case 'o':
		case 'O':
			return "yyyy'-'MM'-'dd'T'HH':'mm':'ss.fffffffK";
		case 'R':
		case 'r':
			return y.getRfc1123Pattern();
		case 's':
			return y.getSortablePattern();
		case 't':
			return y.getShortTimePattern();
		case 'T':
			return y.getLongTimePattern();
		case 'u':
			return y.getUniversalSortablePattern();
		case 'U':
			return y.getFullDateTimePattern();
		case 'y':
		case 'Y':
			return y.getYearMonthPattern();
		default:
			throw new Exception("Format_InvalidString");
		}
	}
	/**
	 * Writes val right to left into a buffer, then pads with zeros, but never beyond two digits: 7
	 * with 2 gives 07, while 2024 with 4 stays 2024.
	 */
	private static void appendZeroPadded(StringBuilder v, int val, int nDigits) {
		if (nDigits > 2) {
			nDigits = 2;
		}
		char[] b = new char[16];
		int pos = b.length;
		do {
			b[--pos] = (char) (val % 10 + '0');
			val /= 10;
		} while (val != 0 && pos > 0);
		int numWritten = b.length - pos;
		while (numWritten < nDigits && pos > 0) {
			b[--pos] = '0';
			numWritten++;
		}
		for (int i = 0; i < numWritten; i++) {
			v.append(b[pos + i]);
		}
	}
	private static String formatNumber(int d, int nDigits) {
		return digitFormats.get()[nDigits].format(d);
	}
	/**
	 * Writes the number through HebrewTextEncoder.encodeNumber instead of as digits. formatPattern
	 * uses this for day, month and year when the calendar id is 8.
	 */
	private static void appendUnpadded(StringBuilder v, int val) {
		int n = val;
		v.append(HebrewTextEncoder.encodeNumber(n));
	}
	private static String formatDigits(long number, int nDigits) {
		return digitFormats.get()[nDigits].format(number);
	}
	/**
	 * Copies the text between the quote at offset and the next matching quote into out; a
	 * backslash takes the next character literally. Returns the count consumed with both quotes
	 * included, so 'ab' at offset 0 gives 4. A missing closing quote or a trailing backslash
	 * throws.
	 */
	private static int appendQuoted(String s, int offset, StringBuilder out)
			throws Exception {
		boolean foundTerminator = false;
		int i = offset + 1;
		int length = s.length();
		char delim = s.charAt(offset);
		while (i < length) {
			int ch = s.charAt(i++);
			if (ch == delim) {
				foundTerminator = true;
				break;
			} else if (ch == '\\') {
				if (i < length) {
					out.append(s.charAt(i++));
				} else {
					throw new Exception("Format_InvalidString");
				}
			} else {
				out.append((char) ch);
			}
		}
		if (!foundTerminator)
			throw new Exception("Format_BadQuote=" + delim);
		return i - offset;
	}
	/**
	 * The result is at least 1; dddd at 0 gives 4, and formatPattern advances by this count.
	 */
	private static int countRepeats(String s, int i, char ch) {
		int l = s.length();
		int t = i + 1;
		while (t < l) {
			if (s.charAt(t) != ch)
				break;
			t++;
		}
		return t - i;
	}
	/**
	 * formatPattern calls this only for three or more d, so three gives the abbreviated day name
	 * and four or more the full name.
	 */
	private static String weekdayName(int dayOfWeek, int nRepeat,
			CompareInfo info) {
		if (nRepeat == 3)
			return info.getAbbreviatedDayName(dayOfWeek);
		else
			return info.getDayName(dayOfWeek);
	}
	/** Whether the pattern formats a day of the month ('d' or 'dd' outside quotes). */
	private static boolean hasDayToken(String format) {
		// Quoted text is skipped up to its closing quote, or to the end if it is unclosed, and a
		// backslash skips the next character, so a d in either never counts. Runs of three or more
		// d are weekday names and are passed over, so dddd, MMMM gives false.
		int i = 0;
		while (i < format.length()) {
			char c = format.charAt(i);
			if (c == '\'' || c == '"') {
				int end = format.indexOf(c, i + 1);
				i = end < 0 ? format.length() : end + 1;
			} else if (c == '\\') {
				i += 2;
			} else if (c == 'd') {
				int run = 1;
				while (i + run < format.length() && format.charAt(i + run) == 'd') {
					run++;
				}
				if (run <= 2) {
					return true;
				}
				i += run;
			} else {
				i++;
			}
		}
		return false;
	}

	private static String monthName(int m, int l, CompareInfo info) {
		if (l == 3)
			return info.getAbbreviatedMonthName(m);
		else
			return info.getMonthName(m);
	}
	/**
	 * In a leap year of the calendar, the full name of m is returned whatever the length.
	 * Otherwise month numbers from 7 up are raised by one before the lookup, so month 7 reads the
	 * names at entry 8.
	 */
	private static String genitiveMonthName(CalendarDate t, int m, int l,
			CompareInfo info) {
		if (info.getCalendar().isLeapYear(info.getCalendar().getYear(t), 0))
			return info.getMonthName(m);
		if (m >= 7)
			m++;
		if (l == 3)
			return info.getAbbreviatedMonthName(m);
		else
			return info.getMonthName(m);
	}
	/**
	 * Any exception from formatting is logged and turned into the fixed text DateTime error, so a
	 * bad pattern never reaches the caller as an exception.
	 */
	public static String format(CalendarDate t, String s, CompareInfo info) {
		try {
			return formatDate(t, s, info, noOffset);
		} catch (Exception e) {
			LogConfig.logWarningError(e);
			return "DateTime error";
		}
	}
	private static String formatDate(CalendarDate t, String s,
			CompareInfo info, TimeSpan y)
			throws Exception {
		boolean useInvariant = false;
		// An empty pattern takes a default. A date under one day of ticks, in one of the listed
		// calendar ids, gets the invariant names and s; otherwise G is used, or the offset
		// patterns when an offset is given.
		if (s == null || s.length() == 0) {
			if (t.getTicks() < 864000000000L) {
				int calendarId = info.getCalendar().getCalendarId();
				if (calendarId == 3 || calendarId == 4 || calendarId == 6
						|| calendarId == 8 || calendarId == 13 || calendarId == 23) {
					useInvariant = true;
					info = CompareInfo.getInvariant();
				}
			}
			if (y == noOffset)
				s = useInvariant ? "s" : "G";
			else
				s = useInvariant ? "yyyy'-'MM'-'ddTHH':'mm':'ss zzz" : info
						.getDateTimeOffsetPattern();
		}
		// A one-character pattern is standard and is expanded first. So d alone means the short
		// date pattern, while %d means the day number.
		if (s.length() == 1)
			s = expandSingleChar(s, t, info, y);
		return formatPattern(t, s, info, y);
	}
	/**
	 * o, r, s and u always expand with the invariant names. U throws when an offset is given;
	 * otherwise it sets the Gregorian calendar on a copy of y when the calendar type is not 1. Any
	 * other letter uses y as given.
	 */
	private static String expandSingleChar(String s, CalendarDate t, CompareInfo y, TimeSpan offset)
			throws Exception {
		switch (s.charAt(0)) {
		case 'O':
		case 'o':
			y = CompareInfo.getInvariant();
			return expandStandardPattern(s, y);
		case 'r':
		case 'R':
			if (offset == noOffset)
				t.getKind();
			else
				t = t.subtractOffset(offset);
			y = CompareInfo.getInvariant();
			return expandStandardPattern(s, y);
		case 's':
			y = CompareInfo.getInvariant();
			return expandStandardPattern(s, y);
		case 'u':
			if (offset != noOffset) {
				t = t.subtractOffset(offset);
				y = CompareInfo.getInvariant();
			} else {
				t.getKind();
				y = CompareInfo.getInvariant();
			}
			return expandStandardPattern(s, y);
		case 'U':
			if (offset != noOffset)
				throw new Exception("Format_InvalidString");
			else if (y.getCalendar().getCalendarType() != 1) {
				y = y.copy();
				y.setCalendar(GregorianCalendarSystem.getInstance());
			}
			t.toUniversalTime();
			return expandStandardPattern(s, y);
		default:
			return expandStandardPattern(s, y);
		}
	}
	/**
	 * Each case sets nRepeat to the length of its token, and the loop advances by that at the end.
	 * The escape, quote and percent cases move i themselves and continue. Characters with no case
	 * are copied one at a time.
	 */
	private static String formatPattern(CalendarDate t, String s,
			CompareInfo info, TimeSpan y)
			throws Exception {
		AbstractCalendar calendar = info.getCalendar();
		StringBuilder sb = new StringBuilder();
		// Stays true until a day, month or year is written; appendTimeZone reads it for z tokens.
		boolean firstCalendarChunk = true;
		boolean useGenitive = false;
		if (calendar.getCalendarId() == 8)
			useGenitive = true;
		int l = s.length();
		for (int i = 0; i < l;) {
			char ch = s.charAt(i);
			int nRepeat = 1;
			switch (ch) {
			case '\\':
				int nextCharIndex = peekNextChar(s, i);
				if (nextCharIndex >= 0) {
					sb.append((char) nextCharIndex);
					i += 2;
					continue;
				} else {
					throw new Exception("Format_InvalidString");
				}
			case '\'':
			case '"':
				StringBuilder quoted = new StringBuilder();
				nRepeat = appendQuoted(s, i, quoted);
				sb.append(quoted);
				i += nRepeat;
				continue;
			// Formats the next character alone as a custom token, so %d yields the day number. %%
			// or a trailing % throws.
			case '%':
				int nextChar = peekNextChar(s, i);
				if (nextChar >= 0 && nextChar != ch) {
					sb.append(formatPattern(t, String.valueOf((char) nextChar),
							info, y));
					i += 2;
					continue;
				} else {
					throw new Exception("Format_InvalidString");
				}
			case 'd':
				nRepeat = countRepeats(s, i, ch);
				// One or two d give the day number (dd pads it), three give the abbreviated
				// weekday and four or more give the full weekday.
				if (nRepeat <= 2) {
					int d = calendar.getDayOfMonth(t);
					if (useGenitive) {
						appendUnpadded(sb, d);
					} else {
						appendZeroPadded(sb, d, nRepeat);
					}
					firstCalendarChunk = false;
				} else {
					int dayOfWeek = calendar.getDayOfWeek(t);
					String dayOfWeekStr = weekdayName(dayOfWeek, nRepeat, info);
					sb.append(dayOfWeekStr);
					firstCalendarChunk = false;
				}
				break;
			case 'F':
			case 'f': {
				nRepeat = countRepeats(s, i, ch);
				if (nRepeat > 7)
					throw new Exception("Format_InvalidString");
				// Keeps the sub-second ticks, then the first nRepeat of their seven digits. For
				// 1234500 ticks, fff divides by 10000 and gives 123.
				long fraction = t.getTicks();
				fraction = fraction % 10000000L;
				fraction = fraction / (long) Math.pow(10, 7 - nRepeat);
				String str;
				if (ch == 'f') {
					str = formatDigits(fraction, nRepeat);
				} else {
					// F strips trailing zeros, so FFFFFFF on 1234500 prints 12345; an all-zero
					// fraction prints nothing.
					int effectiveDigits = nRepeat;
					while (effectiveDigits > 0) {
						if (fraction % 10 == 0) {
							fraction /= 10;
							effectiveDigits--;
						} else {
							break;
						}
					}
					if (effectiveDigits > 0) {
						str = formatDigits(fraction, effectiveDigits);
					} else {
						// An all-zero fraction also drops the preceding separator.
						if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '.') {
							sb.deleteCharAt(sb.length() - 1);
						}
						break;
					}
				}
				sb.append(str);
				break;
			}
			case '/':
				sb.append(info.getDateSeparator());
				break;
			case 't':
				nRepeat = countRepeats(s, i, ch);
				// A single t writes only the first character of the AM or PM designator and tt
				// writes the whole one; hours below 12 take AM.
				if (nRepeat == 1) {
					int h = t.getHour();
					String designator = h < 12 ? info.getAmDesignator() : info.getPmDesignator();
					if (designator.length() > 0) {
						sb.append(designator.charAt(0));
					}
				} else {
					int h = t.getHour();
					String designator = h < 12 ? info.getAmDesignator() : info.getPmDesignator();
					sb.append(designator);
				}
				break;
			case 'y':
				int year = calendar.getYear(t);
				nRepeat = countRepeats(s, i, ch);
				if (info.forceTwoDigitYears()) {
					appendZeroPadded(sb, year, nRepeat);
				} else if (useGenitive) {
					appendUnpadded(sb, year);
				} else {
					// yy keeps the last two digits, so 2024 gives 24, and a single y on 2005 gives
					// 5. Three or more y print exactly four digits through formatNumber.
					if (nRepeat <= 2)
						appendZeroPadded(sb, year % 100, nRepeat);
					else
						sb.append(formatNumber(year, 4));
				}
				firstCalendarChunk = false;
				break;
			case 'M':
				nRepeat = countRepeats(s, i, ch);
				int month = calendar.getMonth(t);
				if (nRepeat <= 2) {
					if (useGenitive) {
						appendUnpadded(sb, month);
					} else {
						appendZeroPadded(sb, month, nRepeat);
					}
					firstCalendarChunk = false;
				} else {
					String str;
					if (useGenitive) {
						str = genitiveMonthName(t, month, nRepeat, info);
					} else if ((info.getFormatFlags() & 1) != 0 && nRepeat >= 4) {
						str = info.getMonthName(month);
					} else if (nRepeat >= 4 && !hasDayToken(s)) {
						// Without a day the month stands alone (nominative in Russian, Greek, ...).
						str = info.getStandaloneMonthName(month);
					} else {
						str = monthName(month, nRepeat, info);
					}
					sb.append(str);
					firstCalendarChunk = false;
				}
				break;
			case ':':
				sb.append(info.getTimeSeparator());
				break;
			case 'h':
				nRepeat = countRepeats(s, i, ch);
				// Uses a twelve-hour clock: hour 0 prints as 12 and hour 13 as 1.
				int hr = t.getHour();
				hr %= 12;
				if (hr == 0)
					hr = 12;
				appendZeroPadded(sb, hr, nRepeat);
				break;
			case 's':
				nRepeat = countRepeats(s, i, ch);
				int seconds = t.getSecond();
				appendZeroPadded(sb, seconds, nRepeat);
				break;
			case 'm':
				nRepeat = countRepeats(s, i, ch);
				int minutes = t.getMinute();
				appendZeroPadded(sb, minutes, nRepeat);
				break;
			case 'z':
				nRepeat = countRepeats(s, i, ch);
				appendTimeZone(t, y, nRepeat, firstCalendarChunk, sb);
				break;
			case 'K':
				appendRoundTripZone(t, y, sb);
				break;
			case 'H':
				nRepeat = countRepeats(s, i, ch);
				int hour = t.getHour();
				appendZeroPadded(sb, hour, nRepeat);
				break;
			case 'g':
				nRepeat = countRepeats(s, i, ch);
				int era = calendar.getEra(t);
				String eraStr = info.getEraName(era);
				sb.append(eraStr);
				break;
			default:
				sb.append((char) ch);
				break;
			}
			i += nRepeat;
		}
		return sb.toString();
	}
	/**
	 * z gives the hours unpadded, as in +5; zz gives +05; zzz adds minutes, as in +05:30. With no
	 * offset, a time-only value (no date field written yet and under one day of ticks) uses the
	 * current offset of now. Kind 1 takes TimeSpan.UTC and changes the date's kind to 2, and other
	 * kinds use the date's own offset.
	 */
	private static void appendTimeZone(CalendarDate t, TimeSpan y,
			int l, boolean firstCalendarChunk, StringBuilder v) {
		boolean zzzOnly = y == noOffset;
		if (zzzOnly) {
			if (firstCalendarChunk && t.getTicks() < 864000000000L) {
				y = new TimeSpan(
						CalendarDate.now().getUtcOffset());
			} else {
				if (t.getKind() == 1) {
					CalendarDate.setKind(t, 2);
					y = TimeSpan.UTC;
				} else {
					y = new TimeSpan(t.getUtcOffset());
				}
			}
		}
		// A negative hour or minute part writes a minus sign and then negates the span before its
		// digits are written.
		if (y.getHours() < 0 || y.getMinutes() < 0) {
			v.append('-');
			y = y.negate();
		} else {
			v.append('+');
		}
		int disp = y.getHours();
		if (l <= 1) {
			appendZeroPadded(v, disp, 1);
			return;
		}
		v.append(formatNumber(disp, 2));
		if (l >= 3) {
			v.append(":" + formatNumber(y.getMinutes(), 2));
		}
	}
	/**
	 * Handles K. When no offset is given, or its hours or minutes part is zero, the date's kind
	 * decides: kind 1 writes Z, kind 2 uses the date's own offset, and any other kind writes
	 * nothing. Otherwise it writes a sign, two-digit hours, a colon and two-digit minutes, as in
	 * -08:00.
	 */
	private static void appendRoundTripZone(CalendarDate t, TimeSpan y,
			StringBuilder v) {
		boolean zzzOnly = y == noOffset || y.getHours() == 0 || y.getMinutes() == 0;
		if (zzzOnly) {
			switch ((int) t.getKind()) {
			case 1:
				v.append("Z");
				return;
			case 2:
				y = new TimeSpan(t.getUtcOffset());
				break;
			default:
				return;
			}
		}
		if (y.getHours() < 0 || y.getMinutes() < 0) {
			v.append('-');
			y = y.negate();
		} else {
			v.append('+');
		}
		String td = formatNumber(y.getHours(), 2);
		v.append(td);
		v.append(":");
		td = formatNumber(y.getMinutes(), 2);
		v.append(td);
	}

	/** The date by a .NET-style format string with the date names of the culture. */
	public static String format(CalendarDate t, String s, CultureInfo culture) {
		return format(t, s, culture.getCompareInfo());
	}

	/** The date by a .NET-style format string with the date names of the current culture. */
	public static String format(CalendarDate t, String s) {
		return format(t, s, CompareInfo.getCurrent());
	}

	/**
	 * Reads text in one of the given .NET-style patterns; the first pattern that reads the whole
	 * text wins. Fields missing from a pattern take year 1 month 1 day 1 at midnight, except a
	 * missing year with a month, which takes the current year. Text with a UTC offset gives a
	 * UTC value.
	 *
	 * @throws IllegalArgumentException when no pattern reads the text
	 */
	public static CalendarDate parseExact(String text, String[] patterns, CultureInfo culture) {
		ArrayAccessor<CalendarDate> box = new ArrayAccessor<>(null);
		if (!tryParseExact(text, patterns, culture, 0, box)) {
			throw new IllegalArgumentException("String was not recognized as a valid DateTime.");
		}
		return box.getValue();
	}

	/**
	 * Same as {@link #parseExact(String, String[], CultureInfo)}, but puts the value into box and
	 * returns false instead of throwing. Bit 0x20 of styles (assume universal) makes text
	 * without an offset UTC; the other bits are not used.
	 */
	public static boolean tryParseExact(String text, String[] patterns, CultureInfo culture, int styles, ArrayAccessor box) {
		// The text is trimmed before each try, and a missing culture or locale falls back to
		// Locale.ROOT.
		if (text == null || patterns == null) {
			return false;
		}
		java.util.Locale locale = culture != null && culture.getLocale() != null ? culture.getLocale() : java.util.Locale.ROOT;
		for (String pattern : patterns) {
			CalendarDate value = CalendarDate.parseWithPattern(text.trim(), pattern, locale);
			if (value != null) {
				// Only a value of kind 0 becomes kind 1, keeping its ticks; other kinds stay as
				// read.
				if ((styles & 0x20) != 0 && value.getKind() == 0) {
					value = new CalendarDate(value.getTicks(), 1);
				}
				box.set(value);
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads text in ISO 8601 form or in a date or time pattern of the culture or date names given
	 * as info (a CultureInfo or a CompareInfo; anything else means the current culture).
	 * styles is not used. Returns null when the text is no date.
	 */
	public static CalendarDate parse(String text, PdfMarker info, int styles) {
		if (text == null) {
			return null;
		}
		CultureInfo culture = info instanceof CultureInfo ? (CultureInfo) info : CultureInfo.getCurrentCulture();
		CompareInfo names = info instanceof CompareInfo ? (CompareInfo) info : culture.getCompareInfo();
		// ISO forms come first, so text that fits both an ISO form and a culture pattern is read
		// as ISO. The culture patterns then run from date with time down to time alone.
		String[] patterns = {
			"yyyy-MM-ddTHH:mm:ss.FFFFFFFK", "yyyy-MM-ddTHH:mm:ssK", "yyyy-MM-ddTHH:mm:ss", "yyyy-MM-ddTHH:mm",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
			names.getShortDatePattern() + " " + names.getLongTimePattern(),
			names.getShortDatePattern() + " " + names.getShortTimePattern(),
			names.getShortDatePattern(), names.getLongDatePattern(),
			names.getLongTimePattern(), names.getShortTimePattern(),
		};
		java.util.Locale locale = culture.getLocale() != null ? culture.getLocale() : java.util.Locale.ROOT;
		for (String pattern : patterns) {
			CalendarDate value = CalendarDate.parseWithPattern(text.trim(), pattern, locale);
			if (value != null) {
				return value;
			}
		}
		return null;
	}
}
