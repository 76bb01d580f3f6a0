package app.layout;

import java.util.ArrayList;

/**
 * The data points of a chart series that have their own settings, in the order they were made.
 */
class Container2 {
    NumberUtil4 series;
    ArrayList<CellRef2> points = new ArrayList<CellRef2>();

    Container2(NumberUtil4 series) {
        this.series = series;
    }

    int size() {
        return this.points.size();
    }

    /** The point at position (not the point index) in the list. */
    CellRef2 get(int position) {
        return this.points.get(position);
    }

    /**
     * Drops the label text the points' formats cached (it shows the series' old values), so the
     * next display builds it again; the series calls it when its name or values change.
     */
    void invalidate() {
        for (CellRef2 point : this.points) {
            CellValueFormat format = point.peekFormat();
            if (format != null) {
                format.cachedText = null;
            }
        }
    }

    /**
     * Makes the list a copy of source's: each of its points copied (CellRef2.copyFrom) onto a new
     * point of this list's series with the same point index, in source's order.
     */
    void copyFrom(Container2 source, ReferenceMapper mapper) {
        this.points.clear();
        for (CellRef2 point : source.points) {
            CellRef2 copy = new CellRef2(this.series, point.index);
            copy.copyFrom(point, mapper);
            this.points.add(copy);
        }
    }
}
