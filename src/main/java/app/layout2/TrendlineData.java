package app.layout2;

import java.util.Arrays;
import java.util.List;

/**
 * The data a trendline is fitted to: the x values (the series' categories, c:cat or c:xVal) and
 * the y values (c:val or c:yVal) of the chart series that owns the trendline. A series without
 * categories takes the 1-based point positions as its x values.
 */
final class TrendlineData {
    private final ChartContext series;

    TrendlineData(ChartContext series) {
        this.series = series;
    }

    /** The y values; a point's y is looked up by the primary rank of its x value. */
    final RouteHandle getRouteHandle() {
        return this.series.getValues();
    }

    /** The cached x values with their format and level; null when the series has no categories. */
    final ValueSeries getDataSource() {
        return this.series.getCategories().getCursor();
    }

    /**
     * One x value per point of the y values, in point order; a missing category is null, and
     * without categories each point's x is its 1-based position.
     */
    final NumericValue2[] getValues() {
        ValueSeries y = this.series.getValues().getCursor();
        ValueSeries x = getDataSource();
        int count = y == null ? 0 : y.getCount();
        NumericValue2[] values = new NumericValue2[count];
        for (int i = 0; i < count; i++) {
            values[i] = x != null ? x.valueAtIndex(i) : new NumericValue(i, i + 1);
        }
        return values;
    }

    /**
     * The values of one axis, one per point in point order (a missing value is null).
     */
    static final class PointValues {
        private final List<NumericValue2> values;

        private PointValues(NumericValue2[] values) {
            this.values = Arrays.asList(values);
        }

        final List<NumericValue2> getValues() {
            return this.values;
        }

        final NumericValue2 get(int index) {
            return this.values.get(index);
        }
    }

    /** The x values of the points (see getValues()). */
    final PointValues getXValues() {
        return new PointValues(getValues());
    }

    /** The y values of the points, by point index. */
    final PointValues getYValues() {
        ValueSeries y = this.series.getValues().getCursor();
        int count = y == null ? 0 : y.getCount();
        NumericValue2[] values = new NumericValue2[count];
        for (int i = 0; i < count; i++) {
            values[i] = y.valueAtIndex(i);
        }
        return new PointValues(values);
    }

    /** Same as getCount(): the number of points. */
    final int getPointCount() {
        return getCount();
    }

    /** The number of x values (points). */
    final int getCount() {
        return getValues().length;
    }

    /** Whether the y values hold any point. */
    final boolean hasValues() {
        ValueSeries y = this.series.getValues().getCursor();
        return y != null && y.getCount() > 0;
    }

    /** Whether the x values are dates: the categories carry a date format code. */
    final boolean isDateAxis() {
        ValueSeries x = getDataSource();
        return x != null && FormatCodes.isDateFormat(x.getFormatCode());
    }
}
