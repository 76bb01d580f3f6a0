package app.core;

/**
 * Parses date and time strings against a culture's date patterns or against explicit format patterns.
 */
public final class DateParser {
   private static boolean applyNumericDateOrder(DateScanner.ParseResult result, DateScanner.RawInfo raw, CompareInfo info) {
      int[] nums = raw.nums;
      int first = nums[0];
      int second = nums[1];
      int order = detectPatternOrder(info);
      if (order == DateScanner.ORDER_UNKNOWN) {
         return false;
      } else if (order != DateScanner.ORDER_MDY && order != DateScanner.ORDER_YMD) {
         return setDateFields(result, raw.year, second, first);
      } else {
         return setDateFields(result, raw.year, first, second);
      }
   }

   private static double parseFraction(DateScanner scanner, int digits) {
      if (!scanner.nextDigit()) {
         scanner.index--;
         return -1.0;
      }

      double value = scanner.digit();
      int count;
      for (count = 1; count < digits; count++) {
         if (!scanner.nextDigit()) {
            scanner.index--;
            break;
         }

         value = value * 10.0 + scanner.digit();
      }

      return count != digits ? -1.0 : value / Math.pow(10.0, count);
   }

   private static int matchLongWeekday(DateScanner scanner, CompareInfo info) {
      int dayOfWeek = -1;
      int maxLength = 0;
      if (scanner.next()) {
         for (int i = 0; i <= 6; i++) {
            int length = scanner.matchWordLength(info.getDayName(i), false);
            if (length > maxLength) {
               dayOfWeek = i;
               maxLength = length;
            }
         }
      }

      if (dayOfWeek >= 0) {
         scanner.index += maxLength - 1;
      }

      return dayOfWeek;
   }

   private static int parseQuotedLiteral(String format, int pos, StringBuilder builder) {
      int length = format.length();
      int current = pos + 1;
      char quote = format.charAt(pos);
      boolean closed = false;

      while (current < length) {
         int next = current + 1;
         char ch = format.charAt(current);
         if (ch == quote) {
            closed = true;
            current = next;
            break;
         }

         if (ch == '\\') {
            if (next >= length) {
               return -1;
            }

            builder.append(format.charAt(next));
            current = next + 1;
         } else {
            builder.append(ch);
            current = next;
         }
      }

      return !closed ? -1 : current - pos;
   }

   private static CalendarDate parseWithPattern(String s, CompareInfo info, int styles) {
      CalendarDate failure = CalendarDate.MIN_VALUE;
      DateScanner scanner = new DateScanner(s, info);
      DateScanner.ParseResult result = new DateScanner.ParseResult();
      result.init();
      DateScanner.RawInfo raw = new DateScanner.RawInfo();
      raw.init(new int[12]);
      result.calendar = info.getCalendar();
      boolean dateMissing = false;
      result.era = 0;
      DateScanner.Token token = new DateScanner.Token();
      token.suffix = 256;
      scanner.next();
      int state = 0;
      boolean reachedTerminal = false;

      while (DateScanner.lex(state, scanner, token, raw, result, info)) {
         if (token.type != 18) {
            if (token.suffix != 256) {
               if (!storeParsedField(result, raw, token)) {
                  return CalendarDate.MIN_VALUE;
               }

               token.suffix = 256;
            }

            int type = token.type;
            if (type == 19) {
               if (state != 13 && state != 12) {
                  return CalendarDate.MIN_VALUE;
               }

               return parseTimeOfDay(raw, scanner, styles, result);
            }

            state = DateScanner.STATE_TABLE[state][type];
            if (state == 20) {
               return CalendarDate.MIN_VALUE;
            }

            if (state > 20) {
               if ((info.getFormatFlags() & 8) != 0) {
                  if (!applyFieldRuleWithSkip(state, result, raw, info)) {
                     return CalendarDate.MIN_VALUE;
                  }
               } else if (!applyFieldRule(state, result, styles, raw, info)) {
                  return CalendarDate.MIN_VALUE;
               }

               state = 0;
               reachedTerminal = true;
            }
         }

         int tokenType = token.type;
         if (tokenType != 0 && tokenType != 1 && tokenType != 6) {
            continue;
         }

         if (!reachedTerminal) {
            return CalendarDate.MIN_VALUE;
         }

         inferDayPeriod(info, raw);
         if (!validateHourOfDay(result, raw)) {
            return CalendarDate.MIN_VALUE;
         }

         if (result.year == -1 && result.month == -1 && result.day == -1) {
            dateMissing = true;
         }

         fillMissingFields(result, styles);
         CalendarDate date = toDate(result.calendar, result.year, result.month, result.day, result.hour, result.minute, result.second, result.era);
         CalendarDate minValue = CalendarDate.MIN_VALUE;
         if (date == minValue) {
            return minValue;
         }

         double fraction = raw.fraction;
         if (fraction > 0.0) {
            date = CalendarDate.add(date, new TimeSpan(Math.round(fraction * 1.0E7)));
         }

         int dayOfWeek = raw.dayOfWeek;
         if (dayOfWeek != -1 && dayOfWeek != dayOfWeek(date)) {
            return minValue;
         }

         result.parsedDate = date;
         if (!finalizeResult(result, styles, dateMissing)) {
            return minValue;
         }

         return result.parsedDate;
      }

      return CalendarDate.MIN_VALUE;
   }

   private static boolean applyYearLastOrder(CompareInfo info, DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      int[] nums = raw.nums;
      int first = nums[0];
      int second = nums[1];
      setCurrentYear(result);
      int order = detectDateOrder(info.getMonthDayPattern());
      if (order == DateScanner.ORDER_UNKNOWN) {
         return false;
      } else if (order == DateScanner.ORDER_MD) {
         return setDateFields(result, result.year, first, second);
      } else {
         return setDateFields(result, result.year, second, first);
      }
   }

   private static boolean wrapTimeOffset(DateScanner.ParseResult result) {
      long ticks = result.parsedDate.getTicks() - result.timeZoneOffset.getTicks();
      // 864000000000 ticks make one day
      if (ticks < 0L) {
         ticks += 864000000000L;
      }

      // 3155378975999999999 is the largest tick count a date can hold
      if (ticks >= 0L && ticks <= 3155378975999999999L) {
         result.parsedDate = new CalendarDate(ticks, 1);
         return true;
      } else {
         return false;
      }
   }

   private static boolean fillMissingFields(DateScanner.ParseResult result, int styles) {
      if (result.year == -1 || result.month == -1 || result.day == -1) {
         CalendarDate now = CalendarDate.now();
         if (result.month == -1 && result.day == -1) {
            if (result.year == -1) {
               if ((styles & 8) != 0) {
                  result.year = 1;
                  result.month = 1;
                  result.day = 1;
               } else {
                  result.year = now.year();
                  result.month = now.month();
                  result.day = now.getDay();
               }
            } else {
               result.month = 1;
               result.day = 1;
            }
         } else {
            if (result.year == -1) {
               result.year = now.year();
            }

            if (result.month == -1) {
               result.month = 1;
            }

            if (result.day == -1) {
               result.day = 1;
            }
         }
      }

      if (result.hour == -1) {
         result.hour = 0;
      }

      if (result.minute == -1) {
         result.minute = 0;
      }

      if (result.second == -1) {
         result.second = 0;
      }

      if (result.era == -1) {
         result.era = 0;
      }

      return true;
   }

   private static boolean setYearFromTwoDigit(DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      if (result.month != -1) {
         return false;
      } else if (result.year != -1) {
         return false;
      } else {
         result.year = toFullYear(raw.nums[0]);
         result.day = 1;
         return true;
      }
   }

   private static boolean applyYearMonthDayOrder(DateScanner.ParseResult result, DateScanner.RawInfo raw, CompareInfo info) {
      int[] nums = raw.nums;
      int first = nums[0];
      int second = nums[1];
      int third = nums[2];
      int order = detectPatternOrder(info);
      if (order == DateScanner.ORDER_UNKNOWN) {
         return false;
      } else if (order == DateScanner.ORDER_YMD) {
         return setDateFields(result, toFullYear(first), second, third);
      } else if (order == DateScanner.ORDER_MDY) {
         return setDateFields(result, toFullYear(third), first, second);
      } else if (order == DateScanner.ORDER_DMY) {
         return setDateFields(result, toFullYear(third), second, first);
      } else {
         return order == DateScanner.ORDER_YDM ? setDateFields(result, toFullYear(first), third, second) : false;
      }
   }

   private static boolean parseSignChar(DateScanner scanner) {
      while (scanner.next()) {
         char ch = (char)scanner.currentChar();
         if (ch == '+') {
            return true;
         }

         if (ch == '-') {
            return false;
         }
      }

      throw new IllegalStateException(" A sign symbol ('+' or '-') is expected. However, end of string is encountered.");
   }

   private static int parseDigits(DateScanner scanner, int minDigits, int maxDigits) {
      int start = scanner.index;
      int count = 0;
      int value = 0;

      for (; count < maxDigits; count++) {
         if (!scanner.nextDigit()) {
            scanner.index--;
            break;
         }

         value = value * 10 + scanner.digit();
      }

      if (count < minDigits) {
         scanner.index = start;
         return -1;
      } else {
         return value;
      }
   }

   private static int matchLocalizedText(DateScanner scanner, CompareInfo info) {
      if (scanner.next()) {
         String[] eras = eraNames(info);
         if (eras != null) {
            for (int i = 0; i < eras.length; i++) {
               String name = info.getEraName(i + 1);
               if (scanner.matchWord(name) || scanner.matchWord(name = abbreviatedEraName(i))) {
                  scanner.index += name.length() - 1;
                  return i + 1;
               }
            }
         }
      }

      return -1;
   }

   private static TimeSpan parseOffsetValue(DateScanner scanner, int tokenLength) {
      TimeSpan offset = TimeSpan.ZERO;
      boolean positive;
      int hours;
      int minutes;
      if (tokenLength != 1 && tokenLength != 2) {
         try {
            positive = parseSignChar(scanner);
         } catch (Exception e) {
            LogConfig.logWarningError(e);
            return null;
         }

         hours = parseNumber(scanner, 1);
         if (hours == -1) {
            return null;
         }

         if (scanner.match(':')) {
            minutes = parseNumber(scanner, 2);
            if (minutes == -1) {
               return null;
            }
         } else {
            scanner.index--;
            minutes = parseNumber(scanner, 2);
            if (minutes == -1) {
               return null;
            }
         }
      } else {
         try {
            positive = parseSignChar(scanner);
         } catch (Exception e) {
            LogConfig.logWarningError(e);
            return null;
         }

         hours = parseNumber(scanner, tokenLength);
         if (hours == -1) {
            return null;
         }

         minutes = 0;
      }

      if (minutes >= 0 && minutes < 60) {
         offset = new TimeSpan(hours, minutes);
         if (!positive) {
            offset = offset.negate();
         }
      } else {
         return null;
      }

      return offset;
   }

   private static CalendarDate parseTimeOfDay(DateScanner.RawInfo raw, DateScanner scanner, int styles, DateScanner.ParseResult result) {
      scanner.index--;
      scanner.skipWhiteSpaces();
      int hour = parseNumber(scanner, 2);
      if (hour == -1) {
         return CalendarDate.MIN_VALUE;
      }

      scanner.skipWhiteSpaces();
      if (!scanner.match(':')) {
         return CalendarDate.MIN_VALUE;
      }

      scanner.skipWhiteSpaces();
      int minute = parseNumber(scanner, 2);
      if (minute == -1) {
         return CalendarDate.MIN_VALUE;
      }

      scanner.skipWhiteSpaces();
      boolean hasSeconds = scanner.match(':');
      double fraction = 0.0;
      int second;
      if (hasSeconds) {
         scanner.skipWhiteSpaces();
         second = parseNumber(scanner, 2);
         if (second == -1) {
            return CalendarDate.MIN_VALUE;
         }

         if (scanner.match('.')) {
            fraction = parseFractionDigits(scanner);
            if (fraction == -1.0) {
               return CalendarDate.MIN_VALUE;
            }

            scanner.index--;
         }

         scanner.skipWhiteSpaces();
      } else {
         fraction = 0.0;
         second = 0;
      }

      if (scanner.next()) {
         int ch = scanner.currentChar();
         if (ch != 43 && ch != 45) {
            if (ch != 90 && ch != 122) {
               scanner.index--;
            } else {
               result.flags |= DateScanner.ParseFlags.TIME_ZONE_USED;
               result.timeZoneOffset = TimeSpan.ZERO;
               result.flags |= DateScanner.ParseFlags.TIME_ZONE_UTC;
            }
         } else {
            result.flags |= DateScanner.ParseFlags.TIME_ZONE_USED;
            TimeSpan offset = parseZoneOffset(scanner);
            if (offset == null) {
               return CalendarDate.MIN_VALUE;
            }

            result.timeZoneOffset = offset;
         }

         scanner.skipWhiteSpaces();
         if (scanner.match('#')) {
            if (!matchZoneIdSuffix(scanner)) {
               return CalendarDate.MIN_VALUE;
            }

            scanner.skipWhiteSpaces();
         }

         if (scanner.match('\u0000') && !matchZoneIdSuffix(scanner)) {
            return CalendarDate.MIN_VALUE;
         }

         if (scanner.next()) {
            return CalendarDate.MIN_VALUE;
         }
      }

      try {
         int[] nums = raw.nums;
         result.parsedDate = CalendarDate.add(new CalendarDate(raw.year, nums[0], nums[1], hour, minute, second, 0), new TimeSpan(Math.round(fraction * 1.0E7)));
      } catch (Exception e) {
         LogConfig.logWarningError(e);
         return CalendarDate.MIN_VALUE;
      }

      if (!finalizeResult(result, styles, false)) {
         return CalendarDate.MIN_VALUE;
      }

      return result.parsedDate;
   }

   public static CalendarDate parseDate(String s, CompareInfo info, int styles) {
      return parseWithPattern(s, info, styles);
   }

   public static CalendarDate parsePattern(String s, String format, CompareInfo info, int styles) {
      DateScanner.ParseResult result = new DateScanner.ParseResult();
      result.init();
      return !parseWithFlags(s, format, styles, info, result) ? CalendarDate.MIN_VALUE : result.parsedDate;
   }

   public static CalendarDate parseAnyPattern(String s, String[] formats, CompareInfo info, int styles) {
      for (int i = 0; i < formats.length; i++) {
         if (formats[i] == null || formats[i].length() == 0) {
            return CalendarDate.MIN_VALUE;
         }

         CalendarDate date = parsePattern(s, formats[i], info, styles);
         if (date != CalendarDate.MIN_VALUE) {
            return date;
         }
      }

      return CalendarDate.MIN_VALUE;
   }

   private static Boolean applyRelativeDate(DateScanner.ParseResult result, boolean dateMissing) {
      long ticks = result.parsedDate.getTicks();
      Boolean failed = Boolean.FALSE;
      TimeSpan offset = result.timeZoneOffset;
      boolean hasOffset = offset != null && (offset.hours() > 0 || result.timeZoneOffset.minutes() > 0);
      long adjustment = 864000000000L;
      long adjusted;
      if (ticks >= 864000000000L && !hasOffset) {
         adjusted = ticks - result.timeZoneOffset.getTicks();
         if (adjusted < 0L || adjusted > 3155378975999999999L) {
            adjustment = ThreadLocaleRegistry.getZoneFor(result.parsedDate).getTicks();
            adjusted += adjustment;
         } else {
            adjusted += ThreadLocaleRegistry.getZoneFor(result.parsedDate).getTicks();
         }
      } else {
         adjusted = ticks - result.timeZoneOffset.getTicks() + ThreadLocaleRegistry.getZoneFor(dateMissing ? CalendarDate.now() : result.parsedDate).getTicks();
         if (adjusted < 0L) {
            adjusted += adjustment;
         }
      }

      if (adjusted >= 0L && adjusted <= 3155378975999999999L) {
         result.parsedDate = new CalendarDate(adjusted, 2);
         return Boolean.TRUE;
      } else {
         result.parsedDate = CalendarDate.MIN_VALUE;
         return failed;
      }
   }

   private static String expandPatternLetter(String format, CompareInfo info, DateScanner.ParseResult result) {
      char letter = format.charAt(0);
      if (letter == 'O' || letter == 'o') {
         DateScanner.ParsingState.calendar = GregorianCalendarSystem.getInstance();
         info = CompareInfo.getInvariant();
      } else if (letter == 'R' || letter == 'r') {
         DateScanner.ParsingState.calendar = GregorianCalendarSystem.getInstance();
         info = CompareInfo.getInvariant();
         if ((result.flags & DateScanner.ParseFlags.CAPTURE_OFFSET) != 0) {
            result.flags |= DateScanner.ParseFlags.RFC1123_PATTERN;
         }
      } else if (letter == 'U') {
         DateScanner.ParsingState.calendar = GregorianCalendarSystem.getInstance();
         result.flags |= DateScanner.ParseFlags.TIME_ZONE_USED;
         result.timeZoneOffset = new TimeSpan(0L);
         result.flags |= DateScanner.ParseFlags.TIME_ZONE_UTC;
         if (info.getCalendar().getBaseCalendarId() != 1) {
            info = info.copy();
            info.setCalendar(GregorianCalendarSystem.getInstance());
         }
      } else if (letter == 'u') {
         DateScanner.ParsingState.calendar = GregorianCalendarSystem.getInstance();
         info = CompareInfo.getInvariant();
         if ((result.flags & DateScanner.ParseFlags.CAPTURE_OFFSET) != 0) {
            result.flags |= DateScanner.ParseFlags.UTC_SORTABLE_PATTERN;
         }
      } else if (letter == 's') {
         info = CompareInfo.getInvariant();
         DateScanner.ParsingState.calendar = GregorianCalendarSystem.getInstance();
      }

      try {
         return DateTimeFormatter.expandStandardPattern(format, info);
      } catch (Exception e) {
         LogConfig.logWarningError(e);
         return null;
      }
   }

   private static void inferDayPeriod(CompareInfo info, DateScanner.RawInfo raw) {
      if (raw.timeMark == -1) {
         if (info.getAmDesignator() != null && info.getPmDesignator() != null) {
            if (info.getAmDesignator().length() == 0 && info.getPmDesignator().length() != 0) {
               raw.timeMark = 0;
            }

            if (info.getPmDesignator().length() == 0 && info.getAmDesignator().length() != 0) {
               raw.timeMark = 1;
            }
         }
      }
   }

   static boolean applyFieldRule(int state, DateScanner.ParseResult result, int styles, DateScanner.RawInfo raw, CompareInfo info) {
      boolean applied;
      switch (state) {
         case 21:
            applied = applyYearLastOrder(info, result, raw);
            break;
         case 22:
            applied = applyYearMonthDayOrder(result, raw, info);
            break;
         case 23:
            applied = applyYearFirstOrder(info, result, raw);
            break;
         case 24:
            applied = applyEraYearOrder(info, result, raw);
            break;
         case 25:
            applied = applyDayFirstOrder(result, raw, info);
            break;
         case 26:
         default:
            applied = true;
            break;
         case 27:
            applied = setDayIfUnset(result, raw);
            break;
         case 28:
            applied = setYearFromTwoDigit(result, raw);
            break;
         case 29:
            applied = applyDayMonthOrder(info, result, raw);
            break;
         case 30:
            applied = applyMonthYearOrder(info, result, raw);
            break;
         case 31:
            applied = applyMonthDayYear(result, raw);
            break;
         case 32:
            applied = setMonthFromValue(result, raw);
            break;
         case 33:
            applied = setMonthDefault(result, raw);
            break;
         case 34:
            applied = setHourFromValue(result, raw);
            break;
         case 35:
            applied = setHourMinute(result, raw);
            break;
         case 36:
            applied = setTimeFields(result, raw);
            break;
         case 38:
            applied = applyNumericDateOrder(result, raw, info);
      }

      if (state > 20) {
         raw.numCount = 0;
      }

      return applied;
   }

   private static boolean applyFieldRuleWithSkip(int state, DateScanner.ParseResult result, DateScanner.RawInfo raw, CompareInfo info) {
      if (state != 24) {
         if (state != 25) {
            if (state != 31) {
               switch (state) {
                  case 33:
                     if (!adjustRawYearMonth(info, raw)) {
                        return false;
                     }

                     setMonthDefault(result, raw);
                     break;
                  case 34:
                     if (!setHourFromValue(result, raw)) {
                        return false;
                     }
                     break;
                  case 35:
                     setHourMinute(result, raw);
                     break;
                  case 36:
                     setTimeFields(result, raw);
                     break;
                  default:
                     return false;
               }
            } else {
               if (!adjustRawYearMonth(info, raw)) {
                  return false;
               }

               applyMonthDayYear(result, raw);
            }
         } else {
            raw.year = raw.nums[1];
            if (!adjustRawYearMonth(info, raw) || !applyDayFirstOrder(result, raw, info)) {
               return false;
            }
         }
      } else {
         setCurrentYear(result);
         int[] yearMonth = {result.year, raw.month};
         if (!adjustYearMonth(info, yearMonth, true)) {
            return false;
         }

         result.year = yearMonth[0];
         raw.month = yearMonth[1];

         if (!setMonthDayFromOrder(result, raw, info)) {
            return false;
         }
      }

      if (state > 20) {
         raw.numCount = 0;
      }

      return true;
   }

   private static boolean applyDayMonthOrder(CompareInfo info, DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      int rawYear = raw.year;
      int year;
      int month;
      int day;
      if (rawYear != -1 && result.day == -1 && result.month == -1) {
         year = toFullYear(rawYear);
         result.year = year;
         int[] nums = raw.nums;
         month = nums[0];
         day = nums[1];
      } else {
         if (rawYear == -1 || result.day != -1 || result.month == -1) {
            return false;
         }

         int order = detectPatternOrder(info);
         if (order == DateScanner.ORDER_UNKNOWN) {
            return false;
         }

         if (order == DateScanner.ORDER_YMD) {
            year = toFullYear(raw.nums[0]);
            month = result.month;
            day = raw.nums[1];
         } else {
            year = toFullYear(raw.nums[1]);
            month = result.month;
            day = raw.nums[0];
         }
      }

      setDateFields(result, year, month, day);
      return true;
   }

   private static boolean isConsistent(DateScanner.ParseResult result) {
      if (result.timeZoneOffset.getTicks() == 0L && result.year != -1 && result.month != -1 && result.day != -1) {
         int flags = result.flags;
         if ((DateScanner.ParseFlags.TIME_ZONE_USED & flags) != 0 && (flags & DateScanner.ParseFlags.TIME_ZONE_UTC) != 0) {
            return false;
         }
      }

      return true;
   }

   private static boolean applyRelativeOffset(DateScanner.ParseResult result, int styles) {
      if ((result.flags & DateScanner.ParseFlags.TIME_ZONE_USED) == 0) {
         result.timeZoneOffset = (styles & 64) != 0 ? TimeSpan.ZERO : ThreadLocaleRegistry.getZoneFor(result.parsedDate);
      }

      long offsetTicks = result.timeZoneOffset.getTicks();
      long ticks = result.parsedDate.getTicks() - offsetTicks;
      // offsets are limited to 14 hours either way
      if (ticks >= 0L && ticks <= 3155378975999999999L && offsetTicks >= -504000000000L && offsetTicks <= 504000000000L) {
         if ((styles & 16) != 0) {
            if ((result.flags & DateScanner.ParseFlags.TIME_ZONE_USED) == 0 && (styles & 64) == 0) {
               boolean adjusted = wrapTimeOffset(result);
               result.timeZoneOffset = TimeSpan.ZERO;
               return adjusted;
            }

            result.parsedDate = new CalendarDate(ticks, 1);
            result.timeZoneOffset = TimeSpan.ZERO;
         }

         return true;
      }

      return false;
   }

   private static boolean setHourMinute(DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      int[] nums = raw.nums;
      result.hour = nums[0];
      result.minute = nums[1];
      return true;
   }

   private static boolean setDateFields(DateScanner.ParseResult result, int year, int month, int day) {
      result.setDate(year, month, day);
      return true;
   }

   public static int expandTwoDigitYear(int year) {
      if (year < 0) {
         throw new IllegalArgumentException("wrong year " + year);
      }

      if (year < 100) {
         return (20 - (year > 99 ? 1 : 0)) * 100 + year;
      }

      return year;
   }

   private static boolean finalizeResult(DateScanner.ParseResult result, int styles, boolean dateMissing) {
      int flags = result.flags;
      if ((DateScanner.ParseFlags.CAPTURE_OFFSET & flags) != 0) {
         return applyRelativeOffset(result, styles);
      }

      int zoneUsed = DateScanner.ParseFlags.TIME_ZONE_USED;
      if ((flags & zoneUsed) == 0) {
         TimeSpan offset;
         if ((styles & 32) != 0) {
            if ((styles & 16) == 0) {
               result.parsedDate = CalendarDate.setKind(result.parsedDate, 2);
               return true;
            }

            result.flags = flags | zoneUsed;
            offset = ThreadLocaleRegistry.getZoneFor(result.parsedDate);
         } else {
            if ((styles & 64) == 0) {
               return true;
            }

            if ((styles & 16) != 0) {
               result.parsedDate = CalendarDate.setKind(result.parsedDate, 1);
               return true;
            }

            result.flags = flags | zoneUsed;
            offset = TimeSpan.ZERO;
         }

         result.timeZoneOffset = offset;
      }

      int keepOffset = styles & 128;
      if (keepOffset != 0 && (result.flags & DateScanner.ParseFlags.TIME_ZONE_UTC) != 0) {
         return true;
      }

      if ((styles & 16) != 0 && isConsistent(result)) {
         return wrapTimeOffset(result);
      }

      if (keepOffset == 0) {
         TimeSpan offset = result.timeZoneOffset;
         if (offset != null && (offset.hours() != 0 || result.timeZoneOffset.minutes() != 0) || styles != 0) {
            return applyRelativeDate(result, dateMissing);
         }

         return true;
      }

      long ticks = result.parsedDate.getTicks() - result.timeZoneOffset.getTicks() + ThreadLocaleRegistry.getZoneFor(dateMissing ? CalendarDate.now() : result.parsedDate).getTicks();
      long localTicks = ticks < 0L ? ticks + 864000000000L : ticks;
      result.parsedDate = new CalendarDate(localTicks, 2);
      return true;
   }

   private static int toFullYear(int year) {
      return year < 100 ? expandTwoDigitYear(year) : year;
   }

   private static boolean validateHourOfDay(DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      int hour = result.hour;
      int timeMark = raw.timeMark;
      if (timeMark != -1) {
         if (timeMark == 0) {
            if (hour < 0 || hour > 12) {
               return false;
            }

            if (hour == 12) {
               hour = 0;
            }
         } else {
            if (hour < 0 || hour > 23) {
               return false;
            }

            if (hour < 12) {
               hour += 12;
            }
         }
      }

      result.hour = hour;
      raw.timeMark = timeMark;
      return true;
   }

   private static boolean setTimeFields(DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      int[] nums = raw.nums;
      result.hour = nums[0];
      result.minute = nums[1];
      result.second = nums[2];
      return true;
   }

   private static boolean applyDayFirstOrder(DateScanner.ParseResult result, DateScanner.RawInfo raw, CompareInfo info) {
      int[] nums = raw.nums;
      int first = nums[0];
      int second = nums[1];
      int order = detectPatternOrder(info);
      if (order == DateScanner.ORDER_UNKNOWN) {
         return false;
      }

      if (order == 1) {
         result.setDate(toFullYear(second), raw.month, first);
         return true;
      }

      if (order == 0) {
         result.setDate(toFullYear(first), raw.month, second);
         return true;
      }

      if (order == 2) {
         result.setDate(toFullYear(second), raw.month, first);
         return true;
      }

      return false;
   }

   private static int matchShortWeekday(DateScanner scanner, CompareInfo info) {
      int dayOfWeek = -1;
      int maxLength = 0;
      if (scanner.next()) {
         for (int i = 0; i <= 6; i++) {
            int length = scanner.matchWordLength(info.getAbbreviatedDayName(i), false);
            if (length > maxLength) {
               dayOfWeek = i;
               maxLength = length;
            }
         }
      }

      if (dayOfWeek >= 0) {
         scanner.index += maxLength - 1;
      }

      return dayOfWeek;
   }

   private static boolean storeParsedField(DateScanner.ParseResult result, DateScanner.RawInfo raw, DateScanner.Token token) {
      int suffix = token.suffix;
      if (suffix == 2048) {
         if ((result.flags & DateScanner.ParseFlags.HAVE_YEAR) != 0) {
            return false;
         }

         result.flags |= DateScanner.ParseFlags.HAVE_YEAR;
         result.year = raw.year = token.num;
      } else if (suffix == 2304) {
         if ((result.flags & DateScanner.ParseFlags.HAVE_MONTH) != 0) {
            return false;
         }

         result.flags |= DateScanner.ParseFlags.HAVE_MONTH;
         result.month = raw.month = token.num;
      } else if (suffix == 2560) {
         if ((result.flags & DateScanner.ParseFlags.HAVE_DAY) != 0) {
            return false;
         }

         result.flags |= DateScanner.ParseFlags.HAVE_DAY;
         result.day = token.num;
      } else if (suffix == 2816) {
         if ((result.flags & DateScanner.ParseFlags.HAVE_HOUR) != 0) {
            return false;
         }

         result.flags |= DateScanner.ParseFlags.HAVE_HOUR;
         result.hour = token.num;
      } else if (suffix == 3072) {
         if ((result.flags & DateScanner.ParseFlags.HAVE_MINUTE) != 0) {
            return false;
         }

         result.flags |= DateScanner.ParseFlags.HAVE_MINUTE;
         result.minute = token.num;
      } else if (suffix == 3328) {
         if ((result.flags & DateScanner.ParseFlags.HAVE_SECOND) != 0) {
            return false;
         }

         result.flags |= DateScanner.ParseFlags.HAVE_SECOND;
         result.second = token.num;
      }

      return true;
   }

   private static boolean applyMonthDayYear(DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      setDateFields(result, raw.year, raw.month, raw.nums[0]);
      return true;
   }

   private static boolean matchUtcName(DateScanner scanner) {
      if (matchLiteralWord(scanner, DateScanner.GMT_NAME)) {
         return true;
      }

      return matchLiteralWord(scanner, DateScanner.ZULU_NAME);
   }

   private static int matchShortMonthName(DateScanner scanner, CompareInfo info) {
      int month = -1;
      int maxLength = 0;
      if (scanner.next()) {
         int monthCount = 13;
         if (info.getMonthName(13).length() == 0) {
            monthCount = 12;
         }

         for (int i = 1; i <= monthCount; i++) {
            int length = scanner.matchWordLength(info.getAbbreviatedMonthName(i), false);
            if (length != -1 && length > maxLength) {
               month = i;
               maxLength = length;
            }
         }
      }

      if (month > 0) {
         scanner.index += maxLength - 1;
      }

      return month;
   }

   private static boolean parsePatternChar(DateScanner input, DateScanner format, DateScanner.ParsingState state, CompareInfo info, DateScanner.ParseResult result) {
      char ch = (char)format.currentChar();
      int maxDigits = 2;
      TimeSpan offset;
      int flags;
      int zoneUsed;
      int hour;
      switch (ch) {
         case '"':
         case '\'': {
            StringBuilder builder = new StringBuilder();
            int length = parseQuotedLiteral(format.value, format.index, builder);
            if (length == -1) {
               return false;
            }

            format.index += length - 1;
            String literal = builder.toString();
            for (int i = 0; i < literal.length(); i++) {
               if (literal.charAt(i) == ' ' && DateScanner.ParsingState.allowInnerWhite) {
                  input.skipWhiteSpaces();
               } else if (!input.match(literal.charAt(i))) {
                  return false;
               }
            }

            int literalFlags = result.flags;
            if ((DateScanner.ParseFlags.CAPTURE_OFFSET & literalFlags) != 0
                  && ((literalFlags & DateScanner.ParseFlags.RFC1123_PATTERN) != 0 && DateScanner.GMT_NAME.equals(literal)
                     || (result.flags & DateScanner.ParseFlags.UTC_SORTABLE_PATTERN) != 0 && DateScanner.ZULU_NAME.equals(literal))) {
               result.flags |= DateScanner.ParseFlags.TIME_ZONE_USED;
               result.timeZoneOffset = TimeSpan.ZERO;
            }

            return true;
         }
         case '%':
            return format.index < format.value.length() - 1 && format.value.charAt(format.index + 1) != '%';
         case '.':
            if (!input.match(ch)) {
               if (format.next() && format.match('F')) {
                  format.repeatCount();
                  return true;
               }

               return false;
            }

            return true;
         case '/':
            if (!input.match(info.getDateSeparator().charAt(0))) {
               return false;
            }

            return true;
         case ':':
            if (!input.match(info.getTimeSeparator().charAt(0))) {
               return false;
            }

            return true;
         case 'F':
         case 'f': {
            int count = format.repeatCount();
            if (count <= 7) {
               double fraction = parseFraction(input, count);
               if (fraction == -1.0 && ch == 'f') {
                  return false;
               }

               double previous = result.fraction;
               if (previous < 0.0) {
                  result.fraction = fraction;
               } else if (fraction != previous) {
                  return false;
               }

               result.fraction = fraction;
               return true;
            }

            return false;
         }
         case 'H':
            hour = parseNumber(input, format.repeatCount() < 2 ? 1 : maxDigits);
            if (hour == -1) {
               return false;
            }

            if (useIfUnset(result.hour, hour) == -1) {
               return false;
            }
            break;
         case 'K':
            if (input.match('Z')) {
               flags = result.flags;
               if ((DateScanner.ParseFlags.TIME_ZONE_USED & flags) != 0 && result.timeZoneOffset != TimeSpan.ZERO) {
                  return false;
               }

               result.flags = flags | DateScanner.ParseFlags.TIME_ZONE_USED;
               result.timeZoneOffset = new TimeSpan(0L);
               result.flags |= DateScanner.ParseFlags.TIME_ZONE_UTC;
               return true;
            }

            if (!input.match('+') && !input.match('-')) {
               return true;
            }

            input.index--;
            offset = parseOffsetValue(input, 3);
            if (offset == null) {
               return false;
            }

            flags = result.flags;
            zoneUsed = DateScanner.ParseFlags.TIME_ZONE_USED;
            if ((flags & zoneUsed) != 0 && offset.getTicks() != result.timeZoneOffset.getTicks()) {
               return false;
            }

            result.timeZoneOffset = offset;
            result.flags = flags | zoneUsed;
            return true;
         case 'M': {
            int count = format.repeatCount();
            int month;
            if (count <= 2) {
               month = parseNumber(input, count);
               if (month == -1) {
                  if (!DateScanner.ParsingState.customNumberParser) {
                     return false;
                  }

                  month = parseNumber(input, count);
                  if (month == -1) {
                     return false;
                  }
               }
            } else {
               if (count == 3) {
                  month = matchShortMonthName(input, info);
                  if (month == -1) {
                     return false;
                  }
               } else {
                  month = matchLongestMonthName(input, info);
                  if (month == -1) {
                     return false;
                  }
               }

               result.flags |= DateScanner.ParseFlags.PARSED_MONTH_NAME;
            }

            if (useIfUnset(result.month, month) == -1) {
               return false;
            }

            result.month = month;
            return true;
         }
         case 'Z': {
            flags = result.flags;
            if ((DateScanner.ParseFlags.TIME_ZONE_USED & flags) != 0 && result.timeZoneOffset != TimeSpan.ZERO) {
               return false;
            }

            result.flags = flags | DateScanner.ParseFlags.TIME_ZONE_USED;
            result.timeZoneOffset = new TimeSpan(0L);
            result.flags |= DateScanner.ParseFlags.TIME_ZONE_UTC;
            input.index++;
            if (!matchUtcName(input)) {
               return false;
            }

            input.index--;
            return true;
         }
         case '\\':
            return format.next() && input.match((char)format.currentChar());
         case 'd': {
            int count = format.repeatCount();
            if (count <= 2) {
               int day = parseNumber(input, count);
               if (day == -1) {
                  if (!DateScanner.ParsingState.customNumberParser) {
                     return false;
                  }

                  day = parseNumber(input, count);
                  if (day == -1) {
                     return false;
                  }
               }

               if (useIfUnset(result.day, day) == -1) {
                  return false;
               }

               result.day = day;
            } else {
               int dayOfWeek;
               if (count == 3) {
                  dayOfWeek = matchShortWeekday(input, info);
                  if (dayOfWeek == -1) {
                     return false;
                  }
               } else {
                  dayOfWeek = matchLongWeekday(input, info);
                  if (dayOfWeek == -1) {
                     return false;
                  }
               }

               if (useIfUnset(DateScanner.ParsingState.dayOfWeek, dayOfWeek) == -1) {
                  return false;
               }

               DateScanner.ParsingState.dayOfWeek = dayOfWeek;
            }

            return true;
         }
         case 'g':
            format.repeatCount();
            return (result.era = matchLocalizedText(input, info)) != -1;
         case 'h':
            DateScanner.ParsingState.useHour12 = true;
            hour = parseNumber(input, format.repeatCount() < 2 ? 1 : maxDigits);
            if (hour == -1) {
               return false;
            }

            if (useIfUnset(result.hour, hour) == -1) {
               return false;
            }
            break;
         case 'm': {
            int minute = parseNumber(input, format.repeatCount() < 2 ? 1 : maxDigits);
            if (minute == -1) {
               return false;
            }

            if (useIfUnset(result.minute, minute) == -1) {
               return false;
            }

            result.minute = minute;
            return true;
         }
         case 's': {
            int second = parseNumber(input, format.repeatCount() < 2 ? 1 : maxDigits);
            if (second == -1) {
               return false;
            }

            if (useIfUnset(result.second, second) == -1) {
               return false;
            }

            result.second = second;
            return true;
         }
         case 't': {
            int timeMark;
            if (format.repeatCount() == 1) {
               timeMark = matchAmPmIndex(input, info);
               if (timeMark == -1) {
                  return false;
               }
            } else {
               timeMark = matchDayPeriod(input, info);
               if (timeMark == -1) {
                  return false;
               }
            }

            int current = DateScanner.ParsingState.timeMark;
            if (current == -1) {
               DateScanner.ParsingState.timeMark = timeMark;
               return true;
            }

            return current == timeMark;
         }
         case 'y': {
            int count = format.repeatCount();
            int year;
            if (info.forceTwoDigitYears()) {
               year = parseDigits(input, 1, 4);
            } else {
               if (count <= 2) {
                  DateScanner.ParsingState.useTwoDigitYear = true;
               }

               year = parseNumber(input, count);
            }

            if (year == -1 && DateScanner.ParsingState.customNumberParser) {
               year = parseNumber(input, count);
            }

            if (year == -1) {
               return false;
            }

            if (useIfUnset(result.year, year) == -1) {
               return false;
            }

            result.year = year;
            return true;
         }
         case 'z':
            offset = parseOffsetValue(input, format.repeatCount());
            if (offset == null) {
               return false;
            }

            flags = result.flags;
            zoneUsed = DateScanner.ParseFlags.TIME_ZONE_USED;
            if ((flags & zoneUsed) != 0 && offset.getTicks() != result.timeZoneOffset.getTicks()) {
               return false;
            }

            result.timeZoneOffset = offset;
            result.flags = flags | zoneUsed;
            return true;
         default:
            if (ch == ' ') {
               if (!DateScanner.ParsingState.allowInnerWhite && !input.match(ch)) {
                  if (DateScanner.ParsingState.allowTrailingWhite && format.next() && parsePatternChar(input, format, state, info, result)) {
                     return true;
                  }

                  return false;
               }

               return true;
            }

            if (format.matchWord(DateScanner.GMT_NAME)) {
               format.index += DateScanner.GMT_NAME.length() - 1;
               result.flags |= DateScanner.ParseFlags.TIME_ZONE_USED;
               result.timeZoneOffset = TimeSpan.ZERO;
               if (!input.match(DateScanner.GMT_NAME.charAt(0))) {
                  return false;
               }

               return true;
            }

            if (!input.match(ch)) {
               return false;
            }

            return true;
      }

      result.hour = hour;
      return true;
   }

   private static boolean setMonthFromValue(DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      setDateFields(result, raw.year, raw.nums[0], 1);
      return true;
   }

   private static boolean matchLiteralWord(DateScanner scanner, String word) {
      int length = word.length();
      int available = scanner.value.length();
      int index = scanner.index;
      if (length > available - index) {
         return false;
      }

      if (DateScanner.compareRegion(scanner.value, index, word, 0) != 0) {
         return false;
      }

      int end = scanner.index + word.length();
      // the word must not continue with further letters
      if (end < scanner.value.length() && Character.isLetter(scanner.value.charAt(end))) {
         return false;
      }

      scanner.index = end;
      if (end < scanner.length) {
         scanner.current = scanner.value.charAt(end);
      }

      return true;
   }

   private static int matchLongestMonthName(DateScanner scanner, CompareInfo info) {
      int month = -1;
      int maxLength = 0;
      if (scanner.next()) {
         int monthCount = 13;
         if (info.getMonthName(13).length() == 0) {
            monthCount = 12;
         }

         for (int i = 1; i <= monthCount; i++) {
            int length = scanner.matchWordLength(info.getMonthName(i), false);
            if (length > maxLength) {
               month = i;
               maxLength = length;
            }
         }
      }

      if (month > 0) {
         scanner.index += maxLength - 1;
      }

      return month;
   }

   private static synchronized boolean parseWithFlags(String s, String format, int styles, CompareInfo info, DateScanner.ParseResult result) {
      String pattern = format;
      DateScanner.ParsingState state = new DateScanner.ParsingState();
      DateScanner.ParsingState.reset();
      DateScanner.ParsingState.calendar = info.getCalendar();
      DateScanner.ParsingState.allowInnerWhite = (styles & 4) != 0;
      DateScanner.ParsingState.allowTrailingWhite = (styles & 2) != 0;
      if (format.length() == 1) {
         if ((result.flags & DateScanner.ParseFlags.CAPTURE_OFFSET) != 0 && format.charAt(0) == 'U') {
            return false;
         }

         pattern = expandPatternLetter(format, info, result);
      }

      if ((result.calendar = DateScanner.ParsingState.calendar).getBaseCalendarId() == 8) {
         DateScanner.ParsingState.customNumberParser = true;
      }

      result.second = -1;
      result.minute = -1;
      result.hour = -1;
      DateScanner formatScanner = new DateScanner(pattern, info);
      DateScanner input = new DateScanner(s, info);
      if (DateScanner.ParsingState.allowTrailingWhite) {
         formatScanner.trimTail();
         formatScanner.removeTrailingInQuoteSpaces();
         input.trimTail();
      }

      if ((styles & 1) != 0) {
         formatScanner.skipWhiteSpaces();
         formatScanner.removeLeadingInQuoteSpaces();
         input.skipWhiteSpaces();
      }

      while (formatScanner.next()) {
         if (DateScanner.ParsingState.allowInnerWhite) {
            input.skipWhiteSpaces();
         }

         if (!parsePatternChar(input, formatScanner, state, info, result)) {
            return false;
         }
      }

      // text left over after the whole pattern fails the parse
      if (input.index < input.length - 1) {
         return false;
      }

      if (DateScanner.ParsingState.useTwoDigitYear && (info.getFormatFlags() & 8) == 0) {
         int year = result.year;
         if (year >= 100) {
            return false;
         }

         result.year = expandTwoDigitYear(year);
      }

      if (DateScanner.ParsingState.useHour12) {
         if (DateScanner.ParsingState.timeMark == -1) {
            DateScanner.ParsingState.timeMark = 0;
         }

         int hour = result.hour;
         int adjusted = 12;
         if (hour > 12) {
            return false;
         }

         if (DateScanner.ParsingState.timeMark == 0) {
            if (hour == 12) {
               adjusted = 0;
               result.hour = adjusted;
            }
         } else {
            if (hour != 12) {
               adjusted = 12 + hour;
            }

            result.hour = adjusted;
         }
      }

      boolean dateMissing = result.year == -1 && result.month == -1 && result.day == -1;
      fillMissingFields(result, styles);
      int[] yearMonth = {result.year, result.month};
      if (!dateMissing && hasYearMonthAdjustment(info) && !adjustYearMonth(info, yearMonth, (result.flags & DateScanner.ParseFlags.PARSED_MONTH_NAME) != 0)) {
         return false;
      }

      result.year = yearMonth[0];
      result.month = yearMonth[1];

      CalendarDate date = toDate(DateScanner.ParsingState.calendar, result.year, result.month, result.day, result.hour, result.minute, result.second, result.era);
      result.parsedDate = date;
      if (date != CalendarDate.MIN_VALUE && date != null) {
         double fraction = result.fraction;
         if (fraction > 0.0) {
            result.parsedDate = CalendarDate.add(date, new TimeSpan(Math.round(fraction * CalendarDate.TICKS_PER_SECOND)));
         }

         int dayOfWeek = DateScanner.ParsingState.dayOfWeek;
         if (dayOfWeek != -1 && dayOfWeek != dayOfWeek(result.parsedDate)) {
            return false;
         }

         return finalizeResult(result, styles, dateMissing);
      }

      return false;
   }

   private static boolean applyMonthYearOrder(CompareInfo info, DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      int[] nums = raw.nums;
      int first = nums[0];
      int second = nums[1];
      if (detectPatternOrder(info) == DateScanner.ORDER_YDM) {
         return setDateFields(result, raw.year, second, first);
      } else {
         return setDateFields(result, raw.year, first, second);
      }
   }

   private static int useIfUnset(int current, int value) {
      return current != -1 && current != value ? -1 : value;
   }

   private static boolean setMonthDefault(DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      setDateFields(result, raw.year, raw.month, 1);
      return true;
   }

   static boolean matchZoneIdSuffix(DateScanner scanner) {
      char ch = scanner.value.charAt(scanner.index);
      if (ch == '#') {
         boolean foundEnd = false;
         boolean foundStart = false;
         for (int i = 0; i < scanner.length; i++) {
            char current = scanner.value.charAt(i);
            if (current == '#') {
               if (foundStart) {
                  if (foundEnd) {
                     return false;
                  }

                  foundEnd = true;
               } else {
                  foundStart = true;
               }
            } else if (current == '\u0000') {
               if (!foundEnd) {
                  return false;
               }
            } else if (!Character.isWhitespace(current) && (!foundStart || foundEnd)) {
               return false;
            }
         }

         if (!foundEnd) {
            return false;
         }

         scanner.next();
         return true;
      }

      if (ch != '\u0000') {
         return false;
      }

      int index = scanner.index;
      while (index < scanner.length) {
         if (scanner.value.charAt(index) != '\u0000') {
            return false;
         }

         index++;
      }

      scanner.index = scanner.length;
      return true;
   }

   private static int detectDateOrder(String pattern) {
      int monthIndex = -1;
      int dayIndex = -1;
      int count = 0;
      boolean inQuote = false;

      for (int i = 0; i < pattern.length() && count < 2; i++) {
         char ch = pattern.charAt(i);
         if (ch == '"' || ch == '\'') {
            inQuote = !inQuote;
         }

         if (!inQuote) {
            if (ch == 'M') {
               while (i + 1 < pattern.length() && pattern.charAt(i + 1) == 'M') {
                  i++;
               }

               monthIndex = count;
               count++;
               continue;
            }

            if (ch == 'd') {
               int repeat = 1;
               while (i + 1 < pattern.length() && pattern.charAt(i + 1) == 'd') {
                  repeat++;
                  i++;
               }

               if (repeat <= 2) {
                  dayIndex = count++;
               }
            }
         }
      }

      if (monthIndex == 0 && dayIndex == 1) {
         return DateScanner.ORDER_MD;
      }

      if (dayIndex == 0 && monthIndex == 1) {
         return DateScanner.ORDER_DM;
      }

      return DateScanner.ORDER_UNKNOWN;
   }

   private static int detectYearMonthOrder(String pattern) {
      int yearIndex = -1;
      int monthIndex = -1;
      int count = 0;
      boolean inQuote = false;

      for (int i = 0; i < pattern.length() && count < 2; i++) {
         char ch = pattern.charAt(i);
         if (ch == '"' || ch == '\'') {
            inQuote = !inQuote;
         }

         if (!inQuote) {
            if (ch == 'M') {
               while (i + 1 < pattern.length() && pattern.charAt(i + 1) == 'M') {
                  i++;
               }

               monthIndex = count;
               count++;
               continue;
            }

            if (ch == 'y') {
               while (i + 1 < pattern.length() && pattern.charAt(i + 1) == 'y') {
                  i++;
               }

               yearIndex = count;
               count++;
            }
         }
      }

      if (yearIndex == 0 && monthIndex == 1) {
         return DateScanner.ORDER_YM;
      }

      if (monthIndex == 0 && yearIndex == 1) {
         return DateScanner.ORDER_MY;
      }

      return DateScanner.ORDER_UNKNOWN;
   }

   public static double parseFractionDigits(DateScanner scanner) {
      double value = 0.0;
      int count = 0;
      double scale = 0.1;

      while (scanner.next()) {
         int ch = scanner.current;
         if (!DateScanner.isDigit((char)ch)) {
            break;
         }

         ch -= 48;
         value += ch * scale;
         scale *= 0.1;
         count++;
      }

      if (count > 0) {
         return value;
      }

      return -1.0;
   }

   private static int matchAmPmIndex(DateScanner scanner, CompareInfo info) {
      if (scanner.next()) {
         if (scanner.currentChar() == info.getAmDesignator().charAt(0)) {
            return 0;
         }

         if (scanner.currentChar() == info.getPmDesignator().charAt(0)) {
            return 1;
         }
      }

      return -1;
   }

   private static boolean applyYearFirstOrder(CompareInfo info, DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      int order = detectDateOrder(info.getMonthDayPattern());
      if (order == DateScanner.ORDER_UNKNOWN) {
         return false;
      }

      if (order == DateScanner.ORDER_DM) {
         int yearOrder = detectYearMonthOrder(info.getYearMonthPattern());
         if (yearOrder == DateScanner.ORDER_UNKNOWN) {
            return false;
         }

         if (yearOrder == DateScanner.ORDER_MY) {
            return setDateFields(result, toFullYear(raw.nums[0]), raw.month, 1);
         }
      }

      setCurrentYear(result);
      return setDateFields(result, result.year, raw.month, raw.nums[0]);
   }

   private static boolean setHourFromValue(DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      if (raw.timeMark == -1) {
         return false;
      } else {
         result.hour = raw.nums[0];
         return true;
      }
   }

   private static boolean setMonthDayFromOrder(DateScanner.ParseResult result, DateScanner.RawInfo raw, CompareInfo info) {
      int order = detectDateOrder(info.getMonthDayPattern());
      if (order == -1) {
         return false;
      } else {
         result.month = raw.month;
         if (order == 7) {
            result.day = raw.nums[0];
            return true;
         } else {
            return false;
         }
      }
   }

   private static int detectPatternOrder(CompareInfo info) {
      String pattern = info.getShortDatePattern();
      if ("ka-GE".equals(info.getCultureName())) {
         pattern = info.getLongDatePattern();
      }

      int count = 0;
      boolean inQuote = false;
      int yearIndex = -1;
      int monthIndex = -1;
      int dayIndex = -1;

      for (int i = 0; i < pattern.length() && count < 3; i++) {
         char ch = pattern.charAt(i);
         if (ch == '\'' || ch == '"') {
            inQuote = !inQuote;
         }

         if (!inQuote) {
            if (ch == 'y') {
               while (i + 1 < pattern.length() && pattern.charAt(i + 1) == 'y') {
                  i++;
               }

               yearIndex = count;
               count++;
            } else if (ch == 'M') {
               while (i + 1 < pattern.length() && pattern.charAt(i + 1) == 'M') {
                  i++;
               }

               monthIndex = count;
               count++;
            } else if (ch == 'd') {
               int repeat = 1;
               while (i + 1 < pattern.length() && pattern.charAt(i + 1) == 'd') {
                  repeat++;
                  i++;
               }

               // day names (ddd, dddd) do not count as a numeric position
               if (repeat > 2) {
                  continue;
               }

               dayIndex = count;
               count++;
            }
         }
      }

      if (yearIndex == 0 && monthIndex == 1 && dayIndex == 2) {
         return DateScanner.ORDER_YMD;
      }

      if (monthIndex == 0 && dayIndex == 1 && yearIndex == 2) {
         return DateScanner.ORDER_MDY;
      }

      if (dayIndex == 0 && monthIndex == 1 && yearIndex == 2) {
         return DateScanner.ORDER_DMY;
      }

      if (yearIndex == 0 && dayIndex == 1 && monthIndex == 2) {
         return DateScanner.ORDER_YDM;
      }

      return -1;
   }

   private static int parseNumber(DateScanner scanner, int digits) {
      if (digits == 1) {
         return parseDigits(scanner, 1, 2);
      }

      return parseDigits(scanner, digits, digits);
   }

   private static int matchDayPeriod(DateScanner scanner, CompareInfo info) {
      int timeMark = info.getAmDesignator().length() == 0 ? 0 : -1;
      if (info.getPmDesignator().length() == 0) {
         timeMark = 1;
      }

      if (scanner.next()) {
         String am = info.getAmDesignator();
         if (am.length() > 0 && scanner.matchWord(am)) {
            scanner.index += am.length() - 1;
            return 0;
         }

         String pm = info.getPmDesignator();
         if (pm.length() > 0 && scanner.matchWord(pm)) {
            scanner.index += pm.length() - 1;
            return 1;
         }

         scanner.index--;
      }

      return timeMark;
   }

   public static TimeSpan parseZoneOffset(DateScanner scanner) {
      scanner.readSubToken();
      if (DateScanner.SubToken.length != 1) {
         return null;
      }

      char sign = DateScanner.SubToken.firstChar();
      if (sign != '+' && sign != '-') {
         return null;
      }

      scanner.consumeSubToken();
      scanner.readSubToken();
      if (DateScanner.SubToken.type != 2) {
         return null;
      }

      int value = DateScanner.SubToken.value;
      int length = DateScanner.SubToken.length;
      int hours;
      int minutes;
      if (length != 1 && length != 2) {
         if (length != 3 && length != 4) {
            return null;
         }

         hours = value / 100;
         minutes = value % 100;
         scanner.consumeSubToken();
      } else {
         scanner.consumeSubToken();
         scanner.readSubToken();
         if (DateScanner.SubToken.length == 1 && DateScanner.SubToken.firstChar() == ':') {
            scanner.consumeSubToken();
            scanner.readSubToken();
            if (DateScanner.SubToken.type != 2) {
               return null;
            }

            int minuteLength = DateScanner.SubToken.length;
            if (minuteLength <= 0 || minuteLength > 2) {
               return null;
            }

            minutes = DateScanner.SubToken.value;
            scanner.consumeSubToken();
            hours = value;
         } else {
            hours = value;
            minutes = 0;
         }
      }

      if (minutes >= 0 && minutes < 60) {
         TimeSpan offset = new TimeSpan(hours, minutes);
         return sign == '-' ? offset.negate() : offset;
      }

      return null;
   }

   private static void setCurrentYear(DateScanner.ParseResult result) {
      result.year = CalendarDate.now().year();
   }

   private static boolean applyEraYearOrder(CompareInfo info, DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      int order = detectDateOrder(info.getMonthDayPattern());
      if (order == DateScanner.ORDER_UNKNOWN) {
         return false;
      }

      if (order == DateScanner.ORDER_MD) {
         int yearOrder = detectYearMonthOrder(info.getYearMonthPattern());
         if (yearOrder == DateScanner.ORDER_UNKNOWN) {
            return false;
         }

         if (yearOrder == DateScanner.ORDER_YM) {
            return setDateFields(result, toFullYear(raw.nums[0]), raw.month, 1);
         }
      }

      setCurrentYear(result);
      return setDateFields(result, result.year, raw.month, raw.nums[0]);
   }

   private static boolean setDayIfUnset(DateScanner.ParseResult result, DateScanner.RawInfo raw) {
      if (raw.numCount == 1 && result.day == -1) {
         result.day = raw.nums[0];
         return true;
      } else {
         return false;
      }
   }
   /**
    * The names of the eras of the culture's calendar, era 1 first: the Japanese eras from Meiji on
    * for the Japanese calendars, the single era of any other calendar.
    */
   static String[] eraNames(CompareInfo info) {
      int id = info.getCalendar().getBaseCalendarId();
      int count = id == 3 || id == 14 ? java.time.chrono.JapaneseEra.values().length : 1;
      String[] names = new String[count];
      for (int i = 0; i < count; i++) {
         names[i] = info.getEraName(i + 1);
      }

      return names;
   }

   /**
    * The short name of era index i: "AD" for the first (the Gregorian era); other eras have none.
    */
   private static String abbreviatedEraName(int i) {
      return i == 0 ? "AD" : "";
   }

   /**
    * True when years and months are fixed up under Hebrew calendar rules (format flag 8).
    */
   private static boolean hasYearMonthAdjustment(CompareInfo info) {
      return (info.getFormatFlags() & 8) != 0;
   }

   /**
    * Under Hebrew calendar rules a year below 1000 is taken as 5000 more, a year outside 5343 to
    * 5999 fails, and a month parsed from its name moves back one in a common year (month 7, the
    * second Adar, fails). yearMonth holds year and month and gets the fixed values. Other calendars
    * accept any year and month.
    */
   private static boolean adjustYearMonth(CompareInfo info, int[] yearMonth, boolean parsedMonthName) {
      if (!hasYearMonthAdjustment(info)) {
         return true;
      }

      if (yearMonth[0] < 1000) {
         yearMonth[0] += 5000;
      }

      if (yearMonth[0] < 5343 || yearMonth[0] > 5999) {
         return false;
      }

      if (parsedMonthName && !info.getCalendar().isLeapYear(yearMonth[0], 0)) {
         if (yearMonth[1] >= 8) {
            yearMonth[1]--;
         } else if (yearMonth[1] == 7) {
            return false;
         }
      }

      return true;
   }

   /**
    * Applies adjustYearMonth to the year and month of raw, storing the fixed values back in raw.
    */
   private static boolean adjustRawYearMonth(CompareInfo info, DateScanner.RawInfo raw) {
      int[] yearMonth = {raw.year, raw.month};
      if (!adjustYearMonth(info, yearMonth, true)) {
         return false;
      }

      raw.year = yearMonth[0];
      raw.month = yearMonth[1];
      return true;
   }

   /**
    * The date of the fields in calendar, or MIN_VALUE when they make no date.
    */
   private static CalendarDate toDate(AbstractCalendar calendar, int year, int month, int day, int hour, int minute, int second, int era) {
      try {
         return calendar.createDate(year, month, day, hour, minute, second, era, 0);
      } catch (RuntimeException e) {
         return CalendarDate.MIN_VALUE;
      }
   }

   /**
    * The day of the week of date, 0 Sunday to 6 Saturday, the same in every calendar: day 0 of the
    * tick count (1 January of year 1) was a Monday.
    */
   private static int dayOfWeek(CalendarDate date) {
      return (int) ((date.getTicks() / CalendarDate.TICKS_PER_DAY + 1L) % 7L);
   }
}
