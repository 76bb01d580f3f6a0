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
		if (line.isEmpty())
			return 0;
		LayoutEntity first = line.getFirstChild();
		LayoutEntity startNode = pickFallback(first, first.getNextSibling());
		int max = (startNode != null) ? startNode.getBottom() : 0;
		IntRect rect = makeRange(line, line.getBottom());
		return Math.max(max, maxExtentFor(rect) - rect.getY()) + getBorderHeight(line);
	}

	/**
	 * The bottom of the text area: the lowest bottom of the lines, which take the full height of the
	 * area they stand in.
	 */
	private static int getContentBottom(ArrayList<BlockNode2> lines)
	{
		int bottom = 0;
		for (BlockNode2 line : lines)
		{
			bottom = Math.max(bottom, line.getBottom());
		}
		return bottom;
	}

	/**
	 * Moves the parts of a line down by offset through their vertical position, as ColumnBalancer2
	 * and PageAligner move them.
	 */
	private static void shiftParts(BlockNode2 line, int offset)
	{
		for (LayoutEntity part = line.getFirstChild(); part != null && part.getParent() == line; part = part.getNextSibling())
		{
			((CompositeLayoutEntity) part).setPosition(offset);
		}
	}


	private boolean isAdjustable(LayoutBox2 shape)
	{
		// Shapes without a set style always move. Types 5, 1 with subtype 3, and 6 or 7 under
		// ignoreFirst stay put.
		boolean skip = shape.getStyle().isEmpty();
		if (skip)
			return true;
		int resolver = shape.getStyle().getPositionMode();
		int trackerMode = shape.getStyle().getOutline();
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
			lineHeight += line.getY();
			maxHeight = Math.max(lineHeight, maxHeight);
		}

		int bodyHeight = getContentBottom(lines);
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
			shiftParts(line, alignoffset);
			// The borders shift with the line so they stay attached to it.
			if (line.getLeadingBorder() != null)
			{
				line.getLeadingBorder().setPosition(alignoffset);
			}
			if (line.getTrailingBorder() != null)
			{
				line.getTrailingBorder().setPosition(alignoffset);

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
