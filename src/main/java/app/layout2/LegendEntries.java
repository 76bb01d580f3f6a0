package app.layout2;

import java.util.ArrayList;

/**
 * The legend entries of a chart legend (c:legendEntry) that carry their own settings, in file
 * order. Each entry's level is its c:idx, the index of the legend entry it overrides.
 */
final class LegendEntries {
    private final ChartElement chart;
    private final ArrayList<FormatBase> entries = new ArrayList<FormatBase>();

    LegendEntries(ChartElement chart) {
        this.chart = chart;
    }

    /** Adds an entry read from the file. */
    final void add(FormatBase entry) {
        this.entries.add(entry);
    }

    /** The entry that overrides legend entry index, or null when it has none. */
    final FormatBase getRawValue(int index) {
        for (FormatBase entry : this.entries) {
            if (entry != null && entry.getLevel() == index) {
                return entry;
            }
        }
        return null;
    }

    /** The entries, in file order. */
    final ArrayList<FormatBase> getItems() {
        return this.entries;
    }

    /** A deep copy of the entries for the legend of another chart. */
    final LegendEntries copyFor(ChartElement other) {
        LegendEntries copy = new LegendEntries(other);
        for (FormatBase entry : this.entries) {
            copy.entries.add(entry == null ? null : entry.deepCopy());
        }
        return copy;
    }
}
