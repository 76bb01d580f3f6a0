/*
 * Lays out and draws the bars of a bar or column plot. renderBody calls layoutSeriesBars for
 * grouping values 1 and 2 and layoutCategoryBars for the rest. Both set slotWidth first, then send
 * each point through renderPoint or renderPointAt. For plot type 11 those methods draw a box
 * through a per-series ShapeBuilder4; for other types they draw a flat rectangle. Positions travel
 * as packed longs: the low 32 bits hold the x float, and y is read with PackedPoint.getY.
 * computeInitialPositions and computeMidpoint fill anchorPositions and midpoint before
 * computeFractions reads them.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;

final class Instruction extends AbstractRenderer {
	/**
	 * Width of one bar, recomputed at the start of each layout pass; computeOffset,
	 * computeBarBounds and adjustLabelPosition all read it.
	 */
	private float slotWidth;
	/**
	 * Per-category baseline points for clustered box bars; null until the first such point and
	 * never recomputed afterwards.
	 */
	private long[] anchorPositions;
	/**
	 * Shape builders keyed by series index, so all points of one series share one builder.
	 */
	private IntKeyDictionary<ShapeBuilder4> layoutCache;
	/**
	 * Mapped midpoint of the render center, rewritten for every clustered box point.
	 */
	private long midpoint;
	private ShapeLayoutProps context3;

	public Instruction(final Parent plot) {
		super(plot);
		layoutCache = new IntKeyDictionary<ShapeBuilder4>();
		midpoint = 0L;
		// The plot must also be a ShapeLayoutProps; the cast fails otherwise.
		context3 = (ShapeLayoutProps)plot;
	}

	private QuadBounds buildUpperBox(final Rectangle rect, final Rectangle other) {
		// When isVertical() is true the face joins the left edges of both rectangles, other's
		// corners first; otherwise it joins their top edges, starting from rect.
		if (isVertical()) {
			return new QuadBounds(PackedPoint.pack(other.getLeft(), other.getBottom()), PackedPoint.pack(other.getLeft(), other.getTop()), PackedPoint.pack(rect.getLeft(), rect.getTop()), PackedPoint.pack(rect.getLeft(), rect.getBottom()));
		}
		return new QuadBounds(PackedPoint.pack(rect.getLeft(), rect.getTop()), PackedPoint.pack(other.getLeft(), other.getTop()), PackedPoint.pack(other.getRight(), other.getTop()), PackedPoint.pack(rect.getRight(), rect.getTop()));
	}

	private QuadBounds buildLowerBox(final Rectangle rect, final Rectangle other) {
		// Mirror of buildUpperBox: the right edges in vertical mode, the bottom edges otherwise.
		if (isVertical()) {
			return new QuadBounds(PackedPoint.pack(other.getRight(), other.getBottom()), PackedPoint.pack(other.getRight(), other.getTop()), PackedPoint.pack(rect.getRight(), rect.getTop()), PackedPoint.pack(rect.getRight(), rect.getBottom()));
		}
		return new QuadBounds(PackedPoint.pack(rect.getLeft(), rect.getBottom()), PackedPoint.pack(other.getLeft(), other.getBottom()), PackedPoint.pack(other.getRight(), other.getBottom()), PackedPoint.pack(rect.getRight(), rect.getBottom()));
	}

	private long adjustLabelPosition(final int seriesCount, final int seriesIndex, final long position) {
		float offset = computeOffset(slotWidth, seriesCount, seriesIndex, context3.getFillColor(), context3.second().isReversed());
		float x;
		if (isVertical()) {
			x = Float.intBitsToFloat((int)position);
		}
		else {
			float startValue = Float.intBitsToFloat((int)position);
			// Moves x from the category center to the middle of this series' bar: with 3 series,
			// slotWidth 10 and offset 0, x = start - 15 + 0 + 5 = start - 10.
			x = startValue - ((float)seriesCount * slotWidth) / 2.0f + offset + (slotWidth / 2.0f);
		}
		float y = PackedPoint.getY(position);
		if (isVertical()) {
			// Vertical mode shifts y instead; the same numbers give y + 15 - 10 - 0 + 5 = y + 10.
			y = y + ((float)seriesCount * slotWidth) / 2.0f - slotWidth - offset + (slotWidth / 2.0f);
		}
		return PackedPoint.pack(x, y);
	}

	private void layoutSeriesBars(final RenderingContext rc, final RenderContext ctx) {
		int count;
		// Box plots size bars as if one series filled the slot; flat plots divide the slot among
		// all series.
		if (isStacked()) {
			count = 1;
		}
		else {
			count = context3.getSeriesCollection().getCount();
		}
		slotWidth = rc.getBarWidth(count, context3.getTopMargin(), context3.getFillColor());
		// Positive and negative values stack on separate baselines, both starting at the point
		// from createFilledArray.
		long[] positiveAnchors = createFilledArray(context3, rc);
		long[] negativeAnchors = createFilledArray(context3, rc);
		rc.flush();
		for (int s = 0; s < context3.getSeriesCollection().getCount(); s++) {
			ChartContext series = context3.getSeriesCollection().get(s);
			for (int p = 0; p < series.getPointCount(); p++) {
				NumericValue2 xValue = series.getCategoryValues().lookup(p);
				NumericValue2 yValue = series.getValues().lookup(p);
				if (!isBelowThreshold(xValue, series.getValues().lookup(p))) {
					// Box stacking clamps the value to at least the first axis minimum.
					double value = (isStacked() ? Math.max(context3.first().getAxisScale().getMin(), yValue.asDouble()) : yValue.asDouble());
					long end = rc.getPointAt(xValue.asDouble(), value);
					long[] chosen;
					// The sign of the raw value, not the clamped one, decides which stack the bar
					// joins.
					if (yValue.asDouble() < 0.0) {
						chosen = negativeAnchors;
					}
					else {
						chosen = positiveAnchors;
					}
					renderPointAt(rc, ctx, count, p, chosen, end, series);
					// Storing the end makes it the start of the next series' bar in this category,
					// which builds the stack; skipped points leave the previous end in place.
					chosen[p] = end;
				}
			}
		}
	}

	private Rectangle computeBarBounds(final int seriesCount, final int seriesIndex, final long start, final long end) {
		float offset = computeOffset(slotWidth, seriesCount, seriesIndex, context3.getFillColor(), context3.second().isReversed());
		// Builds the bar rectangle from its two packed ends. In vertical mode the width runs from
		// start x to end x and the height is slotWidth. Otherwise the height is start y minus end
		// y and the width is slotWidth.
		boolean vertical = isVertical();
		float x = Float.intBitsToFloat((int)(vertical ? start : end));
		if (!vertical) {
			x = Float.intBitsToFloat((int)end) - ((float)seriesCount * slotWidth) / 2.0f;
		}
		float y = PackedPoint.getY(end);
		if (vertical) {
			float e = PackedPoint.getY(end);
			float slot = slotWidth;
			// Example: seriesCount 3, slot 10 and end y 50 give y = 50 + 15 - 10 = 55, before the
			// offset is subtracted.
			y = e + ((float)seriesCount * slot) / 2.0f - slot;
		}
		else {
			y = PackedPoint.getY(start);
		}
		if (!vertical) {
			x = x + offset;
		}
		if (vertical) {
			y = y - offset;
		}
		else {
			// Non-vertical bars take their top from the end y, so the height below is positive
			// only when end y is smaller than start y.
			y = PackedPoint.getY(end);
		}
		float width;
		if (vertical) {
			float a = Float.intBitsToFloat((int)end);
			width = a - Float.intBitsToFloat((int)start);
		}
		else {
			width = slotWidth;
		}
		float height;
		if (vertical) {
			height = slotWidth;
		}
		else {
			height = PackedPoint.getY(start) - PackedPoint.getY(end);
		}
		return new Rectangle(x, y, width, height);
	}

	private void drawRangeBar(final Rectangle rect, final Rectangle center, final ShapeBuilder4 builder, final int index) {
		// The lower face is built first and passed as drawBoxOutline's first argument; the flag
		// test there depends on this order.
		drawBoxOutline(buildLowerBox(center, rect), buildUpperBox(center, rect), builder, index);
	}

	private void drawRangeBarFlipped(final Rectangle rect, final Rectangle center, final ShapeBuilder4 builder, final int index, final boolean negative) {
		QuadBounds child0 = buildLowerBox(center, rect);
		QuadBounds child1 = buildUpperBox(center, rect);
		// Shrinks both faces before drawing; for clustered plots computeFractions needs
		// anchorPositions and midpoint to be set already.
		computeFractions(index, negative, child0, child1);
		drawBoxOutline(child0, child1, builder, index);
	}

	private void drawBoxOutline(final QuadBounds first, final QuadBounds second, final ShapeBuilder4 builder, final int index) {
		Rectangle rect1 = first.toRect();
		Rectangle rect2 = second.toRect();
		// Both faces go into one gradient rectangle; then only one face rectangle is added as a
		// shape.
		builder.addGradientRect(rect1, rect2, index, isVertical());
		boolean flag;
		if (isVertical()) {
			long v0 = first.getLeft();
			long v1 = first.getBottom();
			long v2 = second.getLeft();
			long v3 = second.getBottom();
			float f0 = Float.intBitsToFloat((int)v0);
			float f1 = Float.intBitsToFloat((int)v1);
			float f2 = Float.intBitsToFloat((int)v2);
			float f3 = Float.intBitsToFloat((int)v3);
			// The flag is set when either face has its left corner before its bottom corner in x
			// (vertical) or its left corner before its top corner in y (otherwise); the first face
			// is drawn when it is set, the second face otherwise.
			flag = f0 < f1 || f2 < f3;
		}
		else {
			long v0 = first.getLeft();
			long v1 = first.getTop();
			long v2 = second.getLeft();
			long v3 = second.getTop();
			flag = PackedPoint.getY(v0) < PackedPoint.getY(v1) || PackedPoint.getY(v2) < PackedPoint.getY(v3);
		}
		Rectangle chosen = rect2;
		if (flag) {
			chosen = rect1;
		}
		builder.addShape(chosen, index);
	}

	private void layoutCategoryBars(final RenderingContext rc, final RenderContext ctx) {
		// Bars get one slot per series unless the plot is type 11 with grouping 3, which gives a
		// single shared width.
		slotWidth = rc.getBarWidth((!(isStacked()) || !(context3.getLeftMargin() == 3) ? context3.getSeriesCollection().getCount() : 1), context3.getTopMargin(), context3.getFillColor());
		// Every bar in this pass starts at the render center.
		long base = rc.getCenterPoint();
		rc.flush();
		for (int s = 0; s < context3.getSeriesCollection().getCount(); s++) {
			int seriesIndex = s;
			ChartContext series = (ChartContext)context3.getSeriesCollection().get(seriesIndex);
			for (int p = 0; p < series.getPointCount(); p++) {
				NumericValue2 categoryValue = series.getCategoryValues().lookup(p);
				NumericValue2 yValue = series.getValues().lookup(p);
				if (!(isStacked())) {
					if (yValue != null) {
						// For flat plots an invalid value becomes null, and pickValue then turns
						// it into a zero-length bar at base.
						if (Formats.isInvalidValue(context3.first(), yValue.asDouble())) {
							yValue = null;
						}
					}
				}
				// Flat plots send every point on, so missing ones still get a label; box plots
				// skip null values.
				if (!(isStacked()) || yValue != null) {
					long end = pickValue(categoryValue, yValue, base, rc);
					renderPoint(rc, ctx, p, s, base, end, series);
				}
			}
		}
	}

	private void computeMidpoint(final RenderingContext rc, final ShapeBuilder4 builder) {
		// Averages the forward-mapped center with its inverse mapping; computeFractions uses the
		// result as the top for clustered bars.
		long start = builder.mapForward(rc.getCenterPoint());
		long end = builder.mapInverse(start);
		float x = (Float.intBitsToFloat((int)start) + Float.intBitsToFloat((int)end)) / 2.0f;
		float y = (PackedPoint.getY(start) + PackedPoint.getY(end)) / 2.0f;
		midpoint = PackedPoint.pack(x, y);
	}

	// Offset of a bar within its category slot, shifted by the overlap percentage.
	static float computeOffset(final float slotWidth, final int seriesCount, final int seriesIndex, final int overlap, final boolean reversed) {
		// Example with slotWidth 10, 3 series and overlap 50: series 2 not reversed gives 20 +
		// (-10)(2 - 1)(0.5) = 15, and series 0 reversed gives 20 + 10(0 - 1)(0.5) = 15. With
		// overlap 0 the result is the series index times slotWidth, or its mirror when reversed.
		float baseOffset = (reversed ? (float)seriesCount * slotWidth - (float)(seriesIndex + 1) * slotWidth : (float)seriesIndex * slotWidth);
		int direction = (reversed ? 1 : -1);
		float scale = (float)direction * slotWidth;
		float centerIndex = (float)(seriesCount - 1);
		float normalized = (float)(seriesIndex) - centerIndex / 2.0f;
		float fraction = (float)(overlap) / 100.0f;
		return baseOffset + scale * normalized * fraction;
	}

	private static long pickValue(final NumericValue2 first, final NumericValue2 second, final long fallback, final RenderingContext rc) {
		// Both values are needed; if either is null the fallback comes back unchanged.
		if (first != null && second != null) {
			return rc.getPointAt(first.asDouble(), second.asDouble());
		}
		return fallback;
	}

	private ShapeBuilder4 getOrCreateLayout(final RenderingContext rc, final ChartContext series, final RenderContext ctx, final int group) {
		// The group and ctx of a series' first point fix its builder; later points reuse it
		// whatever their own group.
		ShapeBuilder4 builder = layoutCache.get(series.getIndex());
		if (builder == null) {
			builder = new ShapeBuilder4(rc, series, ctx, group, getPointLimit());
			layoutCache.set(series.getIndex(), builder);
		}
		return builder;
	}

	private void renderDataPoint(final int seriesCount, final int pointIndex, final int groupIndex, final long start, final long end, final ChartContext series, final RenderingContext rc, final RenderContext ctx) {
		// With grouping 0 each series keeps its own slot index, count and group; otherwise every
		// series is drawn as one full-slot bar at index 0 in group 0.
		int group = (isSingleSeries() ? 0 : groupIndex);
		int count = (isSingleSeries() ? seriesCount : 1);
		int seriesIndex = (isSingleSeries() ? indexOfSeries(series) : 0);
		ShapeBuilder4 builder = getOrCreateLayout(rc, series, ctx, group);
		Rectangle bounds = computeBarBounds(count, seriesIndex, start, end);
		// bounds is mapped forward and the result mapped back; the two rectangles are then used as
		// the outer and center rectangles of the box faces.
		Rectangle mapped = builder.mapRect(bounds);
		Rectangle inverse = builder.mapRectInverse(mapped);
		boolean negative;
		if (isVertical()) {
			negative = bounds.getHeight() < 0.0f;
		}
		else {
			negative = bounds.getWidth() < 0.0f;
		}
		// Positive clustered bars are appended. Percent stacked bars, and negative bars outside
		// grouping 0, are inserted at the front. The rest go to (pointIndex + 1) * seriesIndex +
		// pointIndex, so point 2 of series 1 lands at 5. The popNode after drawing pairs with this
		// node.
		if (isClustered() && !negative) {
			ctx.appendNode(new Options());
		}
		else {
			if (isPercentStacked() || negative && !(isSingleSeries())) {
				ctx.insertNode(0, new Options());
			}
			else {
				ctx.insertNode((pointIndex + 1) * seriesIndex + pointIndex, new Options());
			}
		}
		if (isClustered()) {
			// Builds the category baselines once, before computeFractions needs them during
			// drawing.
			computeInitialPositions(rc, builder);
			computeMidpoint(rc, builder);
		}
		// Shape type 6 falls back to the plot setting under key 16.
		int type = (series.getShapeType() == 6 ? getFallbackType() : series.getShapeType());
		switch (type) {
			case (1):
			case (2):
				drawRangeBarFlipped(mapped, inverse, builder, pointIndex, negative);
				break;
			case (3):
				drawRangeBar(mapped, inverse, builder, pointIndex);
				break;
			case (4):
			case (5):
				drawSingleBoxFlipped(mapped, inverse, builder, pointIndex, negative);
				break;
			default:
				drawSingleBox(mapped, inverse, builder, pointIndex);
		}
		ctx.popNode();
		// The label anchor is the bar end moved to the bar's middle and mapped forward like the
		// bar itself.
		long anchor = builder.mapForward(adjustLabelPosition(count, seriesIndex, end));
		addItem(DataLabel.createWithAnchor(getCurrentLayer(), pointIndex, series, mapped, builder.mapForward(start), builder.mapForward(end), anchor));
	}

	private void renderSimplePoint(final int seriesCount, final int pointIndex, final long start, final long end, final ChartContext series, final RenderContext ctx) {
		int seriesIndex = indexOfSeries(series);
		Rectangle bounds = computeBarBounds(seriesCount, seriesIndex, start, end);
		boolean nonZero;
		if (isVertical()) {
			float v0 = Float.intBitsToFloat((int)start);
			float v1 = Float.intBitsToFloat((int)end);
			// Vertical mode compares x and the other mode compares y; a bar whose ends nearly
			// coincide draws nothing but still gets a label.
			nonZero = !(MathUtil.nearlyEqual(v0, v1));
		}
		else {
			float v0 = PackedPoint.getY(start);
			float v1 = PackedPoint.getY(end);
			nonZero = !(MathUtil.nearlyEqual(v0, v1));
		}
		if (nonZero) {
			PathElement element = PathElement.fromRectangle(bounds);
			LayerOptions point = series.getDataPoint(pointIndex);
			// The bar is styled as a 2D data point (the chart style table of data points).
			Formats.applyStyleAndAdd(element, ctx.currentNode(), point, ctx.getLayout().getPlainCellLayout(), series.getIndex());
		}
		long anchor = adjustLabelPosition(seriesCount, seriesIndex, end);
		addItem(DataLabel.createWithAnchor(getCurrentLayer(), pointIndex, series, bounds, start, end, anchor));
	}

	private void computeFractions(final int pointIndex, final boolean reversed, final QuadBounds first, final QuadBounds second) {
		long base;
		// Clustered bars measure against the category baseline and the shared midpoint; other bars
		// measure between the two faces' own centers, swapped when reversed.
		if (isClustered()) {
			base = anchorPositions[pointIndex];
		}
		else {
			if (reversed) {
				base = second.getCenter();
			}
			else {
				base = first.getCenter();
			}
		}
		long top;
		if (isClustered()) {
			top = midpoint;
		}
		else {
			if (reversed) {
				top = first.getCenter();
			}
			else {
				top = second.getCenter();
			}
		}
		float secondFraction;
		if (isVertical()) {
			float secondValue = Float.intBitsToFloat((int)second.getCenter());
			float topBits = Float.intBitsToFloat((int)top);
			float bottomBits = Float.intBitsToFloat((int)base);
			// This is the fraction of the way from top to base: top y 0, base y 100 and face
			// center y 25 give 0.25, and the face is shrunk by that.
			secondFraction = (secondValue - topBits) / (bottomBits - topBits);
		}
		else {
			float secondValue = PackedPoint.getY(second.getCenter());
			float topBits = PackedPoint.getY(top);
			float bottomBits = PackedPoint.getY(base);
			secondFraction = (secondValue - topBits) / (bottomBits - topBits);
		}
		float firstFraction;
		if (isVertical()) {
			float firstValue = Float.intBitsToFloat((int)first.getCenter());
			float topBits = Float.intBitsToFloat((int)top);
			float bottomBits = Float.intBitsToFloat((int)base);
			firstFraction = (firstValue - topBits) / (bottomBits - topBits);
		}
		else {
			float firstValue = PackedPoint.getY(first.getCenter());
			float topBits = PackedPoint.getY(top);
			float bottomBits = PackedPoint.getY(base);
			firstFraction = (firstValue - topBits) / (bottomBits - topBits);
		}
		// Both fractions are computed before either face shrinks, because top and base can be the
		// faces' own centers.
		second.shrink(secondFraction);
		first.shrink(firstFraction);
	}

	private void drawSingleBox(final Rectangle rect, final Rectangle center, final ShapeBuilder4 builder, final int index) {
		QuadBounds child0 = buildLowerBox(center, rect);
		QuadBounds child1 = buildUpperBox(center, rect);
		drawBoxEdges(child0, child1, builder, index);
	}

	private void drawSingleBoxFlipped(final Rectangle rect, final Rectangle center, final ShapeBuilder4 builder, final int index, final boolean negative) {
		QuadBounds child0 = buildLowerBox(center, rect);
		QuadBounds child1 = buildUpperBox(center, rect);
		computeFractions(index, negative, child0, child1);
		drawBoxEdges(child0, child1, builder, index);
	}

	private void drawBoxEdges(final QuadBounds first, final QuadBounds second, final ShapeBuilder4 builder, final int index) {
		boolean vertical = isVertical();
		// Each array lists four packed corners, two taken from first and two from second.
		long[] edges0 = (vertical ? new long[] { first.getBottom(), first.getLeft(), second.getLeft(), second.getBottom() } : new long[] { first.getTop(), first.getLeft(), second.getLeft(), second.getTop() });
		long[] edges1 = (vertical ? new long[] { first.getRight(), first.getTop(), second.getTop(), second.getRight() } : new long[] { first.getRight(), first.getBottom(), second.getBottom(), second.getRight() });
		long[] edges2 = new long[4];
		if (vertical) {
			edges2[0] = first.getTop();
			edges2[1] = first.getLeft();
			edges2[2] = second.getLeft();
			edges2[3] = second.getTop();
		}
		else {
			edges2[0] = first.getRight();
			edges2[1] = first.getTop();
			edges2[2] = second.getTop();
			edges2[3] = second.getRight();
		}
		boolean firstCase;
		if (vertical) {
			float f0 = Float.intBitsToFloat((int)first.getLeft());
			float f1 = Float.intBitsToFloat((int)first.getBottom());
			float f2 = Float.intBitsToFloat((int)second.getLeft());
			float f3 = Float.intBitsToFloat((int)second.getBottom());
			firstCase = !(f0 < f1) && !(f2 < f3);
		}
		else {
			float f0 = PackedPoint.getY(first.getLeft());
			float f1 = PackedPoint.getY(first.getTop());
			float f2 = PackedPoint.getY(second.getLeft());
			float f3 = PackedPoint.getY(second.getTop());
			firstCase = !(f0 < f1) && !(f2 < f3);
		}
		long[] edgesFirst;
		// The first quad is drawn unless both quads fail the left-before-bottom test (vertical) or
		// the left-before-top test (otherwise); in that case the second quad is drawn.
		if (!(firstCase)) {
			edgesFirst = first.toArray();
		}
		else {
			edgesFirst = second.toArray();
		}
		// Three pictures are added in a fixed order: a quad, then edges0 or edges1, then edges2,
		// with last arguments 50, 25 and 100; only the first call passes true.
		builder.addPicture(edgesFirst, true, index, 50.0f);
		boolean secondCase;
		if (vertical) {
			// Here vertical mode compares y and the other mode compares x, the opposite axes from
			// firstCase.
			float f0 = PackedPoint.getY(first.getLeft());
			float f1 = PackedPoint.getY(first.getBottom());
			float f2 = PackedPoint.getY(second.getLeft());
			float f3 = PackedPoint.getY(second.getBottom());
			secondCase = !(f0 > f1) && !(f2 > f3);
		}
		else {
			float f0 = Float.intBitsToFloat((int)first.getLeft());
			float f1 = Float.intBitsToFloat((int)first.getTop());
			float f2 = Float.intBitsToFloat((int)second.getLeft());
			float f3 = Float.intBitsToFloat((int)second.getTop());
			secondCase = !(f0 < f1) && !(f2 < f3);
		}
		long[] edgesSecond;
		if (secondCase) {
			edgesSecond = edges1;
		}
		else {
			edgesSecond = edges0;
		}
		builder.addPicture(edgesSecond, false, index, 25.0f);
		builder.addPicture(edges2, false, index, 100.0f);
	}

	private void renderPoint(final RenderingContext rc, final RenderContext ctx, final int pointIndex, final int groupIndex, final long start, final long end, final ChartContext series) {
		int seriesCount = context3.getSeriesCollection().getCount();
		if (isStacked()) {
			// Box plots route through the builder with the caller's series index as group; flat
			// plots draw directly.
			renderDataPoint(seriesCount, pointIndex, groupIndex, start, end, series, rc, ctx);
		}
		else {
			renderSimplePoint(seriesCount, pointIndex, start, end, series, ctx);
		}
	}

	private void renderPointAt(final RenderingContext rc, final RenderContext ctx, final int seriesCount, final int pointIndex, final long[] anchors, final long end, final ChartContext series) {
		if (isStacked()) {
			// Stacked callers pass this category's running anchor as the bar start, always with
			// group 0.
			renderDataPoint(seriesCount, pointIndex, 0, anchors[pointIndex], end, series, rc, ctx);
		}
		else {
			renderSimplePoint(seriesCount, pointIndex, anchors[pointIndex], end, series, ctx);
		}
	}

	private void computeInitialPositions(final RenderingContext rc, final ShapeBuilder4 builder) {
		// Runs once per renderer; later calls keep the first result even when a different builder
		// is passed.
		if (anchorPositions != null) {
			return;
		}
		double[] values = Formats.computeCategoryTotals(context3);
		anchorPositions = new long[values.length];
		ChartContext series = context3.getSeriesCollection().get(0);
		for (int i = 0; i < values.length; i++) {
			NumericValue2 xValue = series.getCategoryValues().lookup(i);
			if (!(isNaNOrNull(xValue))) {
				// Grouping 1 puts every baseline at value 1.0; other groupings use the category
				// total. Categories with a missing x keep 0L.
				double value = (context3.getLeftMargin() == 1 ? 1.0 : values[i]);
				long start = builder.mapForward(rc.getPointAt(xValue.asDouble(), value));
				long end = builder.mapInverse(start);
				float x = (Float.intBitsToFloat((int)start) + Float.intBitsToFloat((int)end)) / 2.0f;
				float y = (PackedPoint.getY(start) + PackedPoint.getY(end)) / 2.0f;
				anchorPositions[i] = PackedPoint.pack(x, y);
			}
		}
	}

	private boolean isBelowThreshold(final NumericValue2 first, final NumericValue2 second) {
		// Returns true, meaning the point is skipped, when either value is missing or NaN, and
		// also when the x value is below the second axis maximum.
		if ((!(isNaNOrNull(first)) && !(isNaNOrNull(second)))) {
			double threshold = context3.second().getAxisScale().getMax();
			return threshold > first.asDouble();
		}
		return true;
	}

	private static long[] createFilledArray(final ShapeLayoutProps props, final RenderingContext rc) {
		int count = props.getPointCount();
		long[] result = new long[count];
		double min = props.first().getAxisScale().getMin();
		double max = props.first().getAxisScale().getMax();
		// The baseline is the value closest to zero within the first axis range: [-5, 10] gives 0,
		// [2, 10] gives 2 and [-10, -3] gives -3.
		if (max < 0.0) {
			min = max;
		}
		else {
			if (min < 0.0) {
				min = 0.0;
			}
		}
		// Every category gets the same packed point, placed at the second axis maximum.
		long packed = rc.getPointAt(props.second().getAxisScale().getMax(), min);
		for (int i = 0; i < count; i++) {
			result[i] = packed;
		}
		return result;
	}

	private int getPointLimit() {
		// Unboxes plot setting 10; a null entry throws NullPointerException here.
		return (Integer)context3.getSettings().get(10);
	}

	private int getFallbackType() {
		return (Integer)context3.getSettings().get(16);
	}

	/**
	 * Whether the bars are drawn as 3D boxes: a 3D bar chart (plot type 11). The plot settings are
	 * read through ShapeLayoutProps: gap width (11, getTopMargin), grouping (12, getLeftMargin:
	 * 0 clustered, 1 percent stacked, 2 stacked, 3 standard), bar direction (15, getLineWidth:
	 * 0 bar, 1 column) and overlap (17, getFillColor); first() is the category axis and second()
	 * the value axis.
	 */
	private boolean isStacked() {
		return context3.getType() == 11;
	}

	/** True when the value is missing or not a number. */
	private static boolean isNaNOrNull(NumericValue2 value) {
		return value == null || Double.isNaN(value.asDouble());
	}

	/** The position of the series in the plot's series, or -1. */
	private int indexOfSeries(ChartContext series) {
		for (int i = 0; i < context3.getSeriesCollection().getCount(); i++) {
			if (context3.getSeriesCollection().get(i) == series) {
				return i;
			}
		}
		return -1;
	}

	private boolean isVertical() {
		return context3.getLineWidth() == 0;
	}

	private boolean isPercentStacked() {
		return context3.getLeftMargin() == 3;
	}

	private boolean isSingleSeries() {
		return context3.getLeftMargin() == 0;
	}

	private boolean isClustered() {
		return context3.getLeftMargin() == 1 || context3.getLeftMargin() == 2;
	}

	@Override
	protected final void renderBody(final RenderingContext rc, final RenderContext ctx) {
		// Bars are drawn inside slot 6's node, which is popped before the cache paints, and
		// trendlines are rendered after that.
		ctx.pushNode(ctx.getSlot(6));
		switch (context3.getLeftMargin()) {
			case (1):
			case (2):
				layoutSeriesBars(rc, ctx);
				break;
			default:
				layoutCategoryBars(rc, ctx);
		}
		ctx.popNode();
		getCache().paint(rc, ctx);
		TrendlineRenderer.renderTrendlines(context3, rc, ctx);
	}
}
