/*
 * Static helpers for text: blank tests, space trimming and collapsing over char ranges, exact and
 * loose comparison of names, list joining and a line separator. The loose comparisons skip spaces,
 * control characters, '_' and '-' only where the two strings differ, and they ignore case. The
 * only shared state is the lineSeparator field, which lineSeparatorValue fills.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;

public final class StringUtils {
   /**
    * Filled by lineSeparatorValue on use and read by appendNewLine.
    */
   static String lineSeparator;

   /**
    * Any char at or below ' ' counts as blank, control characters included. A zero length returns
    * true.
    */
   public static boolean isBlankRange(char[] content, int start, int length) {
      int i = start;

      for (int end = start + length; i < end; i++) {
         if (content[i] > ' ') {
            return false;
         }
      }

      return true;
   }

   // returns null when the range needs neither trimming nor collapsing
   public static String trimCollapse(char[] content, int start, int length) {
      int i = start;
      int last = start + length - 1;

      while (i <= last && content[i] == ' ') {
         i++;
      }

      if (i > last) {
         return "";
      } else {
         int j = last;

         while (j > i && content[j] == ' ') {
            j--;
         }

         // Looks for the first run of two spaces. A single space steps ix by 2 because the char
         // after it is known not to be a space. If no run is found, only trimming may be needed.
         int ix = i + 1;

         while (ix < j) {
            if (content[ix] != ' ') {
               ix++;
            } else {
               // ix < j holds here, so ix + 1 stays within the trimmed range.
               if (content[ix + 1] == ' ') {
                  break;
               }

               ix += 2;
            }
         }

         if (ix >= j) {
            return i == start && j == last ? null : new String(content, i, j - i + 1);
         } else {
            // Example: "a  b" gives i = 0 and j = 3. The scan stops at ix = 1, so "a" is copied,
            // then one space, then 'b', giving "a b".
            StringBuilder sb = new StringBuilder(j - i);
            int prefixLength = ix - i;
            sb.append(content, i, prefixLength);

            while (ix <= j) {
               char c = content[ix++];
               if (c == ' ') {
                  sb.append(' ');

                  // content[j] is not a space, because trailing spaces were trimmed, so this loop
                  // always stops by j.
                  do {
                     c = content[ix++];
                  } while (c == ' ');

                  sb.append(c);
               } else {
                  sb.append(c);
               }
            }

            return sb.toString();
         }
      }
   }

   public static boolean regionMatches(String str, char[] arr, int offset, int len) {
      // Strings of a different length never match, whatever the array holds.
      if (str.length() != len) {
         return false;
      } else {
         for (int i = 0; i < len; i++) {
            if (str.charAt(i) != arr[offset + i]) {
               return false;
            }
         }

         return true;
      }
   }

   // 65536 marks the end of a string; spaces, control characters, '_' and '-' are skipped on a mismatch
   public static boolean equalsIgnoreSeparators(String left, String right) {
      int leftLen = left.length();
      int rightLen = right.length();
      int leftIndex = 0;
      int rightIndex = 0;

      while (leftIndex < leftLen || rightIndex < rightLen) {
         int leftChar;
         if (leftIndex >= leftLen) {
            leftChar = 65536;
         } else {
            leftChar = left.charAt(leftIndex++);
         }

         int rightChar;
         if (rightIndex >= rightLen) {
            rightChar = 65536;
         } else {
            rightChar = right.charAt(rightIndex++);
         }

         // Equal characters, separators included, match directly. Example: "utf-8" against "UTF8":
         // each letter pair differs only in case, then '-' meets '8', the left side skips '-' to
         // reach '8', and the result is true.
         if (leftChar != rightChar) {
            // 65536 is above 32 and is neither '_' nor '-', so these skip loops stop at the end of
            // a string.
            while (leftChar <= 32 || leftChar == 95 || leftChar == 45) {
               leftChar = leftIndex >= leftLen ? 65536 : left.charAt(leftIndex++);
            }

            while (rightChar <= 32 || rightChar == 95 || rightChar == 45) {
               rightChar = rightIndex >= rightLen ? 65536 : right.charAt(rightIndex++);
            }

            if (leftChar != rightChar) {
               if (rightChar == 65536) {
                  return true;
               }

               if (leftChar == 65536) {
                  return false;
               }

               char leftLowerChar = Character.toLowerCase((char)leftChar);
               char rightLowerChar = Character.toLowerCase((char)rightChar);
               if (leftLowerChar != rightLowerChar) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   public static boolean equalsIgnoreSeparatorsAscii(String left, String right) {
      int leftLen = left.length();
      int rightLen = right.length();
      int leftIndex = 0;
      int rightIndex = 0;

      while (leftIndex < leftLen || rightIndex < rightLen) {
         int leftChar;
         if (leftIndex >= leftLen) {
            leftChar = 65536;
         } else {
            leftChar = left.charAt(leftIndex++);
         }

         int rightChar;
         if (rightIndex >= rightLen) {
            rightChar = 65536;
         } else {
            rightChar = right.charAt(rightIndex++);
         }

         if (leftChar != rightChar) {
            while (leftChar <= 32 || leftChar == 95 || leftChar == 45) {
               leftChar = leftIndex >= leftLen ? 65536 : left.charAt(leftIndex++);
            }

            while (rightChar <= 32 || rightChar == 95 || rightChar == 45) {
               rightChar = rightIndex >= rightLen ? 65536 : right.charAt(rightIndex++);
            }

            if (leftChar != rightChar) {
               // If either string has ended while the other still has a character left, the method
               // returns false.
               if (leftChar != 65536 && rightChar != 65536) {
                  char leftLowerChar;
                  // Below 127 only 'A' to 'Z' are lowered, by adding 32. Other characters use
                  // Character.toLowerCase.
                  if (leftChar >= 127) {
                     leftLowerChar = Character.toLowerCase((char)leftChar);
                  } else {
                     leftLowerChar = (char)leftChar;
                     if (leftChar <= 90 && leftChar >= 65) {
                        leftLowerChar = (char)(leftChar + 32);
                     }
                  }

                  char rightLowerChar;
                  if (rightChar >= 127) {
                     rightLowerChar = Character.toLowerCase((char)rightChar);
                  } else {
                     rightLowerChar = (char)rightChar;
                     if (rightChar <= 90 && rightChar >= 65) {
                        rightLowerChar = (char)(rightChar + 32);
                     }
                  }

                  if (leftLowerChar == rightLowerChar) {
                     continue;
                  }
               }

               return false;
            }
         }
      }

      return true;
   }

   /**
    * Reads line.separator once and keeps it in lineSeparator. If reading the property throws, "\n"
    * is stored and returned instead.
    */
   private static String lineSeparatorValue() {
      String value = lineSeparator;
      if (value == null) {
         try {
            value = System.getProperty("line.separator");
            lineSeparator = value == null ? "\n" : value;
         } catch (Throwable e) {
            lineSeparator = value = "\n";
         }
      }

      return value;
   }

   public static String join(Collection<?> values, String separator, String finalSeparator) {
      // Example: [a, b, c] with ", " and " and " gives "a, b and c". Two values give "a and b",
      // because the second value is already the last one.
      if (finalSeparator == null) {
         finalSeparator = separator;
      }

      int count = values.size();
      // The builder capacity is a guess of 8 chars per value plus 16. The builder grows if that is
      // too small.
      StringBuilder sb = new StringBuilder((count << 3) + 16);
      int index = 0;
      Iterator<?> iterator = values.iterator();

      while (iterator.hasNext()) {
         Object value = iterator.next();
         if (index != 0) {
            if (index == count - 1) {
               sb.append(finalSeparator);
            } else {
               sb.append(separator);
            }
         }

         index++;
         sb.append(value);
      }

      return sb.toString();
   }

   public static void appendNewLine(StringBuilder sb) {
      sb.append(lineSeparatorValue());
   }

   /**
    * Returns the input unchanged when every char is a letter or digit. Otherwise the leading run
    * of letters and digits is kept as it is, and after it every other character is dropped and
    * each remaining letter is uppercased. For example, "ab-cd" becomes "abCD".
    */
   public static String toCamelCase(String input) {
      int length = input.length();
      int index = 0;

      while (index < length) {
         char c = input.charAt(index);
         if (c <= ' ' || !Character.isLetterOrDigit(c)) {
            break;
         }

         index++;
      }

      if (index == length) {
         return input;
      } else {
         StringBuilder sb = new StringBuilder();
         if (index > 0) {
            sb.append(input.substring(0, index));
         }

         while (index < length) {
            char c = input.charAt(index);
            if (c > ' ' && Character.isLetterOrDigit(c)) {
               c = Character.toUpperCase(c);
               sb.append(c);
            }

            index++;
         }

         return sb.toString();
      }
   }

   /**
    * Chars at or below ' ' count as blank, and an empty string returns true.
    */
   public static boolean isBlank(String input) {
      int length = input.length();

      for (int i = 0; i < length; i++) {
         if (input.charAt(i) > ' ') {
            return false;
         }
      }

      return true;
   }
}
