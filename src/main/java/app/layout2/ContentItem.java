/*
 * Holds a mutable title, count, enabled flag, style and options pair on top of NamedRule. Each is
 * read and set without checks.
 */
package app.layout2;

class ContentItem extends NamedRule
{
	/** 
	 * Gets the style.
	 */
	final PreferredWidth getStyle()
	{
		return style;
	}

	final void setStyle(PreferredWidth value)
	{
		style = value;
	}

	final void setTitle(String title)
	{
		this.title = title;
	}

	final void setEnabled(boolean newRule)
	{
		enabled = newRule;
	}

	final boolean isEnabled()
	{
		return enabled;
	}

	final int getCount()
	{
		return count;
	}

	final void setCount(int value)
	{
		count = value;
	}

	final String getTitle()
	{
		return title;
	}

	final StylePair getOptions()
	{
		return options;
	}

	private String title;
	private int count;

	/**
	 * Starts false until setEnabled is called.
	 */
	private boolean enabled = false;

	String label;

	String note;

	private PreferredWidth style = PreferredWidth.AUTO;
	/**
	 * There is no setter, so getOptions always returns this same StylePair, created with the item.
	 */
	private StylePair options = new StylePair();

}
