package app.layout;

/**
 * Maps the rows of a sheet's cell store to their heights: a row's own height (the code of its
 * record in the row index, in twips; 0 for a zero-height row), else the sheet's default row height
 * (CellFactory.getCode, 0 when rows are hidden by default). Heights are handed out in pixels
 * (sizeAt, sumWidth, convertArray) or in twips (sumInt, toTwips); summing in twips and converting
 * once keeps long spans free of the rounding of each row. Rows past lastIndex (1048575 for XLSX,
 * 65535 for BIFF8 sheets) count as lastIndex. The row counterpart of the column Mapper.
 */
class FontTable2 {

    private final CellFactory cells;

    private final int lastIndex;

    FontTable2(CellFactory cells, int lastIndex) {
        this.cells = cells;
        this.lastIndex = lastIndex;
    }

    /** The height of row in twips. */
    int twipsAt(int row) {
        if (row < 0) {
            return 0;
        }
        if (row > this.lastIndex) {
            row = this.lastIndex;
        }
        IndexSet index = this.cells.getIndexSet();
        if (index != null) {
            int position = index.find(row);
            if (position >= 0) {
                return index.getValue(position);
            }
        }
        return this.cells.getCode();
    }

    /** The height of row in pixels. */
    int sizeAt(int row) {
        return UnitConverter2.twipsToPixels(this.twipsAt(row));
    }

    /**
     * The summed height in twips of the rows first to last: the default height for every row,
     * corrected by the rows of the row index that have a height of their own.
     */
    int sumInt(int first, int last) {
        if (first < 0) {
            first = 0;
        }
        if (last > this.lastIndex) {
            last = this.lastIndex;
        }
        if (last < first) {
            return 0;
        }
        int standard = this.cells.getCode();
        long sum = (long) (last - first + 1) * standard;
        IndexSet index = this.cells.getIndexSet();
        if (index != null) {
            int position = index.find(first);
            if (position < 0) {
                position = -position - 1;
            }
            int count = index.size();
            RecordState state = new RecordState();
            for (; position < count; position++) {
                int row = index.getRecord(position, state, 2).index;
                if (row > last) {
                    break;
                }
                sum += index.getValue(position) - standard;
            }
        }
        return (int) Math.min(sum, Integer.MAX_VALUE);
    }

    /**
     * The summed height in pixels of the rows first to last, each row rounded to whole pixels as
     * sizeAt rounds it.
     */
    int sumWidth(int first, int last) {
        if (first < 0) {
            first = 0;
        }
        if (last > this.lastIndex) {
            last = this.lastIndex;
        }
        if (last < first) {
            return 0;
        }
        int standard = UnitConverter2.twipsToPixels(this.cells.getCode());
        long sum = (long) (last - first + 1) * standard;
        IndexSet index = this.cells.getIndexSet();
        if (index != null) {
            int position = index.find(first);
            if (position < 0) {
                position = -position - 1;
            }
            int count = index.size();
            RecordState state = new RecordState();
            for (; position < count; position++) {
                int row = index.getRecord(position, state, 2).index;
                if (row > last) {
                    break;
                }
                sum += UnitConverter2.twipsToPixels(index.getValue(position)) - standard;
            }
        }
        return (int) Math.min(sum, Integer.MAX_VALUE);
    }

    /**
     * Moves a position by a distance in pixels: position[0] is the row, position[1] the offset in
     * it and position[2] the distance (negative to move up). On return position[0] and position[1]
     * are the row and offset reached and position[2] the pixels left from there to the row's
     * bottom edge (0 when the move ends exactly on an edge). A move above row 0 stops at (0, 0); a
     * move down stops in the last row.
     */
    void convertArray(int[] position) {
        this.move(position, false);
    }

    /** convertArray in twips: the offset, the distance and the rest are all in twips. */
    void toTwips(int[] position) {
        this.move(position, true);
    }

    private int heightAt(int row, boolean twips) {
        return twips ? this.twipsAt(row) : this.sizeAt(row);
    }

    private void move(int[] position, boolean twips) {
        int row = Math.max(0, Math.min(position[0], this.lastIndex));
        int offset = position[1];
        int delta = position[2];
        int height = this.heightAt(row, twips);
        if (offset > height) {
            offset = height;
        }
        if (delta < 0) {
            int left = -delta;
            while (left > offset) {
                left -= offset;
                if (row == 0) {
                    offset = 0;
                    left = 0;
                    break;
                }
                row--;
                offset = this.heightAt(row, twips);
            }
            offset -= left;
        } else {
            int left = delta;
            while (left > height - offset && row < this.lastIndex) {
                left -= height - offset;
                row++;
                offset = 0;
                height = this.heightAt(row, twips);
            }
            offset = Math.min(height, offset + left);
        }
        position[0] = row;
        position[1] = offset;
        position[2] = this.heightAt(row, twips) - offset;
    }
}
