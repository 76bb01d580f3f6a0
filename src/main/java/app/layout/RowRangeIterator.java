package app.layout;

/**
 * Columns before padStart come from the delegate; the rest are padding. It returns NA when not on
 * the delegate.
 */
class RowRangeIterator extends PaddedTileGrid  {
	

	public RowRangeIterator(Cursor2 ri, int depth) {
		super (ri, depth);
	}

	@Override
	public int firstIndex() {
		// A negative delegate index falls back to padStart.
		int result = delegate.firstIndex();
		if (result < 0)
			result = padStart;
		return  result;
		
	}

	@Override
	public boolean isReversed() {
		return delegate.isReversed();
	}

	@Override
	public int lastIndex() {
		// Example: 4 columns and 3 rows give 11.
		return columns * rows - 1;
	}

	@Override
	public int lastRow() {
		return rows - 1;
	}
	
	@Override
	public int width() {
		return columns - 1;
	}
  
  @Override
  public Operand values() {
  	if (onDelegate)
  		return delegate.values();
  	else
  		return ErrorValue.NA;
  }
	
	@Override
	public boolean isEmptyRange() { 
		// While the delegate stays on this row it keeps driving. When it moves on, its position is
		// kept and padding resumes at padStart.
		if (onDelegate) {
			if (delegate.isEmptyRange()) {
				pendingRow = delegate.currentRow();
				pendingColumn = delegate.currentColumn(); 
				if (pendingRow ==  row)
					column = delegate.currentColumn();
				else {
					onDelegate = false;
					column = padStart;
				}
			} else {
				hasPending = false;
				onDelegate = false;
				column = padStart;
			}				
		} else {
			// Padding steps through columns and then rows. It rejoins the delegate on the row it
			// last reached, and returns false after the last row.
			column++;
			if (column < columns)
				return true;
			row++;
			if (row >= rows) 
					return  false;

			if (hasPending && row == pendingRow) {
				column = pendingColumn;
				onDelegate = true;
				return true;
			} else {
				column = padStart;
				return true;
			}
		}
		
		return true;		
	} 

	@Override
	public Cursor2 reversed() {
		Cursor2 ri = delegate.reversed();
		// Null when the delegate has no reversed cursor.
		if (ri == null)
			return null;
		return  new RowRangeIterator (ri, columns);
	}

	@Override
	public Cursor2 withFormat(EvalContext context) {
		return new RowRangeIterator (delegate.withFormat(context), this.columns);
	}

	@Override
	public int offset() {
		int d = delegate.offset();
		return (d < 0) ? padStart : d;
	}
	
	@Override
	public int maxValue() {
		return 0;
	}
	
	
	@Override
	public Operand startValue() {
		return delegate.startValue();
	}

	@Override
	public Operand endValue() {
		return delegate.endValue();
	}
	
	@Override
	public boolean isInside(int row, int col) {		
		// Always returns true. A column left of padStart positions the delegate. Any other column
		// peeks at the delegate's next row so it can be rejoined.
		if (col < padStart) {
			if ((hasPending = delegate.isInside(row, col))) {
				pendingRow = delegate.currentRow();
				int value =  pendingColumn = delegate.currentColumn();
				if (pendingRow ==  row) {
					this.row = pendingRow;
					column = value;
					onDelegate = true;					
				} else {
					this.row = row;
					column = padStart;
					onDelegate = false;
				}
			} else {
				hasPending = false;
				onDelegate = false;
				this.row = row;
				column = padStart;				
			}
		} else {
			onDelegate = false;
			this.row = row;
			column = col;
			if ((row + 1 < rows) && delegate.isInside(row + 1, 0)) {
				hasPending = true;
				pendingRow = delegate.currentRow();
				pendingColumn = delegate.currentColumn();
			} else {
				hasPending = false;
			}
		}
		return true;
	}

}
