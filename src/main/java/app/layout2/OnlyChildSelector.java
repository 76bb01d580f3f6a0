package app.layout2;

/**
 * Implements the {@code :only-child} CSS pseudoclass.
 */
final class OnlyChildSelector extends SpacingBase
{
	/**
	 * Returns {@code "only-child"}.
	 *
	 * @return pseudoclass name
	 */
	@Override
	protected final String getName()
	{
		return "only-child";
	}

	/**
	 * Returns the string literal {@code ":only-child"}.
	 *
	 * @return selector text
	 */
	@Override
	final String toSelectorText()
	{
		// Keep this in step with getName, which returns the same name without the leading
		// colon.
		return ":only-child";
	}

	/**
	 * Returns {@code true} if {@code node} is the only child of its parent.
	 *
	 * @param node                        node to test
	 * @param structuralEventDepth        unused
	 *
	 * @return {@code true} if {@code node} is the sole child of its parent
	 */
	@Override
	final boolean matches(NamedNode node, int structuralEventDepth)
	{
		NamedNode parent = node.getFirstChild();

		if (parent == null)
		{
			return false;
		}

		NamedNode first = parent.getLast();

		if (first == null)
		{
			return false;
		}

		// The node fails to match when either lookup above returns null.
		return first.getParent() == null;
	}
}
