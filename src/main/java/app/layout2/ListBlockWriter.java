package app.layout2;

import java.util.ArrayList;

/**
 * Writes list paragraphs of an HTML export as items of ul and ol elements. An item of the same list
 * and level continues the open list; a deeper level opens a nested list; a lower level or another
 * list closes lists down to it. As a record handler it is also told about paragraphs that are no
 * list items, which end the open lists.
 */
final class ListBlockWriter extends AbstractRecordHandler
{
	private final HtmlSaveOptions options;
	private final TextDirectionWriter directionWriter;
	private final HtmlWriter writer;
	private final TocBuilder toc;

	/** The open lists, innermost last. */
	private final ArrayList<OpenList> openLists = new ArrayList<OpenList>();
	private boolean itemOpen;

	ListBlockWriter(HtmlSaveOptions options, TextDirectionWriter directionWriter, HtmlWriter writer,
			ListNumberingWriter blockWriter, Writer2 textWriter, RevisionWriter revisionWriter,
			CssRuleCollection rules, TocBuilder toc, NodeBatch pendingNodes)
	{
		this.options = options;
		this.directionWriter = directionWriter;
		this.writer = writer;
		this.toc = toc;
	}

	/** Whether a list item is open. */
	final boolean isInListItem()
	{
		return itemOpen;
	}

	/**
	 * Opens the list item of the paragraph, opening or closing lists so that the innermost open
	 * list is the paragraph's list at its level. paddingMode is the paragraph's place in a border
	 * group; a hidden paragraph's item is written with display none.
	 */
	final void writeParagraph(StyledBox box, DocumentProperties props, int paddingMode, boolean visible)
	{
		ParagraphFormat format = box.getLinkedGroup(false);
		int listId = box.resolveProperty(1120, 1);
		int level = format == null ? 0 : format.getNumberingLevel();
		boolean bulleted = format != null && ListStyleUtil.isBulleted(ListStyleUtil.numberingFormat(format));

		endListItem();
		while (!openLists.isEmpty())
		{
			OpenList top = openLists.get(openLists.size() - 1);
			if (top.level < level || (top.level == level && top.listId == listId))
				break;
			closeInnermost();
		}
		if (openLists.isEmpty() || openLists.get(openLists.size() - 1).level < level)
			openList(listId, level, bulleted, format);

		MarkupTreeBuilder markup = writer.getHtmlBuilder();
		markup.openNode("li", 0);
		itemOpen = true;
		if (toc != null)
			toc.addNavPoint(box, props);
		directionWriter.writeNodeDirection(box, props);
		writer.getElementRenderer().renderBlock(box, props, false, paddingMode, true);
		if (!visible)
		{
			CssStyleSheet2 hidden = new CssStyleSheet2();
			hidden.addTextProperty("display", "none");
			writer.getElementRenderer().emitStyle(hidden);
		}
	}

	/** Closes the open list item. */
	final void endListItem()
	{
		if (itemOpen)
		{
			writer.getElementRenderer().popOffset();
			writer.getHtmlBuilder().appendText("li");
			itemOpen = false;
		}
	}

	/** Closes the open item and every open list. */
	final void closeList()
	{
		endListItem();
		while (!openLists.isEmpty())
			closeInnermost();
	}

	private void openList(int listId, int level, boolean bulleted, ParagraphFormat format)
	{
		String tag = bulleted ? "ul" : "ol";
		writer.getHtmlBuilder().openNode(tag, 0);
		CssStyleSheet2 style = new CssStyleSheet2();
		style.addTextProperty("list-style-type", bulleted ? "disc" : listStyleType(format == null ? 0 : format.getKind()));
		style.setNumeric("margin-top", 0.0, 4);
		style.setNumeric("margin-bottom", 0.0, 4);
		if (options.isExportEnabled())
			style.addTextProperty("-aw-list-level-number", Integer.toString(level));
		writer.getElementRenderer().emitStyle(style);
		openLists.add(new OpenList(listId, level, tag));
	}

	private void closeInnermost()
	{
		OpenList top = openLists.remove(openLists.size() - 1);
		writer.getHtmlBuilder().appendText(top.tag);
	}

	/** The CSS list style of a Word number style: roman and letter styles, decimal otherwise. */
	private static String listStyleType(int numberStyle)
	{
		switch (numberStyle)
		{
			case 1:
				return "upper-roman";
			case 2:
				return "lower-roman";
			case 3:
				return "upper-alpha";
			case 4:
				return "lower-alpha";
			case 22:
				return "decimal-leading-zero";
			default:
				return "decimal";
		}
	}

	@Override
	protected final boolean accept(StyledBox box, DocumentProperties props)
	{
		return box.isListItem();
	}

	@Override
	final void reset()
	{
		closeList();
	}

	@Override
	protected final void onMatch(StyledBox box, DocumentProperties props, int paragraphIndex)
	{
		writeParagraph(box, props, 0, true);
	}

	@Override
	protected final void onMismatch(StyledBox box, DocumentProperties props, int paragraphIndex, boolean inTable)
	{
		// A paragraph that is no list item has already ended the lists through reset.
	}

	private static final class OpenList
	{
		final int listId;
		final int level;
		final String tag;

		OpenList(int listId, int level, String tag)
		{
			this.listId = listId;
			this.level = level;
			this.tag = tag;
		}
	}
}
