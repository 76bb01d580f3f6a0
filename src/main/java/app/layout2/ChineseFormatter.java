package app.layout2;

import app.core.CalendarDate;

/**
 * Formats date patterns with Chinese numbers and names (date option 17): years digit by digit
 * ("二〇二六"), days and months as Chinese numerals ("二十三", "十二月") and weekdays as "星期日".
 */
final class ChineseFormatter extends CalendarPatternFormatter {
   private static final String DIGITS = "〇一二三四五六七八九";
   private static final String WEEKDAYS = "日一二三四五六";

   ChineseFormatter(CalendarDate calendar) {
      super(calendar);
   }

   /**
    * A number from 0 to 99 in Chinese numerals: 10 is "十", 12 "十二", 20 "二十", 23 "二十三".
    */
   static String toNumeral(int value) {
      if (value < 10) {
         return String.valueOf(DIGITS.charAt(value));
      }
      int tens = value / 10;
      int ones = value % 10;
      StringBuilder sb = new StringBuilder();
      if (tens > 1) {
         sb.append(DIGITS.charAt(tens));
      }
      sb.append('十');
      if (ones != 0) {
         sb.append(DIGITS.charAt(ones));
      }
      return sb.toString();
   }

   /** Every decimal digit of the value as a Chinese digit: 2026 is "二〇二六". */
   static String toDigits(int value) {
      String text = Integer.toString(value);
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         sb.append(c >= '0' && c <= '9' ? DIGITS.charAt(c - '0') : c);
      }
      return sb.toString();
   }

   /**
    * The 'n' field: the day of the month in Chinese numerals; a doubled letter adds "日".
    */
   static String formatField(int count, CalendarDate calendar, String pattern, int index) {
      String day = toNumeral(calendar.getDay());
      return count > 1 ? day + "日" : day;
   }

   /** The month as a number: "12". */
   static String getShortName(CalendarDate calendar) {
      return Integer.toString(calendar.getMonth());
   }

   /** The abbreviated month name: "12月". */
   static String getMediumName(CalendarDate calendar) {
      return calendar.getMonth() + "月";
   }

   /** The full month name: "十二月". */
   static String getLongName(CalendarDate calendar) {
      return toNumeral(calendar.getMonth()) + "月";
   }

   /** Up to two letters give the last two digits of the year, more the whole year. */
   @Override
   protected String getYearField(int width) {
      int year = this.calendar.getYear();
      return width > 2 ? toDigits(year) : (year % 100 < 10 ? "〇" : "") + toDigits(year % 100);
   }

   /** The weekday by width: "日", "周日", "星期日". */
   @Override
   protected String getPaddedNumber(int width) {
      char day = WEEKDAYS.charAt(this.calendar.getWeekday());
      switch (width) {
         case 1:
            return String.valueOf(day);
         case 2:
            return "周" + day;
         default:
            return "星期" + day;
      }
   }

   /** The day of the month in Chinese numerals; Chinese numerals take no leading zero. */
   @Override
   protected String getPaddedDayOfMonth(int count, String pattern, int index) {
      return toNumeral(this.calendar.getDay());
   }

   @Override
   protected String getWeekdayLetter() {
      return String.valueOf(WEEKDAYS.charAt(this.calendar.getWeekday()));
   }

   @Override
   protected String getDayOfMonthText() {
      return toNumeral(this.calendar.getDay());
   }
}
