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

	/**
	 * No element child (getLast gives the first element child, as HtmlElement implements it) and
	 * no text (getValue gives the first text child's text).
	 */
	@Override
	final boolean matches(NamedNode node, int structuralEventDepth)
	{
		String text = node.getValue();
		return node.getLast() == null && (text == null || text.length() == 0);
	}
}
