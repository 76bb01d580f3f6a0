package app.layout2;

import app.core.ElementOptions;

/**
 * The layout options of a fixed-page save (SaveOptions): whether the content is laid out floating
 * (ElementBase.isFloating) and the document information written with the pages.
 */
public class Handle
{
	private boolean enabled;
	private ElementOptions hints;

	/**
	 * Whether the content is laid out floating; false unless set.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * The document information written with the pages; null gives empty information.
	 */
	public ElementOptions getHints()
	{
		return hints;
	}

	public void setHints(ElementOptions hints)
	{
		this.hints = hints;
	}
}
