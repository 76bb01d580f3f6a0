/*
 * Helpers that split dotted paths and check an index against a host's size.
 */
package app.layout2;

final class DotPathUtil {
   static boolean isValidIndex(PropertyHost host, int index) {
      return index >= 0 && index < host.getSize();
   }

   static String prefixBefore(String path, int index) {
      return path.substring(0, index + 0);
   }

   static int indexOfDot(String path, int from) {
      // 46 is '.', and the search starts one character past from.
      return path.indexOf(46, from + 1);
   }

   static String suffixAfter(String path, int index) {
      return index == -1 ? path : path.substring(index + 1);
   }
}
