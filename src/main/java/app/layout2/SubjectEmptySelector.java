package app.layout2;

/**
 * Implements the {@code :empty} CSS pseudoclass: an element without children, neither elements
 * nor text.
 */
final class SubjectEmptySelector extends SpacingBase
{
	@Override
	protected final String getName()
	{
		return "empty";
	}

	@Override
	final String toSelectorText()
	{
		return ":empty";
	}

	@Override
	final boolean matches(NamedNode node, int structuralEventDepth)
	{
		return node.getFirstChild() == null;
	}
}
