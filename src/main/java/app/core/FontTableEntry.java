/*
 * Calendar whose date arithmetic is delegated to a CalendarEngine built over an era table for base
 * calendar 7. The era table is static and shared by every instance, while each instance gets its
 * own engine bound to itself. Apart from checkWritable, which adds a read-only check and a
 * maximum-year check, each override forwards to that engine.
 */
package app.core;

public final class FontTableEntry extends AbstractCalendar
	{
	/**
	 * Created once when the class initializes, before any instance field initializer reads it.
	 */
	static Era[] FONT_TABLE = CalendarEngine.createEras(7);
	CalendarEngine table = new CalendarEngine(this, FONT_TABLE);

	@Override
	public final int getBaseCalendarId()
		{
		return 7;
		}

	@Override
	public final int getYear(CalendarDate time)
		{
		return this.table.getYear(time);
		}

	@Override
	public final int getEra(CalendarDate time)
		{
		return this.table.getEra(time);
		}

	@Override
	public final int getMonth(CalendarDate time)
		{
		return this.table.getMonth(time);
		}

	@Override
	public final int getDayOfMonth(CalendarDate time)
		{
		return this.table.getDayOfMonth(time);
		}

	@Override
	public final int getDayOfYear(CalendarDate time)
		{
		return this.table.getDayOfYear(time);
		}

	@Override
	public final int getDayOfWeek(CalendarDate time)
		{
		return this.table.getDayOfWeek(time);
		}

	@Override
	public final CalendarDate createDate(int year, int month, int day, int hour, int minute, int second, int era, int millisecond)
		{
		return this.table.createDate(year, month, day, hour, minute, second, millisecond, era);
		}

	@Override
	public final boolean isValidMonth(int year, int month)
		{
		return this.table.isValidMonth(year, month);
		}

	@Override
	public final void checkWritable()
		{
		throwIfReadOnly();
		// Runs after the read-only check, so a read-only calendar reports that first; otherwise
		// this throws when the engine's maxYear is below 2029.
		if (2029 > this.table.maxYear)
			throw new IllegalArgumentException("Parameter name: ArgumentOutOfRange_Range");
		}

	@Override
	public final int[] getFieldValues()
		{
		return this.table.getFieldValues();
		}

	/**
	 * The minimum and maximum are the full CalendarDate range, not narrowed by the era table.
	 */
	@Override
	public final CalendarDate getMinDate()
		{
		return CalendarDate.MIN_VALUE;
		}

	@Override
	public final CalendarDate getMaxDate()
		{
		return CalendarDate.MAX_VALUE;
		}
	}
