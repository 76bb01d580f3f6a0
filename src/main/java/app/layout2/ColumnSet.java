/*
 * Holds an ordered list of SlotState columns, and the vertical flag fixed at construction picks
 * which dimension getExtent and getSize read. computeSize folds every column into three running
 * sums. getOffset adds the minimums of a leading run of columns after checkRange has validated it
 * against the current count.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class ColumnSet {
    /**
     * Index order is the order of add; removeAt shifts every later column down by one, so any
     * index held elsewhere then points one column further on.
     */
    private ArrayList<SlotState> columns = new ArrayList<>();
    private boolean vertical;

    ColumnSet(boolean vertical) {
        this.vertical = vertical;
    }

    private boolean isValidRange(int firstColumn, int columnCount) {
        return isValidIndex(firstColumn)
                && columnCount > 0
                && firstColumn + columnCount <= columns.size();
    }

    /**
     * The start index is checked before the count, so a bad start is reported as firstColumn even
     * when the count is also wrong.
     */
    private void checkRange(int firstColumn, int columnCount) {
        if (!isValidIndex(firstColumn)) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: firstColumn");
        }
        // Fails for a count of zero or less, or when start plus count runs past the end; for
        // example, with 3 columns, start 1 and count 3 reaches 4 and is rejected.
        if (!isValidRange(firstColumn, columnCount)) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: columnCount");
        }
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < columns.size();
    }

    final int getCount() {
        return columns.size();
    }

    /**
     * A vertical set reads the column's maximum right value; otherwise it reads its base extent.
     */
    final int getExtent(int index) {
        SlotState column = columns.get(index);
        if (vertical) {
            return column.getMaxRight();
        }
        return column.getBaseExtent();
    }

    final void clear() {
        columns.clear();
    }

    /**
     * Each column adds its width to x1, the larger of its width and height to x2, and to x3 the
     * larger of that value and its requested size (or its maximum extent when it has no request).
     * For example, width 10, height 20, no request and maximum extent 15 add 10, 20 and 20.
     */
    final Dimensions4 computeSize() {
        int x1 = 0;
        int x2 = 0;
        int x3 = 0;

        for (int i = 0; i < columns.size(); i++) {
            SlotState column = get(i);

            x1 += column.getCounts().getWidth();
            int childMax = Math.max(
                    column.getCounts().getWidth(),
                    column.getCounts().getHeight());
            x2 += childMax;

            int extent = Math.max(
                    column.hasRequest() ?
                            column.getRequested() : column.getCounts().getMaxExtent(),
                    childMax);
            x3 += extent;
        }

        return new Dimensions4(x1, x2, x3);
    }

    final boolean isVertical() {
        return vertical;
    }

    final void add(SlotState column) {
        Lists.addAndGetIndex(columns, column);
    }

    final void removeAt(int columnIndex) {
        columns.remove(columnIndex);
    }

    /**
     * The first column is always 0. On an empty set, index 0 is invalid, so every call throws;
     * with minimums 4, 6 and 9, a count of 2 returns 10.
     */
    final int getOffset(int columnCount) {
        int firstColumn = 0;
        checkRange(firstColumn, columnCount);

        int areaSize = 0;
        int end = firstColumn + columnCount;

        for (int i = firstColumn; i < end; i++) {
            areaSize += get(i).getMinimum();
        }

        return areaSize;
    }

    /**
     * Reads the same dimension rule as getExtent but from the column counts: height when vertical,
     * width otherwise.
     */
    final int getSize(int index) {
        SlotState column = columns.get(index);
        boolean v = vertical;
        Dimensions4 size = column.getCounts();

        if (v) {
            return size.getHeight();
        }
        return size.getWidth();
    }

    final SlotState get(int i) {
        return columns.get(i);
    }
}
