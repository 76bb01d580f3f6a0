/*
 * Static helpers that wrap a category, a code and a message into a FormatMapper and hand it to an
 * EventHandler, doing nothing when the handler is null, plus two tables that map numeric kinds or
 * codes to type numbers.
 */
package app.layout2;

import app.core.StringUtils2;

final class DiagnosticLog {
   static void logInfo(EventHandler handler, int level, String format, Object... args) {
      // Info messages use category 1; logError uses 16777216 through the same formatting path.
      logFormatted(handler, 1, level, format, args);
   }
   static void logMessage(EventHandler handler, int category, int code, String message) {
      if (handler != null) {
         handler.handle(new FormatMapper(category, code, message));
      }

   }
   static void logFormatted(EventHandler handler, int category, int code, String format, Object... args) {
      if (handler != null) {
         // Formatting happens only inside the null check, so a null handler skips
         // StringUtils2.format entirely.
         handler.handle(new FormatMapper(category, code, StringUtils2.format(format, args)));
      }

   }
   static void logError(EventHandler handler, int level, String format, Object... args) {
      logFormatted(handler, 16777216, level, format, args);
   }
   static int mapKindToType(int kind) {
      // Unlisted kinds give 0; several kinds share a result, e.g. 20 to 27 all give 9 and both 41
      // and 46 give 6.
      switch (kind) {
         case 10:
            return 10;
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
            return 9;
         case 30:
            return 12;
         case 31:
            return 13;
         case 40:
            return 7;
         case 41:
            return 6;
         case 42:
            return 18;
         case 46:
            return 6;
         case 50:
         case 51:
            return 16;
         case 60:
         case 61:
            return 15;
         case 70:
            return 11;
         case 71:
         case 72:
            return 18;
         case 73:
            return 23;
         default:
            return 0;
      }
   }
   static int mapCodeToType(int code) {
      // Agrees with mapKindToType for 10 to 31 and for 50 and 51, but differs elsewhere: code 60
      // alone gives 15, 64 gives 7 and 53 gives 24; unlisted codes give 0.
      switch (code) {
         case 10:
            return 10;
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
            return 9;
         case 30:
            return 12;
         case 31:
            return 13;
         case 50:
         case 51:
            return 16;
         case 53:
            return 24;
         case 60:
            return 15;
         case 62:
            return 11;
         case 63:
            return 23;
         case 64:
            return 7;
         default:
            return 0;
      }
   }
}
