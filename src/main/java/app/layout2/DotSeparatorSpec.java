/*
 * Configures LetterNumbering with ParenChars.openChars, the character '.' and 3.
 */
package app.layout2;

final class DotSeparatorSpec extends LetterNumbering
{
	DotSeparatorSpec()
	{
		super(ParenChars.openChars, '.', 3);
	}
}
