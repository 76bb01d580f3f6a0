/*
 * Pairs an element with a flag that is true unless its parent's computed caption-side is bottom.
 */
package app.layout2;

final class CaptionSideState
	{
		private HtmlElement style;

		private boolean captionSideFlag;

		final HtmlElement getStyle ()
			{
				return style;
			}

		final boolean isCaptionSideFlag ()
			{
				return captionSideFlag;
			}

		CaptionSideState (HtmlElement style, ComputedStyle parentStyle)
			{
				this.style = style;
				Declaration property = parentStyle.getProperty ("caption-side");
				// A missing caption-side declaration counts as not bottom, so the flag defaults to
				// true.
				captionSideFlag = property == null || !property.getValue ().matchesSingle (CssValue.BOTTOM);
			}
	}
