/*
 * A time input field: the constructor sets its type to "time", and formatValue turns the field's
 * duration value into display text. It parses the value with parseDuration, replaces or caps it
 * against the repeat and pending durations, then formats it with the display pattern or HH:mm:ss.
 */
package app.layout;

import app.text.codec.DateTimeUtils;

/**
 * Used to render clock times.
 */
class TimeField extends InputField {
   public TimeField() {
      super.type = "time";
   }

   /**
    * Parse a duration.
    * @param period the duration
    * @return time
    */
   static CalendarDate parseDuration(String period) {
      /*
       * Reads the hours, minutes and seconds of a duration such as "PT12H30M5S". Anything that does not
       * start with "PT" gives an empty CalendarDate; the result is placed on 2000-01-01.
       */

      if (StringUtil.isEmpty(period)) {
         return new CalendarDate();
      } else if (!period.startsWith("PT")) {
         return new CalendarDate();
      } else {

         int offset = 0;

         int hours   = 0;
         int minutes = 0;
         int seconds = 0;

         // The scan starts after "PT"; offset counts the digits and dots read since the last unit
         // letter, and each H, M or S parses them and resets it. In "PT12H30M5S" the H reads "12".
         for(int i = 2; i < period.length(); ++i) {

            switch (period.charAt(i)) {
            case 'H':
               // The substring is the offset characters just before the letter; parsing as float
               // and casting truncates, so "PT1.5H" gives 1 hour.
               hours = (int)Float.parseFloat(period.substring(i - offset, i - offset + offset));
               offset = 0;
               break;
            case 'M':
               minutes = (int)Float.parseFloat(period.substring(i - offset, i - offset + offset));
               offset = 0;
               break;
            case 'S':
               seconds = (int)Float.parseFloat(period.substring(i - offset, i - offset + offset));
               offset = 0;
               break;
            default:
               if (period.charAt(i) >= '0' && period.charAt(i) <= '9' || period.charAt(i) == '.') {
                  ++offset;
               }
            }
         }

         return new CalendarDate(2000, 1, 1, hours, minutes, seconds);
      }
   }


   @Override
   String formatValue() {
      // A later repeat time replaces the value; otherwise the value is capped at the pending time.
      boolean b_is_end_time = false;

      String s_result;

      if (StringUtil.isEmpty(this.value)) {
         s_result = "";
      } else {
         CalendarDate cd_current = parseDuration(this.value);
         CalendarDate cd_end_time;
         CalendarDate cd_min_time;

         if (!StringUtil.isEmpty(this.repeatCount)) {
            cd_end_time = parseDuration(this.repeatCount);
            // Times compare as seconds of the day: PT1H is 3600 and PT1H30M is 5400, so that value
            // with that repeat time becomes 01:30:00, and the pending cap is skipped.
            if (cd_current.getMinute() * 60 + cd_current.getHour() * 3600 + cd_current.getSecond() < cd_end_time.getMinute() * 60 + cd_end_time.getHour() * 3600 + cd_end_time.getSecond()) {
               cd_current = cd_end_time;
               b_is_end_time = true;
            }
         }

         if (!b_is_end_time && !StringUtil.isEmpty(this.pendingCount)) {
            cd_min_time = parseDuration(this.pendingCount);
            // A value above the pending time is lowered to it: PT1H (3600) with pending PT45M
            // (2700) becomes 00:45:00.
            if (cd_current.getMinute() * 60 + cd_current.getHour() * 3600 + cd_current.getSecond() > cd_min_time.getMinute() * 60 + cd_min_time.getHour() * 3600 + cd_min_time.getSecond()) {
               cd_current = cd_min_time;
            }
         }

         if (this.displayFormat != null && this.displayFormat.primary != null && !StringUtil.isEmpty(this.displayFormat.primary.pattern)) {
            String s_display_format = this.displayFormat.primary.pattern;
            if (s_display_format.endsWith("AM/PM")) {
               // For "hh:mm AM/PM", the suffix is cut and the rest trimmed to "hh:mm". AM or PM is
               // then appended from the 24-hour value, with no space between.
               s_result = DateTimeUtils.format(cd_current, s_display_format.substring(0, s_display_format.length() - "AM/PM".length()).trim()) + (cd_current.getHour() < 12 ? "AM" : "PM");
            } else {
               s_result = DateTimeUtils.format(cd_current, this.displayFormat.primary.pattern);
            }
         } else {
            s_result = DateTimeUtils.format(cd_current, "HH:mm:ss");
         }
      }

      return s_result;
   }
}
