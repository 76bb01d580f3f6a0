/*
 * Fixes the base format's arguments: parenthesis characters, '.' and 2.
 */
package app.layout2;

final class DecimalStyleFormat extends NumberFormatBase {

	DecimalStyleFormat() {
		super(ParenChars.PARENS, '.', 2);
	}

}
