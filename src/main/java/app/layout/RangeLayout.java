package app.layout;

/**
 * Row source that builds its cells on request
 */
class RangeLayout extends CellCache
{
  /**
   * Constructor
   *
   * @param sheetId   the sheet being parsed
   */
  RangeLayout(CellRef sheetId)
  {
    super(sheetId);
  }

  /**
   * This is a do nothing method
   *
   * @param column the column number of the row
   */
  @Override
  public void setLastIndex(int column)
  {
  }

  /**
   * This is a do nothing method
   *
   * @return -1 every time
   */
  @Override
  public int getLastIndex()
  {
    // Returns -1 on every call.
    return -1;
  }

  /**
   * This is a do nothing method
   * @param row  the cell row
   * @return  null
   */
  @Override
  public Cell peek(int row)
  {
    // Always null, even for rows that getRow can build.
    return null;
  }

  /**
   * Return the cell for the specified row.
   *
   * @param row the row number
   * @return the cell of the specified row
   */
  @Override
  public Cell getEntry(int row)
  {
    // Each call returns a new Cell built from the sheet and row alone, never null.
    CellValue3 lookup = new CellValue3();
    cellRef.reader.cellAt(row, lookup, 7);
    return new Cell(cellRef, row);
  }

 /**
  * Return the cell for the specified column.
  *
  * @param column the column number
  * @param includeValidationCells whether to include validation cells
  * @param includeFeatureCells whether to include feature cells
  * @return the cell of the specified column
  */
  @Override
  public Cell fetch(int column, boolean includeValidationCells, boolean includeFeatureCells)
  {
    return load(column,
                                -1,
                                includeValidationCells, includeFeatureCells);
  }

  /**
   * This is a do nothing method
   */
  @Override
  public void clear()
  {
  }
}
