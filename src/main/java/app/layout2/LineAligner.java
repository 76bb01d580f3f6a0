package app.layout2;

import app.core.IntRect;
import app.core.Lists;
import java.util.ArrayList;

/**
 * Shifts the lines and the adjustable shapes down by the free space left below the highest line.
 */
final class LineAligner extends NodeLayoutBase
{
	LineAligner(BlockBox owner, int alignment)
	{
		super(owner);
		this.alignment = alignment;
		// When the owner's level is not odd, shapes of types 6 and 7 stay in place.
		this.ignoreFirst = !owner.isOddLevel();
	}

	private int alignment;
	private boolean ignoreFirst;

	// Calculate overall height of the line
	private int computeLineHeight(BlockNode2 line)
	{
		if (line.hasNoContent())
			return 0;
		LinkedNode first = line.getFirstNode();
		LayoutEntity startNode = pickFallback(first, first.getNextSibling());
		int max = (startNode != null) ? startNode.getBottom() : 0;
		IntRect rect = makeRange(line, line.getLength());
		return Math.max(max, maxExtentFor(rect) - rect.getY()) + getExtent(line);
	}


	private boolean isAdjustable(LayoutBox2 shape)
	{
		// Shapes without a set style always move. Types 5, 1 with subtype 3, and 6 or 7 under
		// ignoreFirst stay put.
		boolean skip = !shape.getStyle().isSet();
		if (skip)
			return true;
		int resolver = shape.getStyle().getType();
		int trackerMode = shape.getStyle().getSubType();
		boolean evasionPolicy = resolver == 5 || (resolver == 1 && trackerMode == 3) || (resolver == 7 && this.ignoreFirst) || (resolver == 6 && this.ignoreFirst);

		return !evasionPolicy;
	}

	/**
	 * Checks that all flattened lines are simple runs.
	 */
	static boolean allLinesFit(ArrayList<BlockNode2> lines)
	{
		for (BlockNode2 line : flattenLines(lines))
		{
			if (!isSimpleRun(line))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Flattens lines into their groups.
	 *
	 * @param lines  The lines to flatten.
	 */
	private static ArrayList<BlockNode2> flattenLines(ArrayList<BlockNode2> lines)
	{
		ArrayList<BlockNode2> flatSections = new ArrayList<>();
		for (BlockNode2 section : lines)
		{
			Lists.addAllFrom(flatSections, section.collectGroup());
		}

		return flatSections;
	}

	@Override
	final void layout()
	{
		// Locate the highest line
		ArrayList<BlockNode2> lines = flattenLines(getNodes());
		int maxHeight = 0;
		for (BlockNode2 line : lines)
		{
			int lineHeight = computeLineHeight(line);
			// Spacing before is included, so the offset leaves room for it.
			lineHeight += line.getSpacingBefore();
			maxHeight = Math.max(lineHeight, maxHeight);
		}

		int bodyHeight = getRoot().getContentBox().getY() + getRoot().getContentBox().getHeight();
		// For example, a content bottom of 1000 and a tallest line of 600 give an offset of 400.
		// Alignment 1 halves it to 200, and integer division truncates odd values. Nothing moves
		// when there is no free space.
		int alignoffset = bodyHeight - maxHeight;
		if (alignoffset <= 0)
			return;
		if (this.alignment == 1)
		{
			alignoffset /= 2;
		}

		for (BlockNode2 line : lines)
		{
			line.shiftBy(alignoffset);
			// The borders shift with the line so they stay attached to it.
			if (line.getLeadingBorder() != null)
			{
				line.getLeadingBorder().shiftBy(alignoffset);
			}
			if (line.getTrailingBorder() != null)
			{
				line.getTrailingBorder().shiftBy(alignoffset);
			}
		}

		// Shift the adjustable shapes as well
		for (LayoutBox2 shape : getShapes())
		{
			if (isAdjustable(shape))
				shape.setOffset(alignoffset);
		}
	}
}
