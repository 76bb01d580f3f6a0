package app.layout2;

import app.core.Lists;
import app.core.Preconditions;
import java.util.ArrayList;
import java.util.Iterator;

public class CellList2 implements Iterable<LocaleSettings> {

    private ArrayList<LocaleSettings> cells = new ArrayList<LocaleSettings>();

    /**
     * Rejects null; returns the index of the newly appended cell.
     */
    public int addCell(LocaleSettings value) {
        Preconditions.requireNonNull(value, "value");
        Lists.addAndGetIndex(cells, value);
        return cells.size() - 1;
    }

    /**
     * Rebuilds the list as exactly 30 cells, each at its language's MailMergeFieldTables slot. Version 1
     * cells and unknown languages are dropped, a later cell overwrites an earlier one in the same
     * slot, and gaps get a default LocaleSettings. An empty list stays empty.
     */
    final void padToThirty() {
        if (getCount() == 0)
            return;

        LocaleSettings[] padded = new LocaleSettings[30];
        for (LocaleSettings c : this) {
            if (c.getVersion() == 1)
                continue;
            int index = MailMergeFieldTables.indexOf(c.getLanguage());
            if (index != -1) {
                padded[index] = c;
            }
        }

        for (int i = 0; i < 30; ++i) {
            if (padded[i] == null) {
                padded[i] = new LocaleSettings();
            }
        }

        clear();
        for (LocaleSettings cs : padded) {
            addCell(cs);
        }
    }

    public void clear() {
        cells.clear();
    }

    public int getCount() {
        return cells.size();
    }

    @Override
    public Iterator<LocaleSettings> iterator() {
        return cells.iterator();
    }

}
