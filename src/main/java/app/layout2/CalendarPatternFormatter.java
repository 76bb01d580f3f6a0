/*
 * Formats a CalendarDate as text by walking a pattern string one step at a time. A single quote
 * toggles a literal section. Outside it, AM/PM marker forms are tried first and then a one-letter
 * field whose run of repeats sets its width. The static formatDate picks a CharFormatResolver by
 * calendar type and then either a ChineseFormatter or a plain instance. formatPattern clears the
 * shared buffer, and each step appends to it and returns how many pattern characters it consumed.
 * The protected getters are hooks a subclass can override.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.IntFormat;
import app.layout.NumberText;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

class CalendarPatternFormatter {
   /**
    * Shared output for one formatPattern call; it is emptied at the start of each call, so one
    * instance cannot interleave two formats.
    */
   private StringBuilder buffer;
   /**
    * Resolver that the text fields D, H, s, M, Y, S, d, h, m and y pass their letter and run
    * length to.
    */
   private CharFormatResolver rules;
   protected CalendarDate calendar;

   /**
    * Uses DayOrdinalFormat, the same rules formatDate picks for calendar types 0, 3 and 4.
    */
   protected CalendarPatternFormatter(CalendarDate calendar) {
      this(calendar, new DayOrdinalFormat());
   }

   private CalendarPatternFormatter(CalendarDate calendar, CharFormatResolver rules) {
      this.buffer = new StringBuilder();
      this.calendar = calendar;
      this.rules = rules;
   }

   /**
    * Returns the number of pattern characters consumed, at least 1 in every case, so the loop in
    * formatPattern always advances. Each field reads its run with its own cap, so "yyyyy" becomes
    * one 4-letter field followed by a 1-letter field. Letters with no case are copied literally.
    */
   private int parseField(String pattern, int index) {
      switch (pattern.charAt(index)) {
         case 'A':
            int ordinal = this.calendar.getOrdinalValue();
            this.appendNumber(ordinal);
            return 1;
         case 'C':
            int era = this.calendar.getEraIndex();
            this.appendNumber(era);
            return 1;
         case 'D':
            return this.appendText(pattern, index, 4);
         case 'E':
            // The run is capped by getFieldWidth, but the appended text is the padded year
            // whatever the run length.
            int y = this.countRun(pattern, index, this.getFieldWidth());
            String yearField = this.getYearField(y);
            StringBuilders.appendIfNotNull(this.buffer, yearField);
            return y;
         case 'G':
            int m = this.countRun(pattern, index, 2);
            String mon = this.getMonthNameAt(m);
            StringBuilders.appendIfNotNull(this.buffer, mon);
            return m;
         case 'H':
         case 's':
            return this.appendText(pattern, index, 2);
         case 'I':
            int week = this.calendar.getWeekIndex();
            this.appendNumber(week);
            return 1;
         case 'M':
         case 'Y':
            return this.appendText(pattern, index, 4);
         case 'O':
            // Uses the ISO calendar, so 2024-03-01 gives 61; fields that do not form a valid ISO
            // date make java.time throw.
            int doy = java.time.LocalDate.of(this.calendar.getYear(), this.calendar.getMonth(), this.calendar.getDay()).getDayOfYear();
            this.appendNumber(doy);
            return 1;
         case 'R':
            // "RR" puts the marker before a 12-hour value; a single "R" gives the bare 24-hour
            // value.
            int hh = this.countRun(pattern, index, 2);
            this.appendAmPmMarker(hh);
            this.appendHour(hh);
            return hh;
         case 'S':
            return this.appendText(pattern, index, 2);
         case 'W':
            String dayOfMonthText = this.getDayOfMonthText();
            StringBuilders.appendIfNotNull(this.buffer, dayOfMonthText);
            return 1;
         case 'a':
            int ww = this.countRun(pattern, index, 3);
            String pad = this.getPaddedNumber(ww);
            StringBuilders.appendIfNotNull(this.buffer, pad);
            return ww;
         case 'd':
            return this.appendText(pattern, index, 4);
         case 'e':
            int dd = this.countRun(pattern, index, 2);
            String doommPad = this.getPaddedDayOfMonth(dd, pattern, index);
            StringBuilders.appendIfNotNull(this.buffer, doommPad);
            return dd;
         case 'g':
            int mm = this.countRun(pattern, index, 3);
            String monthText = this.getMonthNameByWidth(mm);
            StringBuilders.appendIfNotNull(this.buffer, monthText);
            return mm;
         case 'h':
         case 'm':
            return this.appendText(pattern, index, 2);
         case 'n':
            int mmm = this.countRun(pattern, index, 2);
            String cn = ChineseFormatter.formatField(mmm, this.calendar, pattern, index);
            StringBuilders.appendIfNotNull(this.buffer, cn);
            return mmm;
         case 'r':
            // Always a 12-hour value; the marker is prefixed only for "rr".
            int hh2 = this.countRun(pattern, index, 2);
            this.appendAmPmMarker(hh2);
            this.appendHour12();
            return hh2;
         case 'w':
            String letter = this.getWeekdayLetter();
            StringBuilders.appendIfNotNull(this.buffer, letter);
            return 1;
         case 'y':
            return this.appendText(pattern, index, 4);
         default:
            this.buffer.append(pattern.charAt(index));
            return 1;
      }
   }

   /**
    * Matches against the upper-cased rest of the pattern, so "a/p" counts as "A/P". The first set
    * appends plain AM or PM by hour; only if it fails is the second set tried, which appends
    * getAmPmText instead. Returns 0 when nothing matches.
    */
   private int parseAmPm(String pattern, int index) {
      String template = pattern.substring(index).toUpperCase();
      int amPmLen = this.appendMatched(
         template, new String[]{"AM/PM", "PM/AM", "A/P", "P/A", "TT"}, false
      );
      return amPmLen <= 0 ? this.appendMatched(template, new String[]{"JAM/JPM", "JPM/JAM", "AMPM", "PMAM"}, true) : amPmLen;
   }

   /**
    * Counts how many times the character at index repeats from there, from 1 up to max; for
    * example "hhh" with max 2 gives 2.
    */
   private static int countRun(String pattern, int index, int max) {
      char c = pattern.charAt(index);
      int count = 1;
      index++;

      while (count < max && index < pattern.length() && pattern.charAt(index) == c) {
         count++;
         index++;
      }

      return count;
   }

   private int appendText(String pattern, int index, int maxWidth) {
      int count = countRun(pattern, index, maxWidth);
      String formatted = this.rules.formatField(this.calendar, pattern.charAt(index), count, pattern, index);
      StringBuilders.appendIfNotNull(this.buffer, formatted);
      return count;
   }

   /**
    * Only runs longer than one get a marker.
    */
   private void appendAmPmMarker(int count) {
      boolean show = count > 1;
      if (show) {
         StringBuilders.appendIfNotNull(this.buffer, getAmPmMarker(this.calendar));
      }
   }

   /**
    * Count 1 keeps the 0–23 hour through NumberText; any other count gives the 12-hour value, so
    * hour 15 becomes "15" or "3".
    */
   private void appendHour(int count) {
      int hour = this.calendar.getHour();
      String hourStr = count != 1 ? Integer.toString(toHour12(hour)) : NumberText.formatNumber(hour);
      StringBuilders.appendIfNotNull(this.buffer, hourStr);
   }

   /**
    * Maps 0 and 12 to 12 and 13 to 1, giving the range 1–12.
    */
   private static int toHour12(int hour) {
      int hour12 = hour % 12;
      return hour12 != 0 ? hour12 : 12;
   }

   private void appendNumber(int value) {
      StringBuilders.appendIfNotNull(this.buffer, NumberText.formatNumber(value));
   }

   /**
    * The index passed in is a run length of 1 or 2, so a G field gives the medium or long name,
    * never the short one.
    */
   private String getMonthNameAt(int index) {
      int width = index + 1;
      return this.getMonthNameByWidth(width);
   }

   /**
    * Any width other than 1–3 yields an empty string.
    */
   private String getMonthNameByWidth(int width) {
      switch (width) {
         case 1:
            return ChineseFormatter.getShortName(this.calendar);
         case 2:
            return ChineseFormatter.getMediumName(this.calendar);
         case 3:
            return ChineseFormatter.getLongName(this.calendar);
         default:
            return "";
      }
   }

   /**
    * Quote characters are never output, so "''" produces nothing, and an unclosed quote makes the
    * rest of the pattern literal. A negative result from parseAmPm is treated as no match;
    * parseField then consumes at least one character, so i always grows.
    */
   private String formatPattern(String pattern) {
      boolean inQuotedSection = false;
      this.buffer.setLength(0);
      int i = 0;

      while (i < pattern.length()) {
         char c = pattern.charAt(i);
         int codeUnits;
         switch (c) {
            case '\'':
               inQuotedSection = !inQuotedSection;
               codeUnits = 1;
               break;
            default:
               if (inQuotedSection) {
                  this.buffer.append(c);
                  codeUnits = 1;
               } else {
                  codeUnits = this.parseAmPm(pattern, i);
                  if (codeUnits <= 0) {
                     codeUnits = 0;
                  }

                  codeUnits = codeUnits == 0 ? this.parseField(pattern, i) : codeUnits;
               }
         }

         i += codeUnits;
      }

      return this.buffer.toString();
   }

   /**
    * Returns the length of the first marker, in array order, found at the start of text, so longer
    * forms such as "AM/PM" must come before "A/P".
    */
   private static int matchLongest(String text, String[] markers) {
      for (String marker : markers) {
         StringUtils3.isNotEmpty(marker);
         if (StringUtils2.startsWith(text, marker, SequenceConstants.FIVE)) {
            return marker.length();
         }
      }

      return 0;
   }

   private int appendMatched(String text, String[] markers, boolean useAmPmText) {
      int markerLen = matchLongest(text, markers);
      boolean matched = markerLen > 0;
      if (matched) {
         String marker = useAmPmText ? this.getAmPmText() : (this.calendar.getHour() < 12 ? "AM" : "PM");
         StringBuilders.appendIfNotNull(this.buffer, marker);
      }

      return markerLen;
   }

   /**
    * Calendar types 0 to 4 are accepted and anything else throws IllegalArgumentException. When
    * both bits of mask 17 are set in options, a ChineseFormatter is built and the rules chosen
    * here go unused.
    */
   static String formatDate(String pattern, CalendarDate calendar, int options, int calendarType) {
      CharFormatResolver rules;
      switch (calendarType) {
         case 0:
            rules = new DayOrdinalFormat();
            break;
         case 1:
            rules = new ArabicDateFormat();
            break;
         case 2:
            rules = new HebrewCalendarFormatter();
            break;
         case 3:
         case 4:
            rules = new DayOrdinalFormat();
            break;
         default:
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: calendarType");
      }

      CalendarPatternFormatter formatter = (CalendarPatternFormatter)((options & 17) == 17
         ? new ChineseFormatter(calendar)
         : new CalendarPatternFormatter(calendar, rules));
      return formatter.formatPattern(pattern);
   }

   private void appendHour12() {
      int hour = this.calendar.getHour();
      this.appendNumber(toHour12(hour));
   }

   /**
    * Hours 0–11 give the morning marker and 12–23 the afternoon one.
    */
   private static String getAmPmMarker(CalendarDate calendar) {
      return calendar.getHour() < 12 ? "上午" : "下午";
   }

   private static String getYearString(CalendarDate date) {
      int year = date.getYear();
      return IntFormat.formatIntPad4(year);
   }

   protected String getPaddedNumber(int width) {
      return StringUtils2.repeat('a', width);
   }

   protected String getYearField(int width) {
      return getYearString(this.calendar);
   }

   /**
    * Pads only when the run is at least two and the day is below 10, so day 7 gives "07" for "ee"
    * and "7" for "e".
    */
   protected String getPaddedDayOfMonth(int count, String pattern, int index) {
      int day = this.calendar.getDay();
      String dayStr = Integer.toString(day);
      boolean pad = count > 1 && day < 10;
      return pad ? "0" + dayStr : dayStr;
   }

   protected String getWeekdayLetter() {
      return "w";
   }

   protected int getFieldWidth() {
      return 4;
   }

   protected String getAmPmText() {
      return getAmPmMarker(this.calendar);
   }

   /**
    * A day value of 0 yields a fixed character instead of a number.
    */
   protected String getDayOfMonthText() {
      int day = this.calendar.getDay();
      return this.calendar.getDay() == 0 ? "日" : NumberText.formatNumber(day);
   }
}
