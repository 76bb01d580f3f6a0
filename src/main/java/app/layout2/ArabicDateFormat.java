/*
 * Supplies transliterated Arabic weekday and month names for the d and M format codes. isSupported
 * reports d and M as unsupported at three or more repetitions. formatFallback then returns the
 * weekday name for d or the month name for M, both read from the date through the owner. The
 * fallback culture is one shared Arabic locale.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.CultureInfo;
import app.core.FontLoader;
import app.core.HebrewCalendar;

//Presents day names and month names in transliterated
//Arabic.
final class ArabicDateFormat
    extends CharFormatResolver {

  /**
   * Created once and shared by every instance; getFallbackCulture returns this same object.
   */
  private static CultureInfo arabicLocale =
      FontLoader.newLocale("ar-SA");

  private String weekdayName(CalendarDate date) {
    String result;
    // The owner numbers days from 0 (Sunday) to 6; any other value throws.
    int day = getOwner().getDayOfWeek(date);
    switch(day) {
    case 0:
      result = "AlAhad";//Sunday
      break;
    case 1:
      result = "AlEthnien";//Monday
      break;
    case 2:
      result = "AthThulatha";//Tuesday
      break;
    case 3:
      result = "AlArbia'a";//Wednesday
      break;
    case 4:
      result = "AlKhamis";//Thursday
      break;
    case 5:
      result = "AlJumaa";//Friday
      break;
    case 6:
      result = "AsSabt";//Saturday
      break;
    default:
      throw new IllegalArgumentException();
    }
    return result;
  }

  private String monthName(CalendarDate date) {
    String result;
    // Months run from 1 to 12, so a value such as 0 or 13 throws.
    int month = getOwner().getMonth(date);
    switch(month) {
    case 1:
      result = "Muharram";
      break;
    case 2:
      result = "Safar";
      break;
    case 3:
      result = "Rabi' Awwal";
      break;
    case 4:
      result = "Rabi' Thani";
      break;
    case 5:
      result = "Jamada El Oula";
      break;
    case 6:
      result = "Jamada El Thaniah";
      break;
    case 7:
      result = "Rajab";
      break;
    case 8:
      result = "Sha'ban";
      break;
    case 9:
      result = "Ramadan";
      break;
    case 10:
      result = "Shawwal";
      break;
    case 11:
      result = "Thoul Ki'dah";
      break;
    case 12:
      result = "Thoul Hijjah";
      break;
    default:
      //Shouldn't get here
      throw new IllegalArgumentException();
    }
    return result;
  }

  @Override
  protected final boolean isSupported(
      char code,int count) {
    boolean result = true;
    switch(code) {
    case 'd':
      // With this check dd is supported, while ddd and dddd are not.
      result = count <= 2;
      break;
    case 'M':
      result = count <= 2;
      break;
    default:
      //Other codes are accepted
    }
    return result;
  }

  @Override
  protected final String formatFallback(
      CalendarDate date,char code,
      int count) {
    // The count is ignored here, so ddd and dddd give the same name.
    String farsi = null;
    switch(code) {
    case 'd':
      farsi = this.weekdayName(date);
      break;
    case 'M':
      farsi = this.monthName(date);
      break;
    default:
      throw new IllegalArgumentException();
    }
    return farsi;
  }

  public ArabicDateFormat() {
    super(new HebrewCalendar());
  }

  @Override
  protected final CultureInfo getFallbackCulture() {
    CultureInfo locale6 = arabicLocale;
    return locale6;
  }

}
