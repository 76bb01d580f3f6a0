/*
 * Writes a year field either as the calendar year, full or modulo 100, or as an offset from a base
 * year chosen by comparing the serial date against fixed thresholds.
 */
package app.layout;

class YearFieldFormat
        extends NumberFormat2 {

  private final boolean fourDigit;
  private final boolean rawYear;

  YearFieldFormat(PatternConfig config, String pattern, String delimiter, boolean fourDigit, boolean rawYear)
  {
    super(config, pattern, delimiter);
    this.fourDigit = fourDigit;
    this.rawYear = rawYear;
  }

  @Override
  protected void formatValue(FormatContext2 context, CalendarDate date, double serialDate, StringBuilder out) {
    if (rawYear) {
      out.append(fourDigit ?
              date.getYear() :
              date.getYear() % 100);
      return;
    }
    // Base year of the era that contains the serial date.
    int baseYear;
    // The thresholds are checked in ascending order, so serial 40000 picks 1988, and a year of
    // 2010 then prints 22.
    if (serialDate < 4595.0D) {
      baseYear = 1867;
    } else if (serialDate < 9856.0D) {
      baseYear = 1911;
    } else if (serialDate < 32516.0D) {
      baseYear = 1925;
    } else if (serialDate < 43586.0D) {
      baseYear = 1988;
    } else {
      baseYear = 2018;
    }
    boolean shouldPad = fourDigit;

    int offset = date.getYear() - baseYear;
    // Padding adds one leading zero, so offset 5 prints "05".
    if (shouldPad &&
            offset < 10) {
      out.append('0');
    }
    out.append(offset);
  }
}
