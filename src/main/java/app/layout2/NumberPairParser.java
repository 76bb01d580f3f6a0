/*
 * Parses text of the form major or major.minor into a VersionComparator, and returns null when the
 * text does not fit that form or a number fails to parse.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils3;

final class NumberPairParser {
   private static int parseIntOrNegative(String text) {
      try {
         int n = NumberFormatHelper.parseIntTrim(text);
         // Negative results and NumberFormatException both become -1, which parseVersion treats as
         // failure.
         return n >= 0 ? n : -1;
      } catch (NumberFormatException e) {
         return -1;
      }
   }

   static VersionComparator parseVersion(String input) {
      // Leading zeros are consumed outside the groups, so "007.05" yields 7 and 5, while "0" still
      // captures "0".
      RegexMatcher matcher = Pattern2.matchPattern(input, "^[0]*([0-9]+)(?:\\.[0]*([0-9]+))?$");
      if (matcher.isFound()) {
         matcher.groups().groupCount2();
         int major = parseIntOrNegative(matcher.groups().group(1).getGroup());
         if (major >= 0) {
            String minorText = matcher.groups().group(2).getGroup();
            // Text without a minor part gives a comparator built from the major number alone.
            if (!StringUtils3.isNotEmpty(minorText)) {
               return new VersionComparator(major);
            }

            int minor = parseIntOrNegative(minorText);
            if (minor >= 0) {
               return new VersionComparator(major, minor);
            }
         }
      }

      return null;
   }
}
