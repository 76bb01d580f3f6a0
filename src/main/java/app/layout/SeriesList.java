package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The legend entries (CachedPaintSource) of a sheet view's part, in list order: a legend session's
 * two layers, a data table's text body and a chart node's entries.
 */
class SeriesList extends AbstractItemList {

    private final ImageChartBuilder owner;

    SeriesList(ImageChartBuilder owner) {
        this.owner = owner;
    }

    ImageChartBuilder getOwner() {
        return this.owner;
    }

    void add(CachedPaintSource entry) {
        ListUtil.add(this.items, entry);
    }

    @Override
    public Object get(int index) {
        return this.items.get(index);
    }

    CachedPaintSource getEntry(int index) {
        return (CachedPaintSource) this.items.get(index);
    }

    /** The backing list of the entries. */
    ArrayList getMembers() {
        return this.items;
    }

    void deselectAll() {
        for (Iterator it = this.items.iterator(); it.hasNext();) {
            ((CachedPaintSource) it.next()).setSelected(false);
        }
    }

    /** Whether the legend key has a size of its own (custom); it is sized from the text otherwise. */
    private boolean customKeySize;

    boolean isCustomKeySize() {
        return this.customKeySize;
    }

    /** The entries that are drawn: not released and not hidden. */
    int getVisibleCount() {
        int count = 0;
        for (Iterator it = this.items.iterator(); it.hasNext();) {
            CachedPaintSource entry = (CachedPaintSource) it.next();
            if (!entry.isDeleted() && !entry.isHidden()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The entries to draw: none when the legend is not shown; without the hidden and released ones
     * when filterHidden; in reverse order when reverse.
     */
    ArrayList collectEntries(boolean shown, boolean filterHidden, boolean reverse) {
        ArrayList result = new ArrayList();
        if (!shown) {
            return result;
        }
        for (Iterator it = this.items.iterator(); it.hasNext();) {
            CachedPaintSource entry = (CachedPaintSource) it.next();
            if (filterHidden && (entry.isDeleted() || entry.isHidden())) {
                continue;
            }
            result.add(entry);
        }
        if (reverse) {
            java.util.Collections.reverse(result);
        }
        return result;
    }

    /**
     * The entries a table row is drawn for: the ones not released, and of those only the shown ones
     * when visibleOnly. Printing and metafile output list the same entries.
     */
    ArrayList collectPoints(boolean visibleOnly, boolean printing, boolean metafile) {
        ArrayList result = this.collectEntries(true, visibleOnly, false);
        for (Iterator it = result.iterator(); it.hasNext();) {
            if (((CachedPaintSource) it.next()).isDeleted()) {
                it.remove();
            }
        }
        return result;
    }
}
