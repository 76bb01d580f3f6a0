package app.layout;

/**
 * One period cell of a timeline as PeriodColumn lays it out (a year, quarter, month or day): the
 * header text above it when a new upper period starts (the year, or month and year) with its
 * format, the cell's text with its format, its size in points and the fill format (selected or
 * not).
 */
class TimelineCell {

    /** The text shown above the cell where an upper period starts; null for none. */
    String headerText;

    CellStyle2 headerFormat;

    /** The cell's own text ("Q3", "Mar", "2024", the day). */
    String text;

    CellStyle2 textFormat;

    int height;

    int width;

    /** The fill of the cell: the selected or the unselected time block format. */
    CellStyle2 fillFormat;
}
