package app.core;

public final class GlyphFactory extends Node
{
	public GlyphFactory(int index)
	{
		super(index);
	}

	@Override
	public final FontMarker createMarker(int styleIndex)
	{
		return new FlagArray(styleIndex);
	}
}
