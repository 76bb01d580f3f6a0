package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of the document outline (bookmarks) built from headings and named styles: which style
 * names go to which outline level, the level of other named entries, how deep headings go, how
 * many levels are shown expanded, and whether skipped levels are filled with empty entries.
 */
final class Metadata {
    private final Map<String, Integer> entries = new LinkedHashMap<String, Integer>();
    private int defaultValue;
    private int leafDepth;
    private boolean padded;
    private int maxLevel = 9;

    /** The style names with the outline level their entries get (1 is the top level), in order. */
    public final java.util.Set<Map.Entry<String, Integer>> getEntries() {
        return this.entries.entrySet();
    }

    /** Gives entries of the style name the outline level (0 leaves them out). */
    public final void setEntry(String styleName, int level) {
        this.entries.put(styleName, level);
    }

    /** The level of a named entry that getEntries does not list; 0 leaves it out. */
    public final int getDefaultValue() {
        return this.defaultValue;
    }

    public final void setDefaultValue(int value) {
        this.defaultValue = value;
    }

    /** Entries at this level or above are shown expanded. */
    public final int getLeafDepth() {
        return this.leafDepth;
    }

    public final void setLeafDepth(int value) {
        this.leafDepth = value;
    }

    /** Whether a level skipped between an entry and its parent gets an empty entry. */
    public final boolean isPadded() {
        return this.padded;
    }

    public final void setPadded(boolean value) {
        this.padded = value;
    }

    /** Headings of this level and deeper (counted from 0) are left out of the outline. */
    public final int getMaxLevel() {
        return this.maxLevel;
    }

    public final void setMaxLevel(int value) {
        this.maxLevel = value;
    }
}
