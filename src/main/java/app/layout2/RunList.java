/*
 * Keeps CacheKey runs in the order they were added, and offers concatenated text, a copy that
 * makes a new CacheKey for each run, and access by position; iteration goes straight through the
 * backing ArrayList.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringBuilders;
import java.util.ArrayList;
import java.util.Iterator;

final class RunList implements Iterable<CacheKey> {
    private ArrayList<CacheKey> runs;

    RunList() {
        this.runs = new ArrayList<CacheKey>();
    }

    /**
     * Joins the key of every run in list order through StringBuilders.appendIfNotNull; an empty
     * list gives an empty string.
     */
    final String getText() {
        StringBuilder res = new StringBuilder();
        for (CacheKey run : this.runs) {
            StringBuilders.appendIfNotNull(res, run.key);
        }

        return res.toString();
    }

    /**
     * Each copied run shares the original key, but its data is replaced by copyResolved() cast to
     * RunSource, so the copy does not hold the original data objects.
     */
    final RunList copy() {
        RunList copy = new RunList();
        for (CacheKey run : this.runs) {
            CacheKey tuple = new CacheKey();
            tuple.key = run.key;
            tuple.data = (RunSource) run.data.copyResolved();
            copy.add(tuple);
        }

        return copy;
    }
    
    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    final CacheKey getFirstRun() {
        return this.runs.get(0);
    }

    /**
     * The run added last. Throws IndexOutOfBoundsException when the list is empty.
     */
    final CacheKey lastEntry() {
        return this.runs.get(this.runs.size() - 1);
    }

    final void clear() {
        this.runs.clear();
    }

    final void add(CacheKey run) {
        Lists.addAndGetIndex(this.runs, run);
    }

    final int getCount() {
        return this.runs.size();
    }

    @Override
    public final Iterator<CacheKey> iterator() {
        return this.runs.iterator();
    }
}
