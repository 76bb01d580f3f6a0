/*
 * A calendar that forwards each date query and date construction to a CalendarEngine built in the
 * constructor from the shared eras table. The calendar itself fixes only its range, from
 * meijiStart to CalendarDate.MAX_VALUE, and its base id 3.
 */
package app.core;

public final class JapaneseCalendar extends AbstractCalendar
{
  /**
   * Set once by the constructor; every delegating method relies on it.
   */
  CalendarEngine engine;
  static CalendarDate meijiStart = new CalendarDate(1868, 9, 8);
  /**
   * Built once from the same value 3 that getBaseCalendarId returns, and shared by all instances.
   */
  static Era[] eras = CalendarEngine.createEras(3);

  @Override
  public final int[] getFieldValues()
  {
    return engine.getFieldValues();
  }

  @Override
  public final int getEra(CalendarDate time)
  {
    return engine.getEra(time);
  }

  @Override
  public final int getMonth(CalendarDate time)
  {
    return engine.getMonth(time);
  }

  @Override
  public final CalendarDate getMinDate()
  {
    return meijiStart;
  }

  @Override
  public final int getBaseCalendarId()
  {
    return 3;
  }

  @Override
  public final int getYear(CalendarDate time)
  {
    return engine.getYear(time);
  }

  @Override
  public final CalendarDate getMaxDate()
  {
    return CalendarDate.MAX_VALUE;
  }

  @Override
  public final int getDayOfWeek(CalendarDate time)
  {
    return engine.getDayOfWeek(time);
  }

  @Override
  public final int getDayOfMonth(CalendarDate time)
  {
    return engine.getDayOfMonth(time);
  }

  @Override
  public final void checkWritable()
  {
    // Fails first when the calendar is read-only, then when the engine's maxYear is below 2029.
    throwIfReadOnly();
    if (2029 > engine.maxYear)
    {
      throw new IllegalArgumentException(
          "Parameter name: ArgumentOutOfRange_Range");
    }
  }

  @Override
  public final boolean isValidMonth(int year, int month)
  {
    return engine.isValidMonth(year, month);
  }

  @Override
  public final int getDayOfYear(CalendarDate time)
  {
    return engine.getDayOfYear(time);
  }

  @Override
  public final CalendarDate createDate(int year, int month, int day,
      int hour, int minute, int second, int era, int millisecond)
  {
    // The engine takes millisecond before era, the reverse of this method's parameter order.
    return engine.createDate(year, month, day, hour, minute, second, millisecond, era);
  }

  public JapaneseCalendar()
  {
    engine = new CalendarEngine(this, eras);
  }

}
