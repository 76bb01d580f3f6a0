/*
 * Wraps another Grid cursor and walks a rectangle row by row, with the inherited startIndex as the
 * column bound and endIndex as the row bound. isInside places the walk at a position and
 * isEmptyRange steps it one cell; both record whether the wrapped cursor reports the same
 * position, and values reads live from the cursor only when it does. Reversal and reformatting
 * rewrap the transformed cursor with the same stride.
 */
package app.layout;

class ShiftLeftSpan extends PaddedTileGrid
{
    public ShiftLeftSpan(final Grid cursor, final int rowStride) {
        super(cursor, rowStride);
    }
    
    /**
     * Width and end value are the last valid column and row, one below their bounds.
     */
    @Override
    public int width() {
        return this.startIndex - 1;
    }
    
    @Override
    public int endValue() {
        return this.endIndex - 1;
    }
    
    @Override
    public Operand values() {
        // atEnd means the wrapped cursor sits at the current cell, so its live values are used;
        // otherwise its snapshot is returned.
        if (super.atEnd) {
            return super.cursor.values();
        }
        return super.cursor.snapshot();
    }
    
    @Override
    public Grid reversed() {
        final Grid reversed = super.cursor.reversed();
        // A cursor that cannot be reversed makes this span non-reversible too.
        if (reversed == null) {
            return null;
        }
        return new ShiftLeftSpan(reversed, super.stride);
    }
    
    @Override
    public Operand snapshot() {
        return ErrorValue.NA;
    }
    
    @Override
    public Operand asArray() {
        return ErrorValue.NA;
    }
    
    @Override
    public boolean isInside(final int currentCount, final int currentIndex) {
        // Every path returns true; whether the position is usable shows in atStart, which is
        // cleared when the row reaches endIndex or the cursor reports the cell outside.
        super.currentCount = currentCount;
        super.currentIndex = currentIndex;
        // With startIndex 4, a request for column 4 of row 1 becomes column 0 of row 2.
        if (currentIndex >= this.startIndex) {
            // past the last column: continue at the start of the next row
            super.currentCount = currentCount + 1;
            super.currentIndex = 0;
            if (super.currentCount >= this.endIndex || !super.cursor.isInside(super.currentCount, 0)) {
                super.atStart = false;
                super.atEnd = false;
                return true;
            }
            super.atStart = true;
            // The cursor's stride and limit are read back as its own row and column; atEnd is true
            // only when both equal the current position.
            super.rowIndex = super.cursor.stride();
            super.colIndex = super.cursor.limit();
            boolean atEnd;
            if (super.rowIndex == super.currentCount) {
                atEnd = false;
                if (super.colIndex == super.currentIndex) {
                    atEnd = true;
                }
            }
            else {
                atEnd = false;
            }
            super.atEnd = atEnd;
        }
        else {
            if (!super.cursor.isInside(currentCount, currentIndex)) {
                super.atStart = false;
                super.atEnd = false;
                return true;
            }
            super.atStart = true;
            super.rowIndex = super.cursor.stride();
            super.colIndex = super.cursor.limit();
            boolean atEnd;
            if (super.rowIndex == super.currentCount) {
                atEnd = false;
                if (super.colIndex == super.currentIndex) {
                    atEnd = true;
                }
            }
            else {
                atEnd = false;
            }
            super.atEnd = atEnd;
        }
        return true;
    }
    
    @Override
    public Grid withFormat(final EvalContext evalContext) {
        return new ShiftLeftSpan(super.cursor.withFormat(evalContext), super.stride);
    }
    
    @Override
    public int maxValue() {
        return 0;
    }
    
    @Override
    public int firstIndex() {
        return 0;
    }
    
    @Override
    public boolean isReversed() {
        return true;
    }
    
    @Override
    public int offset() {
        return 0;
    }
    
    @Override
    public int lastIndex() {
        // Linear position of the last cell: stride 10, endIndex 3 and startIndex 4 give 10 * 2 + 3
        // = 23.
        return this.stride * (this.endIndex - 1) + this.startIndex - 1;
    }
    
    @Override
    public boolean isEmptyRange() {
        // Advances one column, wrapping to column 0 of the next row; once the row reaches endIndex
        // it returns false without resetting the column. With 2 by 2 bounds the walk visits (0,0),
        // (0,1), (1,0), (1,1) and then stops.
        final ShiftLeftSpan shiftLeftSpan = this;
        final int currentIndex = super.currentIndex + 1;
        shiftLeftSpan.currentIndex = currentIndex;
        if (currentIndex >= this.startIndex) {
            final ShiftLeftSpan nextRowSpan = this;
            final int currentCount = super.currentCount + 1;
            nextRowSpan.currentCount = currentCount;
            if (currentCount >= this.endIndex) {
                return false;
            }
            super.currentIndex = 0;
        }
        // While aligned, the wrapped cursor is stepped too and its new position re-read; if it
        // cannot step, both flags are cleared. An unaligned walk becomes aligned once it reaches
        // the recorded position.
        if (super.atEnd) {
            if (super.cursor.isEmptyRange()) {
                super.rowIndex = super.cursor.stride();
                super.colIndex = super.cursor.limit();
                super.atEnd = (super.currentIndex == super.colIndex && super.currentCount == super.rowIndex);
            }
            else {
                super.atEnd = false;
                super.atStart = false;
            }
        }
        else if (super.atStart && super.colIndex == super.currentIndex && super.rowIndex == super.currentCount) {
            super.atEnd = true;
        }
        return true;
    }
}
