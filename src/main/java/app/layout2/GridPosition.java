package app.layout2;

final class GridPosition
{
	private int column;
	private int row;

	/** 
	 Converts the specified offset in a grid nine columns wide
	 to the row and column coordinates.
	 
	 @param offset The offset value.
	*/
	GridPosition(int offset)
	{
		// Row-major with nine columns: offset 20 gives column 2, row 2.
		column = offset % 9;
		row = offset / 9;
	}

	/** 
	 Gets the 0-based index of the column.
	 
	 @returns The index value.
	*/
	final int getColumn()
	{
		return column;
	}

	/** 
	 Gets the 0-based index of the row.
	 
	 @returns The index value.
	*/
	final int getRow()
	{
		return row;
	}

	/** 
	 Same as {@link #getColumn()}: the side (list level) the writers key their filters by.
	*/
	final int getKey()
	{
		return column;
	}

	/** 
	 Same as {@link #getColumn()}.
	*/
	final int getValue()
	{
		return column;
	}

	/** 
	 Same as {@link #getRow()}: how many grids of nine precede the position.
	*/
	final int getIndex()
	{
		return row;
	}
}
