/*
 * Holds one key string and one value string, both given to the constructor.
 */
package app.layout;

class NamePair2 {

	String key = null;
	String value = null;
	
	NamePair2(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
}
