package app.layout;

import java.util.ArrayList;

/**
 * One path of a custom geometry (PathList): whether it is drawn, its coordinate space (start =
 * its width, end = its height; 0 when not given) and its commands (Entry) in order.
 */
class Handle {

    /** Whether the path is drawn (a path can be kept for its text rectangle only). */
    boolean active = true;

    /** The width of the path's coordinate space. */
    long start;

    /** The height of the path's coordinate space. */
    long end;

    private final ArrayList entries = new ArrayList();

    ArrayList getEntries() {
        return this.entries;
    }

    void add(Entry entry) {
        this.entries.add(entry);
    }

    /** Takes the extent of the numeric coordinates as the coordinate space when none was given. */
    void fitSpace() {
        if (this.start != 0 && this.end != 0) {
            return;
        }
        long maxX = 0;
        long maxY = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            TimelineItemList values = ((Entry) this.entries.get(i)).getValues();
            for (int j = 0; j < values.getCount(); j++) {
                Pair pair = values.get(j);
                if (pair.first instanceof Integer) {
                    maxX = Math.max(maxX, pair.getFirstInt());
                }
                if (pair.second instanceof Integer) {
                    maxY = Math.max(maxY, pair.getSecondInt());
                }
            }
        }
        if (this.start == 0) {
            this.start = maxX;
        }
        if (this.end == 0) {
            this.end = maxY;
        }
    }
}
