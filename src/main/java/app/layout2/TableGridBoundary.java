package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class TableGridBoundary extends PlcfStructure {
    private int groupCount;

    TableGridBoundary() {
        super(0);
    }

    TableGridBoundary(FileInformationBlock fib, DataReader stream, int count) {
        this();
        this.groupCount = count;
        super.writeTo(stream, fib.wordSpecialInfo.headerTable);
    }

    // True when the entry count includes one extra trailing entry beyond the groups.
    private boolean hasTrailingMarker() {
        // Example: 2 groups mean a trailing marker when the count is 2*6 + 8 = 20.
        return (this.groupCount * 6) + 6 + 1 + 1 == this.getEntryCount();
    }

    /**
     * Returns positions row..row+1, or null past the last row. Without a trailing marker the last
     * row's end is one less. Example: 10 entries, no marker: rows 0..8 are valid and row 8 ends
     * one before position 9.
     */
    final Interval rowBounds(int row) {
        int index = this.getEntryCount() - 1;
        if (this.hasTrailingMarker()) {
            --index;
        }
        if (row <= --index) {
            Interval result = new Interval(this.positionAt(row), this.positionAt(row + 1));
            if (row == index && !this.hasTrailingMarker()) {
                result = new Interval(result.getStart(), result.getEnd() - 1);
            }
            return result;
        } else {
            return null;
        }
    }

    final Interval getRowBounds(int row) {
        return this.rowBounds(row);
    }

    @Override
    final int writePlcf(PrimitiveWriter writer) {
        // Six or fewer items write nothing.
        if (this.getItemCount() > 6) {
            return super.writePlcf(writer);
        } else {
            return 0;
        }
    }

    /** The number of positions. */
    private int getEntryCount() {
        return this.getFixedCount();
    }

    private int positionAt(int index) {
        return this.getFixedValue(index);
    }

    /**
     * The last position, which closes the last item; 0 for a document without header stories (an
     * empty PlcfHdd: the header story has no characters).
     */
    final int lastPosition() {
        if (this.getFixedCount() == 0) {
            return 0;
        }
        return this.getFixedValue(this.getFixedCount() - 1);
    }
}
