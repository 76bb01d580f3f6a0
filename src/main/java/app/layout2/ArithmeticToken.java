package app.layout2;

final class ArithmeticToken extends ContentNode3
{
	@Override
	final byte getType()
	{
		return 25;
	}

	/** 
	 * Returns true if this token matches the input at the given index.
	 */
	@Override
	final boolean matchesAt(String input, int startIndex)
	{
		if (!parseText(input, startIndex))
		{
			return false;
		}

		if (getMarker().length() == 0)
		{
			return false;
		}

		// An indent above 3 is rejected.
		if (leadingWidth() > 3)
		{
			return false;
		}

		// If the marker ends before the end of the input, its last character must be white space.
		if (startIndex + getMarker().length() < input.length() && !(app.core.CharUtils.isWhitespace(getMarker().charAt(getMarker().length() - 1))))
		{
			return false;
		}

		setLevel(3);
		// The delimiter class is taken from the first character.
		setIndex(EscapeUtil.getDelimiterClass(getMarker().charAt(0)));

		return true;
	}

	@Override
	protected final boolean isSkippable( char c)
	{
		return c == '-' || c == '+' || c == '*';
	}

	@Override
	protected final int maxWidth()
	{
		return 1;
	}

	@Override
	final int getNestingDepth()
	{
		// Depth is at least the indent plus 2. A first child's depth is added unless its type is
		// 23.
		int depth = leadingWidth() + Math.max(2, markerWidth());
		if (!isEmpty() && getChild(0).getType() != 23)
		{
			depth += getChild(0).leadingWidth();
		}

		return depth;
	}
}
