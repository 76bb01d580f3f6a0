/*
 * Serves a character cursor over a formatted code point. Each matches call replaces the buffer
 * with the formatted value plus ';' and rewinds it. current then yields its chars one by one.
 */
package app.core;

final class CodePointBuffer extends CharCursor
{
	private String buffer = "";
	private int position;

	private boolean loadCodePoint(int codePoint)
	{
		this.buffer = "" + IntFormat.formatIntPad0Blank(codePoint) + ";";
		this.position = 0;
		return true;
	}

	@Override
	public final int length()
	{
		// The number of chars not yet returned by current.
		return this.buffer.length() - this.position;
	}

	@Override
	public final boolean isEmpty()
	{
		// Steps back one char and reports true when that was possible; at position 0 it stays at 0
		// and returns false.
		if (--this.position >= 0)
			return true;

		this.position = 0;
		return false;
	}

	@Override
	public final char current()
	{
		if (this.position < this.buffer.length())
		{
			final var result = this.buffer.charAt(this.position);
			++this.position;
			return result;
		}

		// Past the end it returns '\0' and does not advance.
		return '\0';
	}

	@Override
	public final boolean matchesRange(char from, char to)
	{
		return this.loadCodePoint(CodePoints.toCodePoint(from, to));
	}

	@Override
	public final boolean matches(char ch)
	{
		return this.loadCodePoint(ch);
	}
}
