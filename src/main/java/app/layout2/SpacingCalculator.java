/*
 * Computes a layout run's spacing, edge offsets and rectangles from its container box's text
 * style, reading shading slots 0 to 5 and the border. isAdjustable decides whether the run sits at
 * an edge that may merge with the neighboring box. The leading, trailing, top and bottom space
 * getters build on isAdjustable and on the run's place among its siblings. getPosition,
 * getOuterRect and getBoundsWithMargins combine these spaces with the run's metrics. Each result
 * is recomputed from the LayoutRun given to the constructor.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.IntRect;

final class SpacingCalculator
{
	SpacingCalculator(LayoutRun context)
	{
		this.context = context;
	}

	/**
	 * True when either slot 4 or slot 5 of the box's shading is set.
	 */
	private static boolean hasEdgeOffset(final ContainerBox elm)
	{
		return ((TextStyle2) elm.getStyle()).getShading().getSlot(4).isSet()
			|| ((TextStyle2) elm.getStyle()).getShading().getSlot(5).isSet();
	}

	/**
	 * Only an adjustable edge can be skipped. At the start edge, slot 4 set on the container's own
	 * style is enough. Otherwise the neighbor (the previous box for the start edge, the next box
	 * for the end edge) must have an edge offset or a non-empty border.
	 */
	private boolean canSkipEdge(final boolean startEdge)
	{
		if (!isAdjustable(startEdge))
			return false;

		if (startEdge
				&& ((TextStyle2) ((ContainerBox) context.getContainer()).getStyle()).getShading().getSlot(4).isSet())
		{
			return true;
		}

		final ContainerBox neighbor = (ContainerBox) (startEdge
				? ((ContainerBox) context.getContainer()).getPreviousBox()
				: ((ContainerBox) context.getContainer()).getNextBox());
		return hasEdgeOffset(neighbor) || !((TextStyle2) neighbor.getStyle()).getBorder().isEmpty();
	}

	/**
	 * A spacer is needed only when the children are not collapsible and a matching run exists. A
	 * span of the other class that is not a special break needs none. Tag codes 21788 and 21779
	 * need the run to be both first and last child, and any other span needs one.
	 */
	private boolean needsSpacer()
	{
		if (((ContainerBox) context.getContainer()).childrenCollapsible())
			return false;

		Span tag = context.findRunOfType(true, true);
		if (tag == null)
			return false;

		if (CharClassifier2.isOtherClass(tag.getTagCode()) && !isSpecialBreak((Span) tag))
			return false;
		else if (tag.getTagCode() == 21788
				|| tag.getTagCode() == 21779)
			return context.isFirstChild() && context.isLastChild();

		return true;
	}

	private static boolean isSpecialBreak(final Span tag)
	{
		CharClassifier2.isOtherClass(tag.getTagCode());

		// Story types 2 to 4 (footnotes, endnotes, comments) and 12 to 17 (the note separators and
		// continuation notices) count as special.
		switch (storyTypeOf(tag))
		{
			case 2:
			case 3:
			case 4:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				return true;
		}

		return false;
	}

	/**
	 * The story type of the story the span lies in, found by climbing its sessions; 0 for none.
	 */
	private static int storyTypeOf(final Span tag)
	{
		// The climb stops at the first AbstractStory. The check for a session that returns itself
		// ends the loop instead of letting it spin forever.
		for (CellIterable session = tag.getSession(); session != null; session = session.getSession())
		{
			if (session instanceof AbstractStory)
				return ((AbstractStory) session).getStoryType();
			if (session.getSession() == session)
				break;
		}
		return 0;
	}

	// Shift that cancels a positive margin on the first visible run,
	// or applies a negative margin otherwise.
	private int getShiftAmount()
	{
		// A shadowed style never shifts. Example: margin 120 on the first visible run gives -120.
		// Margin -40 on a later run gives -40. Margin 120 on a later run gives 0.
		if (((TextStyle2) ((ContainerBox) context.getContainer()).getStyle()).isShadowed())
			return 0;

		int start = ((ContainerBox) context.getContainer()).computeMarginWidth();
		if (context.isFirstVisibleRun())
		{
			if (start > 0)
				return -start;
		}
		else if (start < 0)
		{
			return start;
		}

		return 0;
	}

	private static boolean isFirstInLine(final LayoutRun run)
	{
		return run.isFirstChild()
			&& TreeUtil.classifyPart(run) > 0
			&& TreeUtil.findNextMatch((ContainerBox) run.getContainer()) == null;
	}

	/**
	 * Returns true at the first span of the other class that is not a special break. A tag-code-0
	 * span records the first FormulaRow it casts to. A visible span with any other code ends the
	 * scan with false, unless it has the wrap flag and lies inside that recorded formula.
	 */
	private static boolean hasNonBreakRun(final LayoutRun run)
	{
		FormulaRow formula = null;
		for (Span re = (Span) run.getFirstChild(); re != null; re = (Span) re.getNextSibling())
		{
			if (CharClassifier2.isOtherClass(re.getTagCode()) && !isSpecialBreak((Span) re))
				return true;
			if (re.getTagCode() == 0)
			{
				if (formula == null)
					formula = Casts.tryCast(re, FormulaRow.class);
			}
			else if (!re.isHidden() && (formula == null
					|| !re.hasWrapFlag() || !formula.containsChild(re)))
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * The container must first allow merging at that edge. The start edge also needs the run to be
	 * the first child and the first child's previous sibling not to have tag code 10528. The end
	 * edge needs only last-child position.
	 */
	final boolean isAdjustable(final boolean startEdge)
	{
		if (!((ContainerBox) context.getContainer()).canMergeWith(startEdge))
			return false;
		if (startEdge)
		{
			final Span prec = NodeCursor.prevSibling((Span) context.getFirstChild());
			return context.isFirstChild() && !(prec.getTagCode() == 10528);
		}
		return context.isLastChild();
	}

	/**
	 * An adjustable start edge whose border is not shared decodes slot 4's raw value directly.
	 * Every other case uses the leading space's distance.
	 */
	final int getLeadingOffset()
	{
		return isAdjustable(true) && !((ContainerBox) context.getContainer()).canShareBorder()
			? CoordinateCodec.decode(((TextStyle2) (((ContainerBox) context.getContainer()).getStyle()))
				.getShading().getSlot(4).getRawValue())
			: getLeadingSpace().getDistance();
	}

	final DimensionHelper getLeadingSpace()
	{
		if (((ContainerBox) context.getContainer()).childrenCollapsible())
			return DimensionHelper.DEFAULT;

		// Slot 0 applies only to a non-adjustable run that is the first child and has no non-break
		// run.
		return !isAdjustable(true) && context.isFirstChild() && !hasNonBreakRun(context)
			? ((TextStyle2) ((ContainerBox) context.getContainer()).getStyle()).getShading().getSlot(0)
			: DimensionHelper.DEFAULT;
	}

	final DimensionHelper getTrailingSpace()
	{
		if (((ContainerBox) context.getContainer()).childrenCollapsible())
			return DimensionHelper.DEFAULT;

		// An adjustable end edge takes slot 4 of the next box's style. Otherwise the first visible
		// run without a non-break run takes its own slot 3.
		return isAdjustable(false)
			? ((TextStyle2) ((ContainerBox) ((ContainerBox) context.getContainer()).getNextBox()).getStyle())
				.getShading().getSlot(4)
			: (context.isFirstVisibleRun() && !hasNonBreakRun(context)
				? ((TextStyle2) (((ContainerBox) context.getContainer()).getStyle()))
					.getShading().getSlot(3)
				: DimensionHelper.DEFAULT);
	}

	final DimensionHelper getTopSpace()
	{
		if (((ContainerBox) context.getContainer()).childrenCollapsible())
			return DimensionHelper.DEFAULT;
		// Top and bottom space come from slots 2 and 1 whenever needsSpacer holds; getBottomSpace
		// follows the same rule.
		return needsSpacer()
			? ((TextStyle2) ((ContainerBox) context.getContainer()).getStyle()).getShading().getSlot(2)
			: DimensionHelper.DEFAULT;
	}

	final DimensionHelper getBottomSpace()
	{
		if (((ContainerBox) context.getContainer()).childrenCollapsible())
			return DimensionHelper.DEFAULT;
		return needsSpacer()
			? ((TextStyle2) ((ContainerBox) context.getContainer()).getStyle()).getShading().getSlot(1)
			: DimensionHelper.DEFAULT;
	}

	final Interval getPosition()
	{
		boolean hasBorder = !((TextStyle2)
			((ContainerBox) context.getContainer()).getStyle()).getBorder().isEmpty();

		// The interval starts as 0 to the run's height. A set trailing space or a border moves the
		// start down by the top border. A set leading space or a border trims the bottom border.
		int start = 0;
		int end = context.getHeight();
		if (getTrailingSpace().isSet() || hasBorder)
			start = context.getMetrics().borderTop;
		if (getLeadingSpace().isSet() || hasBorder)
		{
			if (!canSkipEdge(true))
				end -= context.getMetrics().borderBottom;
			// This replaces the trimmed end: the first run in a line measures from the metrics'
			// total height instead of the run's height.
			if (isFirstInLine(context))
				end = context.getMetrics().getTotalHeight() - context.getMetrics().borderBottom;
		}

		return new Interval(start, end);
	}

	final IntRect getOuterRect()
	{
		// The bottom space widens the left side and the top space widens the right side, each plus
		// the gap. The shift moves the left edge further.
		final int left = getShiftAmount() - (getBottomSpace().getDistance() + SpacingValue.getGap());
		final int right = context.getWidth() + (getTopSpace().getDistance() + SpacingValue.getGap());

		boolean noBorder = ((TextStyle2)
			((ContainerBox) context.getContainer()).getStyle()).getBorder().isEmpty();

		int top = !isAdjustable(false) && (!noBorder || getTrailingSpace().isSet())
			? context.getMetrics().borderTop
			: 0;
		int bottom = context.getHeight()
			- (!isAdjustable(true) && !isFirstInLine(context) && (!noBorder || getLeadingSpace().isSet())
					? context.getMetrics().borderBottom
					: 0);

		return IntRect.ofLtrb(left, top, right, bottom);
	}

	final IntRect getBoundsWithMargins()
	{
		// Uses the same horizontal layout as getOuterRect, but decodes the raw slot values with
		// CoordinateCodec instead of calling getDistance.
		final int leftVal = getShiftAmount()
			- (CoordinateCodec.decode(getBottomSpace().getRawValue()) + SpacingValue.getGap());
		final int rightVal = context.getWidth()
			+ (CoordinateCodec.decode(getTopSpace().getRawValue()) + SpacingValue.getGap());

		// Add border width.
		int topVal = 0;
		if (!canSkipEdge(false))
		{
			topVal += context.getMetrics().borderTop;
			topVal += context.getMetrics().paddingTop;
			topVal -= CoordinateCodec.decode(getTrailingSpace().getRawValue());
		}

		// Subtract border width.
		int bottomVal = context.getHeight();
		if (!canSkipEdge(true) && !isFirstInLine(context))
		{
			bottomVal -= context.getMetrics().borderBottom + context.getMetrics().paddingBottom;
			bottomVal += CoordinateCodec.decode(getLeadingSpace().getRawValue());
		}

		return IntRect.ofLtrb(leftVal, topVal, rightVal, bottomVal);
	}

	private LayoutRun context;
}
