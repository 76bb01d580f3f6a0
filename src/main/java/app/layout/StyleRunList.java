package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The style runs of a record (RecordBase.getStyle): its formatting blocks in order, each a StyleRun.
 * Filters walk the kind 0 runs and may replace their bytes (RecordBase.applyBlocks).
 */
class StyleRunList implements Iterable {

    /** The record the runs belong to. */
    private RecordBase owner;

    private final ArrayList<StyleRun> runs = new ArrayList<StyleRun>();

    StyleRunList(RecordBase owner) {
        this.owner = owner;
    }

    RecordBase getOwner() {
        return this.owner;
    }

    int getCount() {
        return this.runs.size();
    }

    StyleRun get(int index) {
        return this.runs.get(index);
    }

    void add(StyleRun run) {
        this.runs.add(run);
    }

    /**
     * Makes these runs a copy of source's (each run copied, byte data cloned) and makes owner the
     * record they belong to.
     */
    void copyStyle(RecordBase owner, StyleRunList source) {
        this.owner = owner;
        this.runs.clear();
        if (source == null) {
            return;
        }
        for (StyleRun run : source.runs) {
            Object data = run.data instanceof byte[] ? ((byte[]) run.data).clone() : run.data;
            this.runs.add(new StyleRun(run.type, data));
        }
    }

    @Override
    public Iterator iterator() {
        return this.runs.iterator();
    }
}
