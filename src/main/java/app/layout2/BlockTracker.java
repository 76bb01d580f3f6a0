package app.layout2;

import app.core.IntStack;

/**
 * The blocks a CSS token scan is inside: a stack of the closing token types of the blocks opened
 * so far ((, [ and { each wait for their own closer), the innermost on top.
 *
 * @see CssRuleParser
 */
final class BlockTracker
{
	private final IntStack endTypes = new IntStack();

	/** True when every opened block has been closed again. */
	final boolean isDone()
	{
		return endTypes.size() == 0;
	}

	/** The closing token type of the innermost open block; only valid while not done. */
	final int getEndType()
	{
		return endTypes.peek();
	}

	/** Closes the innermost open block. */
	final void close()
	{
		endTypes.pop();
	}

	/** Opens a block that ends at a token of the given type. */
	final void push(int endType)
	{
		endTypes.push(endType);
	}
}
