/*
 * Lays out a polar chart plane. The primary axis maps to an angle measured from the top, and the
 * secondary axis maps to a distance from the center. toPolarPoint is the core mapping and returns
 * positions packed into a long whose low 32 bits hold the x float; getPointsAt, spoke and ring
 * drawing and label placement all go through it. layoutPlane fills the four insets, and
 * getCenterPoint reads them, so every point depends on the insets that layout has set.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Rectangle;

final class PolarPlane extends AbstractPlane {
	private void addAxisLabels(boolean offsetData) {
		// For each tick, or each axis point when offsetData is set, builds one point per primary
		// category at that value and passes the row to renderArray, so each ring crosses every
		// spoke.
		AxisScale highlighted = secondary.getAxisScale();
		NumericValue2[] ticks = offsetData ? highlighted.getPoints() : highlighted.getTicks();
		FormatState2 properties = offsetData ? secondary.getOffsetData().getProperties() : secondary.getMarkerData().getProperties();
		for (NumericValue2 tick : ticks) {
			long[] points = new long[primary.getAxisScale().getPoints().length];
			for (int index = 0; index < primary.getAxisScale().getPoints().length; index++) {
				points[index] = getPointsAt(primary.getAxisScale().getPoints()[index].asDouble(), tick.asDouble(), true);
			}
			renderArray(points, properties, offsetData);
		}
	}

	// Places the label outside the ring, on the side given by its angle.
	private long computeLabelPosition(NumericValue2 value, boolean onSecondary, BoxLayout element) {
		// Secondary labels use the point at the largest category with their own value. Primary
		// labels use their own category on the outermost ring.
		long polarPoint = toPolarPoint(onSecondary ? primary.getAxisScale().getMax() : value.asDouble(), onSecondary ? value.asDouble() : secondary.getAxisScale().getMax());
		float x;
		float y;
		if (onSecondary) {
			// Radial labels sit left of their point by their width plus the label offset, and are
			// centered vertically on it.
			x = Float.intBitsToFloat((int) polarPoint) - (element.getBounds().getWidth() + secondary.getLabelOffset());
			y = PackedPoint.getY(polarPoint) - element.getBounds().getHeight() / 2.0f;
		} else {
			// Angle 0 is the top of the ring, because toPolarPoint starts arcs at -90 degrees.
			// Labels there are centered above the point. For angles between 0 and 180 they go
			// right of it, at 180 they are centered below, and between 180 and 360 they go left of
			// it.
			float angle = (float) (value.asDouble() - primary.getAxisScale().getMin()) * getAngleStep();
			if (MathUtil.isZeroAngle(angle)) {
				x = Float.intBitsToFloat((int) polarPoint) - element.getBounds().getWidth() / 2.0f;
				y = PackedPoint.getY(polarPoint) - (element.getBounds().getHeight() + primary.getLabelOffset());
			} else if (angle > 0.0f && angle < 180.0f) {
				x = Float.intBitsToFloat((int) polarPoint) + primary.getLabelOffset();
				y = PackedPoint.getY(polarPoint) - element.getBounds().getHeight() / 2.0f;
			} else if (MathUtil.isEqualAngle(angle, 180.0f)) {
				x = Float.intBitsToFloat((int) polarPoint) - element.getBounds().getWidth() / 2.0f;
				y = PackedPoint.getY(polarPoint) + primary.getLabelOffset();
			} else {
				// Angles outside the handled ranges, such as 360 or a negative value, return the
				// ring point itself with no offset for the label size.
				if (!(angle > 180.0f) || !(angle < 360.0f)) {
					return polarPoint;
				}
				x = Float.intBitsToFloat((int) polarPoint) - element.getBounds().getWidth() - primary.getLabelOffset();
				y = PackedPoint.getY(polarPoint) - element.getBounds().getHeight() / 2.0f;
			}
		}
		return PackedPoint.pack(x, y);
	}

	private BoxLayout createLabelElement(ChartSeries2 axis, NumericValue2 value) {
		float range;
		// When constrained, the width limit is the horizontal middle of the bounds minus the
		// radius, plus layout spacing: middle 150, radius 100 and spacing 5 give 55. Otherwise one
		// cell height is used.
		if (isConstrained()) {
			float bounds = getBounds().getX() + getBounds().getWidth() / 2.0f;
			float radius = getRadius();
			range = bounds - radius + this.host.getLayout().spacing;
		} else {
			range = this.host.getCellHeight();
		}
		if (!isConstrained()) {
			return TextRunFactory.buildRunCentered(value, range, axis.getDataSource(), axis.getBasePlot(), this.host);
		}
		return TextRunFactory.buildRun(value, range, 0.0f, 22, axis.getDataSource(), axis.getBasePlot(), this.host, true);
	}

	private float getAngleStep() {
		// Degrees per category unit. A range of 12 gives 30 degrees, and a zero range gives an
		// infinite float step.
		return 360.0f / (float) primary.getAxisScale().getRange();
	}

	private float getRadialStep() {
		// Length per value unit: radius 100 over a range of 50 gives 2.
		return getRadius() / (float) secondary.getAxisScale().getRange();
	}

	private float getRadius() {
		float f;
		// Half the smaller side, so the circle fits both ways: 300 by 200 gives 100.
		if (getWidth() > getHeight()) {
			f = getHeight();
		} else {
			f = getWidth();
		}
		return f / 2.0f;
	}

	private float getRingSpacing() {
		// Radius divided by the number of gaps between axis points: radius 100 with 5 points gives
		// 4 gaps of 25.
		return getRadius() / (secondary.getAxisScale().getPoints().length - 1);
	}

	private void layoutLabels() {
		// The right inset is set to tick length plus label distance, and the same value is the
		// base the bottom inset is compared against below.
		float labelOffset = this.rightInset = primary.getTickLength() + primary.getLabelDistance();
		for (NumericValue2 value : primary.getAxisScale().getPoints()) {
			float angle = (float) (value.asDouble() - primary.getAxisScale().getMin()) * getAngleStep();
			double radians = MathUtil.toRadians(angle);
			// Each category label is measured at one cell height and then widened by its offset.
			// Insets only grow through Math.max, so the largest need on each side wins.
			float width = TextRunFactory.buildRunCentered(value, host.getCellHeight(), primary.getDataSource(), primary.getBasePlot(), host).getBounds().getWidth() + primary.getLabelOffset();
			if (MathUtil.isZeroAngle(angle) || MathUtil.isEqualAngle(angle, 180.0f)) {
				this.leftInset = Math.max(this.leftInset, (width / 2.0f) - getRadius());
				this.topInset = Math.max(this.topInset, (width / 2.0f) - getRadius());
			}
			// radius minus |sin| times radius is the horizontal gap from this point to the
			// circle's side. Subtracting that gap from the label width gives how far the label
			// reaches past the side.
			float outsideHalf = width - (getRadius() - (float) Math.abs(Math.sin(radians)) * getRadius());
			if (angle > 0.0f && angle < 180.0f) {
				this.topInset = Math.max(this.topInset, outsideHalf);
			} else if (angle > 180.0f && angle < 360.0f) {
				this.leftInset = Math.max(this.leftInset, outsideHalf);
			}
			// radius plus cos times radius is the distance from the point down to the circle's
			// bottom, which is 0 at 180 degrees and equals the full diameter at the top.
			this.bottomInset = Math.max(this.bottomInset, labelOffset - (getRadius() + ((float) Math.cos(radians)) * getRadius()));
		}
	}

	private void setDefaultBounds() {
		float inset = CoordinateCodec.toFloat(6.5);
		this.leftInset = inset;
		this.topInset = inset;
		this.rightInset = inset;
		this.bottomInset = inset;
	}

	private void clampBounds() {
		// A zero radius clears all insets before the slack checks below run.
		if (MathUtil.isEqualValue(getRadius(), 0.0f)) {
			this.leftInset = 0.0f;
			this.topInset = 0.0f;
			this.rightInset = 0.0f;
			this.bottomInset = 0.0f;
		}
		// Half the gap between the bounds and the diameter on each axis: width 300 with radius 100
		// gives 50. Left and top rise together to the horizontal value, and right and bottom to
		// the vertical value, but only when both of the pair are below it.
		float horizontal = (bounds.getWidth() - getRadius() * 2.0f) / 2.0f;
		float vertical = (bounds.getHeight() - getRadius() * 2.0f) / 2.0f;
		if (this.leftInset < horizontal && this.topInset < horizontal) {
			this.leftInset = horizontal;
			this.topInset = horizontal;
		}
		if (this.rightInset < vertical && this.bottomInset < vertical) {
			this.rightInset = vertical;
			this.bottomInset = vertical;
		}
	}

	PolarPlane(LayoutPair holder, RenderContext base, Rectangle area, boolean swapped) {
		super(holder.second(), holder.first(), base, area, swapped);
	}

	@Override
	public final float getDepth() {
		throw new UnsupportedOperationException("Z axis is not available for polar plane.");
	}

	@Override
	public final NumericValue2[] getOrdinateRange() {
		return secondary.getAxisScale().getPoints();
	}

	// End point of an arc that starts at the top of a circle around the center.
	private long toPolarPoint(double category, double value) {
		double angleOffset = category - primary.getAxisScale().getMin();
		double valueOffset = value - secondary.getAxisScale().getMin();
		// A missing value maps to the center rather than to a point on a ring, and so does a value
		// out of range.
		if (MathUtil.isMissing(valueOffset)) {
			return getCenterPoint();
		}
		if (ExcludedValues.isOutOfRange(this.secondary, valueOffset)) {
			return getCenterPoint();
		}
		// Takes the end of an arc drawn in the square around the center at this radius, starting
		// at -90 degrees and sweeping angle. With a 30-degree step, a category offset of 3 sweeps
		// 90 degrees from the top.
		float angle = (float) angleOffset * getAngleStep();
		float radius = AbstractPlane.scaleClamped(valueOffset, getRadialStep(), secondary);
		long center = getCenterPoint();
		float diameter = radius * 2.0f;
		return new ArcPath(new Rectangle(Float.intBitsToFloat((int) center) - radius, PackedPoint.getY(center) - radius, diameter, diameter), -90.0d, (double) angle).getEndPoint();
	}

	@Override
	public final long getCenterPoint() {
		// The y coordinate is offset by rightInset, which layoutLabels sets to tick length plus
		// label distance.
		return PackedPoint.pack(this.leftInset + getWidth() / 2.0f, this.rightInset + getHeight() / 2.0f);
	}

	@Override
	protected final void renderSeries(NumericValue2 value, boolean onSecondary) {
		// Values whose text is "#N/A" get no label.
		if ("#N/A".equals(value.toText())) {
			return;
		}
		BoxLayout element = createLabelElement(onSecondary ? secondary : primary, value);
		long polarPoint = computeLabelPosition(value, onSecondary, element);
		element.getTransform().getMatrix().translate(Float.intBitsToFloat((int) polarPoint), PackedPoint.getY(polarPoint), 0);
		this.host.getSlot(21).add(element.getTransform());
	}

	@Override
	protected final void layoutPlane() {
		// Constrained planes only set topInset, and only when the x part of the host dimensions is
		// smaller than the bounds height. It becomes half of that x part minus the radius.
		if (isConstrained()) {
			if (Float.intBitsToFloat((int) this.host.getDimensions()) < getBounds().getHeight()) {
				this.topInset = (Float.intBitsToFloat((int) this.host.getDimensions()) / 2.0f) - getRadius();
				return;
			}
			return;
		}
		if (primary.isVisible()) {
			setDefaultBounds();
		} else {
			layoutLabels();
		}
		// Runs after either source of insets, so any slack in the bounds is still applied.
		clampBounds();
	}

	@Override
	protected final void onLayoutFirst() {
		// Marker data draws rings at the axis ticks and offset data draws them at the axis points.
		// Either, both or neither may be present.
		if (secondary.getMarkerData() != null) {
			addAxisLabels(false);
		}
		if (secondary.getOffsetData() != null) {
			addAxisLabels(true);
		}
	}

	@Override
	protected final void onLayoutSecond() {
	}

	@Override
	protected final Options createFirstPlane() {
		// Draws a spoke from the center to the outer ring for each category point, then labels
		// ring values. Index 0 always passes the interval test, so the first axis point is always
		// labelled.
		Options options = host.getSlot(3);
		long center = getCenterPoint();
		double max = secondary.getAxisScale().getMax();
		for (NumericValue2 value : primary.getAxisScale().getPoints()) {
			long polarPoint = toPolarPoint(value.asDouble(), max);
			renderLabel(center, polarPoint, secondary.getScale(), options, secondary.getBasePlot());
		}
		for (int index = 0; index < secondary.getAxisScale().getPoints().length; index++) {
			if (index % getLabelInterval() == 0) {
				renderIfUsable(secondary.getAxisScale().getPoints()[index], true);
			}
		}
		return options;
	}

	private int getLabelInterval() {
		return Formats.computeLabelInterval(getRingSpacing(), secondary.getDataSource(), host);
	}

	@Override
	protected final Options createSecondPlane() {
		for (NumericValue2 value : primary.getAxisScale().getPoints()) {
			// Category labels go around the outer ring. The method returns the same slot 3 that
			// the first plane uses.
			renderIfUsable(value, false);
		}
		return host.getSlot(3);
	}

	@Override
	public final long getPointsAt(double x, double y, boolean clip) {
		double category;
		// swapped decides which coordinate is the category. NaN in either coordinate becomes 0
		// before mapping.
		if (swapped) {
			category = x;
		} else {
			category = y;
		}
		double value;
		if (swapped) {
			value = y;
		} else {
			value = x;
		}
		if (Double.isNaN(category)) {
			category = 0.0d;
		}
		if (Double.isNaN(value)) {
			value = 0.0d;
		}
		return toPolarPoint(category, value);
	}

	@Override
	public final float getBarWidth(int seriesIndex, int categoryIndex, int seriesCount) {
		throw new UnsupportedOperationException("Getting bar width is not supported for this type of plane.");
	}

	@Override
	public final int getDimensionCount() {
		return 2;
	}

	@Override
	public final float getZOrigin() {
		throw new UnsupportedOperationException("Z axis is not available for polar plane.");
	}

	@Override
	public final int getOrientation() {
		return secondary.getDirection().getOrientation();
	}

	@Override
	public final void layout() {
		layoutAll();
	}
}
