package app.layout;

import java.util.ArrayList;

/**
 * The charts embedded in a chart (PageView's sub-pages): the entries added one FormatInfo at a
 * time, painted after the chart, each at its own position.
 */
class ConverterSource implements ItemCollection {
    private final ArrayList<FormatInfo> entries = new ArrayList<FormatInfo>();

    @Override
    public void addEntry(FormatInfo info) {
        this.entries.add(info);
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    /** The entry at index when it is a PageView, else null. */
    PageView getPage(int index) {
        FormatInfo info = this.entries.get(index);
        return info instanceof PageView ? (PageView) info : null;
    }
}
