/*
 * Holds two strings that are set in the constructor and read back only through getters.
 */
package app.layout2;

final class NamePair3 
{
	 private String first;
	 private String second;
	 NamePair3(String first, String second) {
		 this.first = first;
		 this.second = second;
	 }
	  final String getSecond() {
		  return second;
	 }
	  final String getFirst() {
		  return first;
	 }
}
