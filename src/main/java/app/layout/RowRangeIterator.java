/*
 * Walks rows of positions over an inner Grid, cursor: columns run from startIndex up to stride in
 * each row until endIndex rows. Where the cursor reports a position, the walk jumps to it and sets
 * atEnd, so values() returns the cursor's value there and NA elsewhere. isInside seeds the
 * position and isEmptyRange advances it.
 */
package app.layout;

class RowRangeIterator extends PaddedTileGrid  {
	

	public RowRangeIterator(Grid ri, int depth) {
		super (ri, depth);
	}

	@Override
	public int firstIndex() {
		int result = cursor.firstIndex();
		if (result < 0)
			result = startIndex;
		return  result;
		
	}

	@Override
	public boolean isReversed() {
		return cursor.isReversed();
	}

	@Override
	public int lastIndex() {
		// E.g. stride 4 and endIndex 3 give 11.
		return stride * endIndex - 1;
	}

	@Override
	public int endValue() {
		return endIndex - 1;
	}
	
	@Override
	public int width() {
		return stride - 1;
	}
  
  @Override
  public Operand values() {
  	if (atEnd)
  		return cursor.values();
  	else
  		return ErrorValue.NA;
  }
	
	/**
	 * Returns false only once the row count reaches endIndex. While atEnd, the cursor is advanced
	 * instead: a new cursor position on the same row is taken at once, one on another row is kept
	 * in rowIndex and colIndex for later, and otherwise both flags clear.
	 */
	@Override
	public boolean isEmptyRange() { 
		if (atEnd) {
			if (cursor.isEmptyRange()) {
				rowIndex = cursor.stride();
				colIndex = cursor.limit(); 
				if (rowIndex ==  currentCount)
					currentIndex = cursor.limit();
				else {
					atEnd = false;
					currentIndex = startIndex;
				}
			} else {
				atStart = false;
				atEnd = false;
				currentIndex = startIndex;
			}				
		} else {
			currentIndex++;
			if (currentIndex < stride)
				return true;
			currentCount++;
			if (currentCount >= endIndex) 
					return  false;

			// atStart means rowIndex and colIndex hold a pending cursor position.
			if (atStart && currentCount == rowIndex) {
				currentIndex = colIndex;
				atEnd = true;
				return true;
			} else {
				currentIndex = startIndex;
				return true;
			}
		}
		
		return true;		
	} 

	@Override
	public Grid reversed() {
		Grid ri = cursor.reversed();
		if (ri == null)
			return null;
		return  new RowRangeIterator (ri, stride);
	}

	@Override
	public Grid withFormat(EvalContext context) {
		return new RowRangeIterator (cursor.withFormat(context), this.stride);
	}

	@Override
	public int offset() {
		int d = cursor.offset();
		return (d < 0) ? startIndex : d;
	}
	
	@Override
	public int maxValue() {
		return 0;
	}
	
	
	@Override
	public Operand snapshot() {
		return cursor.snapshot();
	}

	@Override
	public Operand asArray() {
		return cursor.asArray();
	}
	
	@Override
	public boolean isInside(int currentCount, int col) {		
		// Always returns true. Columns before startIndex defer to the cursor; otherwise the
		// position is taken as given and the cursor is checked for a position at the start of the
		// next row.
		if (col < startIndex) {
			if ((atStart = cursor.isInside(currentCount, col))) {
				rowIndex = cursor.stride();
				int value =  colIndex = cursor.limit();
				if (rowIndex ==  currentCount) {
					this.currentCount = rowIndex;
					currentIndex = value;
					atEnd = true;					
				} else {
					this.currentCount = currentCount;
					currentIndex = startIndex;
					atEnd = false;
				}
			} else {
				atStart = false;
				atEnd = false;
				this.currentCount = currentCount;
				currentIndex = startIndex;				
			}
		} else {
			atEnd = false;
			this.currentCount = currentCount;
			currentIndex = col;
			if ((currentCount + 1 < endIndex) && cursor.isInside(currentCount + 1, 0)) {
				atStart = true;
				rowIndex = cursor.stride();
				colIndex = cursor.limit();
			} else {
				atStart = false;
			}
		}
		return true;
	}

}
