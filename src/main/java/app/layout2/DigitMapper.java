/*
 * Rewrites the ASCII digits of a string into one of three digit sets, chosen by digit mode and, in
 * mode 3 with contextual set, by the locale's primary language. isMapped tells callers whether
 * mapping applies at all. mapDigits does not check it, so callers that skip isMapped still get a
 * substitution, which is ASCII for unmatched modes.
 */
package app.layout2;

import app.core.CharClasses;
import app.layout2.LocaleIds;

final class DigitMapper {
   private static char[] arabicDigits = new char[]{'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};
   private static char[] easternArabicDigits = new char[]{'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
   private static char[] asciiDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

   /**
    * Mode 1 and mode 2 always choose a fixed set. Mode 3 chooses by locale only when contextual is
    * set. Every other case returns ASCII, which leaves digits unchanged.
    */
   private static char[] pickDigits(int digitMode, boolean contextual, int localeId) {
      if (digitMode == 1) {
         return arabicDigits;
      } else if (digitMode == 2) {
         return easternArabicDigits;
      } else {
         // Contextual mode picks the digit set from the locale.
         if (digitMode == 3 && contextual) {
            if (LocaleIds.matchesPrimary(localeId, 41) || LocaleIds.matchesPrimary(localeId, 32)) {
               return easternArabicDigits;
            }

            if (LocaleIds.matchesPrimary(localeId, 1)) {
               return arabicDigits;
            }
         }

         return asciiDigits;
      }
   }

   /**
    * A locale matching primary 13 disables mapping even for modes 1 and 2. Mode 3 maps only when
    * contextual is set and the locale is one of those pickDigits recognises.
    */
   private static boolean shouldMapDigits(int digitMode, boolean contextual, int localeId) {
      if (digitMode == 0) {
         return false;
      } else if (LocaleIds.matchesPrimary(localeId, 13)) {
         return false;
      } else if (digitMode != 1 && digitMode != 2) {
         return digitMode == 3 && contextual ? LocaleIds.matchesPrimary(localeId, 41) || LocaleIds.matchesPrimary(localeId, 32) || LocaleIds.matchesPrimary(localeId, 1) : false;
      } else {
         return true;
      }
   }

   static boolean isMapped(int digitMode, boolean contextual, int localeId) {
      return shouldMapDigits(digitMode, contextual, localeId);
   }

   private static char mapDigit(char ch, char[] digits) {
      // Only '0' to '9' are replaced: '7' gives index 55-48 = 7. Other characters that
      // CharClasses.isDigit accepts pass through unchanged.
      return ch < '0' || ch > '9' ? ch : digits[ch - 48];
   }

   static String mapDigits(String text, int digitMode, boolean contextual, int localeId) {
      char[] digits = pickDigits(digitMode, contextual, localeId);
      StringBuilder builder = new StringBuilder();

      for(int index = 0; index < text.length(); ++index) {
         char ch = text.charAt(index);
         if (CharClasses.isDigit(ch)) {
            ch = mapDigit(ch, digits);
         }

         builder.append(ch);
      }

      return builder.toString();
   }
}
