/*
 * Draws error-bar style border lines for each chart series during render phase 1, under the
 * renderer node held in slot 14. paint drives drawBorderSides, which groups each series under its
 * own node and may shift that node by a translation from computeBorderOffset. Every valid point is
 * passed to drawBorderEdge once per error-bar axis the series has. drawBorderEdge finds an anchor
 * point and calls drawBorderLine for the upper and/or lower bound. drawBorderLine draws either a
 * plain line or a line with a perpendicular cap, using computeSegmentPosition and isInverted to
 * place it.
 */
package app.layout2;

import app.core.Casts;
import app.core.FloatMatrix;
import app.core.Lists;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;

final class BorderPainter
{
	private Parent host;

	BorderPainter(Parent host)
	{
		this.host = host;
	}

	/**
	 * Returns 0, meaning no shift, unless the host is right-aligned and has no range set.
	 * Otherwise gap = (total - members * total) / 2 plus the per-series offset. For example, with
	 * 3 series and total 10 the first part is (10 - 30) / 2 = -10. A line width of 0 packs the
	 * shift as vertical (0, -gap); any other width packs it as horizontal (gap, 0).
	 */
	private long computeBorderOffset(RenderingContext context, int seriesIndex)
	{
		if (!host.isRightAligned())
			return 0;

		if (host.isRangeSet())
			return 0;

		ShapeLayoutProps typedHost = (ShapeLayoutProps)host;
		int members = typedHost.getSeriesCollection().getCount();
		int line = typedHost.getFillColor();
		float total = context.getBarWidth(members, typedHost.getTopMargin(), line);
		float gap = (total - members * total) / 2 + Instruction.computeOffset(total, members, seriesIndex, typedHost.getFillColor(), typedHost.second().isReversed());

		if (typedHost.getLineWidth() == 0)
			return PackedPoint.pack(0, -gap);
		return PackedPoint.pack(gap, 0);
	}

	/**
	 * Starts from the point (leading, trailing) and replaces the coordinate on axisId's side with
	 * preferred. For example, axisId 0 with preferred 5, leading 2 and trailing 7 gives (5, 7).
	 * When preferred is within tolerance of zero and the opposite axis is logarithmic, the
	 * original coordinate is kept, because zero has no position on a log scale.
	 */
	private long computeSegmentPosition(RenderingContext context, int axisId, NumericValue2 preferred, NumericValue2 leading, NumericValue2 trailing)
	{
		double c;
		double bounds;
		bounds = leading.asDouble();
		c = trailing.asDouble();
		boolean inverted = MathUtil.equalsWithin(preferred.asDouble(), 0, MathUtil.toleranceFor(preferred.asDouble()));
		LayoutPair typedHost = Casts.as(host, LayoutPair.class);

		if (axisId == 0)
		{
			if (typedHost.second().isLogarithmic() && inverted)
			{
				bounds = leading.asDouble();
			}
			else
			{
				bounds = preferred.asDouble();
			}
		}
		else
		{
			if (typedHost.first().isLogarithmic() && inverted)
			{
				c = trailing.asDouble();
			}
			else
			{
				c = preferred.asDouble();
			}
		}
		return context.getPointAt(bounds, c);
	}

	private void drawBorderSides(RenderingContext context, RenderContext renderer)
	{
		for (int seriesIndex = 0; seriesIndex < host.getSeriesCollection().getCount(); seriesIndex++)
		{
			ChartContext series = host.getSeriesCollection().get(seriesIndex);
			// Packed points keep x as float bits in the low 32 bits, so the cast with
			// Float.intBitsToFloat below recovers x.
			long offset = computeBorderOffset(context, seriesIndex);
			renderer.appendNode(new Options());
			if (!PackedPoint.isZero(offset))
			{
				renderer.currentNode().setCurrent(new FloatMatrix());
				renderer.currentNode().getCurrent().translate(Float.intBitsToFloat((int)offset), PackedPoint.getY(offset), 0);
			}

			// Points whose category or value is missing or NaN are skipped, so they draw nothing.
			for (int pointIndex = 0; pointIndex < series.getPointCount(); pointIndex++)
			{
				NumericValue2 label = series.getCategories().lookup(pointIndex);
				NumericValue2 axisValue = series.getValues().lookup(pointIndex);

				if (NumericValue2.isNaNOrNull(label) || NumericValue2.isNaNOrNull(axisValue))
					continue;

				if (series.getXErrorBars() != null)
					drawBorderEdge(context, series.getXErrorBars(), renderer, label, axisValue);
				if (series.getYErrorBars() != null)
					drawBorderEdge(context, series.getYErrorBars(), renderer, label, axisValue);
			}
			// Ends the node appended for this series, so each series' paths stay in their own
			// group.
			renderer.popNode();
		}
	}

	private void drawBorderLine(RenderingContext context, ChartAxis axis, RenderContext renderer, long source, NumericValue2 label, NumericValue2 alternate, NumericValue2 override)
	{
		long position = computeSegmentPosition(context, axis.getValueSource(), override, label, alternate);
		PathElement path;

		// Auto-range axes get a single segment; otherwise a cap of total length spacing is added
		// across the far end.
		if (axis.isAutoRange())
		{
			path = PathElement.createLine(source, position);
		}
		else
		{
			// True means the main line is vertical, so the cap runs horizontally. For example,
			// with spacing 8 the half-width is 4, and an end at (10, 20) gives a cap from (6, 20)
			// to (14, 20).
			boolean alternateDirection = isInverted(source, position, axis.getValueSource());
			float width = renderer.getLayout().spacing / 2;
			path = new PathElement();
			float x = Float.intBitsToFloat((int)position);
			float y;
			Path2 p1;

			if (alternateDirection)
			{
				x -= width;
				y = PackedPoint.getY(position);
			}
			else
			{
				y = PackedPoint.getY(position) - width;
			}
			p1 = Path2.between(PackedPoint.pack(x, y), alternateDirection ? PackedPoint.pack(Float.intBitsToFloat((int)position) + width, PackedPoint.getY(position)) : PackedPoint.pack(Float.intBitsToFloat((int)position), PackedPoint.getY(position) + width));
			Path2 p2 = Path2.between(source, position);
			Lists.addAndGetIndex(path.getPath().getSegments(), p1);
			Lists.addAndGetIndex(path.getPath().getSegments(), p2);
		}

		Formats.applyFormat(path, axis.getLabelStyle(), null, renderer.getLayout().getHeaderBox(), 0);
		renderer.currentNode().add(path);
	}

	private void drawBorderEdge(RenderingContext context, ChartAxis axis, RenderContext renderer, NumericValue2 preferred, NumericValue2 leading)
	{
		long anchor;

		// On a log-scale axis the anchor uses the axis average in place of the point's own
		// coordinate on that axis.
		if (axis.isLogScale())
		{
			anchor = computeSegmentPosition(context, axis.getValueSource(), axis.getAverageValue(), preferred, leading);
		}
		else
		{
			anchor = context.getPointAt(preferred.asDouble(), leading.asDouble());
		}

		// Both kinds can apply, and then two lines are drawn from the same anchor, one to the
		// upper value and one to the lower value at the point's rank.
		if (axis.isTrailingKind())
		{
			NumericValue2 bench = axis.getUpperSeries().lookup(preferred.getPrimaryRank());
			drawBorderLine(context, axis, renderer, anchor, preferred, leading, bench);
		}
		if (axis.isBoundedKind())
		{
			NumericValue2 lowerValue = axis.getLowerSeries().lookup(preferred.getPrimaryRank());
			drawBorderLine(context, axis, renderer, anchor, preferred, leading, lowerValue);
		}
	}

	/**
	 * Reports a vertical line when the x values match. For a zero-length line the direction comes
	 * from axisId and whether the first axis is reversed. With an unreversed axis, axisId 0 gives
	 * true (horizontal cap) and axisId 1 gives false.
	 */
	private boolean isInverted(long source, long position, int axisId)
	{
		boolean alternateDirection = MathUtil.nearlyEqual(Float.intBitsToFloat((int)source), Float.intBitsToFloat((int)position));

		if (alternateDirection && MathUtil.nearlyEqual(PackedPoint.getY(source), PackedPoint.getY(position)))
		{
			LayoutPair typedHost = Casts.as(host, LayoutPair.class);
			boolean leadingSegment = axisId == 1;
			return !(typedHost.first().isReversed() ^ leadingSegment);
		}
		return alternateDirection;
	}

	final void paint(RenderingContext context, RenderContext renderer)
	{
		// Only phase 1 draws. The pushNode/popNode pair must stay balanced around drawBorderSides.
		if (context.getPhase() != 1)
			return;
		renderer.pushNode(renderer.getSlot(14));
		drawBorderSides(context, renderer);
		renderer.popNode();
	}
}
