package app.layout;

/**
 * Works out the error bar of one data point from the series' error bar settings (DataSeries:
 * getColumns is the value type 0 custom, 1 fixed value, 2 percentage, 3 standard deviation,
 * 4 standard error; getScale is the amount; getRowCount is the direction 0 both, 1 minus,
 * 2 none, 3 plus).
 */
final class ErrorBarCalculator {
    private ErrorBarCalculator() {
    }

    /**
     * Fills lower[0] and upper[0] for point i of value. On a linear value axis they are the
     * lengths below and above the value (fixed 2 on value 5 gives 2 and 2); on a log axis they
     * are the positions of the bar ends (3 and 7), which the layout measures from the value.
     * A direction that leaves a side out gives that side length 0 (position = value).
     */
    static void compute(ScrollBar valueAxis, DataSeries bars, double value, int i, DataSeries2 runs, int count,
            double[] lower, double[] upper) {
        double low;
        double high;
        switch (bars.getColumns()) {
            case 0: {
                // Custom: the plus values are the primary items, the minus values the secondary
                // ones, read per point; missing entries count 0.
                double plus = bars.getPrimaryItems().size() > i ? bars.numericValue(bars.getPrimaryItems().get(i)) : 0.0D;
                double minus = bars.getSecondaryItems().size() > i ? bars.numericValue(bars.getSecondaryItems().get(i)) : 0.0D;
                low = value - Math.abs(minus);
                high = value + Math.abs(plus);
                break;
            }
            case 1:
                low = value - bars.getScale();
                high = value + bars.getScale();
                break;
            case 2: {
                double amount = Math.abs(value) * bars.getScale() / 100.0D;
                low = value - amount;
                high = value + amount;
                break;
            }
            case 3: {
                // Standard deviation bars are centred on the mean of the shown values, scale
                // deviations either way.
                double[] values = shownValues(runs, count);
                double mean = 0.0D;
                for (double v : values) {
                    mean += v;
                }
                mean = values.length == 0 ? 0.0D : mean / values.length;
                double deviation = bars.getScale() * ArrayStats.stdDev(values, 0, values.length);
                low = mean - deviation;
                high = mean + deviation;
                break;
            }
            case 4: {
                double amount = bars.computeStandardError(runs, count);
                low = value - amount;
                high = value + amount;
                break;
            }
            default:
                low = value;
                high = value;
                break;
        }

        int direction = bars.getRowCount();
        if (direction == 1 || direction == 2) {
            high = value;
        }
        if (direction == 3 || direction == 2) {
            low = value;
        }

        if (valueAxis != null && valueAxis.isLogScale()) {
            lower[0] = low;
            upper[0] = high;
        } else {
            lower[0] = value - low;
            upper[0] = high - value;
        }
    }

    /** The values of the shown points among the first count (hidden and missing points skipped). */
    private static double[] shownValues(DataSeries2 runs, int count) {
        double[] values = new double[count];
        int n = 0;
        for (int k = 0; k < count; k++) {
            ChartPoint point = runs.pointAt(k);
            if (point != null && !point.isHidden()) {
                values[n++] = point.getValue();
            }
        }
        double[] shown = new double[n];
        System.arraycopy(values, 0, shown, 0, n);
        return shown;
    }
}
