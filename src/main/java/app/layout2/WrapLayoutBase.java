package app.layout2;

import app.core.IntRect;
import java.util.ArrayList;

/**
 * Places a floating box along one axis of an area. Positions are read along the area's vertical
 * axis: a position x puts the box's rectangle at that y, keeping the area's x (the anchor's origin)
 * and size. Areas already taken by other boxes are avoided; a limit, when set, bounds the
 * positions. Subclasses decide how a position is clamped, where the box may flow and when it
 * wraps.
 */
abstract class WrapLayoutBase
{
	/** The point the box is anchored at: origin is the area's x, position its y. */
	static final class AreaAnchor
	{
		private final int origin;
		private final int position;

		AreaAnchor(int origin, int position)
		{
			this.origin = origin;
			this.position = position;
		}

		final int getOrigin()
		{
			return this.origin;
		}

		final int getPosition()
		{
			return this.position;
		}
	}

	private final LayoutBox2 box;
	private final IntRect area;
	private final AreaAnchor anchor;
	private final ArrayList<IntRect> occupiedAreas = new ArrayList<IntRect>();
	private Interval limit;

	WrapLayoutBase(LayoutBox2 box, IntRect area)
	{
		this.box = box;
		this.area = area;
		this.anchor = new AreaAnchor(area.getX(), area.getY());
	}

	final LayoutBox2 getBox()
	{
		return this.box;
	}

	final AreaAnchor getAnchor()
	{
		return this.anchor;
	}

	/** The box's extent along the positioning axis (the area's height). */
	final int getWidth()
	{
		return this.area.getHeight();
	}

	/** The box's extent across the positioning axis (the area's width). */
	final int getHeight()
	{
		return this.area.getWidth();
	}

	/** The rectangles other boxes already take; a placement overlapping one is moved off it. */
	final ArrayList<IntRect> getOccupiedAreas()
	{
		return this.occupiedAreas;
	}

	final boolean hasLimit()
	{
		return this.limit != null;
	}

	/** The range positions must stay in, or null when there is none (see hasLimit). */
	final Interval getLimit()
	{
		return this.limit;
	}

	/**
	 * What the box's horizontal position is measured from (its style's anchor mode): 0 margin,
	 * 1 page, 2 column, 3 character, 4 left margin, 5 right margin, 6 inside and 7 outside margin.
	 */
	final int getRelation()
	{
		return this.box.getStyle().getAnchorMode();
	}

	/** The lowest position at or after x the box may take. */
	protected abstract int clampLeft(int x);

	/** The highest end the box may reach when placed at x. */
	protected abstract int clampRight(int x);

	/** Whether x lies in the area along the positioning axis. */
	protected boolean isSupportedAt(int x)
	{
		return x >= this.area.getTop() && x <= this.area.getBottom();
	}

	/** The range the box flows in inside host, or null when it does not flow. */
	protected abstract Interval computeFlow(BlockBox host);

	/** The range across the positioning axis the box may take inside host: the host's bounds. */
	protected Interval computeBlockRange(BlockBox host)
	{
		return Interval.ofBounds(host);
	}

	/** Turns an offset packed as (x high, y low) into the packed point the box is placed at. */
	protected abstract long convertOffset(long offset);

	protected abstract boolean shouldWrap(int x, int w);

	protected abstract boolean canPlaceAt(int x, int w);
}
