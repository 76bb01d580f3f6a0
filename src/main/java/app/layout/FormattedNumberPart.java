/*
 * Formats a date using the long day pattern when pullPacket is set, otherwise the short one. With
 * the short pattern and a language for which LocaleCodes.isSupported(2052, …) holds, it outputs
 * only the last character of the formatted value.
 */
package app.layout;

import app.text.codec.DateTimeUtils;

class FormattedNumberPart extends NumberFormat2 {

  private final DatePatternParser formatter;
  private final boolean useLastCharOnly;

  FormattedNumberPart(PatternConfig options, String sectionName, String fieldName, boolean pullPacket, int fontSize) {
    super(options, sectionName, fieldName);
    formatter = new LocaleInfo(
        options,
        pullPacket ? DateTimeUtils.getLongDayPattern() : DateTimeUtils.getShortDayPattern());
    formatter.addFlags(fontSize | 0x400);
    // The language checked is options.getValue(), or the space's language id when that value is 0.
    useLastCharOnly = !pullPacket && LocaleCodes.isSupported((short) 2052, options.getValue() == 0
        ? options.getSpace().getLanguageId() : options.getValue()
    );
  }

  @Override
  protected void formatValue(FormatContext2 context, CalendarDate value, double number, StringBuilder output) {
    // Serial numbers above 1 whose date falls before FlagValue.date1900Epoch are shifted back one
    // day in both forms, so they stay consistent: number 45 becomes 44, and value moves one day
    // earlier.
    if (number > 1 && DateTimeUtils.isBefore(value, FlagValue.date1900Epoch)) {
      value = value.addDays(-1.0);
      number--;
    }
    FormattedValue formattedValue = formatter.formatValueWithSign(context, value, number, false);
    // An empty formatted value appends nothing to output.
    if (formattedValue.isEmpty()) {
      return;
    }
    char[] chars = formattedValue.getChars();
    if (useLastCharOnly) {
      output.append(chars[chars.length - 1]);
    } else {
      output.append(chars);
    }
  }

}
