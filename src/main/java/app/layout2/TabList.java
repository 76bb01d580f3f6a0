package app.layout2;

import java.util.ArrayList;

/**
 * The tab stops of a paragraph, kept in order of position; at most one stop stands at a position.
 */
final class TabList {
    /** Positions closer than this, in points, count as the same position. */
    private static final double SAME_POSITION = 0.001;

    private ArrayList<TabStop> stops = new ArrayList<TabStop>();

    /** Whether the list is given explicitly, so it applies even when it holds no stop. */
    private boolean enabled;

    final int size() {
        return this.stops.size();
    }

    final int getCount() {
        return this.stops.size();
    }

    final TabStop get(int index) {
        return this.stops.get(index);
    }

    /**
     * Adds the stop in position order; a stop already at that position is replaced.
     */
    final void add(TabStop stop) {
        for (int i = 0; i < this.stops.size(); i++) {
            double position = this.stops.get(i).getPosition();
            if (Math.abs(position - stop.getPosition()) < SAME_POSITION) {
                this.stops.set(i, stop);
                return;
            }
            if (position > stop.getPosition()) {
                this.stops.add(i, stop);
                return;
            }
        }
        this.stops.add(stop);
    }

    final void addStop(double position, int alignment, int leader) {
        add(new TabStop(position, alignment, leader));
    }

    /**
     * The stop at the position, or null.
     */
    final TabStop findByPosition(double position) {
        for (TabStop stop : this.stops) {
            if (Math.abs(stop.getPosition() - position) < SAME_POSITION) {
                return stop;
            }
        }
        return null;
    }

    /**
     * The first stop that is not a clear stop and lies after the position, or null.
     */
    final TabStop findStopAt(double position) {
        for (TabStop stop : this.stops) {
            if (!stop.isClear() && stop.getPosition() > position + SAME_POSITION) {
                return stop;
            }
        }
        return null;
    }

    /** Drops the clear stops (alignment 7), keeping the others in order. */
    final void compact() {
        this.stops.removeIf(TabStop::isClear);
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    final void clear() {
        this.stops.clear();
    }

    final TabList copy() {
        TabList copy = new TabList();
        copy.enabled = this.enabled;
        for (TabStop stop : this.stops) {
            copy.stops.add(stop.copy());
        }
        return copy;
    }
}
