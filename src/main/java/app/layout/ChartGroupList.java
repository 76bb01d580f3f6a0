package app.layout;

import java.util.ArrayList;

/**
 * The chart groups of a chart (ShapeInfo: a chart type with the series drawn with it), in order:
 * a group's index is its position. At most one group set is drawn on the secondary axes.
 */
class ChartGroupList implements Iterable<ShapeInfo> {
    private final ArrayList<ShapeInfo> groups = new ArrayList<ShapeInfo>();

    int size() {
        return this.groups.size();
    }

    /** The groups in order (NumberUtil4 walks them when it moves a series to another axis group). */
    @Override
    public java.util.Iterator<ShapeInfo> iterator() {
        return this.groups.iterator();
    }

    ShapeInfo getGroup(int index) {
        return this.groups.get(index);
    }

    void addGroup(ShapeInfo group) {
        this.groups.add(group);
    }

    void removeGroup(ShapeInfo group) {
        this.groups.remove(group);
    }

    /** Whether a group is drawn on the secondary axes. */
    boolean hasSecondaryGroup() {
        return this.findGroup(true) != null;
    }

    /** The first group on the secondary (or the primary) axes, or null. */
    ShapeInfo findGroup(boolean secondary) {
        for (ShapeInfo group : this.groups) {
            if (group.isSecondary() == secondary) {
                return group;
            }
        }
        return null;
    }

    /** The chart the groups belong to (set by ChartModel). */
    ChartModel chart;

    ChartModel getChart() {
        return this.chart;
    }
}
