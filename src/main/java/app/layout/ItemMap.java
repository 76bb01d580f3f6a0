package app.layout;

import java.util.HashMap;

/**
 * The legend entries of a chart that carry their own text format, by legend position: TableLayout
 * measures an entry's text with its run instead of the model's default text run when the map has
 * an entry at that position. Positions without an own format have no entry.
 */
class ItemMap {

    /** One legend entry's own text format. */
    static class Entry {
        private final Object run;

        Entry(Object run) {
            this.run = run;
        }

        /** The text run the entry's text is drawn with (TableLayout takes it as a TextRun). */
        Object getRun() {
            return this.run;
        }
    }

    private final HashMap<Integer, Entry> entries = new HashMap<Integer, Entry>();

    /** The entry at legend position index, or null when that entry has no own format. */
    Entry getEntry(int index) {
        return this.entries.get(Integer.valueOf(index));
    }
}
