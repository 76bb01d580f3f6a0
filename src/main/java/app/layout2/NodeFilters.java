package app.layout2;

/**
 * Tests on layout entities used while a wrap layout measures its nodes.
 */
final class NodeFilters
{
	private NodeFilters()
	{
	}

	/**
	 * The index among the entity's children of its first page, column or section break, or -1
	 * when it holds none (or is no composite).
	 */
	static int indexOfBreak(LayoutEntity node)
	{
		CompositeLayoutEntity composite = node instanceof CompositeLayoutEntity ? (CompositeLayoutEntity)node : null;
		if (composite == null || composite.isEmpty())
		{
			return -1;
		}
		int index = 0;
		LayoutEntity child = composite.getFirstChild();
		while (child != null)
		{
			if (child instanceof BreakElement2 && isBreakCode(((BreakElement2)child).getTagCode()))
			{
				return index;
			}
			child = child.getNextSibling();
			index++;
		}
		return -1;
	}

	/**
	 * True for an entity that does not count as the node above: one not laid out yet, or the
	 * layout of a row's end node (see {@link LayoutNode5#isSkipped()}).
	 */
	static boolean isSkipped(LayoutEntity node)
	{
		if (!node.isLaidOut())
		{
			return true;
		}
		Object model = node.getModel();
		return model instanceof LayoutNode5 && ((LayoutNode5)model).isSkipped();
	}

	/** Page (10528, 21788), column (21779) and section (21857-21861) breaks. */
	private static boolean isBreakCode(int code)
	{
		return code == 10528 || code == 21779 || code == 21788 || (code >= 21857 && code <= 21861);
	}
}
