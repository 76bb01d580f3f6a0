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
}
