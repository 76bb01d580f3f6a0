package app.layout;

import java.util.ArrayList;

/** The conditional formats of a sheet in file order, with the id the next rule gets. */
class ConditionalFormatList {
    private final ArrayList<ConditionalFormat> items = new ArrayList<ConditionalFormat>();
    /** One more than the largest rule id read so far (the id a new rule gets). */
    int nextIndex;
    /** The sheet the formats are on; null for a list made without one. */
    final Sheet sheet;

    ConditionalFormatList() {
        this(null);
    }

    ConditionalFormatList(Sheet sheet) {
        this.sheet = sheet;
    }

    int getCount() {
        return this.items.size();
    }

    ConditionalFormat get(int index) {
        return this.items.get(index);
    }

    void add(ConditionalFormat format) {
        this.items.add(format);
    }

    /** Adds a new empty conditional format and returns its index. */
    int addRow() {
        this.items.add(new ConditionalFormat(this));
        return this.items.size() - 1;
    }
}
