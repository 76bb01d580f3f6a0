/*
 * An InkChannel whose newElement creates a FlagArray for the given style index.
 */
package app.core;

public final class GlyphFactory extends InkChannel
{
	public GlyphFactory(int index)
	{
		super(index);
	}

	@Override
	public final FontMarker newElement(int styleIndex)
	{
		return new FlagArray(styleIndex);
	}
}
