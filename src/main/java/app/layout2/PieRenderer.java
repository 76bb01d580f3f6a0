/*
 * Lays out the slices and data labels of a circular chart inside the bounds given by a
 * RenderingContext. renderBody stores that context, opens node slot 4 and calls drawSlices.
 * drawSlices reads the centre and radii into fields, turns each series' values into sweep angles
 * and moves exploded slices outward. It then draws each slice and adds a rotated DataLabel for it.
 * If needsRelayout reports true, everything is drawn once more before SegmentLayout places the
 * labels. When isPieType holds, each visible series becomes its own concentric ring; otherwise
 * only the first series is drawn.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.TransformAccumulator;

class PieRenderer extends AbstractRenderer {
	/**
	 * Inner and outer slice bounds, rebuilt by loadLayoutValues at the start of every drawSlices
	 * pass.
	 */
	private Rectangle innerBox;
	private Rectangle outerBox;
	private float scaledX;
	private float scaledY;
	private float scaledZ;
	/**
	 * Filled by getFirstSeries on first use, once at least one series is visible, and kept
	 * afterwards.
	 */
	private ChartContext firstSeries;
	private RenderingContext renderContext;
	/**
	 * Plot centre packed into a long, with X as float bits in the low 32 bits (see makeRect).
	 */
	private long packedBounds = 0L;
	private BaseLayoutHelper chart;

	public PieRenderer(Parent plot) {
		super(plot);
		// The same plot is kept under this type; construction fails with a cast error for a Parent
		// that is not a BaseLayoutHelper.
		this.chart = (BaseLayoutHelper)plot;
	}

	protected static Rectangle createRect(long bounds, float scale) {
		return makeRect(bounds, scale, scale);
	}

	/**
	 * The inner box is sized only when isPieType holds, with half extents at getStyleIndex percent
	 * of the outer ones. For example, an index of 50 with halfHeight 100 and halfWidth 120 gives
	 * half extents 50 and 60.
	 */
	private Rectangle computeRect(long l, float halfHeight, float halfWidth) {
		Rectangle rect = new Rectangle(l, 0L);
		if (this.isPieType()) {
			StyleNode styleNode = (StyleNode)this.chart;
			rect = makeRect(l, halfHeight * (float)styleNode.getStyleIndex() / 100.0F, halfWidth * (float)styleNode.getStyleIndex() / 100.0F);
		}
		return rect;
	}

	/**
	 * The low 32 bits of l hold the centre X as float bits, and PackedPoint.getY gives the centre
	 * Y. halfWidth is the horizontal half extent and halfHeight the vertical one. For example, centre (100,80)
	 * with halfHeight=20 and halfWidth=30 gives (70,60,60,40).
	 */
	private static Rectangle makeRect(long l, float halfHeight, float halfWidth) {
		return new Rectangle(Float.intBitsToFloat((int)l) - halfWidth, PackedPoint.getY(l) - halfHeight, halfWidth * 2.0F, halfHeight * 2.0F);
	}

	protected static Rectangle makeRectSame(long l, float halfHeight, float halfWidth) {
		return makeRect(l, halfHeight, halfWidth);
	}

	private void drawSlices(RenderContext c) {
		if (MathUtil.isEmpty(this.seriesCount())) {
			return;
		}

		// Must run before the angles and insets below, which read the boxes and radii it sets from
		// renderContext.
		this.loadLayoutValues();
		// currentAngle is not reset between series, so each ring starts where the previous series'
		// sweeps ended.
		double currentAngle = this.startAngle();
		float ringWidth = 0.0F;
		int spacingFactor = 1;
		// The radial span from the inner box edge out to scaledX is split evenly among the rings.
		// With scaledX 100, an inner box 40 high and two series, ringWidth is (100 - 20) / 2 = 40.
		// Series 0 inflates the inner box by 0 and the outer by -40; series 1 inflates the inner
		// by 40 and the outer by 0.
		if (this.isPieType()) {
			ringWidth = (this.scaledX - this.innerBox.getHeight() / 2.0F) / (float)this.seriesCount();
			spacingFactor = this.seriesCount();
		}

		for(int idx = 0; idx < spacingFactor; ++idx) {
			ChartContext series = (ChartContext)this.chart.getVisibleSeries().get(idx);
			SunburstRenderer sunburst = new SunburstRenderer(series, c);
			// arc and values both come from the non-null cursor view, so arc[it] and values[it]
			// refer to the same point. A NaN or null point is skipped and does not move
			// currentAngle.
			double[] arc = computeAngles(this.startAngle(), series, this.outerBox);
			NumericValue2[] values = series.getValues().getCursor().nonNullValues();
			float innerInset = (float)idx * ringWidth;
			float outerInset = (float)(idx + 1 - this.seriesCount()) * ringWidth;
			Rectangle outside = Rectangle.inflate(this.outerBox, outerInset, outerInset);
			Rectangle inside = Rectangle.inflate(this.innerBox, innerInset, innerInset);

			for(int it = 0; it < arc.length; ++it) {
				if (!NumericValue2.isNaNOrNull(values[it])) {
					int pointIdx = values[it].getPrimaryRank();
					LayerOptions point = series.getDataPoint(pointIdx);
					// The point's size acts as the explosion percentage. The same translation is
					// applied to the outer and inner bounds, so the ring piece moves as one.
					FloatMatrix offset = computeOffset(currentAngle, arc[it], this.scaledX, this.scaledY, point.getSize(), c.getDimensions(), outside, this.renderContext.getBounds());
					Rectangle shiftedOutside = offset.mapRect(outside);
					Rectangle shiftedInside = offset.mapRect(inside);
					this.drawSlice(sunburst, currentAngle, arc[it], shiftedOutside, shiftedInside, pointIdx);
					this.addItem(DataLabel.createRotated(this.getCurrentLayer(), pointIdx, series, shiftedOutside, shiftedInside,
							this.scaledZ, currentAngle, arc[it]));
					currentAngle += arc[it];
				}
			}
		}

	}

	/**
	 * Attaches the shapes of labels whose point has no style block of its own (key 5), then reports
	 * renderContext.fitsWithin for their combined bounds.
	 */
	private boolean needsRelayout() {
		// All unstyled labels attach their shapes to one Options object, so a single
		// TransformAccumulator pass yields their combined bounds. renderBody treats a true result
		// as the need for a second pass.
		Options opts = new Options();
		for (DataLabel label : this.items) {
			if (label != null && label.getPoint().getStyleBlock() == null) {
				label.attachShape(opts);
			}
		}

		Rectangle bounds = (new TransformAccumulator()).evaluate(opts);
		return this.renderContext.expandToInclude(bounds);
	}

	/**
	 * Shrinks a radius by the default point size taken as a percentage, the same size that
	 * computeOffset uses to push slices out. Size 25 turns 100 into 100 / 1.25 = 80, and a
	 * negative size leaves v unchanged. Needs a visible series, because getFirstSeries is null
	 * otherwise.
	 */
	protected final float scaleValue(float v) {
		return this.getFirstSeries().getDefaultPoint().getSize() >= 0 ?
				v / (this.getFirstSeries().getDefaultPoint().getSize() / 100.0F + 1.0F) : v;
	}

	protected final ChartContext getFirstSeries() {
		if (this.firstSeries == null && this.chart.getVisibleSeries().size() > 0) {
			this.firstSeries = (ChartContext)this.chart.getVisibleSeries().get(0);
		}

		return this.firstSeries;
	}

	@Override
	protected final void drawHeaderRow(LabelLayout layout, RenderContext context) {
		// Draws one header cell per header string of the first series, paired with that series'
		// data point at the same index.
		String[] headers = extractHeaders(this.getFirstSeries());

		for(int i = 0; i < headers.length; ++i) {
			LayerOptions point = this.getFirstSeries().getDataPoint(i);
			this.drawHeaderCell(layout, context, i, point, headers[i]);
		}
	}

	@Override
	protected void renderBody(RenderingContext ctx, RenderContext c) {
		// Must be stored first, because is3D and loadLayoutValues read it during drawSlices. The
		// node pushed from slot 4 is the one the redraw clears through currentNode.
		this.renderContext = ctx;
		c.pushNode(c.getSlot(4));
		this.drawSlices(c);
		// slices overflow the layout: draw them again with a fresh cache
		if (this.needsRelayout()) {
			// Clearing items and the current node keeps the second pass from adding its slices and
			// labels next to the first pass's. The redraw reloads centre and radii from
			// renderContext, and only one extra pass is made.
			this.items.clear();
			c.currentNode().clear();
			this.drawSlices(c);
		}

		SegmentLayout.layoutAll(this.items);
		c.popNode();
	}

	// moves an exploded slice outwards while keeping it inside the drawing area
	private static FloatMatrix computeOffset(double start, double sweep, float hRadius, float vRadius,
											 int offsetPercent, long packedDim, Rectangle sliceRect, Rectangle layoutBounds) {
		// A zero or negative percentage means no explosion and returns an identity matrix.
		if (offsetPercent <= 0) {
			return new FloatMatrix();
		}

		// s adds back the 90 degrees that startAngle subtracted, and a is the direction of the
		// slice's middle. For s = 0, sweep 90, percent 10 and both radii 100, a is 45 degrees, so
		// xOffset is about 7.07 and yOffset about -7.07.
		double s = start + 90.0D;
		double a = MathUtil.toRadians(sweep / 2.0D + s);
		float pf = (float)offsetPercent / 100.0F;
		float xOffset = vRadius * pf * (float)Math.sin(a);
		float yOffset = -(hRadius * pf) * (float)Math.cos(a);
		Rectangle area = sliceArea(sliceRect, s, sweep);
		// The slice's own bounds are made absolute by adding the layout origin before they are
		// compared with the limits in packedDim.
		Rectangle absolute = (new Rectangle(area.getLeft() + layoutBounds.getLeft(),
				area.getTop() +
						layoutBounds.getTop(),
				area.getWidth(),
				area.getHeight()));
		// If the shifted area would cross a limit, the offending offset is clamped to land exactly
		// on it. The other offset is then recomputed through tan(a), so the shift stays along the
		// slice's direction.
		if (absolute.getTop() + yOffset < 0.0F || absolute.getRight() + yOffset > FloatPacker.highFloat(packedDim)) {
			if (absolute.getTop() + yOffset < 0.0F) {
				yOffset = -absolute.getTop();
			} else {
				yOffset = FloatPacker.highFloat(packedDim) - absolute.getRight();
			}

			xOffset = -yOffset * (float)Math.tan(a);
		}

		if (absolute.getLeft() + xOffset < 0.0F || absolute.getBottom() + xOffset > Float.intBitsToFloat((int)packedDim)) {
			if (absolute.getLeft() + xOffset < 0.0F) {
				xOffset = -absolute.getLeft();
			} else {
				xOffset = Float.intBitsToFloat((int)packedDim) - absolute.getBottom();
			}

			yOffset = -xOffset / (float)Math.tan(a);
		}

		FloatMatrix matrix = new FloatMatrix();
		matrix.translate(xOffset, yOffset, 0);
		return matrix;
	}

	protected static FloatMatrix computeOffsetFor(double start, double sweep, float scale, int offsetPercent,
												  Rectangle bounds, long packedDim, Rectangle layoutBounds) {
		return computeOffset(start, sweep, scale, scale, offsetPercent, packedDim, bounds, layoutBounds);
	}

	// bounding box of the slice from its center and arc end points
	private static Rectangle sliceArea(Rectangle rect, double start, double sweep) {
		// For a slice starting exactly at 0 (or 360), 90, 180 or 270 degrees that continues past
		// that angle, one side is pushed out to rect's edge. At those angles the arc's extreme
		// point is not one of its end points.
		float cx = rect.getLeft() + rect.getWidth() / 2.0F;
		float cy = rect.getTop() + rect.getHeight() / 2.0F;
		double endA = start + sweep;
		ArcPath arcPath = new ArcPath(rect, start - 90.0D, sweep);
		long p1 = arcPath.getStartPoint();
		long p2 = arcPath.getEndPoint();
		float x = MathUtil.min(cx, Float.intBitsToFloat((int)p1), Float.intBitsToFloat((int)p2));
		float y = MathUtil.min(cy, PackedPoint.getY(p1), PackedPoint.getY(p2));
		float x2 = MathUtil.max(cx, Float.intBitsToFloat((int)p1), Float.intBitsToFloat((int)p2));
		float y2 = MathUtil.max(cy, PackedPoint.getY(p1), PackedPoint.getY(p2));
		if (MathUtil.areEqual(start, 0.0D) && endA > 0.0D || MathUtil.areEqual(start, 360.0D) && endA > 360.0D) {
			y = rect.getTop();
		}

		if (MathUtil.areEqual(start, 90.0D) && endA > 90.0D) {
			x2 = rect.getBottom();
		}

		if (MathUtil.areEqual(start, 180.0D) && endA > 180.0D) {
			y2 = rect.getRight();
		}

		if (MathUtil.areEqual(start, 270.0D) && endA > 270.0D) {
			x = rect.getLeft();
		}

		return new Rectangle(x, y, x2 - x, y2 - y);
	}

	private void drawSlice(SunburstRenderer renderer, double currentAngle, double angleSweep, Rectangle outer, Rectangle inner, int idx) {
		// A zero sweep draws nothing. A 3D pie draws the slice with sides of thickness scaledZ and
		// ignores the inner bounds.
		if (!MathUtil.isZero(angleSweep)) {
			if (this.is3D()) {
				renderer.drawSunburst(this.scaledZ, currentAngle, angleSweep, outer, idx);
			} else {
				renderer.drawSector(currentAngle, angleSweep, outer, inner, idx);
			}

		}
	}

	private static double[] computeAngles(double startAngle, ChartContext chartData, Rectangle rect) {
		return distributeAngles(startAngle, chartData.getValues().getCursor().nonNullValues(),
				chartData.getValues().getCursor().sumAbs(), rect);
	}

	// splits the circle so that each value gets its share of the per-degree area table
	protected static double[] distributeAngles(double startAngle, NumericValue2[] values, double total, Rectangle box) {
		double[] result = new double[values.length];
		if (values.length == 0) {
			return result;
		}
		// Angles follow area rather than degrees. computeAreaTable gives an area for each of the
		// 360 degrees starting at startAngle within box, and each value claims its share of the
		// total area.
		double[] angleTable = SunburstRenderer.computeAreaTable(startAngle, box);
		double totalArea = 0.0D;

		int i;
		for(i = 0; i < 360; ++i) {
			totalArea += angleTable[i];
		}

		float cumulative = 0.0F;
		i = 0;
		double tableIdx = 0.0D;
		double lastRemainder = 0.0D;

		for(int k = 0; k < values.length; ++k) {
			// Zero, NaN and null values get a sweep of 0 and leave the walk unchanged. For other
			// values, i advances through the table until the running area reaches the value's
			// cumulative share. The overshoot, as a fraction of the last degree, is subtracted
			// here and passed to the next slice through lastRemainder; the final value keeps its
			// own remainder.
			if (!NumericValue2.isNaNOrNull(values[k]) && !MathUtil.isZero(values[k].asDouble())) {
				cumulative += Math.abs(values[k].asFloat());
				double currentThreshold = cumulative / total * totalArea;
				double steps = 0.0D;

				while(i < 360 && tableIdx < currentThreshold) {
					tableIdx += angleTable[i];
					++steps;
					++i;
				}

				// Example with equal degree areas and values 1 and 6: the first threshold is
				// 360/7, about 51.43, reached after 52 steps, so remainder is 0.57 and the sweep
				// is 51.43. The second value walks 308 more steps to 360 and gets 0.57 + 308 =
				// 308.57, for a total of 360.
				double remainder = (tableIdx - currentThreshold) / angleTable[i - 1];
				double scaledSteps = lastRemainder + (steps - remainder);
				if (k == values.length - 1) {
					scaledSteps += remainder;
				}

				result[k] = scaledSteps;
				lastRemainder = remainder;
			} else {
				result[k] = 0.0D;
			}
		}

		return result;
	}

	private double startAngle() {
		// The base is the chart's default margin, or the 3D view angle when the chart is 3D and
		// that angle is set. Subtracting 90 means a base of 0 gives -90, which computeOffset adds
		// back.
		int base;
		ShapeOptions view3D = this.chart.getChart().getOwner().getGridlines();
		if (!this.is3D() || !view3D.isAngleSet()) {
			base = this.chart.getDefaultMargin();
		} else {
			base = view3D.getAngle();
		}

		return (double)(base - 90);
	}

	/**
	 * A 3D pie (the chart has 3D view settings) whose slices have a visible thickness; its slices
	 * are drawn with sides (drawSunburst) and its first slice angle may come from the 3D rotation.
	 */
	private boolean is3D() {
		// Reads renderContext, so it is valid only after renderBody has stored it.
		return this.chart.getChart().getOwner().getGridlines() != null && this.renderContext.getFloorOffset() > 0;
	}

	private boolean isPieType() {
		// Chart type 9 selects the ring layout, with an inner box and one ring per visible series.
		return this.chart.getType() == 9;
	}

	private int seriesCount() {
		return this.chart.getVisibleSeries().size();
	}

	private void loadLayoutValues() {
		// The plane's centre; X is the vertical radius (pie vertical radius, the depth span), Y the
		// horizontal one (width span), Z the thickness of a 3D pie (the floor offset).
		this.packedBounds = this.renderContext.getCenterPoint();
		this.scaledX = this.scaleValue(this.renderContext.getDepthSpan());
		this.scaledY = this.scaleValue(this.renderContext.getWidthSpan());
		this.scaledZ = this.scaleValue(this.renderContext.getFloorOffset());
		// scaledX is the outer box's half height and scaledY its half width.
		this.outerBox = makeRect(this.packedBounds, this.scaledX, this.scaledY);
		this.innerBox = this.computeRect(this.packedBounds, this.scaledX, this.scaledY);
	}
}
