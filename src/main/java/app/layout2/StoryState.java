package app.layout2;

/**
 * Checks the list numbering of the paragraphs while a document is saved. A list item whose own list
 * id names no list of the document (left behind when a list was removed or a fragment was copied
 * in without its lists) loses that id, so the saved file refers to no missing list; one warning
 * tells of it at the end.
 */
final class StoryState
{
	private final ListCollection lists;
	private final SheetCalcState context;
	private final EventHandler warnings;
	private int danglingCount;

	StoryState(ListCollection lists, SheetCalcState context, EventHandler warnings)
	{
		this.lists = lists;
		this.context = context;
		this.warnings = warnings;
	}

	/**
	 * Checks one list paragraph: a local list id (1120) with no list behind it is removed.
	 */
	void trackParagraph(StyledBox paragraph)
	{
		Object listId = paragraph.getProps().getLocal(1120);
		if (!(listId instanceof Integer) || (Integer) listId == 0)
		{
			return;
		}

		if (this.lists.getPreviousList((Integer) listId) == null)
		{
			paragraph.getProps().removeProperty(1120);
			this.danglingCount++;
		}
	}

	/**
	 * Ends the check: reports the paragraphs that lost their list.
	 */
	void finish()
	{
		if (this.danglingCount != 0 && this.warnings != null && this.context != null)
		{
			this.warnings.handle(new FormatMapper(1, 17, this.danglingCount
					+ " list paragraph(s) referred to a list the document does not have; their numbering was removed."));
		}

		this.danglingCount = 0;
	}
}
