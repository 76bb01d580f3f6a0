/*
 * Fits a trendline to a data series and produces the sampled curve. The curve, fit-series and
 * output-value getters call computeTrendline the first time they are used. initSeries first builds
 * the x series, extended backward and forward, from category, date or numeric data. buildFitPoints
 * then packs the transformed (x, y) pairs. A least-squares solve over a Vandermonde matrix gives a
 * column of coefficients, and computeCurve evaluates the fit at each x and at the midpoints
 * between neighbouring x values. Settings live in one property table keyed by integer slots.
 * Computed results are cached in fields, and only copy clears them.
 */
package app.layout2;

import app.core.Casts;
import app.core.ChildList;
import app.core.LongList;
import app.core.MathUtil;
import app.core.PackedPoint;
import java.util.Arrays;

/**
 * Computes the fitted curve of a chart trendline for a data series.
 */
final class TrendlineFit extends ListHolder implements Cloneable {
	/**
	 * Builds the packed fit points on first use and caches them. Later callers, including the
	 * solvers, get this same list, and solveWithIntercept adds a point to it and rewrites its
	 * entries.
	 */
	private LongList getFitPoints() {
		if (fitPoints == null) {
			buildFitPoints();
		}
		return fitPoints;
	}

	private int getOrder() {
		return (Integer) getProperties().get(6);
	}

	private double getIntercept() {
		return (Double) getProperties().get(4);
	}

	private double getForward() {
		return (Double) getProperties().get(3);
	}

	private double getBackward() {
		return (Double) getProperties().get(0);
	}

	/**
	 * Holds every setting in an integer slot. The typed getters cast the stored object, so each
	 * slot must hold the matching boxed type.
	 */
	private TrendlineProperties properties = new TrendlineProperties();

	private TrendlineData seriesData;
	private RouteHandle fitSeries;
	private RouteHandle curveSeries;

	/**
	 * Transformed (x, y) pairs packed into longs by PackedPoint. The x value is read back by
	 * treating the low 32 bits as float bits.
	 */
	private LongList fitPoints;
	/**
	 * Column of fit coefficients as returned by the solvers, with the constant term in row 0.
	 */
	private double[][] coefficients;
	/**
	 * Packed (x, y) points of the evaluated curve, in the same order as the cells added to
	 * curveSeries.
	 */
	private LongList outputValues;

	/**
	 * The range starts inverted, so the first valid value computeRange sees sets both bounds.
	 */
	private double minX = Double.MAX_VALUE;
	private double maxX = -Double.MAX_VALUE;

	private Object cloneObject() {
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The x series must exist before fitting, because computeCurve samples at its values.
	 * Logarithmic and power fits use a plain two-column least squares on log-transformed points,
	 * with no intercept constraint.
	 */
	private void computeTrendline() {
		initSeries();
		switch (getType()) {
			case 0: // exponential
				computeExponential();
				break;
			case 1: // linear
			case 4: // polynomial
				computePolynomial();
				break;
			case 2: // logarithmic
			case 5: // power
				computeLinear();
				break;
			case 3:
				useDirectSeries();
				break;
			default:
				throw new IllegalArgumentException("Unexpected TrendlineType");
		}
	}

	/**
	 * Type 3 does no solving. The curve is the input route, the output values are the fit points
	 * themselves, and coefficients is not assigned.
	 */
	private void useDirectSeries() {
		curveSeries = seriesData.getRouteHandle();
		outputValues = getFitPoints();
	}

	/**
	 * Fits ln y against x. The coefficients start as a 2x1 zero column. A solve runs only when the
	 * intercept is not invalid per MathUtil.isInvalid, and the intercept is moved into log space
	 * so that it constrains ln a.
	 */
	private void computeExponential() {
		coefficients = newMatrix(2, 1);
		if (!MathUtil.isInvalid(getIntercept())) {
			double logIntercept = Double.isNaN(getIntercept()) ? Double.NaN
				: Math.log(getIntercept());
			coefficients = solveWithIntercept(getFitPoints(), 2, logIntercept);
		}
		computeCurve(0);
	}

	/**
	 * Falls back to kind 1 when there is no data source, which sends initSeries down the category
	 * branch.
	 */
	private int getValueType() {
		if (seriesData.getDataSource() == null) {
			return 1;
		}
		return seriesData.getDataSource().getKind();
	}

	private void computeLinear() {
		coefficients = solveLeastSquares(getFitPoints(), 2);
		computeCurve(0);
	}

	/**
	 * The order is capped by the number of fit points. For example, order 4 with 3 points gives
	 * max(2, 2) = 2. Type 1 forces degree 1, and degree + 1 columns are solved, one for each power
	 * of x.
	 */
	private void computePolynomial() {
		int order = getOrder() < getFitPoints().size() ? getOrder() : Math.max(
				2, getFitPoints().size() - 1);
		int degree = getType() != 1 ? order : 1;
		coefficients = solveWithIntercept(getFitPoints(), degree + 1,
				getIntercept());
		computeCurve(degree);
	}

	/**
	 * Skips entries whose x, or whose looked-up y, is NaN or null. When the fit series is valid, x
	 * is the 1-based position instead of the value. Exponential takes the log of y, logarithmic
	 * the log of x, and power both, so the later solve fits a straight line in that space.
	 */
	private void buildFitPoints() {
		LongList fitPoints = new LongList();
		float lastX = Float.NaN;
		float lastY = Float.NaN;
		int repeat = 1;
		for (int i = 0; i < seriesData.getValues().length; ++i) {
			NumericValue2 xval = seriesData.getValues()[i];
			if (NumericValue2.isNaNOrNull(xval)) {
				continue;
			}
			NumericValue2 yval = seriesData.getRouteHandle().lookup(xval.getPrimaryRank());
			if (NumericValue2.isNaNOrNull(yval)) {
				continue;
			}
			float x = getFitSeries().isValid() ? i + 1 : xval.asFloat();
			float y = yval.asFloat();
			long point;
			switch (getType()) {
				case 0: // exponential
					point = PackedPoint.pack(x, (float) Math.log(y));
					break;
				case 1: // linear
				case 3:
				case 4: // polynomial
					// Runs of equal consecutive x are averaged. Points x=2, y=4 and x=2, y=6 both
					// become (2, 5) once a different x follows or the series ends.
					if (lastX == x) {
						lastY += y;
						repeat++;
					} else {
						// When x changes, the run that just ended is rewritten to its mean. The
						// points stay separate entries, they are not merged.
						if (repeat > 1) {
							updateDuplicates(fitPoints, lastX, lastY / repeat);
						}
						lastY = y;
						repeat = 1;
					}
					point = PackedPoint.pack(x, y);
					break;
				case 2: // logarithmic
					point = PackedPoint.pack((float) Math.log(x), y);
					break;
				case 5: // power
					point = PackedPoint.pack((float) Math.log(x), (float) Math
							.log(y));
					break;
				default:
					throw new IllegalArgumentException(
							"Unexpected TrendlineType");
			}
			fitPoints.add(point);
			lastX = x;
		}
		// Closes a run that reaches the end of the series, since no later change of x would
		// trigger the averaging.
		if (repeat > 1) {
			updateDuplicates(fitPoints, lastX, lastY / repeat);
		}
		this.fitPoints = fitPoints;
	}

	/**
	 * Copies each of the first getCount category values into the fit series, then calls removeAt
	 * with the count plus the rounded forward amount. For example, 5 values with forward 2.0 give
	 * removeAt(7).
	 */
	private void fillCategoryValues() {
		if (getValueType() != 1
				&& getValueType() != 3) {
			throw new IllegalArgumentException("String value type is expected.");
		}
		for (int i = 0; i < seriesData.getCount(); ++i) {
			fitSeries.getCursor().add(seriesData.getValues()[i].copy());
		}
		fitSeries.getCursor().removeAt(seriesData.getCount()
				+ MathUtil.roundToInt(getForward()));
	}

	/**
	 * Step is the x range divided by the number of appended points, and each added cell advances
	 * the maxX field by one step. For example, dates spanning 0..10 over 5 points give step 2, so
	 * the added cells hold 12, 14 and so on.
	 */
	private void fillDateValues() {
		if (!seriesData.isDateAxis()) {
			throw new IllegalArgumentException("Date values are expected.");
		}
		computeRange();
		int nextIndex = appendSeriesPoints(0);
		String format = seriesData.getDataSource().getFormatCode();
		fitSeries.getCursor().removeAt(MathUtil.roundToInt(getForward()) + nextIndex);
		double step = (maxX - minX) / nextIndex;
		for (; nextIndex < fitSeries.getCursor().size(); ++nextIndex) {
			maxX += step;
			fitSeries.getCursor().add(new NumericCell(nextIndex, maxX, format));
		}
	}

	private static double[][] identityMatrix(int size) {
		double[][] matrix = newMatrix(size, size);
		for (int i = 0; i < size; i++) {
			matrix[i][i] = 1;
		}
		return matrix;
	}

	/**
	 * Scans only the first getCount values and skips NaN or null. If none is valid, the bounds
	 * keep their inverted start values.
	 */
	private void computeRange() {
		for (int i = 0; i < seriesData.getCount(); ++i) {
			NumericValue2 val = seriesData.getValues()[i];
			if (NumericValue2.isNaNOrNull(val)) {
				continue;
			}
			minX = Math.min(minX, val.asDouble());
			maxX = Math.max(maxX, val.asDouble());
		}
	}

	/**
	 * For n cursor entries the minimum count is 2n - 1: one point per value plus one per gap. When
	 * the fit series is valid, x positions are 1-based indices with .5 midpoints, matching the x
	 * used in buildFitPoints.
	 */
	private void computeCurve(int degree) {
		int duplicates = 1;
		int count = 2 * fitSeries.getCursor().size() - duplicates;
		curveSeries = new RouteHandle(new VersionedValue());
		curveSeries.setRoot(new ShapeList2(2));
		curveSeries.getRootNode().setMinCount(count);
		boolean showPositiveOnly = fitSeries.isValid();
		outputValues = new LongList(count);

		NumericValue2[] categories = fitSeries.getCursor().nonNullValues();
		Arrays.sort(categories);
		for (int i = 0; i < categories.length; i++) {
			NumericValue2 val = categories[i];
			if (NumericValue2.isNaNOrNull(val)) {
				continue;
			}
			// For example, sorted values 1 and 3 yield curve points at 1, 2 and 3.
			addCurvePoint(showPositiveOnly ? i + 1: val.asFloat(), coefficients, degree);
			if (i < categories.length - 1) {
				NumericValue2 next = categories[i + 1];
				addCurvePoint(showPositiveOnly ? i + 1.5f: (val.asFloat() + next.asFloat()) / 2, coefficients, degree);
			}
		}
	}

	/**
	 * The local minX and maxX shadow the fields: the locals are the padded target bounds, while
	 * the fields keep the data bounds. Example: data x from 2 to 10 over 4 values gives step 2. A
	 * backward amount of 4 sets the local minX to -2. For power or logarithmic this is clamped to
	 * 0, and maxX is raised by 2.
	 */
	private void fillNumericValues() {
		computeRange();
		double step = (maxX - minX) / seriesData.getCount();
		double minX = this.minX - getBackward();
		double maxX = this.maxX + getForward();
		if ((getType() == 5 || getType() == 2) && minX < 0)
		{
			maxX += Math.abs(minX);
			minX = 0; 
		}
		int nextIndex = 0;
		if (!MathUtil.isInvalid(step)) {
			// Points before the first data x. In the example above, only x 0 is added before the
			// data starting at 2.
			while (minX < this.minX) {
				fitSeries.getCursor().add(
						new NumericValue(nextIndex, (float) minX));
				minX += step;
				nextIndex++;
			}
		}
		nextIndex = appendSeriesPoints(nextIndex);
		if (!MathUtil.isInvalid(step)) {
			// Forward points start one step past the data maximum. The upper bound counts as
			// reached under MathUtil.isEqual only when forward is not invalid.
			double value = this.maxX + step;
			while (value < maxX
					|| !MathUtil.isInvalid(getForward())
					&& MathUtil.isEqual(value, maxX)) {
				fitSeries.getCursor().add(new NumericValue(nextIndex, (float) value));
				value += step;
				nextIndex++;
			}
		}
		fitSeries.getCursor().removeAt(nextIndex);
	}

	/**
	 * Uses consecutive indices starting at nextIndex and returns the next free index. A value that
	 * is a NumericCell supplies its own formula string as the format; other values take the source
	 * format code.
	 */
	private int appendSeriesPoints(int nextIndex) {
		String format = seriesData.getDataSource().getFormatCode();
		for (int i = 0; i < seriesData.getValues().length; i++) {
			NumericValue2 val = seriesData.getValues()[i];
			if (NumericValue2.isNaNOrNull(val)) {
				continue;
			}
			NumericCell cell = Casts.cast(
					seriesData.getValues()[i],
					NumericCell.class);
			String cellFormat = cell == null ? format : cell.getFormula();
			fitSeries.getCursor().add(
					new NumericCell(nextIndex,
							val.asDouble(), cellFormat));
			nextIndex++;
		}
		return nextIndex;
	}

	/**
	 * Runs once. Kinds 1 and 3 are treated as categories; otherwise a date axis or plain numbers
	 * choose the builder.
	 */
	private void initSeries() {
		if (fitSeries != null) {
			return;
		}
		fitSeries = new RouteHandle(
				new VersionedValue());
		fitSeries.setRoot(new ShapeList2(getValueType()));
		if (getValueType() == 1
				|| getValueType() == 3) {
			fillCategoryValues();
		} else if (seriesData.isDateAxis()) {
			fillDateValues();
		} else {
			fillNumericValues();
		}
	}

	/**
	 * True when every non-null value equals the previous one, including for an empty or
	 * single-value array. isDisplayable uses this to reject series whose x never changes.
	 */
	private boolean isConstantX() {
		NumericValue2[] values = seriesData.getValues();
		NumericValue2 last = null;
		for (NumericValue2 value : values) {
			if (value == null) {
				continue;
			}
			if (last != null
					&& !MathUtil
							.isEqual(value.asDouble(), last.asDouble())) {
				return false;
			}
			last = value;
		}
		return true;
	}

	private static double[][] toColumnMatrix(LongList points) {
		double[][] matrix = newMatrix(points.size(), 1);
		for (int i = 0; i < points.size(); i++) {
			matrix[i][0] = PackedPoint.getY(points.get(i));
		}
		return matrix;
	}

	/**
	 * Both bounds start at 0, so the span always includes zero: y values from 3 to 7 give 7, not
	 * 4. The span scales the tolerance in solveWithIntercept.
	 */
	private static double valueSpan(LongList pairs) {
		double max = 0;
		double min = 0;
		for (int i = 0; i < pairs.size(); i++) {
			long p = pairs.get(i);
			max = Math.max(PackedPoint.getY(p), max);
			min = Math.min(PackedPoint.getY(p), min);
		}
		return max - min;
	}

	/**
	 * Maps an x back through the model using the log-space coefficients: exponential gives
	 * a·e^(bx), polynomial gives the sum of c_j·x^j, logarithmic gives a·ln x + b, and power gives
	 * a·x^b. For x at or below zero, logarithmic and power return a fixed multiple of one
	 * coefficient.
	 */
	private float evaluateTrend(float x, double[][] coeffs,
			int degree) {
		switch (getType()) {
			case 0: // exponential
				// An invalid intercept sets both factors to 0, so the exponential curve lies flat
				// at 0.
				double a = MathUtil.isInvalid(getIntercept()) ? 0 : Math
						.exp(coeffs[0][0]);
				double b = MathUtil.isInvalid(getIntercept()) ? 0
						: coeffs[1][0];
				return (float) (a * Math.exp(b * x));
			case 1: // linear
			case 4: // polynomial
				float y = 0;
				for (int j = 0; j < degree + 1; j++) {
					y += (float) (coeffs[j][0] * Math.pow(x, j));
				}
				return y;
			case 2: // logarithmic
				a = coeffs[1][0];
				b = coeffs[0][0];
				if (MathUtil.isNonPositive(x)) {
				 	return (float) b * 0.9f;
				}
				return (float) (a * Math.log(x) + b);
			case 5: // power
				a = Math.exp(coeffs[0][0]);
				b = coeffs[1][0];
				if (MathUtil.isNonPositive(x)) {
					return (float) a * 1.2f;
				}
				return (float) (a * Math.pow(x, b));
			default:
				throw new IllegalArgumentException("Unexpected TrendlineType");
		}
	}

	/**
	 * Row i holds x^0 up to x^(degree-1), so the degree argument is the column count. For example,
	 * x 2 with degree 3 gives the row 1, 2, 4.
	 */
	private static double[][] buildVandermonde(LongList points, int degree) {
		double[][] matrix = newMatrix(points.size(), degree);
		for (int i = 0; i < points.size(); i++) {
			for (int j = 0; j < degree; j++) {
				matrix[i][j] = Math.pow(Float.intBitsToFloat((int) points.get(i)
						), j);
			}
		}
		return matrix;
	}

	// Gauss-Jordan inversion; a zero pivot row is made non-zero by adding other rows.
	private static double[][] invertMatrix(double[][] matrix) {
		double[][] invMatrix = identityMatrix(matrix.length);
		for (int i = 0; i < matrix.length; i++) {
			double d = 0;

			// While the pivot is invalid, other rows are added into row i one at a time. The
			// additions stop once the pivot becomes valid. The input matrix is changed in place.
			while (MathUtil.isInvalid(d)) {
				d = matrix[i][i];
				if (MathUtil.isInvalid(d)) {
					for (int k = 0; k < matrix.length; k++) {
						if (MathUtil.isInvalid((matrix[i][i]))) {
							for (int j = 0; j < matrix.length; j++) {
								matrix[i][j] = matrix[i][j] + matrix[k][j];
							}
						}
					}
				}
			}

			// Dividing by the pivot makes matrix[i][i] equal 1. The same step is applied to the
			// inverse so the two stay in step.
			for (int j = 0; j < matrix.length; j++) {
				matrix[i][j] = matrix[i][j] / d;
				invMatrix[i][j] = invMatrix[i][j] / d;
			}
			// Eliminates column i from every other row. After the last pass, matrix is the
			// identity and invMatrix holds the inverse.
			for (int k = 0; k < matrix.length; k++) {
				if (k == i) {
					continue;
				}
				double dd = matrix[k][i] / matrix[i][i];
				for (int j = 0; j < matrix[0].length; j++) {
					matrix[k][j] = matrix[k][j] - matrix[i][j] * dd;
					invMatrix[k][j] = invMatrix[k][j] - invMatrix[i][j] * dd;
				}
			}

		}
		return invMatrix;
	}

	private static double[][] newMatrix(int rows, int cols) {
		double[][] result = new double[rows][];
		for (int i = 0; i < rows; i++) {
			result[i] = new double[cols];
		}
		return result;
	}

	/**
	 * The cell index equals the current size of outputValues, so curve cells and packed output
	 * points stay aligned one to one.
	 */
	private void addCurvePoint(float x, double[][] coeffs, int degree) {
		float y = evaluateTrend(x, coeffs, degree);
		curveSeries.getCursor().add(new NumericCell(outputValues.size(),
				y, null));
		outputValues.add(PackedPoint.pack(x, y));
	}

	/**
	 * Rewrites every point whose x matches under MathUtil.areEqual, so an x that appears again
	 * later in the series also gets this run's mean.
	 */
	private static void updateDuplicates(LongList points, float x, float y) {
		for (int j = 0; j < points.size(); j++) {
			if (MathUtil.areEqual(Float.intBitsToFloat((int) points.get(j)), x)) {
				points.set(j, PackedPoint.pack(x, y));
			}
		}
	}

	/**
	 * Solves the normal equations (VᵀV)⁻¹ Vᵀy. The result is a degree x 1 column with the constant
	 * term in row 0.
	 */
	private static double[][] solveLeastSquares(LongList points, int degree) {
		double[][] vandermonde = buildVandermonde(points, degree);
		double[][] vect = toColumnMatrix(points);
		double[][] transp = transpose(vandermonde);
		double[][] prod = multiplyMatrices(transp, vandermonde);
		double[][] inv = invertMatrix(prod);
		double[][] coeffs = multiplyMatrices(inv, multiplyMatrices(transp, vect));
		return coeffs;
	}

	// Appends the intercept point and refits until the constant term matches it.
	private static double[][] solveWithIntercept(LongList points, int degree,
			double intercept) {
		double[][] coeffs = solveLeastSquares(points, degree);
		if (Double.isNaN(intercept)) {
			return coeffs;
		}
		double a = coeffs[0][0];
		// The tolerance is one millionth of the y span, floored at Double.MIN_VALUE.
		double tol = Math.max(Double.MIN_VALUE, valueSpan(points) / 1E6);
		// The point (0, intercept) is appended to the caller's list, which is the cached
		// fitPoints, and it stays there afterwards.
		points.add(PackedPoint.pack(0, (float) intercept));
		while (!MathUtil.isClose(a, intercept, tol)) {
			// Each pass replaces every original y with the current fit's value, keeps the
			// intercept point as the last entry, and then refits.
			for (int i = 0; i < points.size() - 1; i++) {
				float x = Float.intBitsToFloat((int) points.get(i));
				float y = 0;
				for (int j = 0; j < degree; j++) {
					y += (float) (coeffs[j][0] * Math.pow(x, j));
				}
				points.set(i, PackedPoint.pack(x, y));
			}
			coeffs = solveLeastSquares(points, degree);
			a = coeffs[0][0];
		}
		coeffs[0][0] = intercept;
		return coeffs;
	}

	private static double[][] transpose(double[][] matrix) {
		double[][] result = newMatrix(matrix[0].length, matrix.length);
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[0].length; j++) {
				result[j][i] = matrix[i][j];
			}
		}
		return result;
	}

	/**
	 * Row-by-column product, where the column count of lhs must equal the row count of rhs.
	 */
	private static double[][] multiplyMatrices(double[][] lhs, double[][] rhs) {
		double[][] result = newMatrix(lhs.length, rhs[0].length);
		for (int i = 0; i < result.length; i++) {
			for (int j = 0; j < result[0].length; j++) {
				for (int k = 0; k < rhs.length; k++) {
					result[i][j] += lhs[i][k] * rhs[k][j];
				}
			}
		}
		return result;
	}

	@Override
	public final void setItems(ChildList<DocumentPart> items) {
		properties.put(11, items);
	}

	final TrendlineProperties getProperties() {
		return properties;
	}

	@Override
	public final ChildList<DocumentPart> getItems() {
		return (ChildList<DocumentPart>) getProperties().get(11);
	}

	final int getType() {
		return (Integer) getProperties().get(10);
	}

	final GraphicsState getLabelFormat() {
		return (GraphicsState) getProperties().get(9);
	}

	final String getName() {
		return (String) getProperties().get(5);
	}

	final int getPeriod() {
		return (Integer) getProperties().get(7);
	}

	/**
	 * Requires more than one value, some values and a varying x. For power and logarithmic fits,
	 * which take ln x, the first value must also be positive; later values are not checked.
	 */
	final boolean isDisplayable() {
		return seriesData.getValues().length > 1
				&& seriesData.hasValues()
				&& !isConstantX()
				&& (getType() != 5
						|| seriesData.getValues()[0].asFloat() > 0)
				&& (getType() != 2 || seriesData.getValues()[0].asFloat() > 0);
	}

	final boolean isDisplayEquation() {
		return (Boolean) getProperties().get(1);
	}

	final boolean isDisplayRSquared() {
		return (Boolean) getProperties().get(2);
	}

	final void setName(String value) {
		getProperties().put(5, value);
	}

	/**
	 * Values outside 2..6 are ignored, and the previous order stays.
	 */
	final void setOrder(int value) {
		if (value >= 2 && value <= 6) {
			getProperties().put(6, value);
		}
	}

	/**
	 * The computed getters build everything on the first call. Setters don't reset the cached
	 * fields, so changing settings later has no effect on this object's results.
	 */
	final RouteHandle getCurveSeries() {
		if (curveSeries == null) {
			computeTrendline();
		}
		return curveSeries;
	}

	final RouteHandle getFitSeries() {
		if (fitSeries == null) {
			computeTrendline();
		}
		return fitSeries;
	}

	final FormatState2 getStyleOptions() {
		if (getProperties().get(8) == null) {
			getProperties().put(8, new FormatState2());
		}

		return (FormatState2) getProperties().get(8);
	}

	final void setType(int value) {
		getProperties().put(10, value);
	}

	/**
	 * Values outside 2..255 are ignored.
	 */
	final void setPeriod(int value) {
		if (value >= 2 && value <= 255) {
			getProperties().put(7, value);
		}
	}

	final LongList getOutputValues() {
		if (outputValues == null) {
			computeTrendline();
		}
		return outputValues;
	}

	final TrendlineFit copy() {
		// The clone's computed series are cleared so it recomputes them. The shallow clone keeps
		// the same coefficients and seriesData; its fit points and x range are reset.
		TrendlineFit clone = (TrendlineFit) cloneObject();
		clone.properties = properties.copy();
		clone.fitPoints = null;
		clone.minX = Double.MAX_VALUE;
		clone.maxX = -Double.MAX_VALUE;
		clone.fitSeries = null;
		clone.curveSeries = null;
		clone.outputValues = null;
		return clone;
	}

	final void setDisplayEquation(boolean value) {
		getProperties().put(1, value);
	}

	final void setDisplayRSquared(boolean value) {
		getProperties().put(2, value);
	}

	final void setIntercept(double value) {
		getProperties().put(4, value);
	}

	final void setForward(double value) {
		getProperties().put(3, value);

	}

	final void setBackward(double value) {
		getProperties().put(0, value);
	}

	/**
	 * Must be called before any computed getter, because every builder reads seriesData.
	 */
	final void setSeriesData(TrendlineData value) {
		seriesData = value;
	}

	final void setLabelFormat(GraphicsState value) {
		getProperties().put(9, value);
	}

	final TrendlineData getSeriesData() {
		return seriesData;
	}

	/**
	 * Returns the internal array. It is null until a fit runs, and type 3 never assigns it.
	 */
	final double[][] getCoefficients() {
		return coefficients;
	}
}
