/*
 * Static string and environment helpers: zero-padded hex and decimal text through a left pad that
 * truncates from the left, tests for newlines and whitespace, a part-by-part comparison of a
 * required Java version with the running one, and checks of system properties.
 */
package app.core;

public class TextUtil {
   /**
    * Lower-case hex, kept to its last two digits: 5 gives "05" and 0x1AB gives "ab".
    */
   public static String toHexByte(int value) {
      return padLeft(Integer.toHexString(value), 2);
   }

   /**
    * Only "\n" and "\r\n" count.
    */
   public static boolean isNewline(String str) {
      if (str == null) return false;
      else if (str.length() == 1) return str.charAt(0) == '\n';
      else return str.length() == 2 && str.charAt(0) == '\r' && str.charAt(1) == '\n';
   }

   /**
    * True for an empty string and for strings whose every char CharUtils.isWhitespace accepts;
    * false for null or any other char.
    */
   public static boolean isValidName(String str) {
      if (str == null) return false;

      for (int i = 0; i < str.length(); ++i) {
         if (!CharUtils.isWhitespace(str.charAt(i))) return false;
      }

      return true;
   }

   /**
    * Splits both versions on '.' or, when no dot remains, '_', and compares the parts left to
    * right. Parts are compared as numbers when both parse, otherwise as strings. Returns true at
    * the first part where the running version is lower, false at the first numeric part where it
    * is higher, and false once either string runs out. For
    * example, a required "1.8.0_200" against a running "1.8.0_151" is true at 151 < 200.
    */
   public static boolean isVersionLess(String jdkVersion) {
      String currentVersion = getJavaVersion();
      int index1 = 0;
      int index2 = 0;

      while (index1 < jdkVersion.length() && index2 < currentVersion.length()) {
         int nextIndex1 = jdkVersion.indexOf('.', index1);
         // A later '.' wins over '_', so "1.8.0_151" splits into 1, 8, then "0_151", which has no
         // dot and splits at '_' into 0 and 151.
         if (nextIndex1 < 0) {
            nextIndex1 = jdkVersion.indexOf('_', index1);
            if (nextIndex1 < 0) {
               nextIndex1 = jdkVersion.length();
            }
         }

         int nextIndex2 = currentVersion.indexOf('.', index2);
         if (nextIndex2 < 0) {
            nextIndex2 = currentVersion.indexOf('_', index2);
            if (nextIndex2 < 0) {
               nextIndex2 = currentVersion.length();
            }
         }

         String jdkPartStr = jdkVersion.substring(index1, nextIndex1);
         index1 = nextIndex1 + 1;
         String currentPartStr = currentVersion.substring(index2, nextIndex2);
         index2 = nextIndex2 + 1;
         Integer jdkPart = null;
         Integer currentPart = null;
         boolean jdkPartIsInt = false;
         boolean currentPartIsInt = false;

         try {
            currentPart = Integer.parseInt(currentPartStr);
            currentPartIsInt = true;
         } catch (NumberFormatException ignored) {
         }

         try {
            jdkPart = Integer.parseInt(jdkPartStr);
            jdkPartIsInt = true;
         } catch (NumberFormatException ignored) {
         }

         // When either part is not a number, a string compare decides. A part that is greater as a
         // string does not stop the loop; comparison moves on to the next part.
         if (jdkPartIsInt && currentPartIsInt) {
            if (currentPart < jdkPart) return true;
            if (currentPart > jdkPart) return false;
         } else if (currentPartStr.compareTo(jdkPartStr) < 0) {
            return true;
         }
      }

      return false;
   }

   public static boolean isNonEmpty(String text) {
      return text != null && text.length() > 0;
   }

   public static String toPaddedString(int value, int places) {
      // Keeps only the last places digits: (7,3) gives "007" and (1234,2) gives "34".
      assert places > 0;

      String str = Integer.toString(value);
      return padLeft(str, places);
   }

   public static String getJavaVersion() {
      // Upper-cased, while the argument to isVersionLess is compared as given.
      return System.getProperty("java.version").toUpperCase();
   }

   /**
    * Shorter strings get leading '0's and longer ones keep their rightmost length chars.
    */
   private static String padLeft(String str, int length) {
      int strlen = str.length();
      if (strlen == length) return str;
      else if (strlen < length) return StringUtils2.repeat('0', length - strlen) + str;
      else return str.substring(strlen - length, strlen);
   }

   public static boolean isAndroid() {
      return System.getProperty("java.runtime.name").startsWith("Android");
   }

   public static boolean isWindows() {
      return System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") >= 0;
   }
}
