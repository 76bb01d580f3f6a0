package app.layout2;

import app.core.Lists;
import app.core.PackedPoint;
import app.core.SparseArray;
import java.util.ArrayList;

/**
 * Basisklasse für Diagramm-Datenmodelle. Bereitet die Werte der Datenreihen auf
 * und reicht das Zeichnen an den erzeugten Renderer weiter.
 */
abstract class Parent implements Cloneable {

	private AbstractRenderer renderer;

	private ReaderContext axisHelper;
	private int axisCount;
	private PropertySet2 settings;
	private Resolver seriesCollection;
	private ChartContext primarySeries;
	private ArrayList<ChartContext> seriesList;
	private DocumentNode2 dataSource;
	private boolean visible;
	private ChartPlotArea chart;
	private boolean excluded;
	private boolean clearScales;
	private boolean autoValue;
	private boolean labeled;
	private boolean highlighted;
	
	/**
	 * -1 marks the count as not yet computed. With no series it stays -1, and getPointCount
	 * returns -1.
	 */
	private int cachedPointCount = -1;

	abstract int getType();

	/**
	 * True only for spatial types whose axis resource is reversed. reverseIndex then mirrors the
	 * series order.
	 */
	private boolean hasStackedAxis() {
		return this.isSpatial() && getAxisHelper().getResource() != null && getAxisHelper().getResource().isReversed();
	}
	
	/**
	 * Liest Einstellung 14 als Wahrheitswert.
	 */
	final boolean isInverted() {
		// The cast unboxes, so setting 14 must hold a Boolean. A null value throws a
		// NullPointerException.
		return (boolean) this.getSettings().get(14);
	}

	/**
	 * Every index below the series' point count that has no value gets 0.0, so the series ends up
	 * with no gaps.
	 */
	private void fillMissingValues() {
		for (final ChartContext handler : this.getSeriesCollection()) {
			final RouteHandle values = handler.getValues();

			for (int i = 0; i < handler.getPointCount(); i++) {
				if (values.lookup(i) == null) {
					values.getCursor().add(new NumericValue(i, 0.0, false));
				}
			}
		}
	}

	/**
	 * Behandelt fehlende Datenpunkte je nach Einstellung: 1 interpoliert linear
	 * zwischen bekannten Punkten, 2 setzt sie auf 0.
	 */
	private void interpolateValues() {
		// Any other blank-handling value leaves gaps as they are.
		switch (this.chart.getOwner().getRenderMode()) {
			case 2:
				this.fillMissingValues();
				break;
			case 1:
				for (final ChartContext handler : this.getSeriesCollection()) {
					final RouteHandle values = handler.getValues();
					final RouteHandle interpolatedValues = handler.getCategoryValues();
					// Only indices with a defined value serve as anchors. Each consecutive pair
					// bounds one gap.
					final SparseArray<NumericValue2> definedValues = Parent.collectValues(handler);

					// Each step pairs anchor i with anchor i + 1, so fewer than two anchors means
					// nothing is interpolated.
					for (int i = 0; i < definedValues.size() - 1; i++) {
						final int keyPair = definedValues.keyAt(i);
						final int keyPair2 = definedValues.keyAt(i + 1);

						final NumericValue2 interpolatedPointOne = interpolatedValues.lookup(keyPair);
						final NumericValue2 pointOne = values.lookup(keyPair);
						final NumericValue2 interpolatedPointTwo = interpolatedValues.lookup(keyPair2);
						final NumericValue2 pointTwo = values.lookup(keyPair2);

						// If either anchor lacks a category or series value, the gap between them
						// stays empty.
						if (NumericValue2.isNaNOrNull(interpolatedPointOne)
								|| NumericValue2.isNaNOrNull(pointOne)
								|| NumericValue2.isNaNOrNull(interpolatedPointTwo)
								|| NumericValue2.isNaNOrNull(pointTwo)) {
							continue;
						}

						// The category value is used as x and the series value as y, packed into
						// one long.
						final long knownPointOne = PackedPoint.pack(interpolatedPointOne.asFloat(), pointOne.asFloat());
						final long knownPointTwo = PackedPoint.pack(interpolatedPointTwo.asFloat(),
								pointTwo.asFloat());

						Parent.addInterpolatedPoints(keyPair, keyPair2, interpolatedValues, knownPointOne,
								knownPointTwo, handler.getValues());
					}
				}
				break;
		}
	}

	/**
	 * Keys are added in ascending index order, which the interpolation loop relies on when it
	 * pairs neighbours.
	 */
	private static SparseArray<NumericValue2> collectValues(final ChartContext seriesHandler) {
		final SparseArray<NumericValue2> values = new SparseArray<>();
		for (int i = 0; i < seriesHandler.getPointCount(); i++) {
			final NumericValue2 val = seriesHandler.getValues().lookup(i);
			if (val != null) {
				values.add(i, val);
			}
		}

		return values;
	}

	/**
	 * Interpoliert linear zwischen zwei bekannten Punkten und setzt die Werte
	 * der dazwischen liegenden Indizes.
	 */
	private static void addInterpolatedPoints(final int indexOne,
											  final int indexTwo,
											  final RouteHandle interpolatedValues,
											  final long knownPointOne,
											  final long knownPointTwo,
											  final RouteHandle values) {

		// Both anchors are excluded. With anchors 2 and 5, only indices 3 and 4 are written. An
		// index with no category value stays unset.
		for (int i = indexOne + 1; i < indexTwo; i++) {
			final NumericValue2 val = interpolatedValues.lookup(i);

			if (val != null) {
				final long intersection = InterpolatedPoint.atX(knownPointOne,
						knownPointTwo, val.asDouble());
				// Only the y part of the interpolated point is stored.
				final float targetValue = PackedPoint.getY(intersection);
				values.getCursor().add(new NumericValue(i, targetValue, false));
			}
		}
	}
	
	final boolean isBarLike() {
		final int type = this.getType();
		
		return type == 7 || type == 8 || type == 9 || type == 12;
	}
	
	/**
	 * Whether the group is drawn against a pair of axes: such groups are LayoutPairs (first and
	 * second give the two axes); the groups without axes (pie and doughnut kinds) are not.
	 */
	final boolean isPaired() {
		return this instanceof LayoutPair;
	}

	/**
	 * Whether the group's value axis (the first axis of a group drawn against a pair of axes) is
	 * logarithmic; false for a group without axes.
	 */
	final boolean isLogScale() {
		if (!(this instanceof LayoutPair)) {
			return false;
		}
		ChartSeries2 valueAxis = ((LayoutPair) this).first();
		return valueAxis != null && valueAxis.isLogarithmic();
	}

	final boolean isDonut() {
		return this.getType() == 13;
	}
	
	final boolean isLine() {
		return this.getType() == 2;
	}
	
	final boolean isScatter() {
		return this.getType() == 5;
	}
	
	/**
	 * Type 15 counts both as radar-like and as pie.
	 */
	final boolean isRadarLike() {
		final int type  = this.getType();
		return type == 6 || type == 15;
	}
	
	final boolean isPie() {
		return this.getType() == 15;
	}
	
	/**
	 * Interpoliert den Graph-Verlauf zwischen Punkten mit fehlenden Werten und
	 * aktualisiert die Zahlen-Kanäle.
	 */
	private void updateDisplayValues() {
		// Gaps are filled before stacking, so filled points are stacked too. Without range setting
		// 1 or 2, values are only interpolated.
		if (this.isEmpty()) {
			return;
		}

		this.interpolateValues();

		if (!this.isRangeSet()) {
			return;
		}

		// Forces getPointCount to recompute before the arrays below are sized.
		this.cachedPointCount = -1;

		final double[] standardStackPoints = Formats.computeCategoryTotals(this);
		// These arrays are shared across all series, so each series adds on top of the totals left
		// by the previous ones, in collection order.
		final double[] relativeStackPoints = new double[this.getPointCount()];
		final double[] categoryTotals = new double[this.getPointCount()];

		for (final ChartContext handler : this.getSeriesCollection()) {
			// Only series whose value count is 2 are recomputed. All others keep their raw values.
			if (handler.getValues().getCount() == 2) {
				this.computeSeriesValues(handler, categoryTotals, relativeStackPoints, standardStackPoints);
				// Brings every recomputed series to the common point count.
				handler.getValues().getCursor().removeAt(this.getPointCount());
			}
		}
	}

	/**
	 * Berechnet die anzuzeigenden Datenpunkte-Verläufe (insb. Stacking).
	 */
	private void computeSeriesValues(final ChartContext handler,
									 final double[] standardStackPoints,
									 final double[] relativeStackPoints,
									 final double[] categoryTotals) {

		// Adds this series' value to a running total per index and writes that total back. In
		// percent mode it writes the share of the category total instead.
		final RouteHandle values = handler.getValues();

		for (int i = 0; i < this.getPointCount(); i++) {
			final NumericValue2 val = values.getCursor().valueAtIndex(i);
			final boolean isFormula = (val != null && val.getSecondaryRank() == 2);
			final String formula = isFormula ? ((NumericCell) val).getFormula() : null;

			// Values that are not formula cells, and NaN values, count as 0 but still get a cell
			// written. For example, series A = 3 and series B = 4 at one index write 3 and then 7.
			final double pointValue = isFormula && !Double.isNaN(val.asDouble()) ? val.asDouble() : 0;
			// For right-aligned types, negative values go to their own running total.
			final double[] settingsPoints = pointValue < 0 && isRightAligned() ? standardStackPoints : relativeStackPoints;
			settingsPoints[i] += pointValue;

			// A zero category total yields NaN or Infinity by double division.
			final double targetValue = this.isPercentMode() ? settingsPoints[i] / categoryTotals[i] : settingsPoints[i];
			values.getCursor().add(new NumericCell(i, targetValue, formula));
		}
	}

	/**
	 * The result is the largest point count of any series and is cached until reset.
	 */
	/** The number of series of the plot. */
	final int getSeriesCount() {
		return this.getSeriesCollection().getCount();
	}

	final int getPointCount() {
		if (this.cachedPointCount >= 0) {
			return this.cachedPointCount;
		}

		for (final ChartContext dataset : this.getSeriesCollection()) {
			this.cachedPointCount = Math.max(this.cachedPointCount, dataset.getPointCount());
		}

		return this.cachedPointCount;
	}
	
	/**
	 * Erzeugt das zugrunde liegende Renderer-Element.
	 */
	final void createRenderer() {
		// The values must be prepared before the factory reads this model.
		this.updateDisplayValues();
		this.renderer = ChartFactory.createChart(this);
	}

	final void flush() {
		// renderer is null until createRenderer has run. This method and the apply methods depend
		// on it.
		this.renderer.flushItems();
	}

	/**
	 * Ends the plot's rendering (BlockLayout calls it after applyStyle): the data labels the
	 * renderer collected are placed and put on their layer, the same as {@link #flush()}.
	 */
	final void dispose() {
		this.flush();
	}

	/**
	 * Erstellt ein geklontes {@link Parent}-Objekt mit eigenen Einstellungen und
	 * eigener Reihensammlung.
	 */
	final Parent copy() {
		// This is a shallow clone, so reference fields are shared until replaced. Chart, axis
		// helper, visible list and primary series are cleared so the clone rebuilds them lazily.
		final Parent clone = (Parent) this.cloneChecked();
		clone.chart = null;

		clone.axisHelper = null;
		clone.seriesList = null;
		clone.primarySeries = null;

		if (this.getSettings() != null) {
			clone.settings = this.getSettings().copy();
		}

		// A fresh collection is bound to the clone, so the loop re-parents the clone's series
		// rather than the original's.
		clone.seriesCollection = new Resolver(clone);

		for (final ChartContext dataset : clone.getSeriesCollection()) {
			dataset.setParent(clone);
		}

		// The styled elements in the copied settings are re-bound to the clone.
		final StyledElementList elements = (StyledElementList) clone.getSettings().get(3);
		if (elements != null) {
			elements.reset(clone, null);
		}

		return clone;
	}

	private Object cloneChecked() {
		try {
			return this.clone();
		} catch (final CloneNotSupportedException e) {
			// Parent implements Cloneable, so Object.clone does not throw here. The wrapper only
			// turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	final boolean isVisible() {
		return this.visible;
	}

	final boolean needsRendering() {
		switch (this.getType()) {
			case 2:
			case 6:
			case 15:
			case 5:
			case 10:
			case 11:
			case 14:
			case 1:
			case 13:
			case 3:
			case 0:
			case 4:
				return true;
			case 16:
				// Type 16 needs rendering if any series has a type other than 5 or 6. No series,
				// or only those types, gives false.
				for (final ChartContext handler : this.getSeriesCollection()) {
					if (handler.getSeriesType() == 5
							|| handler.getSeriesType() == 6) {
						continue;
					}

					return true;
				}

				return false;
			default:
				return false;
		}
	}

	/**
	 * Genau eine Reihe, deren Primärreihe die Option gesetzt hat oder bei der
	 * Einstellung 14 aktiv ist.
	 */
	boolean isSingleSeries() {
		// The series count here includes invisible series.
		return this.getSeriesCollection().getCount() == 1
				&& this.getPrimarySeries() != null
				&& (this.getPrimarySeries().isVaryColors() || this.isInverted());
	}

	final boolean isPercentMode() {
		// Setting 12 must hold an Integer. A value of 1 also satisfies isRangeSet.
		return (int) this.getSettings().get(12) == 1;
	}

	final void setLabel(final int category,
						final String value) {
		if (this.chart != null) {
			this.chart.setOwnerValue(category, value);
		}
	}

	/**
	 * Wird beim ersten Zugriff erzeugt.
	 */
	final ReaderContext getAxisHelper() {
		if (this.axisHelper == null) {
			// This requires the chart to be set. The helper is created once and then reused.
			this.axisHelper = new ReaderContext(this.chart.getOwner().getParentGroup(), this);
		}

		return this.axisHelper;
	}

	final PropertySet2 getSettings() {
		if (this.settings == null) {
			// The data source may be null when no chart is set.
			this.settings = new PropertySet2(this.getDataSourceValue());
		}

		return this.settings;
	}

	final boolean isEmpty() {
		// A chart is empty if its type is not listed in hasValidKind or if no series is visible.
		return !Parent.hasValidKind(this) || this.getVisibleSeries().size() == 0;
	}

	private static boolean hasValidKind(final Parent handler) {
		switch (handler.getType()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 10:
			case 11:
			case 12:
			case 15:
			case 7:
			case 8:
			case 9:
			case 13:
			case 14:
				return true;
			default:
				return false;
		}
	}

	final boolean isRangeSet() {
		final int range = (int) this.getSettings().get(12);
		// 1 means percent stacking (see isPercentMode) and 2 means plain stacking.
		return range == 1 || range == 2;
	}

	final ChartPlotArea getChart() {
		return this.chart;
	}

	final StyledElementList getStyledElements() {
		final Object elements = this.getSettings().get(3);
		// The fallback list is a new instance on each call and is not stored in the settings.
		return elements != null ? (StyledElementList) elements : new StyledElementList(this,
				null);
	}

	final boolean isSpatial() {
		final int type = this.getType();
		return type == 1 || type == 3 || type == 8
				|| type == 11 || type == 13 || type == 14;
	}

	/**
	 * Lazy-loading der sichtbaren Datenreihen.
	 */
	final ArrayList<ChartContext> getVisibleSeries() {
		// The list is built once. Later visibility changes are not seen until the list is cleared,
		// as copy does.
		if (this.seriesList == null) {
			this.seriesList = new ArrayList<>();

			for (final ChartContext handle : this.getSeriesCollection()) {
				if (handle.isVisible()) {
					Lists.addAndGetIndex(this.seriesList, handle);
				}
			}
		}

		return this.seriesList;
	}

	/**
	 * Lazy-loading für die Datenkanal-Handles.
	 */
	final Resolver getSeriesCollection() {
		if (this.seriesCollection == null) {
			this.seriesCollection = new Resolver(this);
		}

		return this.seriesCollection;
	}

	/**
	 * Gibt die erste sichtbare Reihe mit Kategorie-Werten zurück, sonst die erste
	 * sichtbare Reihe; {@code null}, wenn keine sichtbar ist.
	 */
	final ChartContext getPrimarySeries() {
		// A null result is not cached, so the lookup repeats while no series is visible.
		if (this.primarySeries == null) {
			this.primarySeries = this.getVisibleSeries().size() == 0 ? null : this.getVisibleSeries().get(0);

			for (int i = 0; i < this.getVisibleSeries().size(); i++) {
				if (!this.getVisibleSeries().get(i).getCategoryValues().isEmpty()) {
					this.primarySeries = this.getVisibleSeries().get(i);
					break;
				}
			}
		}

		return this.primarySeries;
	}

	final int reverseIndex(final int index) {
		if (this.hasStackedAxis()) {
			// With 4 visible series, index 0 becomes 3 and index 3 becomes 0.
			return this.getVisibleSeries().size() - index - 1;
		}

		return index;
	}

	/**
	 * The series shown at step index along the series (depth) axis: the same as
	 * {@link #reverseIndex(int)}, mirrored when that axis is reversed.
	 */
	final int getCategoryIndex(final int index) {
		return this.reverseIndex(index);
	}

	final void addAxisValue(final int axisValue) {
		// Each call moves to the next slot: the first three values go to settings 0, 1 and 2, and
		// a fourth call throws.
		switch (this.axisCount) {
			case 0:
				this.getSettings().set(0, axisValue);
				break;
			case 1:
				this.getSettings().set(1, axisValue);
				break;
			case 2:
				this.getSettings().set(2, axisValue);
				break;
			default:
				throw new IllegalArgumentException("there cannot be more than 3 axis.");
		}

		this.axisCount++;
	}

	final DocumentNode2 getDataSourceValue() {
		if (this.dataSource == null) {
			// A null result is not cached, so the lookup is retried once chart and data exist.
			this.dataSource = this.chart == null || this.getChartData() == null
					? null : this.getChartData().getSection().getContent();
		}

		return this.dataSource;
	}

	final void setDataSource(final DocumentNode2 dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Stellt das Container-Objekt des Diagramms zur Verfügung.
	 */
	final ContainerNode5 getChartData() {
		// This requires the chart to be set.
		return this.chart.getOwner().getParentGroup();
	}

	final void applyStyle(final RenderingContext context,
						  final RenderContext renderContext) {
		this.renderer.beginRender(context, renderContext);
	}

	final void applyEffect(final LabelLayout context,
						   final RenderContext renderContext) {
		this.renderer.render(context, renderContext);
	}

	final void applyProperty(final LabelLayout layout,
							 final RenderContext context) {
		this.renderer.drawGrid(layout, context);
	}

	/**
	 * Bei diesen Typen werden negative Werte getrennt gestapelt.
	 */
	final boolean isRightAligned() {
		final int type = this.getType();
		return type == 11 || type == 10;
	}
	
	final boolean isPolar() {
		return this.getType() == 14;
	}

	/**
	 * True for a bar chart whose bars run across (c:barDir bar, setting 15 = 0): its value axis
	 * lies along the width and its category axis along the height, so the axis layout treats the
	 * pair the other way round (the value axis scales against the width, see setTickSpacing).
	 */
	final boolean isGrouped() {
		return this.isRightAligned() && ((Integer) this.getSettings().get(15)).intValue() == 0;
	}

	final void setChart(final ChartPlotArea chart) {
		this.chart = chart;
	}

	/**
	 * Whether the group is left out of the axis layout: its hidden axes keep no label room and its
	 * category data is never treated as dates. Nothing read sets it, so it stays false.
	 */
	final boolean isExcluded() {
		return this.excluded;
	}

	/**
	 * Whether the axis scales of the group are recomputed from scratch on layout. False unless set.
	 */
	final boolean needsClear() {
		return this.clearScales;
	}

	/**
	 * Whether the value axis bounds of the group are automatic; carried to the axis as its auto
	 * value flag. False unless set.
	 */
	final boolean isAutoValue() {
		return this.autoValue;
	}

	/**
	 * Whether the group's value labels are loaded (their minimum is rounded and held fixed when not
	 * automatic). False unless set.
	 */
	final boolean isLabeled() {
		return this.labeled;
	}

	/**
	 * Whether the value axis takes its first tick set as it is, without measuring labels. False
	 * unless set.
	 */
	final boolean isHighlighted() {
		return this.highlighted;
	}

}
