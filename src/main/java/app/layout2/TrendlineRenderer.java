/*
 * Draws fitted trendlines for each series of a chart and adds their legend entries. Both entry
 * points do nothing unless isTrendlineCapable accepts the chart. For drawing, computePoints turns
 * each trendline's fitted values into packed points through the scaler and stores them in points,
 * which the chosen draw method then reads, so it must run first. Each line or curve goes to slot
 * 24 of the render context, and an equation or R² label may follow at the last point.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.Lists;
import app.core.LongList;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.layout.Path2;
import app.core.PathElement;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Iterator;

final class TrendlineRenderer {
	/**
	 * Packed points: the low 32 bits hold the float bits of x and PackedPoint.getY reads y;
	 * replaced for each trendline.
	 */
	private long[] points;
	private Parent chart;
	private RenderingContext scaler;
	private RenderContext context;

	private TrendlineRenderer(Parent chart, RenderingContext scaler, RenderContext context) {
		this.chart = chart;
		this.scaler = scaler;
		this.context = context;
	}

	private static boolean isTrendlineCapable(Parent chart) {
		// Only charts that are not spatial, have no range set and are of type 0, 2, 4, 6, 10 or 15
		// get trendlines.
		if (chart.isSpatial()) {
			return false;
		} else if (chart.isRangeSet()) {
			return false;
		} else {
			int type = chart.getType();
			return type == 0 || type == 2 || type == 4 || type == 6 || type == 10 || type == 15;
		}
	}

	private void drawLinearTrendline(TrendlineFit trendline) {
		this.drawSegment(this.points[0], this.points[this.points.length - 1], trendline.getStyleOptions());
	}

	private void drawCurveTrendline(TrendlineFit trendline) {
		this.drawCurve(this.points, trendline.getStyleOptions());
	}

	private void drawMovingAverage(TrendlineFit trendline, int seriesIndex) {
		int period = trendline.getPeriod();
		// A period as large as the number of fitted values leaves no full window, so nothing is
		// drawn.
		if (period >= trendline.getOutputValues().size()) {
			return;
		}

		int chartType = this.chart.getType();
		if (chartType == 10) {
			ShapeLayoutProps barChart = (ShapeLayoutProps)this.chart;
			int seriesCount = barChart.getSeriesCollection().getCount();
			float slotWidth = this.scaler.getBarWidth(seriesCount, barChart.getTopMargin(), barChart.getFillColor());
			float offset = Instruction.computeOffset(slotWidth, seriesCount, seriesIndex, barChart.getFillColor(), barChart.second().isReversed());
			FloatMatrix matrix = new FloatMatrix();
			boolean columnChart = this.isColumnChart();
			// Centres points on this series' slot: with 3 series, slot width 10 and offset 20,
			// shift = 20 - 15 + 5 = 10. Columns move y by -shift, others x by shift.
			float shift = offset - (float)seriesCount * slotWidth / 2.0F + slotWidth / 2.0F;
			if (columnChart) {
				matrix.translate(0.0F, -shift, 0);
			} else {
				matrix.translate(shift, 0.0F, 0);
			}

			matrix.mapPackedPoints(this.points);
		}

		// Window i covers points i to i + period - 1: six points with period 3 give four averages
		// and three segments.
		int averageCount = this.points.length - (period - 1);
		long[] averages = new long[averageCount];

		// When isColumnChart() holds the values lie along x, so x is averaged and y is kept from the last point.
		for(int i = 0; i < averageCount; ++i) {
			float x = 0.0F;
			float y = 0.0F;

			long point;
			for(int j = 0; j < period; ++j) {
				point = this.points[i + j];
				if (this.isColumnChart()) {
					x += Float.intBitsToFloat((int)point);
				} else {
					x = Float.intBitsToFloat((int)point);
				}

				if (this.isColumnChart()) {
					y = PackedPoint.getY(point);
				} else {
					y += PackedPoint.getY(point);
				}
			}

			if (this.isColumnChart()) {
				x /= (float)period;
			}

			if (!this.isColumnChart()) {
				y /= (float)period;
			}

			point = PackedPoint.pack(x, y);
			averages[i] = point;
		}

		for(int i = 0; i < averageCount - 1; ++i) {
			this.drawSegment(averages[i], averages[i + 1], trendline.getStyleOptions());
		}

	}

	private static PathElement createTrendlineLine(long start, long end, FormatState2 format, RenderContext context) {
		PathElement line = PathElement.createLine(start, end);
		line.setState(Formats.resolveLine(format.getSecondProps(), context.getLayout().getHeaderBox(), 0));
		return line;
	}

	private static String getTrendlineLabel(TrendlineFit trendline, String seriesName) {
		if (StringUtils3.isNotEmpty(trendline.getName())) {
			return trendline.getName();
		} else {
			// A set name wins; otherwise type 3 with period 2 on series 'Sales' gives '2 per. Mov.
			// Avg. (Sales)', and an unknown type throws.
			switch(trendline.getType()) {
			case 0:
				return StringUtils2.format("Expon. ({0})", seriesName);
			case 1:
				return StringUtils2.format("Linear ({0})", seriesName);
			case 2:
				return StringUtils2.format("Log. ({0})", seriesName);
			case 3:
				return StringUtils2.format("{0} per. Mov. Avg. ({1})", trendline.getPeriod(), seriesName);
			case 4:
				return StringUtils2.format("Poly. ({0})", seriesName);
			case 5:
				return StringUtils2.format("Power ({0})", seriesName);
			default:
				throw new IllegalArgumentException("Unexpected TrendlineType");
			}
		}
	}

	private void drawSegment(long start, long end, FormatState2 format) {
		this.context.getSlot(24).add(createTrendlineLine(start, end, format, this.context));
	}

	private void drawTrendline(TrendlineFit trendline, int seriesIndex) {
		if (!trendline.isDisplayable()) {
			return;
		}

		this.points = this.computePoints(trendline.getOutputValues(), trendline);
		// Type 1 is one straight segment from first to last point, 3 a moving average, and 0, 2, 4
		// and 5 smoothed curves.
		switch(trendline.getType()) {
		case 0:
			this.drawCurveTrendline(trendline);
			break;
		case 1:
			this.drawLinearTrendline(trendline);
			break;
		case 2:
			this.drawCurveTrendline(trendline);
			break;
		case 3:
			this.drawMovingAverage(trendline, seriesIndex);
			break;
		case 4:
		case 5:
			this.drawCurveTrendline(trendline);
			break;
		default:
			throw new IllegalArgumentException("Unexpected TrendlineType");
		}

		// The label is drawn only when the fit series is not valid, and never for moving averages.
		if ((trendline.isDisplayRSquared() || trendline.isDisplayEquation()) && !trendline.getFitSeries().isValid() && trendline.getType() != 3) {
			long lastPoint = this.points[this.points.length - 1];
			ChartTrendline label = new ChartTrendline(trendline, this.context, lastPoint, this.scaler);
			label.render();
		}

	}

	/**
	 * Adds one legend entry per trendline of every series, built from the label layout's header
	 * size and current value.
	 */
	static void addTrendlineLabels(Parent chart, LabelLayout labels, RenderContext context) {
		if (!isTrendlineCapable(chart)) {
			return;
		}

		Iterator seriesIterator = chart.getSeriesCollection().iterator();

		while(seriesIterator.hasNext()) {
			ChartContext series = (ChartContext)seriesIterator.next();
			if (series.getTrendlines().size() != 0) {
				Iterator trendlineIterator = series.getTrendlines().iterator();

				while(trendlineIterator.hasNext()) {
					TrendlineFit trendline = (TrendlineFit)trendlineIterator.next();
					String label = getTrendlineLabel(trendline, series.getName());
					ScaledSeries2 legendEntry = DrawableFactory.createSimple(trendline.getStyleOptions(), labels.getHeaderSize(), labels.getCurrentValue(), context);
					labels.addLabel(legendEntry, label);
				}
			}
		}

	}

	static void renderTrendlines(Parent chart, RenderingContext scaler, RenderContext context) {
		if (!isTrendlineCapable(chart)) {
			return;
		}

		(new TrendlineRenderer(chart, scaler, context)).drawAllTrendlines();
	}

	private void drawCurve(long[] curvePoints, FormatState2 format) {
		long[] smoothed = SplineMath.smooth(curvePoints, true);
		// The smoothed points are the knots with two control points between neighbours: a chain
		// of cubic Beziers.
		PathElement path = PathElement.fromPoints(smoothed, true, false);
		path.setState(Formats.resolveLine(format.getSecondProps(), this.context.getLayout().getHeaderBox(), 0));
		this.context.getSlot(24).add(path);
	}

	private long[] computePoints(LongList values, TrendlineFit trendline) {
		int count = values.size();
		long[] result = new long[count];
		// A valid fit series means each x is a category position mapped onto that series' values.
		boolean categoryValues = trendline.getFitSeries().isValid();
		boolean snap = false;

		for(int i = 0; i < count; ++i) {
			float x = Float.intBitsToFloat((int)values.get(i));
			if (categoryValues) {
				// Interpolate between neighbouring category values for fractional positions.
				int whole = (int)x;
				float fraction = x - (float)whole;
				double value = trendline.getFitSeries().lookup(whole - 1).asDouble();
				if (fraction > 0.0F) {
					value += (trendline.getFitSeries().lookup(whole).asDouble() - value) * (double)fraction;
				}

				x = (float)value;
				// Only the first or last point snaps, and only when its mapped x is near a whole
				// number; otherwise snap stays false.
				snap = MathUtil.isNearZero(x - (float)((int)x)) && (i == 0 || i == count - 1);
			}

			result[i] = this.scaler.getPointsAt(x, PackedPoint.getY(values.get(i)), snap);
		}

		return result;
	}

	private boolean isColumnChart() {
		// Setting 15 must hold an Integer; 0 on a type-10 chart selects the column layout.
		return this.chart.getType() == 10 && ((Integer)this.chart.getSettings().get(15)).intValue() == 0;
	}

	private void drawAllTrendlines() {
		// The loop index becomes the series index that places moving averages within bar slots.
		for(int i = 0; i < this.chart.getSeriesCollection().getCount(); ++i) {
			ChartContext series = this.chart.getSeriesCollection().get(i);
			if (series.getTrendlines().size() != 0) {
				Iterator trendlineIterator = series.getTrendlines().iterator();

				while(trendlineIterator.hasNext()) {
					TrendlineFit trendline = (TrendlineFit)trendlineIterator.next();
					this.drawTrendline(trendline, i);
				}
			}
		}

	}
}
