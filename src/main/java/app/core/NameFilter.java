/*
 * Tests a name and a count against configurable lists: the count must fall within some
 * NumberRange, then the name must match some include entry via StringUtils3.startsWith. An empty
 * range list or include list passes that check. The getters return the live lists, so callers
 * configure the filter by adding to them.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

final class NameFilter {
    private ArrayList<NumberRange> ranges = new ArrayList<NumberRange>();
    private ArrayList<String> excludes = new ArrayList<String>();
    private ArrayList<String> includes = new ArrayList<String>();

    public final ArrayList<String> getIncludes() {
        return this.includes;
    }

    public final ArrayList<String> getExcludes() {
        return this.excludes;
    }

    public final ArrayList<NumberRange> getRanges() {
        return this.ranges;
    }

    public final boolean accepts(String name, int remaining) {
        if (!this.matchesRange(remaining)) {
            return false;
        } else if (this.includes.size() == 0) {
            return true;
        } else {
            Iterator<String> iterator = this.includes.iterator();

            String next;
            // Passes as soon as any include matches; running out of includes rejects the name.
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                next = iterator.next();
            } while (!StringUtils3.startsWith(next, name));

            return true;
        }
    }

    private boolean matchesRange(int value) {
        if (this.ranges.size() == 0) {
            return true;
        } else {
            Iterator<NumberRange> iterator = this.ranges.iterator();

            NumberRange range;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                range = iterator.next();
            } while (!range.contains(value));

            return true;
        }
    }
}
