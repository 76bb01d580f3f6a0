/*
 * Ordered list of RegexMatcher elements that only this package can add to; reading by index,
 * counting and iterating are public, and iteration follows insertion order.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class ElementList implements Iterable<RegexMatcher> {
    private ArrayList<RegexMatcher> items = new ArrayList<RegexMatcher>();

    public final RegexMatcher get(int index) {
        return this.items.get(index);
    }

    final void add(RegexMatcher element) {
        this.items.add(element);
    }

    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Iterator<RegexMatcher> iterator() {
        return this.items.iterator();
    }
}
