/*
 * Formats Hebrew calendar dates for day, month and year fields, giving weekday and month names in
 * transliterated Hebrew and using he-IL as the fallback culture. isSupported rejects the three
 * characters 'M', 'd' and 'y', and formatFallback handles exactly those. Its helpers read each
 * date part from the owning calendar.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.CultureInfo;
import app.core.FontLoader;
import app.core.HebrewCalendar2;

final class HebrewCalendarFormatter extends CharFormatResolver {
	private static CultureInfo locale = FontLoader.newLocale("he-IL");

	public HebrewCalendarFormatter() {
		super(new HebrewCalendar2());
	}

	private String formatDay(CalendarDate d, int count) {
		// Three or more 'd' characters give the weekday name, and one or two give the day number.
		if (count > 2) {
			return formatWeekday(d);
		} else {
			return formatDayOfMonth(d);
		}
	}

	private String formatYear(CalendarDate d) {
		return Integer.toString(getOwner().getYear(d));
	}

	private String formatMonth(CalendarDate d) {
		int month = getOwner().getMonth(d);
		// Maps the calendar's month number onto the 14 names below. When isValidMonth(year, 0) is
		// true, months above 5 move up one, so 6 becomes Adar Alef and 7 becomes Adar Beit.
		// Otherwise months above 6 move up two, so 6 stays Adar and 7 becomes Nissan.
		if (getOwner().isValidMonth(getOwner().getYear(d), 0)) {
			if (month > 5) {
				month++;
			}
		} else if (month > 6) {
			month += 2;
		}
		switch (month) {
		case 1:
			return "Tishrei";
		case 2:
			return "Cheshvan";
		case 3:
			return "Kislev";
		case 4:
			return "Tevet";
		case 5:
			return "Shevat";
		case 6:
			return "Adar";
		case 7:
			return "Adar Alef";
		case 8:
			return "Adar Beit";
		case 9:
			return "Nissan";
		case 10:
			return "Iyar";
		case 11:
			return "Sivan";
		case 12:
			return "Tamuz";
		case 13:
			return "Av";
		case 14:
			return "Elul";
		default:
			throw new IllegalArgumentException();
		}
	}

	private String formatDayOfMonth(CalendarDate d) {
		return Integer.toString(getOwner().getDayOfMonth(d));
	}

	private String formatWeekday(CalendarDate d) {
		switch (getOwner().getDayOfWeek(d)) {
		case 0:
			return "Yom Rishon";
		case 1:
			return "Yom Sheni";
		case 2:
			return "Yom Shlishi";
		case 3:
			return "Yom Revi'i";
		case 4:
			return "Yom Chamishi";
		case 5:
			return "Yom Shishi";
		case 6:
			return "Shabat";
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	final protected boolean isSupported(char ch, int count) {
		return ch != 'M' && ch != 'd' && ch != 'y';
	}

	@Override
	final protected String formatFallback(CalendarDate d, char fieldChar, int count) {
		switch (fieldChar) {
		case 'd':
			return formatDay(d, count);
		case 'M':
			return formatMonth(d);
		case 'y':
			return formatYear(d);
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	final protected CultureInfo getFallbackCulture() {
		return locale;
	}
}
