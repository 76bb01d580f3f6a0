/*
 * Lays out and draws the text label of a chart trendline, which shows the fitted equation, the R²
 * value, or both. render builds a BoxLayout through createShape, which fills a TextRun8 via
 * buildLabelContent. It takes the shape's bounds, widens them to the layout rectangle when the
 * label format asks for it, and then computeLabelPosition places the label left of the packed
 * anchor point, centred on it vertically and clamped to the plot offsets. The resulting
 * translation goes through applyTransform into both the canvas matrix and the bounds, and the
 * canvas is added to draw slot 25. The bounds field is shared state: clampX and
 * computeLabelPosition read its size, so render must set it first.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.DrawCommand2;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.StringBuilders;
import app.core.StringUtils2;

final class ChartTrendline {
	/**
	 * Label rectangle, taken from the laid-out shape in render and then moved by every
	 * applyTransform so it stays in step with the canvas matrix.
	 */
	private Rectangle bounds;
	// Packed anchor point: x in the low 32 bits as float bits, y read through PackedPoint
	private long sizeBits;
	/**
	 * Source of the fit type code, the coefficients (row i, column 0 holds the coefficient of
	 * power i), the series data and the label format.
	 */
	private TrendlineFit chart;
	/**
	 * Holds the label's draw transform; its current FloatMatrix collects every translation before
	 * the whole canvas is handed to the draw slot.
	 */
	private Options canvas;
	private RenderContext context;
	/**
	 * Supplies the left, right, top and bottom plot offsets that limit where the label may be
	 * placed.
	 */
	private RenderingContext layoutInfo;

	ChartTrendline(TrendlineFit chart, RenderContext context, long sizeBits, RenderingContext layoutInfo) {
		this.sizeBits = 0L;
		this.chart = chart;
		this.canvas = new Options();
		// Gives the canvas its own current matrix so that applyTransform always has something to
		// concatenate into.
		this.canvas.setCurrent(new FloatMatrix());
		this.context = context;
		this.sizeBits = sizeBits;
		this.layoutInfo = layoutInfo;
	}

	private void translate(float x, float y) {
		FloatMatrix matrix = new FloatMatrix();
		matrix.translate(x, y, 0);
		this.applyTransform(matrix);
	}

	/**
	 * Writes the terms from the highest power down. For degree 2 with coefficients {1, -2, 3} the
	 * parts become "y = 3x", the raised "2", " - 2x" and " + 1".
	 */
	private void addPolynomialEquation(TextRun8 run) {
		int degree = this.chart.getCoefficients().length - 1;
		String[] parts = new String[(degree + 1) * 2];
		double[] offsets = new double[parts.length];
		int partIndex = 0;

		for (int power = degree; power >= 0; --power) {
			double coefficient = this.chart.getCoefficients()[power][0];
			// A coefficient of exactly zero takes the "-" sign, and its absolute value is printed.
			String sign = coefficient > 0.0D ? "+" : "-";
			String value;
			String pattern;
			if (power == degree) {
				// The leading term keeps its own sign inside the formatted number instead of
				// getting a separate operator.
				value = formatCoefficient(coefficient, false);
				pattern = "y = {1}x";
			} else {
				value = formatCoefficient(Math.abs(coefficient), false);
				// The constant term (power 0) is printed without "x".
				pattern = " {0} {1}" + (power == 0 ? "" : "x");
			}

			parts[partIndex] = StringUtils2.format(pattern, new Object[] { sign, value });
			++partIndex;
			if (power > 1) {
				// Exponent written as a raised part
				parts[partIndex] = Integer.toString(power);
				offsets[partIndex] = 3000.0D;
				++partIndex;
			}
		}

		Formats.addLines(run, parts, offsets);
	}

	private void addLogarithmicEquation(TextRun8 run) {
		this.addEquationText(run, "y = {0}ln(x)", true);
	}

	private void addLinearEquation(TextRun8 run) {
		this.addTwoPartEquation(run, "y = {0}x", "{0}");
	}

	/**
	 * Rounds to about five significant digits; a negative value with keepSign gets four. Example:
	 * 123.456 has 3 integer digits, so it is rounded to 2 decimals, giving 123.46. Values with 7
	 * or more integer digits use the "G1" pattern.
	 */
	private static String formatCoefficient(double value, boolean keepSign) {
		int significantDigits = value < 0.0D && keepSign ? 4 : 5;
		int integerDigits = digitCount(value);
		value = DecimalMath.roundToDigits(value, Math.max(0, significantDigits - integerDigits));
		return NumberFormatter.formatNumber(value, integerDigits < 7 ? "" : "G1");
	}

	private void addExponentialEquation(TextRun8 run) {
		this.addTwoPartEquation(run, "y = {0}e", "{0}x");
	}

	private void addPowerEquation(TextRun8 run) {
		this.addEquationText(run, "y = {0}x", false);
	}

	/**
	 * Type 3 and any unknown type add no equation text.
	 */
	private void addEquationByType(TextRun8 run) {
		switch (this.chart.getType()) {
			case 0:
				this.addExponentialEquation(run);
				break;
			case 1:
				this.addPowerEquation(run);
				break;
			case 2:
				this.addLogarithmicEquation(run);
				break;
			case 4:
				this.addPolynomialEquation(run);
				break;
			case 5:
				this.addLinearEquation(run);
				break;
			case 3:
			default:
		}

	}

	/**
	 * Concatenates the matrix into the canvas and maps the bounds by the same matrix, so later
	 * position reads see where the label has moved.
	 */
	private void applyTransform(FloatMatrix matrix) {
		if (this.canvas != null) {
			this.canvas.getCurrent().concat(matrix, 0);
			this.bounds = matrix.mapRect(this.bounds);
		}
	}

	/**
	 * Counts integer digits and returns at least 1: 999 gives 3, 1000 gives 4, and 0.05 gives 1.
	 * For 0, log10 yields -Infinity, the int cast yields the minimum int, and the result is still
	 * 1.
	 */
	private static int digitCount(double value) {
		return Math.max(0, (int) Math.floor(Math.log10(Math.abs(value)))) + 1;
	}

	/**
	 * Predicts y in the transformed space that transformX and transformY use. Every fit type
	 * except polynomial is a straight line there. Index 1 is read before the switch, so at least
	 * two coefficient rows are required even for polynomials.
	 */
	private double evaluateTrendline(double x) {
		double slope = this.chart.getCoefficients()[1][0];
		double intercept = this.chart.getCoefficients()[0][0];
		double result;
		switch (this.chart.getType()) {
			case 0:
			case 1:
			case 2:
			case 5:
				result = x * slope + intercept;
				break;
			case 3:
			default:
				result = Double.NaN;
				break;
			case 4:
				// The polynomial sum is accumulated in float precision.
				float sum = 0.0F;

				for (int power = 0; power < this.chart.getCoefficients().length; ++power) {
					sum += (float) (this.chart.getCoefficients()[power][0] * Math.pow(x, (double) power));
				}

				result = sum;
		}

		return result;
	}

	/**
	 * Types 0 and 5 compare ln(y); a y of 0 or less then gives -Infinity or NaN.
	 */
	private double transformY(double value) {
		double result;
		switch (this.chart.getType()) {
			case 0:
			case 5:
				result = Math.log(value);
				break;
			case 1:
			case 2:
			case 4:
				result = value;
				break;
			case 3:
			default:
				result = Double.NaN;
		}

		return result;
	}

	/**
	 * Types 2 and 5 take ln(x); type 5 is therefore logarithmic on both axes.
	 */
	private double transformX(double value) {
		double result;
		switch (this.chart.getType()) {
			case 0:
			case 1:
			case 3:
			case 4:
			default:
				result = value;
				break;
			case 2:
			case 5:
				result = Math.log(value);
		}

		return result;
	}

	/**
	 * Builds a rectangle of the context's full dimensions, then shifts it by the format's manual
	 * layout.
	 */
	private static Rectangle computeBounds(RenderContext context, GraphicsState format) {
		Rectangle base = new Rectangle(0L, context.getDimensions());
		return offsetByLayout(base, format.getTextState());
	}

	/**
	 * The rectangle moved by the x and y of a manual layout (c:manualLayout, fractions of the
	 * rectangle's size in the third and fourth values); unmoved without a layout.
	 */
	private static Rectangle offsetByLayout(Rectangle base, Predicate layout) {
		if (layout == null) {
			return base;
		}

		// Example: a third value of 0.1 on a width of 200 shifts x by 20.
		float dx = layout.hasThirdValue() ? (float) (layout.getThirdValue() * base.getWidth()) : 0.0F;
		float dy = layout.hasFourthValue() ? (float) (layout.getFourthValue() * base.getHeight()) : 0.0F;
		return new Rectangle(base.getX() + dx, base.getY() + dy, base.getWidth(), base.getHeight());
	}

	/**
	 * The intercept row holds a logarithm and is exponentiated before printing. For intercept ln 2
	 * and slope 0.5 the parts are "y = 2e" and "0.5x", and the second part gets the same 3000
	 * offset used for polynomial exponents.
	 */
	private void addTwoPartEquation(TextRun8 run, String firstPattern, String secondPattern) {
		double intercept = this.chart.getCoefficients()[0][0];
		double slope = this.chart.getCoefficients()[1][0];
		intercept = Math.exp(intercept);
		String first = formatCoefficient(intercept, false);
		String second = formatCoefficient(slope, true);
		Formats.addLines(run, new String[]{StringUtils2.format(firstPattern, new Object[]{first}), StringUtils2.format(secondPattern, new Object[]{second})}, new double[]{0.0D, 3000.0D});
	}

	private void addEquationText(TextRun8 run, String pattern, boolean keepSign) {
		StringBuilder builder = new StringBuilder();
		double slope = this.chart.getCoefficients()[1][0];
		double intercept = this.chart.getCoefficients()[0][0];
		StringBuilders.appendIfNotNull(builder, StringUtils2.format(pattern, new Object[]{formatCoefficient(slope, keepSign)}));
		// A near-zero intercept is left out entirely. Otherwise it is appended with its own sign,
		// e.g. slope 1.5 and intercept -0.25 give "y = 1.5ln(x) - 0.25".
		if (!MathUtil.isNearZero(intercept)) {
			StringBuilders.appendIfNotNull(builder, StringUtils2.format(" {0} {1}", new Object[]{intercept > 0.0D ? "+" : "-", formatCoefficient(Math.abs(intercept), false)}));
		}

		Formats.addText(run, builder.toString());
	}

	/**
	 * The right limit is the context width minus the plot's left offset, plus its right offset,
	 * minus the label width. The bounds must already hold the label size.
	 */
	private float clampX(float x) {
		// The low 32 bits of the packed dimensions are read as the float width.
		float width = Float.intBitsToFloat((int) this.context.getDimensions());
		float limit = width - this.layoutInfo.getLeftOffset();
		limit = this.layoutInfo.getRightOffset() + limit - this.bounds.getWidth();
		return Math.min(x, limit);
	}

	/**
	 * Computes R² = 1 - SSres/SStot in the transformed space. Example: ys 1, 2, 3 with exact
	 * predictions give SSres 0, SStot 2 and "1".
	 */
	private String computeRSquared() {
		double ySum = 0.0D;
		double residualSum = 0.0D;
		double totalSum = 0.0D;
		int count = Math.min(this.chart.getSeriesData().getXValues().getValues().size(), this.chart.getSeriesData().getYValues().getValues().size());
		double[] xs = new double[count];
		double[] ys = new double[count];
		int validCount = 0;

		for (int index = 0; index < this.chart.getSeriesData().getPointCount(); ++index) {
			NumericValue2 xValue = this.chart.getSeriesData().getXValues().get(index);
			NumericValue2 yValue = this.chart.getSeriesData().getYValues().get(index);
			// Points with a null or NaN x or y are skipped, so xs and ys are filled from the front
			// without gaps.
			if (!NumericValue2.isNaNOrNull(xValue) && !NumericValue2.isNaNOrNull(yValue)) {
				xs[validCount] = this.transformX(xValue.asDouble());
				double y = this.transformY(yValue.asDouble());
				ys[validCount] = y;
				ySum += y;
				++validCount;
			}
		}

		double mean = ySum / (double) validCount;

		for (int index = 0; index < count; ++index) {
			double residual = ys[index] - this.evaluateTrendline(xs[index]);
			residualSum += residual * residual;
			double deviation = ys[index] - mean;
			totalSum += deviation * deviation;
		}

		return StringUtils2.format(formatCoefficient(1.0D - residualSum / totalSum, false));
	}

	/**
	 * When the label format's underline flag is set, the box is laid out inside the computeBounds
	 * rectangle and its width. Otherwise the bounds are empty and the width is the context width.
	 */
	private BoxLayout createShape() {
		Rectangle labelBounds = Rectangle.EMPTY;
		float width = Float.intBitsToFloat((int) this.context.getDimensions());
		if (this.chart.getLabelFormat().isUnderlined()) {
			labelBounds = computeBounds(this.context, this.chart.getLabelFormat());
			width = labelBounds.getWidth();
		}

		RenderContext2 shapeContext = new RenderContext2(this.chart.getLabelFormat().getPathState(), this.chart.getLabelFormat().getClipState(), this.context.getLayout().getDocumentStyles().getDocStyle(), this.context.getLayout().getDocumentStyles().getPrimaryMetrics(), this.context.getLayout().getDataLabelStyle(), width);
		TextRun8 content = this.buildLabelContent();
		return BoxLayout.layoutItem(content, shapeContext, this.context, labelBounds, 38100.0F, 38100.0F, 19050.0F, 19050.0F);
	}

	/**
	 * A run already stored in the label format's color state replaces the generated text;
	 * otherwise the equation comes first, then the R² line.
	 */
	private TextRun8 buildLabelContent() {
		if (this.chart.getLabelFormat().getColorState() != null) {
			return this.chart.getLabelFormat().getColorState();
		} else {
			TextRun8 run = new TextRun8();
			if (this.chart.isDisplayEquation()) {
				this.addEquationByType(run);
			}

			if (this.chart.isDisplayRSquared()) {
				String rSquared = this.computeRSquared();
				// Produces "R", a raised "2" (the only non-zero offset) and " = 0.9876".
				String[] parts = new String[]{"R", "2", StringUtils2.format(" = {0}", rSquared)};
				double[] offsets = new double[parts.length];
				offsets[1] = 3.0E4D;
				Formats.addLines(run, parts, offsets);
			}

			return run;
		}
	}

	/**
	 * Puts the label's right edge one six-unit gap left of the anchor and centres it vertically.
	 * Example: with anchor (500, 300) and bounds 100×40, x = 400 - gap and y = 280. The result is
	 * then clamped on the right and kept below the top offset plus the gap.
	 */
	private long computeLabelPosition() {
		float anchorX = Float.intBitsToFloat((int)this.sizeBits);
		float anchorY = PackedPoint.getY(this.sizeBits);
		float x = anchorX - (this.bounds.getWidth() + CoordinateCodec.offsetUnit(6));
		float y = anchorY - this.bounds.getHeight() / 2.0F;
		x = this.clampX(x);
		y = Math.max(y, this.layoutInfo.getTopOffset() + CoordinateCodec.offsetUnit(6));
		// With the strike-through flag, the label is shifted by the layout offset and clamped
		// again; its y is floored at the negative bottom offset instead of the top.
		if (this.chart.getLabelFormat().isStruckThrough()) {
			Rectangle offset = computeBounds(this.context, this.chart.getLabelFormat());
			x += offset.getX();
			y += offset.getY();
			x = this.clampX(x);
			y = Math.max(-this.layoutInfo.getBottomOffset(), y);
		}

		return PackedPoint.pack(x, y);
	}

	final void render() {
		BoxLayout shape = this.createShape();
		this.canvas.add(shape.getTransform());
		DrawCommand2 slot = this.context.getSlot(25);
		// The bounds must hold the label size before computeLabelPosition runs, because clampX
		// subtracts the width.
		this.bounds = shape.getBounds();
		if (this.chart.getLabelFormat().isUnderlined()) {
			Rectangle labelBounds = computeBounds(this.context, this.chart.getLabelFormat());
			// Centres the larger layout rectangle on the shape. Example: a width of 200 around a
			// shape 120 wide starts 40 to the left of the shape.
			float left = shape.getBounds().getX() - (labelBounds.getWidth() - shape.getBounds().getWidth()) / 2.0F;
			float top = shape.getBounds().getY() - (labelBounds.getHeight() - shape.getBounds().getHeight()) / 2.0F;
			this.bounds = new Rectangle(left, top, labelBounds.getWidth(), labelBounds.getHeight());
		}

		long position = this.computeLabelPosition();
		float positionX = Float.intBitsToFloat((int)position);
		float positionY = PackedPoint.getY(position);
		this.translate(positionX, positionY);
		// Without slot 25 the label is still positioned but is not added for drawing.
		if (this.canvas != null && slot != null) {
			slot.add(this.canvas);
		}

	}
}
