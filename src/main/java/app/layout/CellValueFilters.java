package app.layout;

import java.util.ArrayList;

/**
 * The value filter of one autofilter column (a filters element): the cell texts it keeps, the
 * date group items it keeps, whether blank cells are kept too, and the calendar the dates are
 * read in. (The same name CompositeArray was used for this by SheetRecordReader; CompositeArray
 * keeps its other meaning.)
 */
class CellValueFilters {
    /** Whether blank cells pass the filter. */
    private boolean blank;

    /** The calendar the date group items are read in (0 Gregorian). */
    int calendarType;

    /** The cell texts that pass, in file order. */
    private final ArrayList<String> values = new ArrayList<String>();

    /** The date group items that pass, in file order. */
    private final ArrayList<MergeEntry> dateGroups = new ArrayList<MergeEntry>();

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
