/*
 * Fills a two-dimensional Operand array for a grid region and then compacts it into a Grid. Rows
 * are allocated on first touch, and values are stored through an ElementBuffer whose fill and
 * occurrence counts feed resolve(). A cursor (row, column, current) moves inside a window of rows
 * firstRow..endRow and columns firstColumn..endColumn; clear, isEmpty and containsRange skip cells
 * identical to defaultValue, while setRange and finish fill the null cells they pass with
 * defaultValue. filter shifts the window when the scroll position changes. resolve then picks a
 * dense TileCursor or a sparse slice depending on how many cells hold the predominant value.
 */
package app.layout;

import app.text.codec.ArrayUtils;

class MatrixFiller implements SchemaBuilder {

  private final Grid source;

  /**
   * Indexed as [row + rowOffset][column + columnOffset]; a row stays null until a cursor move or a
   * write touches it.
   */
  private final Operand[][] cells;
  private int column;
  private int row;
  private Operand current;
  private Operand[] currentRow;

  /**
   * Length allocated for every row array.
   */
  private final int columnCapacity;

  private final int tileWidth;
  private final int tileHeight;

  /**
   * When set, filter() shifts rowOffset (and, for dynamicColumns, columnOffset) by the change in
   * scroll position.
   */
  private final boolean dynamicRows;
  private final boolean dynamicColumns;

  private Operand defaultValue;
  /**
   * True until a default is known; each path that compares against or writes defaultValue first
   * fills it from source.snapshot().
   */
  private boolean needsDefault = true;
  private int columnOffset;
  private int rowOffset;

  /**
   * Every stored value passes through it, and resolve() reads its fill and occurrence counts;
   * cells are compared with defaultValue by reference (!=).
   */
  private final ElementBuffer interner;
  private int scrollRow;
  private int scrollColumn;
  /**
   * The window bounds: firstRow and firstColumn are inclusive, endRow and endColumn exclusive, all
   * in array coordinates.
   */
  private int firstRow;
  private int endRow;
  private int firstColumn;
  private int endColumn;

  public MatrixFiller(Grid source, Operand defaultValue) {
    this.source = source;
    // The array spans rows maxValue() to endValue() inclusive. For example, 3 and 7 give
    // rowOffset -3 and five rows.
    rowOffset = -source.maxValue();
    columnOffset = -source.offset();
    cells = new Operand[source.endValue() + rowOffset + 1][];
    // Columns span offset() to width() inclusive; for example offset 2 and width 5 give
    // columnOffset -2 and four columns.
    columnCapacity = source.width() + columnOffset + 1;
    interner = new ElementBuffer(cells.length * columnCapacity);
    this.tileWidth = source.depth();
    this.tileHeight = source.length2();
    if (defaultValue != null) {
      setDefault(defaultValue);
    } else {
      needsDefault = true;
    }
    dynamicRows = false;
    dynamicColumns = false;
    scrollRow = 0;
    scrollColumn = 0;
    firstRow = 0;
    firstColumn = 0;
    // This constructor's window covers the whole array.
    endColumn = columnCapacity;
    endRow = cells.length;
  }

  public MatrixFiller(Operand[][] cells, Grid source, Operand defaultValue,
      int columnCapacity,
      int tileWidth,
      int tileHeight,
      int rowOffset,
      int columnOffset,
      int scrollRow,
      int scrollColumn,
      boolean dynamicRows,
      boolean dynamicColumns)
  {
    this.cells = cells;
    this.source = source;
    interner = new ElementBuffer(cells.length * columnCapacity);
    if (defaultValue != null) {
      setDefault(defaultValue);
    } else {
      needsDefault = true;
    }
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    this.columnCapacity = columnCapacity;
    this.rowOffset = rowOffset;
    this.columnOffset = columnOffset;
    this.dynamicRows = dynamicRows;
    this.dynamicColumns = dynamicColumns;
    this.scrollRow = scrollRow;
    this.scrollColumn = scrollColumn;
    // The window is the overlap of the array with a tile placed at the offsets, rows limited by
    // tileWidth and columns by tileHeight; for example rowOffset -2, tileWidth 5 and ten rows give
    // firstRow 0 and endRow 3.
    firstRow = Math.max(0, rowOffset);
    firstColumn = Math.max(columnOffset, 0);
    endColumn = Math.min(columnCapacity, columnOffset + tileHeight);
    // An empty column range collapses the row range as well, so iteration ends at once.
    endRow = firstColumn < endColumn ? Math.min(cells.length, rowOffset + tileWidth) : firstRow;
  }

  /**
   * Builds a compact Grid from filled cells, with def as the value to leave out. The first row
   * holding a cell not identical to def sets rowStart and its first such column; every later row
   * with such a cell is trimmed to a series starting at its own first non-def column. A ConstNode
   * results when every cell is def, SpanCursor2 when one row is used, otherwise CellCursor for
   * tileHeight 1 or TileCursor.
   */
  static Grid buildSlice(
      int parentNode,
      Operand[][] cells,
      int columnCapacity,
      Operand def,
      int rowOffset,
      int columnOffset,
      int tileWidth,
      int tileHeight,
      int scrollRow,
      int scrollColumn,
      boolean dynamicRows,
      boolean dynamicColumns)
  {
    Operand[] data;
    int col;
    int currentColumn = -1;
    int i = 0;
    // Scans rows until one has a cell not identical to def, keeping that row in data and its
    // column in currentColumn.
    do {
      data = cells[i];
      for (col = 0; col < columnCapacity; ++col) {
        if (data[col] != def) {
          currentColumn = col;
          break;
        }
      }
      if (currentColumn > -1) {
        break;
      }
      ++i;
      if (i == cells.length) {
        return new ConstNode(def, parentNode, tileWidth, tileHeight);
      }
    } while(true);

    int rowStart = i;
    int rowEnd = rowStart;
    ArrayValue[] exps = new ArrayValue[cells.length - rowStart];
    // Drops the columns before currentColumn and the trailing def cells of the first used row.
    Operand[] data1 = trimRow(currentColumn, data, columnCapacity, def);
    int[] columns = null;
    int width = data1.length;
    exps[0] = ArgumentHelper.buildSeries(data1, 0, data1.length, def);
    for (++i; i < cells.length; ++i) {
      data = cells[i];
      for (col = 0; col < columnCapacity; ++col) {
        if (data[col] != def) {
          // A per-row column array is created only when a row starts at a different column than
          // the first one; earlier rows are back-filled with currentColumn.
          if (columns != null) {
            columns[i - rowStart] = col;
          } else if (col != currentColumn) {
            columns = new int[cells.length - rowStart];
            ArrayUtils.fillInts(columns, 0, i - rowStart, currentColumn);
            columns[i - rowStart] = col;
            // width switches to being measured from column 0; for example a first row starting at
            // column 2 with 3 cells gives width 3, which becomes 5.
            width += currentColumn;
          }
          data1 = trimRow(col, data, columnCapacity, def);
          exps[i - rowStart] = ArgumentHelper.buildSeries(data1, 0, data1.length, def);
          width = Math.max(width, col + data1.length);
          // Rows holding only def cells leave a null entry in exps and are skipped; rowEnd tracks
          // the last used row.
          rowEnd = i;
          break;
        }
      }
    }
    if (rowEnd == rowStart) {
      return new SpanCursor2(exps[0], false,
          columnOffset - currentColumn,
          tileHeight,
          rowStart - rowOffset,
          tileWidth, parentNode, def,
          scrollRow, scrollColumn, dynamicRows, dynamicColumns, false);
    } else {
      // Rows after rowEnd are cut off by copying exps, and columns when present, into arrays of
      // rowEnd - rowStart + 1 entries.
      if (rowEnd < cells.length - 1) {
        ArrayValue[] temp = new ArrayValue[rowEnd - rowStart + 1];
        System.arraycopy(exps, 0, temp, 0, temp.length);
        if (columns != null) {
          int[] temp1 = new int[rowEnd - rowStart + 1];
          System.arraycopy(columns, 0, temp1, 0, temp1.length);
          columns = temp1;
        }
        exps = temp;
      }
      if (tileHeight == 1) {
        // With per-row columns the column offset is passed unchanged; otherwise it is shifted by
        // the shared first column.
        return new CellCursor(new ValueGrid2(exps), rowOffset - rowStart,
            columns == null ? columnOffset - currentColumn : columnOffset,
            columns, true, tileWidth, parentNode, def,
            scrollRow, scrollColumn, dynamicRows, dynamicColumns, width, false);
      } else {
        return new TileCursor(new ValueGrid2(exps), rowOffset - rowStart,
            columns == null ? columnOffset - currentColumn : columnOffset,
            columns, tileWidth, tileHeight, parentNode, def,
              scrollRow, scrollColumn, dynamicRows, dynamicColumns, width, false);
      }
    }
  }

  /**
   * Returns the cells from startIndex through the last cell not identical to def. For example data
   * [d, a, b, d, d] with startIndex 1 and size 5 scans back from 4 to 2 and returns [a, b]. With
   * startIndex 0 and a non-def last cell the input array itself is returned, and when the scan
   * reaches startIndex a one-cell array is returned.
   */
  private static Operand[] trimRow(int startIndex, Operand[] data, int size, Operand def) {
    int columnEnd = size - 1;
    if (columnEnd > startIndex) {
      if (data[columnEnd] != def) {
        if (startIndex == 0) {
          return data;
        }
        Operand[] row = new Operand[columnEnd - startIndex + 1];
        System.arraycopy(data, startIndex, row, 0, row.length);
        return row;
      }
      do {
        if (--columnEnd == startIndex) {
          return new Operand[]{data[columnEnd]};
        }
      } while(data[columnEnd] == def);
      Operand[] row = new Operand[columnEnd - startIndex + 1];
      System.arraycopy(data, startIndex, row, 0, row.length);
      return row;
    } else if (startIndex == 0) {
      return data;
    } else {
      return new Operand[]{data[columnEnd]};
    }
  }

  /**
   * Setzt den Wert, der als Vorbelegungswert angenommen wird. Leergelassene
   * Felder der zu füllenden Tabelle erhalten diesen Wert.
   * @param defaultValue Vorbelegungswert.
   */
  private void setDefault(Operand defaultValue) {
    needsDefault = false;
    this.defaultValue = interner.canonical(defaultValue);
  }

  /**
   * Moves to the next column of the current row whose value is not identical to defaultValue;
   * returns false with column at endColumn when the row runs out.
   */
  private boolean advanceColumn() {
    if (++column >= endColumn) {
      return false;
    }
    current = currentRow[column];
    if (needsDefault) {
      setDefault(source.snapshot());
    }
    if (current != defaultValue) {
      return true;
    }
    ++column;
    if (column == endColumn) {
      return false;
    }
    do {
      current = currentRow[column];
      if (current != defaultValue) {
        return true;
      }
      ++column;
    } while (column != endColumn);
    return false;
  }

  //-------------------------------------------------------------------
  @Override
  public Operand getValueAt(int index) {
    // Splits a flat index into row index / tileHeight and column index % tileHeight; for example
    // tileHeight 4 and index 9 give (2, 1).
    return valueAt(index / tileHeight, index % tileHeight);
  }

  //-------------------------------------------------------------------
  @Override
  public void setValueAt(int row, int column, Operand exp) {
    // Writes straight through the offsets with no window check, so the target row must already be
    // allocated.
    cells[row + rowOffset][column + columnOffset] = interner.intern(exp);
  }

  //-------------------------------------------------------------------
  @Override
  public SchemaBuilder select(Grid toCopy) {
    // The new filler shares the cells array but gets its own ElementBuffer, and its window is
    // recomputed from the offsets.
    return new MatrixFiller(cells, toCopy, defaultValue, columnCapacity,
        tileWidth, tileHeight, rowOffset, columnOffset, this.scrollRow, this.scrollColumn,
        dynamicRows,
        dynamicColumns);
  }

  //-------------------------------------------------------------------
  /**
   * Setzt die Position vor das erste Feld des sichtbaren Bereichs zurueck.
   */
  @Override
  public void clear() {
    // Column is set one before firstColumn because advanceColumn increments before it reads; an
    // empty window parks the column at endColumn instead.
    row = firstRow;
    if (firstRow >= endRow) {
      column = endColumn;
    } else {
      currentRow = cells[firstRow];
      if (currentRow == null) {
        currentRow = new Operand[columnCapacity];
        cells[firstRow] = currentRow;
      }
      column = firstColumn - 1;
    }
  }

  //-------------------------------------------------------------------
  /**
   * Springt zum naechsten Feld, das nicht den Vorbelegungswert traegt.
   * @return false, wenn kein solches Feld mehr folgt.
   */
  @Override
  public boolean isEmpty() {
    // Despite its name, this advances the cursor to the next cell not identical to defaultValue
    // and returns true when one is found. A row met as null is allocated and reported at once with
    // current null.
    if (advanceColumn()) {
      return true;
    }
    ++row;
    if (row >= endRow) {
      return false;
    }
    currentRow = cells[row];
    column = firstColumn;
    if (currentRow == null) {
      cells[row] =
      currentRow = new Operand[columnCapacity];
      current = null;
      return true;
    } else {
      current = currentRow[column];
      if (needsDefault) {
        setDefault(source.snapshot());
      }
      if (current != defaultValue) {
        return true;
      }
      if (advanceColumn()) {
        return true;
      }
      ++row;
      if (row == endRow) {
        return false;
      }
      do {
        currentRow = cells[row];
        column = firstColumn;
        if (currentRow == null) {
          cells[row] =
          currentRow = new Operand[columnCapacity];
          current = null;
          return true;
        } else {
          current = currentRow[column];
          if (current != defaultValue) {
            return true;
          }
        }
        if (advanceColumn()) {
          return true;
        }
        ++row;
      } while (row != endRow);
    }
    return false;
  }

  //-------------------------------------------------------------------
  @Override
  public boolean hasChild(int index) {
    // Uses the same flat-index split as getValueAt.
    return containsRange(index / tileHeight, index % tileHeight);
  }

  //-------------------------------------------------------------------
  @Override
  public SchemaBuilder child(int column) {
    // The argument is shifted by rowOffset and checked against the row window, so it selects one
    // row of cells; outside the window a one-row EmptyLayout of the default is returned.
    int columnIndex = column + rowOffset;
    if (columnIndex < firstRow || columnIndex >= endRow) {
      return new EmptyLayout(defaultValue, 1, tileHeight);
    }
    return new ElementFiller(cells[columnIndex], source,
        defaultValue, columnOffset, tileHeight, scrollColumn, false, dynamicColumns, interner);
  }

  //-------------------------------------------------------------------
  @Override
  public Operand current() {
    return current;
  }

  //-------------------------------------------------------------------
  @Override
  public int size() {
    // The cursor row in caller coordinates.
    return row - rowOffset;
  }

  //-------------------------------------------------------------------
  @Override
  public boolean containsRange(int indexRow, int indexColumn) {
    // Puts the cursor on the given cell, or on the next cell after it that is not identical to
    // defaultValue. A row before the window is clamped to firstRow, and a column past endColumn
    // wraps to the start of the next row. When the cursor is already on that cell, true is
    // returned without rereading it.
    int rowIndex = indexRow + rowOffset;
    int columnIndex;
    if (rowIndex >= endRow) {
      column = endColumn;
      return false;
    } else if (rowIndex < firstRow) {
      rowIndex = firstRow;
      columnIndex = columnOffset;
    } else {
      columnIndex = indexColumn + columnOffset;
      if (columnIndex >= endColumn) {
        ++rowIndex;
        if (rowIndex >= endRow) {
          column = endColumn;
          return false;
        }
        columnIndex = columnOffset;
      }
    }
    if (columnIndex < firstColumn) {
      columnIndex = firstColumn;
    }
    if (rowIndex == row) {
      if (columnIndex == column) {
        return true;
      }
      column = columnIndex;
    } else {
      row = rowIndex;
      currentRow = cells[rowIndex];
      column = columnIndex;
      if (currentRow == null) {
        currentRow = new Operand[columnCapacity];
        cells[rowIndex] = currentRow;
        current = null;
        return true;
      }
    }
    current = currentRow[column];
    if (needsDefault) {
      setDefault(source.snapshot());
    }
    if (current != defaultValue) {
      return true;
    }
    // The landing cell holds the default, so the scan continues from there.
    return isEmpty();
  }

  //-------------------------------------------------------------------
  @Override
  public void setRange(int rowIndex, int columnIndex) {
    // Moves the cursor forward to the target cell and writes defaultValue into every null cell
    // passed, counting each write in the interner so that skipped cells count as filled.
    int targetRow = rowIndex + rowOffset;
    if (targetRow > row) {
      if (needsDefault) {
        setDefault(source.snapshot());
      }
      // The cell under the cursor is set to defaultValue whatever it held; the rest of the row is
      // filled only where null.
      currentRow[column] = defaultValue;
      ++column;
      interner.recordFill();
      if (column < endColumn) {
        do {
          if (currentRow[column] == null) {
            currentRow[column] = defaultValue;
            interner.recordFill();
          }
          ++column;
        } while (column != endColumn);
      }

      ++row;
      column = firstColumn;
      if (row < targetRow) {
        do {
          currentRow = cells[row];
          if (currentRow == null) {
            currentRow = new Operand[columnCapacity];
            cells[row] = currentRow;
            // A row that was never allocated is filled with the default across the whole window in
            // one step.
            ArrayUtils.fillObjects(currentRow, firstColumn, endColumn,
                defaultValue);
            interner.recordFills(endColumn - firstColumn);
          } else {
            do {
              if (currentRow[column] == null) {
                currentRow[column] = defaultValue;
                interner.recordFill();
              }
              ++column;
            } while (column != endColumn);
            column = firstColumn;
          }
          ++row;
        } while (row != targetRow);
      }
      // Stops when the target lies past the last allocated row index.
      if (row >= cells.length) {
        return;
      }

      currentRow = cells[row];
      if (currentRow == null) {
        currentRow =
        cells[row] = new Operand[columnCapacity];
      }
    }

    int targetColumn = columnIndex + columnOffset;
    if (column < targetColumn) {
      if (needsDefault) {
        setDefault(source.snapshot());
      }
      do {
        if (currentRow[column] == null) {
          currentRow[column] = defaultValue;
          interner.recordFill();
        }
        ++column;
      } while (column != targetColumn);
    }

    // The column can reach the row length when targetColumn equals columnCapacity, so nothing is
    // read then.
    if (column >= currentRow.length) {
      return;
    }
    current = currentRow[column];
  }

  //-------------------------------------------------------------------
  @Override
  public int depth() {
    // The cursor column in caller coordinates.
    return column - columnOffset;
  }

  //-------------------------------------------------------------------
  @Override
  public int count() {
    // Inverse of the flat-index split; for example row 2 and column 1 with tileHeight 4 give 9.
    return (row - rowOffset) * tileHeight + column - columnOffset;
  }

  //-------------------------------------------------------------------
  /**
   * Erzeugt ein Teil-Array.
   */
  @Override
  public SchemaBuilder step(int row) {
    // The argument is shifted by columnOffset and checked against the column window, giving a view
    // of one column across all rows; outside the window a one-column EmptyLayout is returned.
    row += columnOffset;
    if (row < firstColumn || row >= endColumn) {
      return new EmptyLayout(defaultValue, tileWidth, 1);
    }
    return new GridCursor(cells, source, defaultValue, rowOffset, row,
        tileWidth, columnCapacity, scrollRow, scrollColumn, dynamicRows, dynamicColumns, interner);
  }

  //-------------------------------------------------------------------
  /**
   * Belegt alle restlichen leeren Felder mit dem Vorbelegungswert.
   */
  @Override
  public void finish() {
    // Fills the rest of the current row and every row up to endRow with the default; currentRow
    // must already be set when the cursor column is inside the window.
    if (column < endColumn) {
      if (needsDefault) {
        setDefault(source.snapshot());
      }
      do {
        if (currentRow[column] == null) {
          currentRow[column] = defaultValue;
          interner.recordFill();
        }
        ++column;
      } while (column != endColumn);
    }
    ++row;
    column = firstColumn;
    if (row < endRow) {
      if (needsDefault) {
        setDefault(source.snapshot());
      }
      do {
        currentRow = cells[row];
        if (currentRow == null) {
          currentRow = new Operand[columnCapacity];
          cells[row] = currentRow;
          ArrayUtils.fillObjects(currentRow, firstColumn, endColumn,
              defaultValue);
          interner.recordFills(endColumn - firstColumn);
        } else {
          do {
            if (currentRow[column] == null) {
              currentRow[column] = defaultValue;
              interner.recordFill();
            }
            ++column;
          } while (column != endColumn);
          column = firstColumn;
        }
        ++row;
      } while (row != endRow);
    }
  }

  //-------------------------------------------------------------------
  @Override
  public Operand valueAt(int indexRow, int indexColumn) {
    // The column is shifted inside the condition only once the row check passes; an out-of-window
    // cell reads as the default.
    indexRow += rowOffset;
    if ((indexRow < 0 || indexRow >= endRow)
        || (indexColumn += columnOffset) < firstColumn
          || indexColumn >= endColumn) {
      if (needsDefault) {
        setDefault(source.snapshot());
      }
      return defaultValue;
    } else if (cells[indexRow] == null) {
      // An unallocated row is created on read and reported as null.
      cells[indexRow] = new Operand[columnCapacity];
      return null;
    }
    return cells[indexRow][indexColumn];
  }

  //-------------------------------------------------------------------
  @Override
  public void push(Operand exp) {
    // Requires a cursor positioned on an allocated row, as after clear, isEmpty or containsRange.
    current = interner.intern(exp);
    currentRow[column] = current;
  }

  //-------------------------------------------------------------------
  @Override
  public void pop(int i) {
    // Moves the cursor to a flat index, filling gaps as setRange does.
    setRange(i / tileHeight, i % tileHeight);
  }

  //-------------------------------------------------------------------
  @Override
  public void insert(int index, Operand exp) {
    setValueAt(index / tileHeight, index % tileHeight, exp);
  }

  //-------------------------------------------------------------------
  @Override
  public void filter(EvalContext fr) {
    // Verschiebt den sichtbaren Ausschnitt, wenn sich die Scrollposition geaendert hat.
    if (dynamicRows) {
      // For example scrollRow 3 and fr.row 5 give a difference of 2, so rowOffset grows by 2 and
      // the row window is recomputed.
      int dif = fr.row - scrollRow;
      if (dif != 0) {
        scrollRow = fr.row;
        rowOffset += dif;
        firstRow = Math.max(0, rowOffset);
        endRow = Math.min(cells.length, rowOffset + tileWidth);
      }
    }
    if (dynamicColumns) {
      int dif = fr.column - scrollColumn;
      if (dif != 0) {
        scrollColumn = fr.column;
        columnOffset += dif;
        firstColumn = Math.max(columnOffset, 0);
        endColumn = Math.min(columnCapacity, columnOffset + tileHeight);
        // An empty column range collapses the row range so iteration yields nothing.
        if (firstColumn >= endColumn) {
          endRow = firstRow;
        }
      }
    }
  }

  //-------------------------------------------------------------------
  @Override
  public Grid resolve(EvalContext fr, int parentNode) {
    // Returns null when the interner reports no capacity, leaving the caller without a compacted
    // grid.
    if (!interner.hasCapacity()) {
      return null;
    }

    int total;
    // The expected cell count is the source's depth by length2, each widened by the span less one
    // when the source is sorted or packed and that span direction is not fixed; otherwise it is
    // source.height().
    if (fr.expandSpan) {
      int rows =
        source.depth();
      int columns =
        source.length2();
      if (source.isSorted()) {
        if (!fr.span.isFixedRows()) {
          rows += fr.span.rowSpan() - 1;
        }
      }
      if (source.isPacked()) {
        if (!fr.span.isFixedColumns()) {
          columns += fr.span.columnSpan() - 1;
        }
      }

      total = rows * columns;
    } else {
      total = source.height();
    }
    Operand predominant;

    int nullCount;
    // Cells never filled will hold the default, so the default is predominant and is counted
    // together with its stored copies; for example total 20, filled 12 with 3 defaults gives
    // nullCount 11.
    if (total > interner.filled()) {
      // NULL abschneiden / ersetzen
      if (defaultValue == null) {
        // Without a default the source's asArray() value is used, and a null result aborts with
        // null.
        defaultValue = source.asArray();
        if (defaultValue == null) {
          return null;
        }
      }
      predominant = defaultValue;
      nullCount = (total - interner.filled())
                    + interner.countOf(predominant);
    } else {
      // When every expected cell is filled, the predominant value comes from interner.peek(),
      // falling back to defaultValue.
      predominant = interner.peek();
      if (predominant == null) {
        predominant = defaultValue;
      }
      nullCount = interner.countOf(predominant);
    }

    // When predominant cells are less than half of the filled ones, a dense TileCursor over the
    // whole matrix is built; for example 12 filled with nullCount 5 gives 10 < 12, while nullCount
    // 6 gives a slice.
    if ((nullCount << 1) < interner.filled()) {
      return new TileCursor(ArgumentHelper.buildMatrix(cells, defaultValue),
          rowOffset, columnOffset, null,
          tileWidth, tileHeight,
          parentNode, predominant, this.scrollRow, this.scrollColumn,
          dynamicRows, dynamicColumns, columnCapacity, false);
    }
    if (predominant == null) {
      predominant = defaultValue;
    }
    return buildSlice(parentNode, cells, columnCapacity,
        predominant,
        rowOffset, columnOffset, tileWidth, tileHeight,
        scrollRow, scrollColumn, dynamicRows, dynamicColumns);
  }

}
