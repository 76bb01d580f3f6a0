package app.layout;

class ShiftLeftSpan extends PaddedTileGrid
{
    public ShiftLeftSpan(final Cursor2 cursor, final int rowStride) {
        super(cursor, rowStride);
    }
    
    @Override
    public int width() {
        return this.columnCount - 1;
    }
    
    @Override
    public int height() {
        return this.rowCount - 1;
    }
    
    @Override
    public Operand values() {
        if (super.atEnd) {
            return super.inner.values();
        }
        return super.inner.snapshot();
    }
    
    @Override
    public Cursor2 reversed() {
        final Cursor2 reversed = super.inner.reversed();
        if (reversed == null) {
            return null;
        }
        return new ShiftLeftSpan(reversed, super.rowStride);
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
        super.currentCount = currentCount;
        super.currentIndex = currentIndex;
        if (currentIndex >= this.columnCount) {
            // past the last column: continue at the start of the next row
            super.currentCount = currentCount + 1;
            super.currentIndex = 0;
            if (super.currentCount >= this.rowCount || !super.inner.isInside(super.currentCount, 0)) {
                super.atStart = false;
                super.atEnd = false;
                return true;
            }
            super.atStart = true;
            super.rowIndex = super.inner.stride();
            super.colIndex = super.inner.limit();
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
            if (!super.inner.isInside(currentCount, currentIndex)) {
                super.atStart = false;
                super.atEnd = false;
                return true;
            }
            super.atStart = true;
            super.rowIndex = super.inner.stride();
            super.colIndex = super.inner.limit();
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
    public Cursor2 withFormat(final EvalContext evalContext) {
        return new ShiftLeftSpan(super.inner.withFormat(evalContext), super.rowStride);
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
        return this.rowStride * (this.rowCount - 1) + this.columnCount - 1;
    }
    
    @Override
    public boolean isEmptyRange() {
        final ShiftLeftSpan shiftLeftSpan = this;
        final int currentIndex = super.currentIndex + 1;
        shiftLeftSpan.currentIndex = currentIndex;
        if (currentIndex >= this.columnCount) {
            final ShiftLeftSpan nextRowSpan = this;
            final int currentCount = super.currentCount + 1;
            nextRowSpan.currentCount = currentCount;
            if (currentCount >= this.rowCount) {
                return false;
            }
            super.currentIndex = 0;
        }
        if (super.atEnd) {
            if (super.inner.isEmptyRange()) {
                super.rowIndex = super.inner.stride();
                super.colIndex = super.inner.limit();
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
