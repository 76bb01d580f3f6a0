/*
 * Pairs a primary style with a secondary graphics state; both start null and are only stored and
 * returned.
 */
package app.layout2;

final class ElementState2
{
	private PrimaryStyle primaryStyle;
	private GraphicsState3 secondaryStyle;

	final void setSecondaryStyle(GraphicsState3 value)
	{
		secondaryStyle = value;
	}

	final void setPrimaryStyle(PrimaryStyle value)
	{
		primaryStyle = value;
	}

	final PrimaryStyle getPrimaryStyle()
	{
		return primaryStyle;
	}

	final GraphicsState3 getSecondaryStyle()
	{
		return secondaryStyle;
	}
}
