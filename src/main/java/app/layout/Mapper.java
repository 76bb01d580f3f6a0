package app.layout;

/**
 * Maps the columns of a sheet's cell store to their widths in pixels: a column's own width
 * (its StyleList entry in CellFactory.getColumnStyles), else the entry reaching the last column
 * (the tail), else the sheet's default width; hidden columns are 0 wide. Widths in characters
 * become pixels through the ValueConverter. Columns past lastIndex (the store's last column, 255
 * for BIFF8 sheets, 16383 for XLSX) count as lastIndex.
 */
class Mapper {

    private final CellFactory cells;

    private final int lastIndex;

    private final ValueConverter converter;

    /** Set instead of converter when the widths are counted in Cache units (characters * 100). */
    private final Cache cache;

    Mapper(CellFactory cells, int lastIndex, ValueConverter converter) {
        this.cells = cells;
        this.lastIndex = lastIndex;
        this.converter = converter;
        this.cache = null;
    }

    /**
     * A mapper that hands out widths in the cache's units (fixed-point characters) instead of
     * pixels: toIndex, toIndex2D and convertArray (lookup and convert) then count in those units.
     */
    Mapper(CellFactory cells, int lastIndex, Cache cache) {
        this.cells = cells;
        this.lastIndex = lastIndex;
        this.converter = null;
        this.cache = cache;
    }

    /** A width in characters in the mapper's unit: pixels, or cache units. */
    private int measure(double characters) {
        return this.cache != null ? this.cache.toUnits(characters) : this.converter.toPixels(characters);
    }

    /** The width of column in the mapper's unit (ScaledCoordMapper's spelling of toIndex). */
    int lookup(int column) {
        return this.toIndex(column);
    }

    /** The summed width of the columns first to last in the mapper's unit (toIndex2D). */
    int lookup(int first, int last) {
        return this.toIndex2D(first, last);
    }

    /** Moves a position by a distance in the mapper's unit (convertArray). */
    void convert(int[] position) {
        this.convertArray(position);
    }

    /** The width of column in pixels. */
    int toIndex(int column) {
        if (column < 0) {
            return 0;
        }
        if (column > this.lastIndex) {
            column = this.lastIndex;
        }
        StyleList entry = this.find(column);
        if (entry != null) {
            return entry.isHidden() ? 0 : this.measure(entry.width);
        }
        return this.measure(this.cells.getSheet().getColumnDefaults().defaultColumnWidth);
    }

    /** The summed width in pixels of the columns first to last. */
    int toIndex2D(int first, int last) {
        if (first < 0) {
            first = 0;
        }
        if (last > this.lastIndex) {
            last = this.lastIndex;
        }
        int sum = 0;
        for (int column = first; column <= last; column++) {
            sum += this.toIndex(column);
        }
        return sum;
    }

    /**
     * Moves a position by a distance in pixels: position[0] is the column, position[1] the offset
     * in it and position[2] the distance (negative to move left). On return position[0] and
     * position[1] are the column and offset reached and position[2] the pixels left from there to
     * the column's right edge (0 when the move ends exactly on an edge). A move left of column 0
     * stops at (0, 0); a move right stops in the last column.
     */
    void convertArray(int[] position) {
        int column = Math.max(0, Math.min(position[0], this.lastIndex));
        int offset = position[1];
        int delta = position[2];
        int width = this.toIndex(column);
        if (offset > width) {
            offset = width;
        }
        if (delta < 0) {
            int left = -delta;
            while (left > offset) {
                left -= offset;
                if (column == 0) {
                    offset = 0;
                    left = 0;
                    break;
                }
                column--;
                offset = this.toIndex(column);
            }
            offset -= left;
        } else {
            int left = delta;
            while (left > width - offset && column < this.lastIndex) {
                left -= width - offset;
                column++;
                offset = 0;
                width = this.toIndex(column);
            }
            offset = Math.min(width, offset + left);
        }
        position[0] = column;
        position[1] = offset;
        position[2] = this.toIndex(column) - offset;
    }

    /** The column's own entry, or the tail when it reaches the column; null for neither. */
    private StyleList find(int column) {
        SheetColumns columns = this.cells.getColumnStyles();
        int lo = 0;
        int hi = columns.getCount() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = columns.getAt(mid).getColumn();
            if (c < column) {
                lo = mid + 1;
            } else if (c > column) {
                hi = mid - 1;
            } else {
                return columns.getAt(mid);
            }
        }
        if (columns.tail != null && column >= columns.tail.getIndex()) {
            return columns.tail;
        }
        return null;
    }
}
