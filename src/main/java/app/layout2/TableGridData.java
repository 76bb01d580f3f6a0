/*
 * Holds per-column table grid data in six arrays: widths, left and right borders, flags, row spans
 * and column spans.
 */
package app.layout2;

final class TableGridData
{
    private int[] widths;
    private int[] rightBorders;
    private boolean[] flags;
    private int[] leftBorders;
    private int[] rowSpans;
    private int[] columnSpans;

    /**
     * Each array starts empty rather than null, so a reader can take its length before any setter
     * runs.
     */
    TableGridData()
    {
        widths = new int[0];
        rightBorders = new int[0];
        flags = new boolean[0];
        leftBorders = new int[0];
        rowSpans = new int[0];
        columnSpans = new int[0];
    }

    /**
     * Setters keep the caller's array and getters return the same reference, so a write through
     * either side changes the stored grid.
     */
    final void setFlags(boolean[] flags)
    {
        this.flags = flags;
    }

    final int[] getColumnSpans()
    {
        return columnSpans;
    }

    final int[] getRowSpans()
    {
        return rowSpans;
    }

    final int[] getLeftBorders()
    {
        return leftBorders;
    }

    final boolean[] getFlags()
    {
        return flags;
    }

    final int[] getRightBorders()
    {
        return rightBorders;
    }

    final int[] getWidths()
    {
        return widths;
    }

    final void setColumnSpans(int[] columnSpans)
    {
        this.columnSpans = columnSpans;
    }

    final void setRowSpans(int[] rowSpans)
    {
        this.rowSpans = rowSpans;
    }

    final void setLeftBorders(int[] leftBorders)
    {
        this.leftBorders = leftBorders;
    }

    final void setRightBorders(int[] rightBorders)
    {
        this.rightBorders = rightBorders;
    }

    final void setWidths(int[] widths)
    {
        this.widths = widths;
    }
}
