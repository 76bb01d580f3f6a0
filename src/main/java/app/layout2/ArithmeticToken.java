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
		if (!matchesStart(input, startIndex))
		{
			return false;
		}

		if (getText().length() == 0)
		{
			return false;
		}

		// An indent above 3 is rejected.
		if (leadingWidth() > 3)
		{
			return false;
		}

		// If the token ends before the end of the input, its last character must be a symbol.
		if (startIndex + getText().length() < input.length() && !(app.core.CharUtils.isSymbol(getText().charAt(getText().length() - 1))))
		{
			return false;
		}

		setKind(3);
		// The operator is taken from the first character.
		setOperator(EscapeUtil.fromChar(getText().charAt(0)));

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
		int depth = leadingWidth() + Math.max(2, getWidth());
		if (!isEmpty() && getChild(0).getType() != 23)
		{
			depth += getChild(0).getDepth();
		}

		return depth;
	}
}
