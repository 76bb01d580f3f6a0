/*
 * Resolves a StyleSet against its column context only when a getter first needs it. Fill, stroke
 * and layout are then all read from that one cached ResourceSnapshot.
 */
package app.layout2;

final class LazyStyleSource
{
	private ResourceSnapshot style;
	private StyleSet source;
	private ColumnSource context;

	LazyStyleSource(StyleSet source, ColumnSource context)
	{
		this.source = source;
		this.context = context;
	}

	private ResourceSnapshot loadStyle()
	{
		// A null from resolveEffect is not cached, so every later call tries the resolution again.
		// A null source makes every getter return null.
		if (style == null && source != null)
		{
			style = source.resolveEffect(context);
		}
		return style;
	}

	public final GraphicsState3 getFill()
	{
		// loadStyle runs twice here, but it resolves only once after the first call has cached a
		// non-null snapshot.
		return loadStyle() == null ? null : loadStyle().getGraphicsState();
	}

	public final StyleSnapshot getStroke()
	{
		return loadStyle() == null ? null : loadStyle().getStyleSnapshot();
	}

	public final StyleCollection2 getLayout()
	{
		return loadStyle() == null ? null : loadStyle().getStyles();
	}
}
