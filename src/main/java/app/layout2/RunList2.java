/*
 * Ordered list of TextSlice items with character totals and access to the last item.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class RunList2 {
    private ArrayList<TextSlice> items = new ArrayList();

    final void clear() {
        this.items.clear();
    }

    final int size() {
        return this.items.size();
    }

    /**
     * getLast and getLastStyle read the final element, so on an empty list they throw the list's
     * index exception.
     */
    final RecordPayload getLastStyle() {
        return getLast().getSpan().getFragment().getPayload();
    }

    /**
     * Sums the char-array lengths of all slices; for example, slices of 3 and 5 chars give 8.
     */
    final int getTotalLength() {
        int total = 0;
        for (int j = 0; j < this.items.size(); j++) {
            total += get(j).getChars().length;
        }
        return total;
    }

    final TextSlice getLast() {
        return get(this.items.size() - 1);
    }

    final TextSlice get(int j) {
        return this.items.get(j);
    }

    final void add(TextSlice item) {
        Lists.addAndGetIndex(this.items, item);
    }
}
