package app.layout2;

/**
 * The load options of a nested import (a CHM archive's HTML pages, say): a copy of the options
 * the outer load was given, so the inner readers can neither change nor lose them. A wrapper is
 * not wrapped again.
 */
final class LoadOptionsWrapper extends LoadOptions implements ImportHost
{
	LoadOptionsWrapper(final LoadOptions options)
	{
		super(options);
	}

	/**
	 * The options the nested readers load with: this copy.
	 */
	@Override
	public final LoadOptions getLoadOptions()
	{
		return this;
	}
}
