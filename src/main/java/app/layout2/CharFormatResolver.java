package app.layout2;

import app.core.AbstractCalendar;
import app.core.CalendarDate;
import app.core.CompareInfo;
import app.core.CultureInfo;
import app.core.DateTimeFormatter;
import app.core.StringBuilders;
import app.core.ThreadLocaleRegistry;

/**
 * Formats one date field with a culture whose CompareInfo carries a calendar of exactly the
 * owner's class.
 */
abstract class CharFormatResolver
{
	protected CharFormatResolver(AbstractCalendar owner)
	{
		this.owner = owner;
		this.ownerClass = owner.getClass();
	}

	private AbstractCalendar owner;
	private Class ownerClass;
	private boolean flagged;

	private static boolean isDateCode(CultureInfo info)
	{
		// A fixed set of culture identifiers that get the day fix-up in formatField.
		int lcid = info.getLcid();
		boolean isDate = lcid == 0x405 || lcid == 0x408 || lcid == 0x415 || lcid == 0x419 || lcid == 0x41b
				|| lcid == 0x427 || lcid == 0x819 || lcid == 0x422 || lcid == 0x423;

		return isDate;
	}

	protected abstract boolean isSupported(char pattern, int repeat);

	/**
	 * The thread's culture wins when one of its optional calendars has the owner's exact class.
	 * Otherwise the fallback culture is used only when the subclass supports the pattern. A null
	 * result sends formatField to formatFallback.
	 */
	private CultureInfo findFormat(char pattern, int repeat)
	{
		CultureInfo format = ThreadLocaleRegistry.getLocale();

		// If the regional settings implement our calendar, return it.
		if (hasOwnerInstance(format))
			return format;

		// If the pattern is supported, use the fallback culture.
		if (isSupported(pattern, repeat))
		{
			return getFallbackCulture();
		}

		return null;
	}

	private boolean hasOwnerInstance(CultureInfo info)
	{
		for (AbstractCalendar calender : info.getOptionalCalendars())
		{
			// Classes are compared exactly, so a subclass of the owner's calendar does not match.
			if (calender.getClass() == this.ownerClass)
				return true;
		}

		return false;
	}

	protected abstract CultureInfo getFallbackCulture();

	private CompareInfo bindFormat(CultureInfo provider)
	{
		// Null only for a null provider, which makes formatField use formatFallback.
		if (provider == null)
			return null;

		CompareInfo compInfo = provider.getCompareInfo();

		if (compInfo.getCalendar().getClass() != this.ownerClass)
		{
			// Copy the compare info and set our calendar
			compInfo = compInfo.copy();

			AbstractCalendar cal = this.owner;
			compInfo.setCalendar(cal);
		}

		return compInfo;
	}

	protected final AbstractCalendar getOwner()
	{
		return this.owner;
	}

	final String formatField(CalendarDate date, char pattern, int repeat, String padding, int length)
	{
		// Normalize the "Y", "D" and "S" patterns to lower case.
		if (pattern == 'Y' || pattern == 'D' || pattern == 'S')
		{
			pattern = Character.toLowerCase(pattern);
		}

		CultureInfo ci = findFormat(pattern, repeat);

		CompareInfo ematch = bindFormat(ci);
		if (ematch == null)
		{
			return formatFallback(date, pattern, repeat);
		}

		// For the listed cultures, once a day pattern has been seen, a "dd" pattern is appended to the "M"
		// format and the last two characters are removed from the formatted result.
		this.flagged = (this.flagged || (pattern == 'd'));
		// The capacity covers the pattern plus the '%' added for a single letter; appendExtra and
		// "dd" may grow it.
		StringBuilder builder = new StringBuilder(repeat + 1);
		if (repeat == 1)
		{
			builder.append('%');
		}

		StringBuilders.appendRepeated(builder, pattern, repeat);

		appendExtra(date, builder, pattern, repeat, ci, padding, length);

		// For example, 'M' with repeat 2 becomes "MMdd", formatted as "0315", then cut to "03".
		// "dd" always yields two digits, so dropping two chars removes exactly the day.
		boolean fixUp = isDateCode(ci) && this.flagged && pattern == 'M';
		if (fixUp)
		{
			StringBuilders.appendIfNotNull(builder, "dd");
		}

		String result = DateTimeFormatter.format(date, builder.toString(), ematch);
		if (fixUp)
		{
			result = result.substring(0, result.length() - (2 - 0));
		}

		return result;
	}

	/**
	 * No-op by default. Text appended here precedes the "dd" suffix, so the suffix trim still
	 * removes only the day.
	 */
	protected void appendExtra(CalendarDate date, StringBuilder builder, char pattern, int repeat, CultureInfo ci, String padding, int length)
	{
	}

	/**
	 * Formats the field by using the fallback solution when no culture format is found.
	 *
	 * @param date    The date to format.
	 * @param pattern The pattern character used to build the current field format.
	 * @param repeat  The number of times the pattern character is repeated.
	 */
	protected abstract String formatFallback(CalendarDate date, char pattern, int repeat);

}
