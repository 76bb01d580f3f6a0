package app.layout;

import java.util.Comparator;

/**
 * Orders the child groups of a TimelineGroup largest total first (TimelineGroup.totalDuration, the
 * sum of the values of their points).
 */
class TimelineGroupComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        return Double.compare(((TimelineGroup) b).totalDuration(), ((TimelineGroup) a).totalDuration());
    }
}
