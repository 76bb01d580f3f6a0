package app.layout2;

import app.core.UriUtils;

/**
 * Collects a left and a right argument from two child destinations and,
 * when destination 95 ends, joins them into the alternate text of the shape.
 */
final class FieldCodeHandler3 extends DestinationState
{
	/** Text buffered from the left-hand argument destination. */
	private String leftArg;
	/** Text buffered from the right-hand argument destination. */
	private String rightArg;
	/** Shape whose alternate text is assembled from both arguments. */
	private ShapeBase shape;

	/**
	 * Constructs a handler for the given shape.
	 *
	 * @param reader the destination state context
	 * @param shape  the shape to receive the assembled text
	 */
	FieldCodeHandler3(DocumentModel reader, ShapeBase shape)
	{
		super(reader);
		this.shape = shape;
	}

	/**
	 * Buffers the accumulated string content for the left- or right-hand
	 * argument.
	 *
	 * @param text buffered text for the completed destination
	 */
	@Override
	final void onEnd(CssTokenBuffer text)
	{
		// Destination 97 fills the left argument and 96 the right. Destination 98 is accepted by
		// selectChild, but its text is not stored here.
		switch (getDestination().getIndex())
		{
			case 97:
				leftArg = text.getText();
				break;

			case 96:
				rightArg = text.getText();
		}
	}

	/**
	 * Joins the buffered left and right arguments and stores the result as
	 * the shape's alternate text when destination 95 ends.
	 */
	@Override
	final void flushPending()
	{
		if (getDestination().getIndex() == 95)
		{
			// If an argument destination never ended, its field is still null when the join runs.
			shape.setAlternateText(UriUtils.joinFragment(leftArg, rightArg));
		}
	}

	/**
	 * Handles destinations 96, 97 and 98 directly beneath this node.
	 */
	@Override
	final DestinationState selectChild(IndexedName2 index)
	{
		// Returning this keeps one handler for all three child destinations, so both buffered
		// arguments end up in the same object.
		switch (index.getIndex())
		{
			case 96:
			case 97:
			case 98:
				return this;

			default:
				return null;
		}
	}
}
