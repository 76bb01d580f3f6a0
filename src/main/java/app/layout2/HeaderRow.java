package app.layout2;

final class HeaderRow
{
	private HtmlElement row;

	private BorderSet3 format;

	private ComputedStyle he;

	HeaderRow(HtmlElement row, ComputedStyle he)
	{
		this.row = row;
		// The trim span is read once, when the row is created.
		this.format = BorderSet3.read(he, false);
		this.he = he;
	}

	/** 
	 * <c>true</c> if this row is in the &lt;thead&gt; section.
	 */
	final boolean isThead()
	{
		// Exact, case-sensitive comparison of the tag name.
		return "thead".equals(row.getTagName());
	}

	/** 
	 * Gets the trim span for this row.
	 */
	final BorderSet3 getFormat()
	{
		return format;
	}

	/** 
	 * Gets the row element.
	 */
	final HtmlElement getRow()
	{
		return row;
	}

	/** 
	 * Gets the style sheet.
	 */
	public final ComputedStyle getHe()
	{
		return he;
	}
}
