package app.layout;

/**
 * The outline (grouping) settings of a sheet from its WSBOOL flags: whether summary rows sit below
 * their detail rows and summary columns to the right of their detail columns (both by default).
 */
class SheetOutline {

    boolean summaryBelow = true;

    boolean summaryRight = true;
}
