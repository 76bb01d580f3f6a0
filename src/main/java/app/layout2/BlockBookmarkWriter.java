package app.layout2;

/**
 * Groups consecutive paragraphs that carry the same visible borders, as Word draws them: one box
 * around the group. The group is written as a div with the outer borders, and each paragraph gets
 * a padding mode (getState) for CssStyleFactory: 0 a paragraph on its own, 1 the first, 2 a middle
 * and 3 the last paragraph of a group.
 */
final class BlockBookmarkWriter
{
	private final HtmlWriter writer;
	private final ListBlockWriter lists;
	private int state;
	private boolean groupOpen;

	BlockBookmarkWriter(HtmlWriter writer, ListBlockWriter lists)
	{
		this.writer = writer;
		this.lists = lists;
	}

	/** The padding mode of the paragraph being written. */
	final int getState()
	{
		return state;
	}

	/** Works out the paragraph's place in its border group, opening the group at its first paragraph. */
	final void beginBlock(StyledBox box, DocumentProperties props, boolean roundTrip)
	{
		boolean withPrevious = isSameGroup(box.getPreviousSibling(), box);
		boolean withNext = isSameGroup(box, box.getNextSibling());
		if (!withPrevious)
			state = withNext ? 1 : 0;
		else
			state = withNext ? 2 : 3;

		if (state == 1 || (state != 0 && !groupOpen))
			openGroup(box, roundTrip);
	}

	/** Closes the group after its last paragraph. */
	final void endBlock(StyledBox box)
	{
		if (groupOpen && (state == 3 || state == 0))
			closeGroup();
		state = 0;
	}

	/** Closes an open group before the output is split into a new part. */
	final void closeAll()
	{
		if (groupOpen)
			closeGroup();
		state = 0;
	}

	/** Opens the group again in the new part when the paragraph continues one. */
	final void reopen(StyledBox block, boolean roundTrip)
	{
		if (isSameGroup(block.getPreviousSibling(), block))
			openGroup(block, roundTrip);
	}

	private void openGroup(StyledBox box, boolean roundTrip)
	{
		lists.closeList();
		writer.getHtmlBuilder().openNode("div", 0);
		CssStyleSheet2 style = new CssStyleSheet2();
		BorderStyles.writeCellBorders(style, box.getBorders(), roundTrip);
		writer.getElementRenderer().emitStyle(style);
		groupOpen = true;
	}

	private void closeGroup()
	{
		writer.getHtmlBuilder().appendText("div");
		groupOpen = false;
	}

	/** Two neighbouring paragraphs are in one group when both have visible borders and they match. */
	private static boolean isSameGroup(Node2 first, Node2 second)
	{
		if (!(first instanceof StyledBox) || !(second instanceof StyledBox))
			return false;
		BorderSet2 a = ((StyledBox) first).getBorders();
		BorderSet2 b = ((StyledBox) second).getBorders();
		if (!a.hasAnyVisible() || !b.hasAnyVisible())
			return false;
		java.util.Iterator<LineFormat> ia = a.iterator();
		java.util.Iterator<LineFormat> ib = b.iterator();
		while (true)
		{
			boolean hasA = ia.hasNext();
			boolean hasB = ib.hasNext();
			if (hasA != hasB)
				return false;
			if (!hasA)
				return true;
			if (!ia.next().isSameAs(ib.next()))
				return false;
		}
	}
}
