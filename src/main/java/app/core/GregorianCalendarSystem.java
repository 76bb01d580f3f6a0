/*
 * Gregorian calendar arithmetic over counts of 100 ns ticks from 0001-01-01. getDatePart turns
 * ticks into a year, month or day by peeling off 400-year, century, four-year and one-year spans,
 * and toDayNumber runs the other way, from a date to a day count. The overridden getters only
 * choose which part to extract. Years are limited to 1 to 9999 and the era to 0 or 1.
 */
package app.core;

public final class GregorianCalendarSystem extends AbstractCalendar {
   /**
    * Identifier returned by getBaseCalendarId; the constructor accepts only 1 to 12.
    */
   int field;
   /**
    * Days before each month in a common year, indexes 0 to 12; entry 12 is the year's length.
    */
   static int[] cumulativeDaysCommon = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365};
   static int[] cumulativeDaysLeap = new int[]{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366};
   /**
    * Shared instance, built on the first getInstance call and reused afterwards.
    */
   static AbstractCalendar instance = null;

   public GregorianCalendarSystem() {
      this(1);
   }

   public GregorianCalendarSystem(int value) {
      if(value > 0 && value <= 12) {
         this.field = value;
      } else {
         throw new IllegalArgumentException("ArgumentOutOfRange_Range");
      }
   }

   // Number of days from 0001-01-01 to the given date.
   static long toDayNumber(int year, int month, int day) {
      // Example 2000-03-01: leap year, year becomes 1999, 1999*365 + 499 − 19 + 4 = 730119 days
      // before the year, plus 60 for January and February, plus 0, gives 730179.
      if(year > 0 && year <= 9999 && month > 0 && month <= 12) {
         int[] daysToMonth;
         if(year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
            daysToMonth = cumulativeDaysLeap;
         } else {
            daysToMonth = cumulativeDaysCommon;
         }

         // A month's length is the difference of neighbouring table entries, so February 29 passes
         // only in leap years.
         if(day > 0 && day <= daysToMonth[month] - daysToMonth[month - 1]) {
            --year;
            return year * 365 + year / 4 - year / 100 + year / 400 + daysToMonth[month - 1] + day - 1;
         } else {
            throw new IllegalArgumentException("ArgumentOutOfRange_BadYearMonthDay");
         }
      } else {
         throw new IllegalArgumentException("ArgumentOutOfRange_BadYearMonthDay");
      }
   }

   // part: 0 = year, 1 = day of year, 2 = month, 3 = day of month; ticks are counted per 100 ns.
   private static int getDatePart(long ticks, int part) {
      // 864000000000 ticks make a day; 146097 days make 400 years, 36524 a century and 1461 a
      // four-year span.
      int days = (int)(ticks / 864000000000L);
      int cycles400 = days / 146097;
      days -= cycles400 * 146097;
      int rawCenturies = days / 36524;
      int centuries;
      // The last day of a 400-year span divides to 4 centuries; clamping to 3 keeps it as the last
      // day of the fourth century.
      if(rawCenturies == 4) {
         centuries = 3;
      } else {
         centuries = rawCenturies;
      }

      days -= centuries * 36524;
      int cycles4 = days / 1461;
      days -= cycles4 * 1461;
      int rawYears = days / 365;
      int years;
      // Likewise, day 1460 of a four-year span divides to 4 and is kept as the last day of year 3.
      if(rawYears == 4) {
         years = 3;
      } else {
         years = rawYears;
      }

      if(part == 0) {
         return cycles400 * 400 + centuries * 100 + cycles4 * 4 + years + 1;
      } else {
         int dayOfYear = days - years * 365;
         if(part == 1) {
            return dayOfYear + 1;
         } else {
            boolean leapYear;
            // Year 3 of a four-year span is leap, except in the century's last span (cycles4 24),
            // whose year 3 is a century year and is leap only in the fourth century of the
            // 400-year cycle.
            if(years == 3 && (cycles4 != 24 || centuries == 3)) {
               leapYear = true;
            } else {
               leapYear = false;
            }

            int[] daysToMonth;
            if(leapYear) {
               daysToMonth = cumulativeDaysLeap;
            } else {
               daysToMonth = cumulativeDaysCommon;
            }

            int month;
            // dayOfYear / 64 never passes the target month, so the scan starts near it and stops
            // at the first month whose cumulative start exceeds the day; day 59 of a common year
            // checks 0, 1 and 2, stops at 3 and gives March 1 (59 − 59 + 1).
            for(month = dayOfYear >> 6; dayOfYear >= daysToMonth[month]; ++month) {
               ;
            }

            return part == 2?month:dayOfYear - daysToMonth[month - 1] + 1;
         }
      }
   }

   static AbstractCalendar getInstance() {
      if(instance == null) {
         instance = new GregorianCalendarSystem();
      }

      return instance;
   }

   @Override
   public final int getBaseCalendarId() {
      return this.field;
   }

   @Override
   public final int getYear(CalendarDate date) {
      return getDatePart(date.getTicks(), 0);
   }

   @Override
   public final int getMonth(CalendarDate date) {
      return getDatePart(date.getTicks(), 2);
   }

   @Override
   public final int getDayOfMonth(CalendarDate date) {
      // 1 to 31 (the names of the three day getters follow AbstractCalendar's callers:
      // DateTimeFormatter's 'd' and 'ddd', the delegating calendars and CalendarEngine).
      return getDatePart(date.getTicks(), 3);
   }

   @Override
   public final int getDayOfYear(CalendarDate date) {
      // 1 to 366.
      return getDatePart(date.getTicks(), 1);
   }

   @Override
   public final int getDayOfWeek(CalendarDate date) {
      // Days since tick zero, plus one, modulo 7: 0 Sunday to 6 Saturday (tick zero is a Monday).
      return (int)((date.getTicks() / 864000000000L + 1L) % 7L);
   }

   @Override
   public final CalendarDate createDate(int year, int month, int day, int hour, int minute, int second, int era, int millisecond) {
      // The era is only checked; the date is built from the remaining fields.
      if(era == 0 || era == 1) {
         return new CalendarDate(year, month, day, hour, minute, second, millisecond);
      } else {
         throw new IllegalArgumentException("ArgumentOutOfRange_InvalidEraValue");
      }
   }

   @Override
   public final boolean isValidMonth(int year, int era) {
      if(era != 0 && era != 1) {
         throw new IllegalArgumentException("ArgumentOutOfRange_InvalidEraValue");
      } else if(year > 0 && year <= 9999) {
         // Returns whether the year is a leap year, after the era and 1 to 9999 range checks.
         return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)?true:false;
      } else {
         throw new IllegalArgumentException("ArgumentOutOfRange_Range");
      }
   }

   @Override
   public final void checkWritable() {
      this.throwIfReadOnly();
   }

   @Override
   public final int[] getFieldValues() {
      return new int[]{1};
   }

   @Override
   public final CalendarDate getMinDate() {
      return CalendarDate.MIN_VALUE;
   }

   @Override
   public final CalendarDate getMaxDate() {
      return CalendarDate.MAX_VALUE;
   }
}
