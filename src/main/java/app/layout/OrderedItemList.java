/*
 * Keeps the SetValue entries of a PageView and works out the order in which they are shown.
 * buildOrder splits group 1 and group 2 entries by their node's dirty flag and may regroup group 1
 * lists into runs of equal node mode. It then joins the group 1 lists, insertion-sorts them with
 * DataPointComparator and appends the group 2 lists unsorted. Entries in any other group are left
 * out of that order.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class OrderedItemList extends AbstractItemList implements EntrySource {
    /**
     * Supplies the layout box for new entries, the reversed state of both bars and the child nodes
     * read by buildOrder.
     */
    private PageView model;

    OrderedItemList(PageView model) {
        this.model = model;
    }

    /**
     * Keeps list order; an entry matches only when both its group and its node's dirty flag equal
     * the arguments.
     */
    private ArrayList collectItems(int group, boolean dirty) {
        ArrayList matches = new ArrayList();
        for (int i = 0; i < getCount(); i++) {
            SetValue item = getItem(i);
            if (item.getGroup() == group && item.getNode().isDirtyFlag() == dirty) {
                ListUtil.add(matches, item);
            }
        }
        return matches;
    }

    // Splits the items into runs of equal mode and reverses runs as needed.
    private ArrayList groupRuns(ArrayList entries, boolean keepUnflagged) {
        ArrayList runs = new ArrayList();
        int i = 0;
        // An empty list is returned as given; otherwise a new list is built from the runs.
        if (entries.size() > 0) {
            ElementNode2 current = ((SetValue) entries.get(0)).getNode();
            ArrayList firstRun = new ArrayList();
            ListUtil.add(firstRun, entries.get(0));
            ListUtil.add(runs, firstRun);
            for (int i2 = 1; i2 < entries.size(); i2++) {
                SetValue setValue = (SetValue) entries.get(i2);
                // A run ends where an entry's node mode differs from that of the node that opened
                // the current run.
                if (setValue.getNode().getMode() == current.getMode()) {
                    ListUtil.add((ArrayList) runs.get(runs.size() - 1), entries.get(i2));
                } else {
                    current = setValue.getNode();
                    ArrayList newRun = new ArrayList();
                    ListUtil.add(newRun, entries.get(i2));
                    ListUtil.add(runs, newRun);
                }
            }
            entries = new ArrayList();
            while (i < runs.size()) {
                ArrayList run = (ArrayList) runs.get(i);
                boolean containsFlagged = containsFlagged(run);
                // Example: modes A, A, B give runs [a1, a2] and [b1]; with keepUnflagged false
                // every run is reversed to a2, a1, b1, while with it true only runs holding a list
                // item or page break are reversed.
                if (keepUnflagged && !containsFlagged) {
                    ListUtil.addAll(entries, run);
                } else {
                    Collections.reverse(run);
                    ListUtil.addAll(entries, run);
                }
                i++;
            }
        }
        return entries;
    }

    /**
     * Moves the entry at i + 1, passed as setValue, back to just after the nearest element at or
     * below i that compares less or equal, or to the front; equal entries keep their order.
     * Example: [1, 3, 5, 2] with i = 2 gives [1, 2, 3, 5].
     */
    private void insertAt(SetValue setValue, ArrayList arrayList, int i) {
        // At i = 0 the caller has already found element 0 greater, so the entry goes straight to
        // the front.
        if (i == 0) {
            arrayList.remove(i + 1);
            arrayList.add(0, setValue);
            return;
        }
        for (int i2 = i; i2 >= 0; i2--) {
            int order = new DataPointComparator().compare((SetValue) arrayList.get(i2), setValue);
            if (order == 0) {
                arrayList.remove(i + 1);
                arrayList.add(i2 + 1, setValue);
                return;
            } else if (order < 0) {
                arrayList.remove(i + 1);
                arrayList.add(i2 + 1, setValue);
                return;
            }
        }
        arrayList.remove(i + 1);
        arrayList.add(0, setValue);
    }

    /**
     * Insertion sort: the part before i stays sorted, so only an entry smaller than its left
     * neighbour is moved back.
     */
    private void sortItems(ArrayList arrayList) {
        if (arrayList.size() < 2) {
            return;
        }
        for (int i = 1; i < arrayList.size(); i++) {
            if (new DataPointComparator().compare((SetValue) arrayList.get(i - 1), (SetValue) arrayList.get(i)) > 0) {
                insertAt((SetValue) arrayList.get(i), arrayList, i - 1);
            }
        }
    }

    public void insertItem(int i, SetValue setValue) {
        this.items.add(i, setValue);
    }

    /**
     * Appends a new entry built from the model, its layout box and i, and returns it.
     */
    @Override // app.layout.EntrySource
    public SetValue createItem(int i) {
        SetValue setValue = new SetValue(this.model, this.model.getLayoutBox(), i);
        ListUtil.add(this.items, setValue);
        return setValue;
    }

    void addItem(SetValue setValue) {
        ListUtil.add(this.items, setValue);
    }

    ArrayList buildOrder(boolean allowFlaggedRuns, boolean groupPrimary, boolean groupSecondary) {
        ArrayList group1Clean = collectItems(1, false);
        ArrayList group1Dirty = collectItems(1, true);
        ArrayList group2Clean = collectItems(2, false);
        ArrayList group2Dirty = collectItems(2, true);
        boolean horizontalReversed = this.model.getHorizontalBar().isReversed();
        boolean verticalReversed = this.model.getVerticalBar().isReversed();
        ArrayList nodes = this.model.getChildren().getNodes();
        // The first child node's dirty flag decides which half of each group comes first; with no
        // children, clean entries lead.
        boolean cleanFirst = true;
        if (nodes.size() > 0 && ((ElementNode2) nodes.get(0)).isDirtyFlag()) {
            cleanFirst = false;
        }
        boolean cleanFlagged = containsFlagged(group1Clean);
        boolean dirtyFlagged = containsFlagged(group1Dirty);
        // With groupPrimary, every run is reversed only when no entry is a list item or page break
        // and the horizontal bar is not reversed; without it, only flagged runs are reversed, and
        // only if allowFlaggedRuns. The clean group 2 list is reversed whenever regrouping
        // happens.
        if (groupPrimary) {
            if (!cleanFlagged && !horizontalReversed) {
                group1Clean = groupRuns(group1Clean, false);
                Collections.reverse(group2Clean);
            }
        } else if (cleanFlagged && allowFlaggedRuns) {
            group1Clean = groupRuns(group1Clean, true);
            Collections.reverse(group2Clean);
        }
        // Dirty entries follow the same rules, checked against the vertical bar.
        if (groupSecondary) {
            if (!dirtyFlagged && !verticalReversed) {
                group1Dirty = groupRuns(group1Dirty, false);
                Collections.reverse(group2Dirty);
            }
        } else if (dirtyFlagged && allowFlaggedRuns) {
            group1Dirty = groupRuns(group1Dirty, true);
            Collections.reverse(group2Dirty);
        }
        ArrayList ordered = new ArrayList();
        if (cleanFirst) {
            ListUtil.addAll(ordered, group1Clean);
            ListUtil.addAll(ordered, group1Dirty);
            // Only the joined group 1 entries are sorted; group 2 entries follow in their possibly
            // reversed order.
            sortItems(ordered);
            ListUtil.addAll(ordered, group2Clean);
            ListUtil.addAll(ordered, group2Dirty);
        } else {
            ListUtil.addAll(ordered, group1Dirty);
            ListUtil.addAll(ordered, group1Clean);
            sortItems(ordered);
            ListUtil.addAll(ordered, group2Dirty);
            ListUtil.addAll(ordered, group2Clean);
        }
        return ordered;
    }

    /**
     * Returns true once any entry's node is a list item or page break; an empty list gives false.
     */
    private boolean containsFlagged(ArrayList arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (((SetValue) arrayList.get(i)).getNode().isListItem() || ((SetValue) arrayList.get(i)).getNode().isPageBreak()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An index at or past the count gives null.
     */
    public SetValue getItem(int i) {
        return i < getCount() ? (SetValue) this.items.get(i) : null;
    }

    @Override // app.layout.EntrySource
    public Object get(int i) {
        return getItem(i);
    }

    /**
     * True for the first entry in group 2, or for a group 1 entry whose node is editable.
     */
    boolean hasOverlay() {
        Iterable iterable = this.items;
        if (iterable == null) {
            return false;
        }
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            SetValue setValue = (SetValue) it.next();
            if (setValue.getGroup() == 2) {
                return true;
            }
            if (setValue.getGroup() == 1 && setValue.getNode().isEditable()) {
                return true;
            }
        }
        return false;
    }

    SetValue findById(int i) {
        for (SetValue setValue : (ArrayList<SetValue>) this.items) {
            if (setValue.getId() == i) {
                return setValue;
            }
        }
        return null;
    }

    void resetAll() {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ((SetValue) it.next()).reset();
        }
    }

    /**
     * Whether a shown entry draws its own symbol (an icon index other than 0) instead of the
     * series' line and marker sample; the legend then sizes its symbols from the box.
     */
    boolean hasCustomSymbols() {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            SetValue entry = (SetValue) it.next();
            if (!entry.isHidden() && entry.getIconIndex() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts entries that are not hidden.
     */
    int countVisible() {
        int i = 0;
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            if (!((SetValue) it.next()).isHidden()) {
                i++;
            }
        }
        return i;
    }
}
