/*
 * Holds one shared, mutable set of date and time pattern strings, labels and separators, filled in
 * by the static initializer and handed out by getInstance. Public getters read single values, and
 * package-private setters overwrite them in place, so a change through any reference is seen by
 * every caller of getInstance. Pattern families kept as arrays expose their first entry as the
 * default, and their single-value setters replace the whole array.
 */
package app.core;

final class DateFormats
	{
	/**
	 * Declared before the static block so the instance exists when the block assigns its fields;
	 * static initializers run in textual order.
	 */
	private static final DateFormats DEFAULT = new DateFormats();

	static
	{
	// Each array gets at least one entry here, so the first-entry getters below return a pattern
	// rather than null until a setter changes them.
	DEFAULT.shortDateFormats = new String[] {"MM/dd/yyyy", "yyyy-MM-dd"};
	DEFAULT.longDateFormats = new String[] {"dddd, dd MMMM yyyy"};
	DEFAULT.yearMonthFormats = new String[] {"yyyy MMMM"};
	DEFAULT.monthDayFormat = "MMMM dd";
	// Both month arrays hold thirteen entries: twelve names and then StringUtils2.EMPTY.
	DEFAULT.monthNames = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December", StringUtils2.EMPTY};
	DEFAULT.monthAbbreviations = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec", StringUtils2.EMPTY};
	DEFAULT.amLabel = "AM";
	DEFAULT.pmLabel = "PM";
	DEFAULT.dateSeparator = "/";
	DEFAULT.longDateTimeFormat = "dddd, dd MMMM yyyy HH:mm:ss";
	DEFAULT.timeFormat = "HH:mm:ss";
	DEFAULT.rfc1123Format = "ddd, dd MMM yyyy HH':'mm':'ss 'GMT'";
	DEFAULT.shortTimeFormat = "HH:mm";
	DEFAULT.isoDateTimeFormat = "yyyy'-'MM'-'dd'T'HH':'mm':'ss";
	DEFAULT.isoZoneFormat = "yyyy'-'MM'-'dd HH':'mm':'ss'Z'";
	DEFAULT.timeSeparator = ":";
	}

	private String[] shortDateFormats;
	private String[] longDateFormats;
	private String[] yearMonthFormats;
	private String monthDayFormat;
	private String timeFormat;
	private String shortTimeFormat;
	private String dateSeparator;
	private String timeSeparator;
	private String longDateTimeFormat;
	private String pmLabel;
	private String amLabel;
	private String rfc1123Format;
	private String isoDateTimeFormat;
	private String isoZoneFormat;
	private String[] monthNames;
	private String[] monthAbbreviations;
	/** The id of the calendar these patterns belong to. */
	private int calendarId;

	public static DateFormats getInstance()
		{
		return DEFAULT;
		}

	public final String getTimeSeparator()
		{
		return this.timeSeparator;
		}

	public final String getDateSeparator()
		{
		return this.dateSeparator;
		}

	/**
	 * Returns the first pattern, or null only if the array is empty; the static block and
	 * setYearMonthFormat both leave at least one entry.
	 */
	final String getYearMonthFormat()
		{
		return this.yearMonthFormats.length > 0 ? this.yearMonthFormats[0] : null;
		}

	final String getMonthDayFormat()
		{
		return this.monthDayFormat;
		}

	public final String getAmLabel()
		{
		return this.amLabel;
		}

	final String getLongDateFormat()
		{
		return this.longDateFormats.length > 0 ? this.longDateFormats[0] : null;
		}

	final String getTimeFormat()
		{
		return this.timeFormat;
		}

	public final String getPmLabel()
		{
		return this.pmLabel;
		}

	final String getShortDateFormat()
		{
		return this.shortDateFormats.length > 0 ? this.shortDateFormats[0] : null;
		}

	public final String getShortTimeFormat()
		{
		return this.shortTimeFormat;
		}

	final void setAmLabel(String value)
		{
		this.amLabel = value;
		}

	/**
	 * Replaces the whole array with a single entry, so any extra long date patterns are dropped
	 * and getLongDateFormats then returns one element.
	 */
	final void setLongDateFormat(String value)
		{
		this.longDateFormats = new String[] {value};
		}

	final void setTimeFormat(String value)
		{
		this.timeFormat = value;
		}

	final void setPmLabel(String value)
		{
		this.pmLabel = value;
		}

	/**
	 * Also discards the second default pattern "yyyy-MM-dd"; afterwards getShortDateFormats
	 * returns only value.
	 */
	final void setShortDateFormat(String value)
		{
		this.shortDateFormats = new String[] {value};
		}

	final void setShortTimeFormat(String value)
		{
		this.shortTimeFormat = value;
		}

	final void setCalendarId(int id)
		{
		this.calendarId = id;
		}

	final void setPlaceholder(int c)
		{

		}

	final void setIsoZoneFormat(String value)
		{
		this.isoZoneFormat = value;
		}

	final void setIsoDateTimeFormat(String value)
		{
		this.isoDateTimeFormat = value;
		}

	final void setRfc1123Format(String value)
		{
		this.rfc1123Format = value;
		}

	final void setLongDateTimeFormat(String value)
		{
		this.longDateTimeFormat = value;
		}

	final void setTimeSeparator(String value)
		{
		this.timeSeparator = value;
		}

	final void setDateSeparator(String value)
		{
		this.dateSeparator = value;
		}

	final void setYearMonthFormat(String value)
		{
		this.yearMonthFormats = new String[] {value};
		}

	final void setMonthDayFormat(String value)
		{
		this.monthDayFormat = value;
		}

	public final String getIsoZoneFormat()
		{
		return this.isoZoneFormat;
		}

	public final String getIsoDateTimeFormat()
		{
		return this.isoDateTimeFormat;
		}

	public final String getRfc1123Format()
		{
		return this.rfc1123Format;
		}

	public final String getLongDateTimeFormat()
		{
		return this.longDateTimeFormat;
		}

	/**
	 * Every short date pattern, the first one being the default.
	 */
	final String[] getShortDateFormats()
		{
		return this.shortDateFormats;
		}

	/**
	 * Returns the internal array itself, so writes into it change the shared instance.
	 */
	final String[] getLongDateFormats()
		{
		return this.longDateFormats;
		}

	final String[] getYearMonthFormats()
		{
		return this.yearMonthFormats;
		}
	}
