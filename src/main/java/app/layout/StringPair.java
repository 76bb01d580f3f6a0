/*
 * Pair of two strings handed straight to the NamePair constructor.
 */
package app.layout;

public class StringPair extends NamePair {

	StringPair(String key, String value) {
		super(key, value);
	}

}
