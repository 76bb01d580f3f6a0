package app.layout2;

import app.core.CalendarDate;
import app.core.CultureInfo;
import app.core.GregorianCalendarSystem;
import app.core.StringBuilders;
import app.core.StringUtils3;

//Appends the suffix "er" to day one when it is followed by a
//full month name.
final class DayOrdinalFormat
    extends CharFormatResolver {

  @Override
  protected final void appendExtra(
      CalendarDate instance,StringBuilder builder,
      char code,int count,
      CultureInfo locale,
      String dateValue,int index) {
    // All five checks must pass. Only French locales (primary language 12 of the LCID) are
    // affected.
    if((locale.getLcid() & 0x3FF) != 12) {
      return;
    }
    if(code != 'd') {
      return;
    }
    if(count != 1) {
      return;
    }
    int field = instance.getDayValue();
    if(field != 1) {
      return;
    }
    // The rest of the format from the code's index must start with "d MMMM", ignoring case. "d
    // MMMM yyyy" matches, but "d MMM" does not.
    String format = dateValue.substring(
        index);
    boolean result = StringUtils3.
        startsWithIgnoreCase(format,
            "d MMMM");
    if(!result) {
      return;
    }
    StringBuilders.appendIfNotNull(builder,
        "er");
  }

  @Override
  protected final CultureInfo getFallbackCulture() {
    throw new IllegalStateException();
  }

  public DayOrdinalFormat() {
    super(new GregorianCalendarSystem());
  }

  @Override
  protected final boolean isSupported(
      char code,int count) {
    // No code is accepted. This class acts only through appendExtra.
    return false;
  }

  @Override
  protected final String formatFallback(
      CalendarDate date,char code,
      int count) {
    throw new IllegalStateException();
  }

}
