/*
 * Lays out a run of spans that share one fit-text region. apply finds the run's first and last
 * spans around an origin and measures the available width. It then decides how far the spans must
 * be scaled and how the leftover width splits into gaps, and gives every span in the run this
 * layout as its float context. Iteration goes from first to last by previous-node links, skipping
 * spans with tag code 0.
 */
package app.layout2;

import java.util.Iterator;

final class RowLayout implements Iterable<Span>
{
	private Span first;
	private Span last;
	private int scalePercent;
	private int remainder;
	private int totalWidth;
	private int extraPerGap;

	private RowLayout(Span first, Span last, int totalWidth)
	{
		this.totalWidth = totalWidth;
		this.first = first;
		this.last = last;
	}

	static void apply(Span origin)
	{
		isInlineDisplay(origin.getTagCode());
		if (!origin.isNotStandardFlow())
			origin.isInCellMarkedAsFitText();
		// Walking next-node links from the origin gives the first span, and walking previous-node
		// links gives the last. Both walks stop before a span that needs a break.
		Span firstAnchor = findBoundary(origin, false);
		Span lastAnchor = findBoundary(origin, true);

		// When the run is a single span with more than one child, that span's last child becomes
		// the first span instead.
		if ((lastAnchor.getHeight2() > 1))
		{
			Span stretch = lastAnchor.getChildAt(lastAnchor.getHeight2() - 1);

			if ((firstAnchor == lastAnchor))
				firstAnchor = stretch;
		}
		int available;

		// In the other case the width is the parent line width less 1000, floored at 0: 5000 gives
		// 4000 and 800 gives 0.
		if (!firstAnchor.isInCellMarkedAsFitText())
			available = (firstAnchor.getDocument().getColorSpace()).getSecond(); // the fit-text width
		else
			available = Math.max(((LayoutRun) firstAnchor.getParent()).getWidth() - 1000, 0);

		RowLayout layout = new RowLayout(firstAnchor, lastAnchor, available);
		layout.distributeWidth();
		layout.applyWritingMode();

		for (Span current : layout)
		{
			current.setFloatContext(layout);
		}
	}

	static boolean isInlineDisplay(int tagCode)
	{
		return (CharClassifier2.isRenderable(tagCode) || tagCode == 10754);
	}

	/**
	 * A span breaks the run when it is not inline, or when it lies outside a fit-text cell and its
	 * region key differs from the starting span's.
	 */
	private static boolean needsBreak(Span marker, int defaultWidth)
	{
		return (!isInlineDisplay(marker.getTagCode()))
			|| ((!marker.isInCellMarkedAsFitText())
			&& ((marker.getDocument().getColorSpace()).getKey() != defaultWidth));
	}

	private static boolean hasSpacing(LayoutRun row)
	{
		// Children are read from getFirstChild onward through previous siblings, skipping tag code
		// 0. The first non-inline child makes the row spaced, but a private-use child met earlier
		// rules it out.
		for (Span child = (Span) row.getFirstChild(); child != null; child = (Span) child.getPreviousSibling())
		{
			if (child.getTagCode() == 0)
				continue;
			if (CharClassifier2.isPrivateUseClass(child.getTagCode()))
				return false;
			if (!isInlineDisplay(child.getTagCode()))
				return true;
		}
		return false;
	}

	private static Span findBoundary(Span start, boolean forward)
	{
		int defaultWidth = (start.getDocument().getColorSpace()).getKey(); // the fit-text region id
		Span previous = null;

		for (Span current = start; current != null; current = (Span) (forward ? current.getPreviousNode() : current.getNextNode()))
		{
			if (current.getTagCode() == 0)
				continue;
			if (needsBreak(current, defaultWidth))
				break;
			previous = current;
		}

		// Null when the start span itself needs a break.
		return previous;
	}

	static boolean isRowCandidate(LayoutRun layoutTable)
	{
		return layoutTable.isTableTitleRow() && hasSpacing(layoutTable);
	}

	private void applyWritingMode()
	{
		if (getWritingMode().equals(DimensionHelper.DEFAULT))
			return;

		// The first span keeps its own style; every other span gets a copy carrying the first
		// span's writing mode.
		for (Span span : this)
			if (span != first)
			{
				RunStyle spanStyle = RunStyle.copyOf(span.getDocument());
				spanStyle.setEncoding(getWritingMode());
				span.setDocument(RunStyle.resolveOwner(spanStyle));
			}
	}

	private void distributeWidth()
	{
		int totalBaseWidth = 0;
		int baseLengthRequired = 0;
		int renderableCount = 0;

		// Sums the base widths, the adjusted widths and the getHeight2 values. The last sum sets
		// how many gaps the leftover width is split into.
		for (Span current : this)
		{
			totalBaseWidth += current.getBaseLength();
			baseLengthRequired += current.getAdjustedWidth(current.getBaseLength());
			renderableCount += current.getHeight2();
		}

		if (baseLengthRequired <= totalWidth)
			/* All markers fit at their adjusted widths: no scaling. */

			scalePercent = Integer.MIN_VALUE;
		else if (totalBaseWidth <= totalWidth)
		{
			/* All markers fit at their base widths. */

			scalePercent = 100;
			baseLengthRequired = totalBaseWidth;
		}
		else
		{
			// With 900 available and base widths totalling 1000, the scale is 90 percent. A scale
			// that rounds to 0, such as 5 of 1000, is raised to 1.
			int actualRequiredLength = 0;

			// Scale the base widths down to the available width, never below 1 percent.

			scalePercent = Math.max((int) ((float) totalWidth * 100.0F / (float) totalBaseWidth), 1);

			for (Span current : this)
				actualRequiredLength = actualRequiredLength + IndexMath.scaleByRatio(current.getBaseLength(), scalePercent);

			baseLengthRequired = actualRequiredLength;
		}

		// Distribute remaining empty space among all row markers.
		remainder = totalWidth - baseLengthRequired;

		// For example, 900 available and 800 required leave 100. With a count of 4 that gives 3
		// gaps of 33 and a remainder of 1. With a count of 1 or less, extraPerGap stays 0 and the
		// whole leftover is the remainder.
		if (renderableCount > 1)
		{
			extraPerGap = remainder / (renderableCount - 1);
			remainder = remainder % (renderableCount - 1);
		}
	}

	private DimensionHelper getWritingMode()
	{
		return first.getDocument().getEncoding();
	}

	final int getTotalWidth()
	{
		return totalWidth;
	}

	final boolean isUnset()
	{
		return scalePercent == Integer.MIN_VALUE;
	}

	final int getRemainder()
	{
		return remainder;
	}

	/** True when the spans fit at their own widths, so no width is distributed (see isUnset). */
	final boolean isDisabled()
	{
		return isUnset();
	}

	/**
	 * The span that takes the remainder: the last one. Every other span is followed by one gap of
	 * getExtraPerGap, so the gaps and the remainder add up to the space left.
	 */
	final Span getOwner()
	{
		return last;
	}

	/** The extra width after the owner span: the remainder. */
	final int getOwnerMode()
	{
		return remainder;
	}

	/** The extra width after every other span: one gap. */
	final int getMode()
	{
		return extraPerGap;
	}

	@Override
	public final Iterator<Span> iterator()
	{
		return new SiblingIterator(first, last);
	}

	private static final class SiblingIterator implements Iterator
	{
		private Span current;
		private Span start;
		private Span end;

		SiblingIterator(Span start, Span end)
		{
			this.start = start;
			this.end = end;
		}

		@Override
		public final boolean hasNext()
		{
			try
			{
				// hasNext both tests and advances, while next only returns current, so each next
				// must follow exactly one hasNext, as a for-each loop does. The first call yields
				// start without checking its tag code, and later spans with tag code 0 are
				// skipped.
				if (current == null)
				{
					current = start;

					return true;
				}

				if (current == end)
				{
					return false;
				}

				current = (Span) current.getPreviousNode();

				while (current.getTagCode() == 0)
				{
					current = (Span) current.getPreviousNode();
				}

				return true;
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		}

		@Override
		public final Object next()
		{
			return current;
		}

		@Override
		public final void remove()
		{
			throw new UnsupportedOperationException();
		}
	}

	final int getExtraPerGap()
	{
		return extraPerGap;
	}

	final int getScalePercent()
	{
		return scalePercent;
	}

	final Span getLast()
	{
		return last;
	}

	final Span getFirst()
	{
		return first;
	}
}
