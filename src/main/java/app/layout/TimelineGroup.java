/*
 * Builds a tree of named groups from chart points. Each node holds entries that pair a point with
 * its category node, plus child groups exactly one level deeper. getOrAddChild grows the tree one
 * point at a time, and collectAtLevel flattens it into the groups at one depth in sorted order.
 * totalDuration sums the numeric values of a group's visible, error-free points.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class TimelineGroup
{
    int level;
    ArrayList items;
    ArrayList children;
    String name;
    boolean visible;
    
    TimelineGroup getOrAddChild(final ChartPoint chartPoint, final CategoryNode treeNode2, final boolean reuseLast) {
        final String s = BuilderResults.asString(treeNode2.getKey());
        TimelineGroup timelineGroup = null;
        // Only the most recent child is a candidate for reuse, so the lookup stays constant-time.
        if (this.children.size() > 0) {
            timelineGroup = (TimelineGroup)this.children.get(this.children.size() - 1);
        }
        TimelineGroup timelineGroup2 = timelineGroup;
        // With reuseLast, a point joins the last child when its key string equals that child's
        // name. Consecutive equal keys therefore share a group, but keys A, B, A make three
        // children. Without reuseLast, every point gets its own child.
        if (!reuseLast || timelineGroup == null || !StringUtil.areEqual(s, timelineGroup.name)) {
            timelineGroup2 = new TimelineGroup();
            // A new child takes its visibility from the category node that created it. Later
            // points joining the child do not change it.
            timelineGroup2.visible = treeNode2.enabled;
            timelineGroup2.name = s;
            timelineGroup2.level = this.level + 1;
            ListUtil.add(this.children, timelineGroup2);
        }
        // The entry goes to the chosen child, not to this node.
        ListUtil.add(timelineGroup2.items, new TimelineEntry(chartPoint, treeNode2));
        return timelineGroup2;
    }
    
    ArrayList collectAtLevel(final int targetLevel) {
        final ArrayList list = new ArrayList();
        // A node at the target level returns only itself and is not searched further. A leaf above
        // the target gives an empty list.
        if (this.level == targetLevel) {
            ListUtil.add(list, this);
        }
        else if (this.hasChildren()) {
            // When the children sit exactly at the target level, the sorted copy is returned
            // directly, with no per-child recursion.
            if (this.level + 1 == targetLevel) {
                return this.getSortedChildren();
            }
            final Iterator iterator = this.getSortedChildren().iterator();
            while (iterator.hasNext()) {
                ListUtil.addAll(list, ((TimelineGroup)iterator.next()).collectAtLevel(targetLevel));
            }
        }
        return list;
    }
    
    boolean hasChildren() {
        return this.children != null && this.children.size() > 0;
    }
    
    double totalDuration() {
        double total = 0.0;
        for (int i = 0; i < this.items.size(); ++i) {
            final ChartPoint point = ((TimelineEntry)this.items.get(i)).point;
            // Hidden points and points with an error add nothing, and an empty group gives 0.0.
            if (!point.isHidden() && point.getError() == null) {
                total += point.getNumericValue();
            }
        }
        return total;
    }
    
    ArrayList getSortedItems() {
        // Sorts a copy, so the stored order of items is unchanged.
        final ArrayList list = new ArrayList(this.items);
        Collections.sort(list, new TimelineEntryComparator());
        return list;
    }
    
    ArrayList getSortedChildren() {
        final ArrayList list = new ArrayList(this.children);
        // Collections.sort is stable, so reversing first makes children that compare equal come
        // out newest first.
        Collections.reverse(list);
        Collections.sort(list, new TimelineGroupComparator());
        return list;
    }
    
    TimelineGroup() {
        this.level = 0;
        this.items = new ArrayList();
        this.children = new ArrayList();
    }
}
