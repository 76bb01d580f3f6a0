package app.layout;

import java.util.Comparator;

/**
 * Orders the entries of a TimelineGroup largest value first (the order the hierarchy is laid out
 * in, as TreemapLayout settles its areas from the largest to the smallest).
 */
class TimelineEntryComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        double left = ((TimelineEntry) a).point.getNumericValue();
        double right = ((TimelineEntry) b).point.getNumericValue();
        return Double.compare(right, left);
    }
}
