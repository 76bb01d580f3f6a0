package app.layout2;

/** 
 * Represents a property filter on the name property.
 */
final class TextMatcher implements NodeFilter
{
	/** 
	 * Returns <c>true</c> if no name is set or the name equals this filter's text.
	 */
	@Override
	public final boolean accepts( RepeatedCellState obj)
	{
		// An object without a name always passes.
		return !obj.isNameSet() || app.core.StringUtils2.equalsNullSafe(text, obj.getName());
	}


	/** 
	 * Sets the name for this filter unless it is already set.
	 */
	@Override
	public final void apply(RepeatedCellState info)
	{
		if (!info.isNameSet())
		{
			// An existing name is kept, even if it differs from this filter's text.
			info.setName(text);
		}
	}

	private String text;

	/** 
	 * Creates a new <see cref="TextMatcher"/> instance.
	 */
	TextMatcher(String text)
	{
		this.text = text;
	}
}
