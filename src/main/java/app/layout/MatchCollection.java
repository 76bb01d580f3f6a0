/*
 * Keeps matches in an array list in the order add receives them; get reads by zero-based index and
 * iteration walks the same list.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The successive matches of a Regex in one input, in order. */
final class MatchCollection implements Iterable<RegexMatch> {
    private final List<RegexMatch> matches = new ArrayList<RegexMatch>();

    void add(RegexMatch match) {
        this.matches.add(match);
    }

    int getCount() {
        return this.matches.size();
    }

    /**
     * An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException from ArrayList.get.
     */
    RegexMatch get(int index) {
        return this.matches.get(index);
    }

    @Override
    public Iterator<RegexMatch> iterator() {
        return this.matches.iterator();
    }
}
