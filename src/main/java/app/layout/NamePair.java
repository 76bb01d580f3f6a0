/*
 * Holds two strings set at construction and read through package-private getters.
 */
package app.layout;

public class NamePair {
   protected String first;
   protected String second;

   NamePair(String first, String second) {
      this.first = first;
      this.second = second;
   }

   String getFirst() {
      return this.first;
   }

   String getSecond() {
      return this.second;
   }
}
