package app.layout2;

import app.core.IntRect;
import java.util.ArrayList;

/**
 * Locates the span a floating box may take along the vertical axis of its rectangle. The
 * rectangles other boxes already take are avoided; in a vertical layout a range bounds the span.
 * Subclasses decide how a start is adjusted, how long the span is and where the box may go.
 * Same scheme as {@link WrapLayoutBase}.
 */
abstract class SpanLocatorBase
{
	private final LayoutBox2 layoutBox;
	private final IntRect rect;
	private final ArrayList<IntRect> rects = new ArrayList<IntRect>();
	private Interval range;

	SpanLocatorBase(LayoutBox2 layoutBox, IntRect rect)
	{
		this.layoutBox = layoutBox;
		this.rect = rect;
	}

	final LayoutBox2 getLayoutBox()
	{
		return this.layoutBox;
	}

	/** The box's rectangle at its current place. */
	final IntRect getRect()
	{
		return this.rect;
	}

	/** The x of the box's rectangle, kept when the box moves along the vertical axis. */
	final int getOrigin()
	{
		return this.rect.getX();
	}

	/** The rectangles other boxes already take. */
	final ArrayList<IntRect> getRects()
	{
		return this.rects;
	}

	/**
	 * What the box's vertical position is measured from (its style's position mode): 0 margin,
	 * 1 page, 2 paragraph, 3 line, ...
	 */
	final int getMode()
	{
		return this.layoutBox.getStyle().getPositionMode();
	}

	/** True in a vertical layout, where getRange bounds the span. */
	final boolean isVertical()
	{
		return this.range != null;
	}

	/** The range bounding the span in a vertical layout, else null. */
	final Interval getRange()
	{
		return this.range;
	}

	protected abstract int adjustStart(int start);

	protected abstract int computeLength(int start);

	/** The span the box takes inside poll, or null when it has none. */
	protected abstract Interval resolveTrackedSpan(BlockBox poll);

	/** The span used when resolveTrackedSpan gives none: the remaining height of poll. */
	protected Interval resolveFallbackSpan(BlockBox poll)
	{
		return Interval.ofRemainingHeight(poll);
	}

	/** The packed point the box is placed at for a packed position. */
	protected abstract long positionOf(long position);

	protected abstract boolean isWithinEnd(int start, int length);

	protected abstract boolean fitsWithin(int start, int length);
}
