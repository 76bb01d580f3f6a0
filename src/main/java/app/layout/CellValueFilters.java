package app.layout;

import java.util.ArrayList;

/**
 * The value filter of one autofilter column (a filters element): the cell texts it keeps, the
 * date group items it keeps, whether blank cells are kept too, and the calendar the dates are
 * read in. (The same name CompositeArray was used for this by SheetRecordReader; CompositeArray
 * keeps its other meaning.)
 */
class CellValueFilters implements Iterable<Object> {
    /** Whether blank cells pass the filter. */
    private boolean blank;

    /** The calendar the date group items are read in (0 Gregorian). */
    int calendarType;

    /** The cell texts that pass, in file order. */
    private final ArrayList<String> values = new ArrayList<String>();

    /** The date group items that pass, in file order. */
    private final ArrayList<MergeEntry> dateGroups = new ArrayList<MergeEntry>();

    boolean isBlank() {
        return this.blank;
    }

    /** How many items the filter keeps: the texts, then the date group items. */
    int getCount() {
        return this.values.size() + this.dateGroups.size();
    }

    /** The item at index: a text (String) for the first getCount texts, else a date group (MergeEntry). */
    Object get(int index) {
        return index < this.values.size() ? this.values.get(index) : this.dateGroups.get(index - this.values.size());
    }

    /** The items in get's order. */
    @Override
    public java.util.Iterator<Object> iterator() {
        ArrayList<Object> items = new ArrayList<Object>(this.getCount());
        items.addAll(this.values);
        items.addAll(this.dateGroups);
        return items.iterator();
    }

    /** Whether the BIFF8 writers add the record that keeps blank cells (the filter keeps blanks). */
    boolean hasEndMarker() {
        return this.blank;
    }

    /**
     * Whether the filter needs more than the plain text values of an AUTOFILTER record: it keeps
     * blank cells or date groups.
     */
    boolean hasCachedValue() {
        return this.blank || !this.dateGroups.isEmpty();
    }

    /** Whether the filter keeps blank cells only (no texts, no date groups). */
    boolean isNullValue() {
        return this.blank && this.getCount() == 0;
    }

    void setBlank(boolean blank) {
        this.blank = blank;
    }

    void addValue(String value) {
        this.values.add(value);
    }

    void add(MergeEntry dateGroup) {
        this.dateGroups.add(dateGroup);
    }
}
