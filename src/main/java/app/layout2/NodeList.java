/*
 * Keeps regions in insertion order in a growable list, with indexed access, a count and an
 * iterator over that same list.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class NodeList implements Iterable<MailMergeRegion> {
    private ArrayList<MailMergeRegion> items = new ArrayList<>();

    final void add(MailMergeRegion node) {
        Lists.addAndGetIndex(items, node);
    }

    final MailMergeRegion get(int index) {
        return items.get(index);
    }

    final int getCount() {
        return items.size();
    }

    @Override
    public final Iterator<MailMergeRegion> iterator() {
        return items.iterator();
    }
}
