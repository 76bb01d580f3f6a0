/*
 * Formats one date or time field of a parsed pattern into a StringBuilder. The constructor records
 * which field the code selects and whether zero padding applies, and builds a CustomNumberFormat
 * only when the config reports flag bits. formatValue reads the field from the CalendarDate, or
 * from PatternCalendar when the config uses an alternate calendar, and adjusts it. It then writes
 * the value either as plain digits or as digits passed through the config's digit mapper.
 */
package app.layout;


class PatternToken
        extends NumberFormat2 {

  private final int code;
  private final boolean zeroPad;
  private final CustomNumberFormat suffix;

  PatternToken(DatePatternParser owner, String pattern, String label, int code, boolean zeroPad)
  {
    super(owner, pattern, label);
    this.code = code;
    this.zeroPad = zeroPad;
    // No suffix formatter is built for code 1 with zeroPad, since that case writes its text in
    // formatValue and returns before the later digit output.
    if (owner.getContext().getFlagBits() > 0 &&
            !(code == 1 && zeroPad)) {
      suffix = new CustomNumberFormat(owner.getContext());
    } else {
      suffix = null;
    }
  }

  PatternToken(PatternConfig config, String pattern, String label, int code, boolean zeroPad)
  {
    super(config, pattern, label);
    this.code = code;
    this.zeroPad = zeroPad;
    if (config.getFlagBits() > 0 &&
            !(code == 1 && zeroPad)) {
      suffix = new CustomNumberFormat(config);
    } else {
      suffix = null;
    }
  }

  @Override
  protected void formatValue(FormatContext2 context, CalendarDate calendarDate, double dateValue, StringBuilder out)
  {
    String localizedText = null;
    boolean forceZeroPadding = zeroPad;
    int numericValue = 0;

    // Codes not handled below leave numericValue at 0, which is then written as a zero.
    switch (code) {
      case 1:
        if (config.isAlternateCalendar()) {
          numericValue = PatternCalendar.getYear(calendarDate);
        } else {
          numericValue = calendarDate.getYear();
          if (numericValue == 1899) {
            numericValue = 1900;
          }

        }

        // With zeroPad the full year is written as is; otherwise it is cut to two padded digits,
        // so 2005 gives 5 and then "05".
        if (zeroPad) {
          if (config.getFlagBits() > 0) {
            out.append(config.getDigitMapper().mapText(IntParser.format(numericValue)));
          } else {
            out.append(numericValue);

          }
          return;
        }
        numericValue %= 100;
        forceZeroPadding = true;
        break;

      case 2:
        localizedText = config.getMonthName(calendarDate.getMonth(), false);
        out.append(localizedText);
        return;

      case 4:
        localizedText = config.getMonthName(calendarDate.getMonth(), true);
        out.append(localizedText);
        return;

      case 8:
        if (config.isAlternateCalendar()) {
          numericValue = PatternCalendar.getMonth(calendarDate);
          break;
        }

        numericValue = calendarDate.getMonth();
        // December of 1899 is shown as month 1, in the same way that year 1899 is shown as 1900
        // above.
        if (numericValue == 12 && calendarDate.getYear() == 1899) {
          numericValue = 1;
        }

        break;

      case 16:
        if (config.isAlternateCalendar()) {
          numericValue = PatternCalendar.getDay(calendarDate);
        } else {
          numericValue = calendarDate.getDay();
          if (numericValue == 31 && calendarDate.getYear() == 1899)
            numericValue = 0;
        }
        break;

      case 32:
        if (config.isAlternateCalendar()) {
          numericValue = PatternCalendar.getHour(calendarDate);
        } else {
          numericValue = calendarDate.getHour();
          // With flag 256 the hour uses a 12-hour clock: 13 becomes 1, 0 becomes 12, and 12 stays
          // 12.
          if (hasFlag(256)) {
            if (numericValue > 12) {
              numericValue -= 12;
            } else if (numericValue == 0) {
              numericValue = 12;
            }
          }
        }
        break;

      case 64:
        if (config.isAlternateCalendar()) {
          numericValue = PatternCalendar.getMinute(calendarDate);
        } else {
          numericValue = calendarDate.getMinute();
        }
        break;
      case 128:
        if (config.isAlternateCalendar()) {
          numericValue = PatternCalendar.getSecond(calendarDate);
        } else {
          numericValue = calendarDate.getSecond();
        }
        break;
    }

    if (config.getFlagBits() > 0) {
      // A zero value skips suffix and writes one mapped zero digit, or two when padding is forced,
      // so minute 0 gives "00".
      if (numericValue == 0) {
        char digit = config.getDigitMapper().mapDigit('0');
        out.append(digit);
        if (forceZeroPadding) {
          out.append(digit);
        }
      } else {
        // Single-digit values get one mapped leading zero when padding is forced, and suffix then
        // writes the value itself.
        if (forceZeroPadding && numericValue < 10) {
          out.append(config.getDigitMapper().mapDigit('0'));
        }
        suffix.append(numericValue, out);
        return;
      }
    } else {
      if (forceZeroPadding && numericValue < 10) {
        out.append('0');
      }
      out.append(numericValue);
    }
  }
}
