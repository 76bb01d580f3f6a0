/*
 * An emphasis delimiter run with a limit of 2 that yields an italic marker for length 1 and a bold
 * marker otherwise.
 */
package app.layout2;

abstract class PairRule extends LengthBoundNode
{
	protected PairRule(InlineDelimiterParser parser, int start)
	{
		super(parser, start);
	}

	@Override
	final boolean canMerge(EdgeNode right)
	{
		if (!super.canMerge(right))
			return false;

		// With char class 3 on either side, lengths 1 and 2 (sum 3) cannot merge, but 1 and 1 can.
		return (this.getCharClass() != 3 && right.getCharClass() != 3)
			|| ((this.getLength() + right.getLength()) % 3 != 0);
	}		

	@Override
	protected final int getLimit()
	{
		return 2;
	}

	@Override
	final ContentNode2 getTypeInfo()
	{
		// Length 1 yields ItalicRunMarker; any other length yields BoldRunMarker.
		if (this.getLength() == 1)
			return new ItalicRunMarker();
		else
			return new BoldRunMarker();
	}
}
