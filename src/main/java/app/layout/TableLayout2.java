/*
 * Works out row heights in pixels for a block of rows and columns and stores them on the rows in
 * twips. autoFitRows may set up temporary column-width and row-index helpers on the grid, then
 * runs autoFitRowsInternal. That method walks the stored rows in order. For each row it takes the
 * largest of the row or default line height, the line heights of empty columns, and the text
 * height of each cell from measureCellHeight. Border bits are carried from one row to the next and
 * can add one pixel above or below a row. After the rows are written, adjustMergedRows spreads the
 * measured height of each multi-row merged block over its rows, according to options.mergeMode.
 */
package app.layout;

import app.text.codec.ArrayUtils;
import java.util.ArrayList;
import java.util.HashMap;

class TableLayout2
{
  /**
   * Returns a height in pixels at the given dpi for the runs laid out in the given width. Resolved
   * fonts are written into each run's style before measuring, so the runs passed in are changed.
   * Callers pass Integer.MAX_VALUE as the width when text should not wrap.
   */
  static int measureCellHeight(Cell cell, CellStyle2 style, ArrayList<TextRun2> runs, int width, int dpi, BookmarkStart options)
  {
    TextRunFonts.applyFonts(runs, cell.grid.getWorkbook().getFonts());
    for (TextRun2 run : runs) {
      run.style.setFontName(FontRegistry.getInstance().resolve(run.style.getName()));
    }

    int overhang;
    TextRun firstFont;
    // The overhang comes from the first run's font only and is used just for rotated text; with no
    // runs it is zero.
    if ((runs.size() > 0) && (firstFont = ((TextRun2)runs.get(0)).style) != null) {
      overhang = FontMeasure.getOverhang(firstFont.getName(), firstFont.getFontStyle(), firstFont.getSize());
    } else
      overhang = 0;
    StyleSet styleSet = new StyleSet(cell.getRow(), cell.getColumn());
    styleSet.setCell(cell);
    styleSet.setStyle(style);
    // Vertical alignments 1821 and 807 are measured with a copy of the style set to 512 and forced
    // wrapping, so the caller's style object is not changed.
    if ((style != null) && ((style.getVerticalAlignment() == 1821) || (style.getVerticalAlignment() == 807))) {
      CellStyle2 adjustedStyle = new CellStyle2(style.getWorkbook());
      adjustedStyle.copyFrom(style);
      adjustedStyle.setVerticalAlignment(512);
      adjustedStyle.setWrapText(true);
      styleSet.setStyle(adjustedStyle);
    }
    styleSet.setRuns(runs);
    styleSet.setClipping(false);
    ShapeResult.prepare(styleSet.getContent(), options.getRenderOptions(), styleSet.getMetrics(), false);
    // The 600.0F is passed to the shape measure as is; the height that comes back is in points and
    // is scaled to pixels below.
    ShapeResult shape = ShapeFactory2.measure(styleSet, width, 600.0F);
    float height = shape.height;
    float resolution = dpi;
    // Points to pixels, rounded: 15 pt at 96 dpi gives 15 * 96 / 72 + 0.5 = 20.5, which is
    // truncated to 20.
    int heightPx = (int)(height * resolution / 72.0F + 0.5D);
    if ((style != null) && (style.getRotation() != 0)) {
      // Rotated text uses its shaped width plus four times the overhang plus one pixel; at 90
      // degrees this width alone is the row height.
      int widthPx = (int)(shape.width * resolution / 72.0F + 0.5D) + overhang * 4 + 1;
      int angle = Math.abs(style.getRotation());
      if (angle == 90) {
        return widthPx;
      }
      // 255 marks vertically stacked text
      if (style.getRotation() == 255) {
        return heightPx;
      }
      // Other angles take the height of the rotated box plus 6.5 and truncate it: width 100 and
      // height 20 at 45 degrees give 70.7 + 14.1 + 6.5 = 91.
      double radians = angle * 3.141592653589793 / 180.0;
      return (int)(widthPx * Math.sin(radians) + heightPx * Math.cos(radians) + 6.5D);
    }
    return heightPx;
  }

  /**
   * Updates the four low border bits from the style's border table and returns them. Bits 8 and 4
   * follow border 4 and bits 2 and 1 follow border 8. A line style that passes isTypeFive sets
   * both bits of its pair, and one that passes isSpecialType sets only the higher bit. Once the
   * high bit is set, a type-five style can still add the low bit. Bits above the low four are
   * passed through unchanged. Example: flags 0 with a type-five border 4 gives 12.
   */
  private static int applyBorderFlags(CellStyle2 style, int flags)
  {
    // Nothing changes when all four bits are already set or the style has no borders.
    if (((flags & 0xF) != 15) && (style.getBorders() != null)) {
      StyleTable borders = style.getBorderTable();
      if ((flags & 0x8) == 0) {
        int lineStyle = borders.getBorder(4).getLineStyle();
        if (RecordState.isTypeFive(lineStyle))
          flags |= 12;
        else if (RecordState.isSpecialType(lineStyle))
          flags |= 8;
      } else if (((flags & 0x4) == 0) && (RecordState.isTypeFive(borders.getBorder(4).getLineStyle()))) {
        flags |= 4;
      }
      if ((flags & 0x2) == 0) {
        int lineStyle = borders.getBorder(8).getLineStyle();
        if (RecordState.isTypeFive(lineStyle))
          flags |= 3;
        else if (RecordState.isSpecialType(lineStyle))
          flags |= 2;
      } else if (((flags & 0x1) == 0) && (RecordState.isTypeFive(borders.getBorder(8).getLineStyle()))) {
        flags |= 1;
      }
    }
    return flags;
  }

  /**
   * Returns the largest value at indexes from..to, with the range cut at the end of the array.
   * Example: {20, 18, 25} with 1..5 gives 25.
   */
  private static int maxInRange(int[] heights, int from, int to)
  {
    int max = -1;
    while ((from < heights.length) && (from <= to)) {
      if (heights[from] > max)
        max = heights[from];
      from++;
    }
    // When no slot was visited, because from is past the end or above to, the last slot is used.
    // autoFitRowsInternal keeps the height for columns past the defined ones in that slot.
    // Example: {20, 18, 25} with 4..6 gives 25.
    if (max == -1)
    {
      return heights[(heights.length - 1)];
    }
    return max;
  }

  /**
   * Linear search that returns the first merged range, in list order, that contains the cell, or
   * null. It costs one pass over all ranges for each cell.
   */
  private static Object findMergedRange(CellFactory grid, int row, int column)
  {
    for (int index = 0; index < grid.mergedCells.getCount(); index++) {
      CellRange range = grid.mergedCells.getRange(index);
      if ((range.firstRow <= row) && (range.lastRow >= row) && (range.firstColumn <= column) && (range.lastColumn >= column))
        return range;
    }
    return null;
  }

  /**
   * Uses the per-row lists from indexMergedRanges, so only the column still has to be tested. It
   * returns null when the row has no entry, which also covers rows the main loop has already
   * dropped from the map.
   */
  private static Object findMergedRangeIndexed(CellFactory grid, HashMap rangesByRow, int row, int column)
  {
    Object rowRanges = rangesByRow.get(row);
    if (rowRanges == null) {
      return null;
    }
    IntStack indices = (IntStack)rowRanges;
    for (int index = 0; index < indices.size(); index++) {
      CellRange range = grid.mergedCells.getRange(indices.get(index));
      if ((range.firstColumn <= column) && (range.lastColumn >= column)) {
        return range;
      }
    }
    return null;
  }

  /**
   * Maps each row in firstRow..lastRow to an IntStack of the indexes of the merged ranges covering
   * it. Only the part of a range inside the row window is added: a range on rows 3..6 with a
   * window of 5..10 adds its index for rows 5 and 6 only. The column bounds are not used for
   * filtering.
   */
  private static HashMap indexMergedRanges(CellFactory grid, int firstRow, int lastRow, int firstColumn, int lastColumn)
  {
    HashMap rangesByRow = new HashMap();
    for (int index = 0; index < grid.mergedCells.getCount(); index++)
    {
      CellRange range = grid.mergedCells.getRange(index);
      int row = range.firstRow;
      if ((row <= lastRow) && (range.lastRow >= firstRow)) {
        // Rows before firstRow are passed over, and the loop stops once it passes lastRow.
        for (; row <= range.lastRow; row++)
        {
          if (row >= firstRow) {
            if (row > lastRow)
              break;
            Object rowRanges = rangesByRow.get(row);
            if (rowRanges == null) {
              rowRanges = new IntStack(4);
              rangesByRow.put(row, rowRanges);
            }
            ((IntStack)rowRanges).push(index);
          }
        }
      }
    }
    return rangesByRow;
  }

  /**
   * For more than three rows (lastRow - firstRow > 2, for example rows 0..3), the grid gets a
   * sparse row index and a column-width reader for the whole call. The finally block releases both
   * even when fitting throws. Smaller ranges use whatever helpers the grid already has.
   */
  static void autoFitRows(CellFactory grid, int firstRow, int lastRow, int firstColumn, int lastColumn, BookmarkStart options)
  {
    if (lastRow - firstRow > 2) {
      grid.rowIndex = new SparseRowIndex(grid, -1, -1);
      grid.columnWidths = new ScaledValueReader(grid, 16383);
      try {
        autoFitRowsInternal(grid, firstRow, lastRow, firstColumn, lastColumn, options);
      } finally {
        grid.releaseColumnWidths();
        grid.releaseRowIndex();
      }
    } else {
      autoFitRowsInternal(grid, firstRow, lastRow, firstColumn, lastColumn, options);
    }
  }

  private static void autoFitRowsInternal(CellFactory grid, int firstRow, int lastRow, int firstColumn, int lastColumn, BookmarkStart options)
  {
    // Twips per screen pixel; at 96 dpi this is 1440 / 96 = 15. All pixel heights are turned into
    // twips with this value.
    float twipsPerPixel = 1440.0F / NumberUtil5.getScreenDpi();
    // Cache of pixel heights keyed by style index. Keys -1 and 15 are seeded with the default
    // font's line height, so cells with those indexes that go down the cached path are never
    // measured.
    HashMap<Integer, Integer> styleHeights = new HashMap<>();
    int defaultHeight = FontUtil.getLineHeight(grid.getWorkbook().getDefaultFont());
    styleHeights.put(-1, defaultHeight);
    styleHeights.put(15, defaultHeight);
    // Width of three spaces in the default font; it is multiplied by a style's indent level to
    // shrink the width available to wrapped text.
    int indentWidth = FontUtil.measureText("   ", grid.getWorkbook().getDefaultFont(), 1.0D);
    RowStore rowStore = grid.getRowStore();
    Sheet document = grid.sheet;
    CellRange selection = new CellRange();
    boolean skipSelection;
    // The selection is read only to skip bit-5 rows that lie inside its row span.
    if (document.hasSelection()) {
      selection = document.getSelection().getRange();
      skipSelection = true;
    } else {
      skipSelection = false;
    }
    HashMap mergedByRow;
    // With more than 1024 merged ranges, a per-row index is built up front, so each cell lookup
    // does not scan every range.
    if (grid.mergedCells.getCount() > 1024)
      mergedByRow = indexMergedRanges(grid, firstRow, lastRow, firstColumn, lastColumn);
    else
      mergedByRow = null;
    // Slot i holds the line height of column firstColumn + i, and one extra slot at the end stands
    // for every column past the defined ones. Example: firstColumn 2, lastColumn 10, last defined
    // column 6 gives count 4 and six slots, with slots 0..4 for columns 2..6 and slot 5 for the
    // rest.
    int[] columnHeights;
    if (grid.getColumns().getCount() > 0) {
      int lastIndex = grid.getColumns().get(grid.getColumns().getCount() - 1).getIndex();
      if (firstColumn > lastIndex)
        columnHeights = new int[1];
      else {
        int count;
        if (lastColumn > lastIndex)
          count = lastIndex - firstColumn;
        else
          count = lastColumn - firstColumn;
        columnHeights = new int[count + 2];
      }
      ArrayUtils.fillInts(columnHeights, 0, columnHeights.length, defaultHeight);
    } else {
      columnHeights = new int[] { defaultHeight };
    }
    // The extra last slot takes the line height of the last defined column's font, so empty
    // columns past it measure like that column.
    if ((grid.getColumns().getLast() != null) && (grid.getColumns().getLast().hasStyle())) {
      StyleList lastColumnInfo = grid.getColumns().getLast();
      if (lastColumnInfo.hasStyle())
        columnHeights[(columnHeights.length - 1)] = FontUtil.getLineHeight(lastColumnInfo.getStyle().getFont());
    }
    // Defined columns inside the block replace the default with their own line height. Indexes
    // never go past count, so the last slot stays free.
    for (StyleList columnInfo : (Iterable<StyleList>)grid.getColumns())
    {
      if ((columnInfo.getIndex() >= firstColumn) && (columnInfo.getIndex() <= lastColumn)) {
        int height = columnInfo.hasStyle() ? FontUtil.getLineHeight(columnInfo.getStyle().getFont()) : defaultHeight;
        columnHeights[(columnInfo.getIndex() - firstColumn)] = height;
      }
    }

    // When the sheet's default height is automatic, the default becomes the tallest column line
    // height, because the column array always has at least one slot.
    if (options.applyHeightFlags && grid.isDefaultHeightAuto())
    {
      int maxHeight = -1;
      for (int index = 0; index < columnHeights.length; index++)
        if (columnHeights[index] > maxHeight) {
          maxHeight = columnHeights[index];
        }
      if (maxHeight != -1) {
        defaultHeight = maxHeight;
      }
      // Since && binds tighter than ||, updateDefaultHeight on its own is enough. Otherwise the
      // block has to run from row 0 to at least row 65535.
      if ((options.updateDefaultHeight) || (options.applyHeightFlags) && (firstRow == 0) && (lastRow >= 65535))
      {
        // Stored in twentieths of a point, rounded, from the pixel height at the current scale.
        grid.setDefaultRowHeight((int)(NumberUtil5.ratioToPoints(defaultHeight, (int)TextPositions.getScale()) * 20.0D + 0.5D));
      }
    }
    // A new map replaces the old one, so the check near the end of the row loop sees only what was
    // put in during this call. adjustMergedRows fills the map after the loop.
    options.mergedRows = new HashMap<>();

    FormatContext2 context = new FormatContext2();
    context.setLocale(grid.sheet.getSettings().getView().getLocale());

    // The cursor returns only rows that exist in the store, in ascending order. Rows with no
    // record are not visited and keep the default height.
    RowCursor cursor = rowStore.records.rows(firstRow, lastRow, false);

    RecordState state = new RecordState();
    CellValue3 lookup = new CellValue3();
    CellValue3 spareLookup = new CellValue3();
    int columnLimit;
    // The expected column limit depends on the grid size. A row whose limit differs from it takes
    // the border-mode path when a gap restarts tracking.
    if (grid.sheet.getWorkbook().getContext().isLargeGrid())
      columnLimit = 16384;
    else
      columnLimit = 256;
    // Only the low byte of the default style's border mode is used. Shifting it right by two gives
    // the bits the first row starts with.
    int borderMode = Registry.getBorderMode(grid.getWorkbook().getDefaultStyle()) & 0xFF;
    // lookup and spareLookup are two reusable cell buffers. currentLookup and nextLookup point
    // into them, and the buffers trade roles when a cell read ahead becomes the current one.
    CellValue3 nextLookup = spareLookup;
    ChunkReader previousRow = null;
    CellStyle2 nextStyle = null;
    int borderFlags = borderMode >> 2;
    CellValue3 currentLookup = lookup;
    int lastRowNumber = -1;
    int cellIndex = 0;
    int nextCellIndex = 0;
    int styleIndex = -1;
    while (cursor.hasNext())
    {
      ChunkReader row = cursor.next();
      RecordState rowState = row.read(state, 15);
      int rowNumber = rowState.index;
      // lastRowNumber is incremented before the compare, so a row right after the last one seen
      // counts as consecutive.
      if (rowNumber != ++lastRowNumber)
      {
        // A gap in the row sequence restarts the border tracking
        if ((borderMode != 0) && (row.getColumnLimit() != columnLimit))
        {
          // After a gap the flags start again from the border mode. The pair 12 is added for rows
          // past 0 when mode bit 1 is set and bit 4 is not. previousRow is cleared in both
          // branches, so no border is added to a row that is not adjacent.
          borderFlags = borderMode & 0xC;
          if (((borderMode & 0x4) == 0) && (rowNumber > 0) && ((borderMode & 0x1) != 0))
            borderFlags |= 12;
          previousRow = null;
        }
        else
        {
          previousRow = null;
          borderFlags = 0;
        }
      }
      else {
        // For a consecutive row, the lower pair of the last row moves into the upper pair.
        // Example: 0b0011 becomes 0b1100. Higher bits that build up are not tested by any mask.
        borderFlags <<= 2;
        rowNumber = lastRowNumber;
      }

      // Breaking out of this block goes straight to recording the row number. A skipped row keeps
      // its height and does not become previousRow.
      skipRow: {
        // A row with bit 5 set is skipped when hidden rows are to be skipped, or when it lies
        // inside the selected rows.
        if (rowState.isBit5Set()) {
          if (options.skipHidden()) {
            break skipRow;
          }
          if (skipSelection && ((rowNumber >= selection.firstRow) && (rowNumber <= selection.lastRow))) {
            break skipRow;
          }
        }
        // With onlyFlaggedRows, rows that are not flagged are left unchanged.
        if ((!options.onlyFlaggedRows()) || (rowState.isFlagged()))
        {
          // Bit 5 is cleared both in the state and in byte 0 of the stored row, so the fitted row
          // is written back without it.
          if ((rowState.isBit5Set()) && (!options.skipHidden()))
          {
            rowState.setBit5(false);
            row.setByte(0, rowState.flags);
          }
          // The cursor moves downward, so the index entry for the row above is dropped; entries
          // for skipped rows stay.
          if (mergedByRow != null)
            mergedByRow.remove(Integer.valueOf(rowNumber - 1));
          int rowStyleIndex;
          // A row style is used only when bit 7 is set, and its index is then taken from the
          // status field.
          if (rowState.isBit7Set())
            rowStyleIndex = rowState.status;
          else
            rowStyleIndex = -1;
          boolean useColumnHeights;
          int rowHeight;
          // A styled row starts from its style's line height and ignores column heights. That
          // height is cached unless the style is dynamic. An unstyled row starts from the default
          // height and lets empty columns add their heights.
          if (rowStyleIndex > -1) {
            CellStyle2 rowStyle = grid.getWorkbook().getStyles().get(rowStyleIndex);
            if (styleHeights.get(rowStyleIndex) != null)
              rowHeight = styleHeights.get(rowStyleIndex);
            else {
              rowHeight = FontUtil.getLineHeight(rowStyle.getFont());
              if (!rowStyle.isDynamic())
                styleHeights.put(rowStyleIndex, rowHeight);
            }
            borderFlags = applyBorderFlags(rowStyle, borderFlags);
            useColumnHeights = false;
          }
          else
          {
            rowHeight = defaultHeight;
            useColumnHeights = true;
          }
          // column holds the last column already counted. It starts one before the block, so the
          // gap before the first cell is counted too.
          IndexIterator cells = row.rangeIterator(firstColumn, lastColumn, false);
          int column = firstColumn - 1;
          if (cells != null) {
            CellStyle2 cellStyle = null;
            cellLoop:
            while (true) {
              boolean fetchNext = true;
              while (true) {
                if (fetchNext) {
                  cellIndex = cells.next();
                  if (cellIndex < 0) {
                    break cellLoop;
                  }
                  currentLookup = row.cellAt(cellIndex, lookup, 7);
                }
                // Empty columns between the last counted column and this cell add their line
                // heights. Example: with column 3 and the next cell at 7, slots for columns 4..6
                // are checked.
                if (useColumnHeights) {
                  int cellColumn = currentLookup.code;
                  if (cellColumn > ++column) {
                    cellColumn--;
                    int columnHeight = maxInRange(columnHeights, column - firstColumn, cellColumn - firstColumn);
                    if (rowHeight < columnHeight)
                      rowHeight = columnHeight;
                  }
                }
                column = currentLookup.code;
                Object merged;
                if (mergedByRow == null)
                  merged = findMergedRange(grid, rowNumber, column);
                else
                  merged = findMergedRangeIndexed(grid, mergedByRow, rowNumber, column);
                if (merged != null) {
                  CellRange range = (CellRange)merged;
                  int rangeFirstRow = range.firstRow;
                  // A cell inside a merged range is skipped unless the range is one row and this
                  // cell is its first column. Multi-row ranges are measured later in
                  // adjustMergedRows.
                  if ((rangeFirstRow != range.lastRow) || (rowNumber != rangeFirstRow) || (column != range.firstColumn)) {
                    break;
                  }
                }
                // A cell read ahead already has its style set in cellStyle from nextStyle, so only
                // a newly fetched cell looks up its style and border bits here.
                if (fetchNext) {
                  styleIndex = Cell.getStyleIndex(grid, rowStyleIndex, currentLookup);
                  cellStyle = grid.getWorkbook().getStyles().get(styleIndex);
                  borderFlags = applyBorderFlags(cellStyle, borderFlags);
                } else {
                  fetchNext = true;
                }
                int resolvedStyleIndex;
                int cellHeight;
                // && binds tighter than ||. Cells that are not type 5, numeric cells, and cells
                // neither wrapped nor rotated use the style cache. The first such cell measured
                // for a style, at unlimited width, sets the height for later cells with that
                // style.
                if ((!cellStyle.isWrapText()) && (cellStyle.getRotation() == 0) || (currentLookup.type != 5) || (currentLookup.isNumeric())) {
                  resolvedStyleIndex = styleIndex;
                  if (styleHeights.get(resolvedStyleIndex) != null) {
                    cellHeight = styleHeights.get(resolvedStyleIndex);
                  } else {
                    Cell cell = new Cell(cursor.getSource(), cellIndex, currentLookup, currentLookup == lookup);
                    cellHeight = measureCellHeight(cell, cellStyle, cell.getRuns(), Integer.MAX_VALUE, NumberUtil5.getScreenDpi(), options);
                    styleHeights.put(resolvedStyleIndex, cellHeight);
                  }
                }
                else
                {
                  // Wrapped or rotated text is measured at the column width, plus the remaining
                  // columns when the cell starts a one-row merge.
                  int availableWidth = grid.getColumnWidth(column);
                  if (merged != null) {
                    availableWidth += grid.columnWidths.sum(column + 1, ((CellRange)merged).lastColumn);
                  }
                  if (cellStyle.getHorizontalAlignment() == 1286)
                  {
                    // Widen the text area over the following cells that continue this alignment
                    column++;
                    // Each pass reads the next cell in the block. Blank columns and empty (type 0)
                    // cells with alignment 1286 add their width and the scan carries on. The first
                    // column or cell that breaks the chain ends the span.
                    while (true)
                    {
                      nextCellIndex = cells.next();
                      if (nextCellIndex >= 0) {
                        nextLookup = row.cellAt(nextCellIndex, spareLookup, 7);
                        short nextColumn = nextLookup.code;
                        spanEnd: {
                          if (nextColumn > column) {
                            int scanColumn;
                            // Blank columns before the next cell are checked through their type
                            // style, and each one also feeds the border bits.
                            for (scanColumn = column; scanColumn < nextLookup.code; scanColumn++) {
                              CellStyle2 scanStyle = grid.getWorkbook().getStyles().get(Cell.getTypeStyleIndex(grid, rowStyleIndex, scanColumn));
                              borderFlags = applyBorderFlags(scanStyle, borderFlags);
                              if (scanStyle.getHorizontalAlignment() != 1286)
                                break;
                            }
                            // A blank column that stops the chain ends the span. The next cell is
                            // then kept as the one read ahead.
                            if (scanColumn < nextLookup.code) {
                              if (scanColumn > column) {
                                availableWidth += grid.columnWidths.sum(column, scanColumn - 1);
                              }
                              int nextStyleIndex = Cell.getStyleIndex(grid, rowStyleIndex, nextLookup);
                              nextStyle = grid.getWorkbook().getStyles().get(nextStyleIndex);
                              borderFlags = applyBorderFlags(nextStyle, borderFlags);
                              column = scanColumn;
                              break spanEnd;
                            }
                            availableWidth += grid.columnWidths.sum(column, scanColumn - 1);
                            column = scanColumn;
                          }
                          // When every blank column before it allowed the span, the next cell's
                          // own style decides. It can extend the span only if it is empty and
                          // aligned 1286.
                          int nextStyleIndex = Cell.getStyleIndex(grid, rowStyleIndex, nextLookup);
                          nextStyle = grid.getWorkbook().getStyles().get(nextStyleIndex);
                          borderFlags = applyBorderFlags(nextStyle, borderFlags);
                          if ((nextLookup.type == 0) && (nextStyle.getHorizontalAlignment() == 1286))
                          {
                            availableWidth += grid.columnWidths.get(nextLookup.code);
                            column = nextLookup.code + 1;
                            continue;
                          }
                        }
                        // From here the cell read ahead is handled next without fetching again,
                        // and the inner loop picks it up with fetchNext still false.
                        fetchNext = false;
                      }
                      // fetchNext is still true only when the block ran out of cells, so the span
                      // may go on past the last cell.
                      if (fetchNext) {
                        if (column <= lastColumn) {
                          int scanColumn;
                          for (scanColumn = column; scanColumn <= lastColumn; scanColumn++) {
                            CellStyle2 scanStyle = grid.getWorkbook().getStyles().get(Cell.getTypeStyleIndex(grid, rowStyleIndex, scanColumn));
                            borderFlags = applyBorderFlags(scanStyle, borderFlags);
                            if (scanStyle.getHorizontalAlignment() != 1286)
                              break;
                          }
                          availableWidth += grid.columnWidths.sum(column, scanColumn - 1);
                          column = scanColumn;
                        }
                        // Once the span passes lastColumn, cells after the block are checked the
                        // same way. They only add width and are never kept to be measured.
                        if (column > lastColumn) {
                          IndexIterator trailingCells = row.rangeIterator(lastColumn + 1, -1, false);
                          if (trailingCells != null) {
                            while (true) {
                              nextCellIndex = trailingCells.next();
                              if (nextCellIndex < 0)
                                break;
                              nextLookup = row.cellAt(nextCellIndex, spareLookup, 7);
                              if (nextLookup.code > column) {
                                int scanColumn;
                                for (scanColumn = column; scanColumn < nextLookup.code; scanColumn++) {
                                  CellStyle2 scanStyle = grid.getWorkbook().getStyles().get(Cell.getTypeStyleIndex(grid, rowStyleIndex, scanColumn));
                                  borderFlags = applyBorderFlags(scanStyle, borderFlags);
                                  if (scanStyle.getHorizontalAlignment() != 1286)
                                    break;
                                }
                                if (scanColumn < nextLookup.code) {
                                  if (scanColumn > column) {
                                    availableWidth += grid.columnWidths.sum(column, scanColumn - 1);
                                  }
                                  column = scanColumn;
                                  break;
                                }
                                availableWidth += grid.columnWidths.sum(column, scanColumn - 1);
                                column = scanColumn;
                              }
                              int nextStyleIndex = Cell.getStyleIndex(grid, rowStyleIndex, nextLookup);
                              nextStyle = grid.getWorkbook().getStyles().get(nextStyleIndex);
                              borderFlags = applyBorderFlags(nextStyle, borderFlags);
                              if ((nextLookup.type != 0) || (nextStyle.getHorizontalAlignment() != 1286))
                                break;
                              availableWidth += grid.columnWidths.get(nextLookup.code);
                              column = nextLookup.code + 1;
                            }
                          } else {
                            nextCellIndex = -1;
                          }
                          if (nextCellIndex < 0) {
                            // No further cells: the span may run on through the column definitions
                            boolean spansToEnd;
                            // When no row style is set, the span follows the column definitions
                            // from the first one at or after the current column. Gaps between
                            // definitions count only when the default style is aligned 1286. The
                            // span reaches the end of the sheet only if that holds and no
                            // definition breaks the chain.
                            resolved: {
                              notSpanning: {
                                if (rowStyleIndex <= -1) {
                                  int count = grid.getColumns().getCount();
                                  if (grid.getWorkbook().getDefaultStyle().getHorizontalAlignment() == 1286)
                                    spansToEnd = true;
                                  else
                                    spansToEnd = false;
                                  if (count > 0) {
                                    // A negative search result is turned into the insertion point,
                                    // so the walk starts at the first definition whose index is
                                    // not below column.
                                    nextCellIndex = grid.getColumns().search(column);
                                    if (nextCellIndex < 0)
                                      nextCellIndex = -nextCellIndex - 1;
                                    for (; nextCellIndex < count; nextCellIndex++) {
                                      StyleList columnInfo = grid.getColumns().get(nextCellIndex);
                                      if (columnInfo.getIndex() > column) {
                                        if (!spansToEnd)
                                          break;
                                        availableWidth += grid.columnWidths.sum(column, columnInfo.getIndex() - 1);
                                      }
                                      CellStyle2 columnStyle = grid.getWorkbook().getStyles().get(columnInfo.getStyleIndex());
                                      borderFlags = applyBorderFlags(columnStyle, borderFlags);
                                      if (columnStyle.getHorizontalAlignment() != 1286)
                                        break notSpanning;
                                      availableWidth += columnInfo.getWidth(true);
                                      column = columnInfo.getIndex() + 1;
                                    }
                                  }
                                  break resolved;
                                }
                                // With a row style, that style's alignment alone decides whether
                                // the span runs to the last column.
                                if (grid.getWorkbook().getStyles().get(rowStyleIndex).getHorizontalAlignment() == 1286) {
                                  spansToEnd = true;
                                  break resolved;
                                }
                              }
                              spansToEnd = false;
                            }
                            if (spansToEnd) {
                              // A negative sum is taken as overflow, so the width becomes
                              // Integer.MAX_VALUE and the span loop ends.
                              int remainingWidth = grid.columnWidths.sum(column, 16383);
                              if (remainingWidth < 0) {
                                availableWidth = Integer.MAX_VALUE;
                                break;
                              }
                              availableWidth += remainingWidth;
                            }
                          }
                        }
                      }
                      break;
                    }
                  }
                  // The indent is removed only when the width is larger than it. Example: level 2
                  // with a 12-pixel indent unit takes 24 from 100, leaving 76.
                  if (cellStyle.getIndent() != 0) {
                    int indent = cellStyle.getIndent() * indentWidth;
                    if (availableWidth > indent) {
                      availableWidth -= indent;
                    }
                  }

                  Cell cell = new Cell(cursor.getSource(), cellIndex, currentLookup, currentLookup == lookup);
                  resolvedStyleIndex = styleIndex;
                  // The last argument is true for a cell with no style index or style index 15.
                  WorkbookCell workbookCell = new WorkbookCell(grid, cell.getRow(), currentLookup.code, cellStyle, (styleIndex < 0) || (styleIndex == 15));

                  context.setCell(workbookCell);
                  ArrayList runs = cell.formatRuns(context, cellStyle);
                  if (merged != null) {
                    CellRange range = (CellRange)merged;
                    int rangeFirstRow = range.firstRow;
                    // For a one-row merge starting at this cell with merge option 0, only text
                    // before the first newline is measured. Example: runs "ab", "c\nd", "e" become
                    // "ab", "c".
                    if ((rangeFirstRow == range.lastRow) && ((rowNumber == rangeFirstRow) && (column == range.firstColumn) && (options.getMergeOption() == 0)))
                    {
                      // Keep only the first line of the text
                      for (int runIndex = 0; runIndex < runs.size(); runIndex++) {
                        TextRun2 run = (TextRun2)runs.get(runIndex);
                        int lineEnd = run.text.indexOf('\n');
                        if (lineEnd != -1) {
                          // The first run with a newline is cut before it, and every run after it
                          // is removed.
                          run.text = run.text.substring(0, lineEnd + 0);
                          for (int removeIndex = runs.size() - 1; removeIndex > runIndex; removeIndex--)
                            runs.remove(removeIndex);
                          break;
                        }
                      }
                    }
                  }
                  cellHeight = measureCellHeight(cell, cellStyle, runs, availableWidth, NumberUtil5.getScreenDpi(), options);
                  if (!fetchNext) {
                    // Continue with the cell already read ahead and swap the lookup buffers
                    currentLookup = nextLookup;
                    cellIndex = nextCellIndex;
                    cellStyle = nextStyle;
                    // After these three steps, lookup names the buffer holding the new current
                    // cell and spareLookup the free one. The check currentLookup == lookup then
                    // holds for that cell.
                    nextLookup = lookup;
                    lookup = spareLookup;
                    spareLookup = nextLookup;
                  }
                }
                // The row height keeps the largest value seen so far among the starting height,
                // column heights and cell heights.
                if (cellHeight <= rowHeight)
                  cellHeight = rowHeight;
                styleIndex = resolvedStyleIndex;
                rowHeight = cellHeight;
              }
            }
          }
          // Empty columns after the last cell, up to lastColumn, add their heights. A row with no
          // cells checks the whole block.
          if (useColumnHeights) {
            int nextColumn = column + 1;
            if (lastColumn >= nextColumn) {
              int columnHeight = maxInRange(columnHeights, nextColumn - firstColumn, lastColumn - firstColumn);
              if (rowHeight < columnHeight)
                rowHeight = columnHeight;
            }
          }

          previousBorder: {
            if (previousRow != null) {
              thickBottom: {
                // Border bit 8 of this row adds a pixel to the previous row, if it does not
                // already have bit 5 in byte 1. With bit 8 clear, the previous row is adjusted
                // only in the case the checks below allow.
                if ((borderFlags & 0x8) == 0) {
                  if (((previousRow.getByte(1) & 0xFF & 0x20) != 0) || (!rowState.isBit5Set())) {
                    break thickBottom;
                  }
                  if ((previousRow.getIndex() + 1 != row.getIndex()) || ((borderFlags & 0x2) == 0)) {
                    break previousBorder;
                  }
                }
                byte previousFlags = previousRow.getByte(1);
                if (!RecordState.isBit5Set(previousFlags))
                {
                  previousRow.setByte(1, RecordState.withBit5(previousFlags, true));
                  // One pixel is added by going through pixels, and the result is capped at the
                  // maximum row height in twips. Example: 300 twips at 15 per pixel gives 20 px,
                  // then 21 px, then 315 twips.
                  int height = (int)(((int)(previousRow.getHeight() / twipsPerPixel + 0.5D) + 1) * twipsPerPixel + 0.5D);
                  if (height > options.getMaxRowHeight() * 20.0D)
                    height = (int)(options.getMaxRowHeight() * 20.0D);
                  previousRow.setHeight(height);
                  row.markChanged();
                }
              }
            }
          }
          // Byte 1 is rebuilt from the final bits. Bit 4 and bit 5 are set for flags 4 and 2, and
          // each adds one pixel to the row.
          byte rowFlags = RecordState.clearBits(row.getByte(1));
          if ((borderFlags & 0x4) != 0) {
            rowFlags = RecordState.withBit4(rowFlags, true);
            rowHeight++;
          }
          if ((borderFlags & 0x2) != 0) {
            rowFlags = RecordState.withBit5(rowFlags, true);
            rowHeight++;
          }
          row.setByte(1, rowFlags);
          // Pixels to twips, rounded, then capped at the maximum row height in points times 20.
          // Example: 20 px at 15 twips per pixel gives 300.
          int height = (int)(rowHeight * twipsPerPixel + 0.5D);
          if (height > options.getMaxRowHeight() * 20.0D)
            height = (int)(options.getMaxRowHeight() * 20.0D);
          row.setHeight(height);

          // The custom-height flag is taken from the options value when height flags apply, unless
          // a merge option is set and the row is in mergedRows. Otherwise it is cleared only for
          // rows left at the default height.
          if ((options.applyHeightFlags) && ((options.getMergeOption() == 0) || (options.mergedRows.get(row.getIndex()) == null)))
          {
            CellRef.applyCustomHeight(row, options.customHeightValue);
          } else if (rowHeight == defaultHeight)
            CellRef.applyCustomHeight(row, false);
          lastRowNumber = rowNumber;
          previousRow = row;
          continue;
        }
      }
      lastRowNumber = rowNumber;
    }
    // After the loop, the last fitted row gets bit 5 and one extra pixel when border mode bit 8 is
    // set and its own flag 2 is not. The last row of the sheet, 65535 or 1048575, does not get
    // this.
    if (((borderFlags & 0x2) == 0) && ((borderMode & 0x8) != 0) && (previousRow != null) && (lastRowNumber > -1) && (lastRowNumber < (grid.sheet.getWorkbook().getContext().isLargeGrid() ? 1048575 : 65535)))
    {
      previousRow.setByte(1, RecordState.withBit5(previousRow.getByte(1), true));

      int height = (int)(((int)(previousRow.getHeight() / twipsPerPixel + 0.5D) + 1) * twipsPerPixel + 0.5D);
      previousRow.setHeight(height > options.getMaxRowHeight() * 20.0D ? (int)(options.getMaxRowHeight() * 20.0D) : height);
    }
    // Runs after all heights are written, because it reads the current row heights to work out how
    // much more each merged block needs.
    adjustMergedRows(grid, firstRow, lastRow, firstColumn, lastColumn, options);
  }

  /**
   * For each merged range whose top-left cell lies in the block, the anchor text is measured at
   * the range's total width. The extra height is then given to its rows by mode: 1 to the first
   * row, 2 to the last, 3 split evenly.
   */
  private static void adjustMergedRows(CellFactory grid, int firstRow, int lastRow, int firstColumn, int lastColumn, BookmarkStart options)
  {
    // Mode 0 leaves merged rows alone, and mergedRows keeps the empty map set earlier.
    if (options.mergeMode == 0) {
      return;
    }

    FormatContext2 context = new FormatContext2();
    for (int index = 0; index < grid.mergedCells.getCount(); index++) {
      CellRange range = grid.mergedCells.getRange(index);
      int rangeFirstRow = range.firstRow;
      if ((rangeFirstRow < firstRow) || (rangeFirstRow > lastRow))
      {
        continue;
      }
      int rangeFirstColumn = range.firstColumn;
      if ((rangeFirstColumn < firstColumn) || (rangeFirstColumn > lastColumn))
      {
        continue;
      }
      Cell cell = grid.getCell(rangeFirstRow, rangeFirstColumn, true);
      // Only ranges whose anchor cell exists are handled. Each of their rows is marked in
      // mergedRows for later passes.
      if (cell != null)
      {
        for (int row = range.firstRow; row <= range.lastRow; row++) {
          options.mergedRows.put(Integer.valueOf(row), FlagValue.MERGED);
        }
        int width = grid.columnWidths.sum(range.firstColumn, range.lastColumn);

        int styleIndex = cell.getStyleIndex();
        CellStyle2 style = cell.getStyle();
        WorkbookCell workbookCell = new WorkbookCell(grid, cell.getRow(), cell.getColumn(), style, (styleIndex < 0) || (styleIndex == 15));

        context.setCell(workbookCell);
        ArrayList runs = cell.formatRuns(context, style);
        int height = measureCellHeight(cell, style, runs, width, NumberUtil5.getScreenDpi(), options);

        int heightPerRow = height / (range.lastRow - range.firstRow + 1);

        int rowCount = range.lastRow - range.firstRow + 1;
        CellRef[] rows = new CellRef[rowCount];
        int totalHeight = 0;
        // Rows without a record count as the default height, and their slot in rows stays null.
        for (int row = range.firstRow; row <= range.lastRow; row++) {
          CellRef rowRef = grid.getRow(row);
          if (rowRef != null)
          {
            totalHeight += NumberUtil5.toPixels(rowRef.getDouble(), TextPositions.getScale());

            rows[(row - range.firstRow)] = rowRef;
          } else {
            totalHeight += grid.getDefaultRowHeightPx();
          }
        }
        // When the rows are already taller than the text, mode 3 clears their custom-height flag
        // and creates missing rows to do so. Modes 1 and 2 change nothing.
        if (totalHeight > height) {
          if (options.mergeMode == 3) {
            for (int offset = 0; offset < rowCount; offset++) {
              CellRef rowRef = rows[offset];
              if (rowRef == null) {
                rowRef = grid.getRowStore().createRow(range.firstRow + offset);
              }
              rowRef.setCustomHeight(false);
            }
          }
        } else {
          // Example: a measured 60 px over rows totalling 45 px leaves 15 px. Mode 3 then gives
          // each of three rows 5 px.
          double extraHeight = height - totalHeight;
          int mode = options.mergeMode;
          if ((mode == 1) || (mode == 2)) {
            int target;
            if (mode == 1) {
              target = 0;
            } else {
              target = rowCount - 1;
            }
            CellRef rowRef = rows[target];
            if (rowRef == null)
            {
              // A missing row is created at the default height plus the extra, turned into points
              // at the current scale.
              grid.setRowHeight(range.firstRow + target, grid.getDefaultRowHeight() + NumberUtil5.ratioToPoints(extraHeight, TextPositions.getScale()));
            }
            else
            {
              rowRef.setHeight(rowRef.getDouble() + NumberUtil5.ratioToPoints(extraHeight, TextPositions.getScale()));
            }
          } else if (mode == 3) {
            // Each row's share is rounded on its own, so the total can differ from the extra: 10
            // px over 3 rows gives 3 px each.
            int share = (int)(extraHeight / (range.lastRow - range.firstRow + 1) + 0.5D);
            for (int offset = 0; offset < rowCount; offset++) {
              CellRef rowRef = rows[offset];
              if (rowRef == null)
              {
                grid.setRowHeight(range.firstRow + offset, grid.getDefaultRowHeight() + NumberUtil5.ratioToPoints(share, TextPositions.getScale()));
              }
              else {
                rowRef.setHeight(rowRef.getDouble() + NumberUtil5.ratioToPoints(share, TextPositions.getScale()));
              }
            }
          }
        }
      }
    }
  }
}
