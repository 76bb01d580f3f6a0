/*
 * Presents a Grid as a range operand for formula evaluation. Sizes, cells and flags are read
 * straight from the wrapped grid: rows come from depth() and columns from length2(). Slicing and
 * indexing return this view, a new view over part of the grid, or a one-cell BoundedType.
 * rangeFirst, rangeLast and withIndices use int arrays both ways, taking an index in and handing
 * the size back, and count negative indices from the end.
 */
package app.layout;

class TiledRegionView extends GridBase {
   private final Grid source;

   public TiledRegionView(Grid source) {
      this.source = source;
   }

   @Override
   public boolean isSingleColumn(EvalContext context) {
      return this.source.isFrozen();
   }

   @Override
   public GridBase createSubRange(int row, int rowCount, int column, int columnCount) {
      // A request that starts at (0, 0) and covers the whole grid returns this view itself.
      if (row != 0 || column != 0 || columnCount != this.source.length2() || rowCount != this.source.depth()) {
         // When the requested rows or columns lie outside the span given by maxValue, endValue,
         // offset and width, the result is the grid's snapshot as a BoundedType of rowCount by
         // columnCount.
         if (row + rowCount <= this.source.maxValue() || row > this.source.endValue() || column + columnCount <= this.source.offset() || column > this.source.width()) {
            return new BoundedType(this.source.snapshot(), rowCount, columnCount);
         } else if (rowCount == 1) {
            return (GridBase)(columnCount == 1
               ? new BoundedType(this.source.valueAt(row, column), 1, 1)
               : new TiledRegionView(this.source.slice(row, column, columnCount)));
         } else {
            return (GridBase)(columnCount == 1
               ? new TiledRegionView(this.source.withShape(column, row, rowCount))
               : new TiledRegionView(this.source.withRegion(row, column, rowCount, columnCount)));
         }
      } else {
         return this;
      }
   }

   @Override
   Object computeCell(int row, int column, EvalContext context) {
      return this.source.valueAt(row, column).valueAt(context);
   }

   @Override
   public int analyzeShape(EvalContext context, int mode) {
      return mode != 96 && !this.source.isLinear() ? 2 : 0;
   }

   // Walks the stored cells in order and reports the gaps between them as filled spans.
   @Override
   protected Object visitCells(ChartSink sink) {
      // The sink is given the row count before any cells.
      sink.setIndex(this.source.depth());
      int columns = this.source.length2();
      // reset rewinds the grid before the walk; each pass of the inner loop then reads the next
      // stored cell's row from stride() and its column from limit().
      this.source.reset();
      int row = 0;

      rows:
      while (true) {
         int column = 0;

         while (this.source.isEmptyRange()) {
            int cellRow = this.source.stride();
            int cellColumn = this.source.limit();
            // The next cell is on a later row: a partly done row is closed with setSpan and the
            // whole rows skipped are filled. At row 0, column 2 of 5 with the next cell on row 3,
            // this calls setSpan(2, 5), then fillCells(1, 3, 5), and sets row to 3.
            if (row < cellRow) {
               if (column > 0) {
                  sink.setSpan(column, columns);
                  if (++row < cellRow) {
                     sink.fillCells(row, cellRow, columns);
                     row = cellRow;
                  }
               } else {
                  sink.fillCells(row, cellRow, columns);
                  row = cellRow;
               }

               column = cellColumn;
            } else if (column >= cellColumn) {
               if (column == 0) {
                  sink.setRange(cellRow, columns);
               }
            } else {
               sink.setSpan(column, cellColumn);
               column = cellColumn;
            }

            sink.setNode(column, this.source.values());
            // Filling the last column moves on to the next row and restarts the walk from column
            // 0.
            if (++column == columns) {
               ++row;
               continue rows;
            }
         }

         // After the last stored cell, any rows left up to depth() are reported in the same way as
         // in the loop.
         if (row < this.source.depth()) {
            if (column > 0) {
               sink.setSpan(column, columns);
               ++row;
               if (row < this.source.depth()) {
                  sink.fillCells(row, this.source.depth(), columns);
               }
            } else {
               sink.fillCells(row, this.source.depth(), columns);
            }
         }

         return sink.getContent();
      }
   }

   @Override
   void appendCell(int row, int column, StringBuilder builder, FormulaPrinter printer) {
      this.source.valueAt(row, column).appendTo(builder, printer);
   }

   @Override
   public Operand getCell(int row, int column) {
      return this.source.valueAt(row, column);
   }

   @Override
   public int getRowCount() {
      return this.source.depth();
   }

   @Override
   public int getColumnCount() {
      return this.source.length2();
   }

   @Override
   public boolean isSingleRow(EvalContext context) {
      return this.source.isClosed();
   }

   @Override
   public Operand getDefaultCell() {
      return this.source.snapshot();
   }

   @Override
   public Object getValue() {
      return this.source;
   }

   @Override
   public Operand rangeFirst(int[] index, EvalContext context) {
      // A one-row grid returns itself and reports 1 through index[0].
      if (this.source.depth() == 1) {
         index[0] = 1;
         return this;
      } else {
         // index[0] brings in the wanted row and carries out the row count; a negative row counts
         // back, so -1 with depth 4 picks row 3.
         int position = index[0];
         index[0] = this.source.depth();
         if (position < 0) {
            position += index[0];
         }

         // For a frozen grid the row becomes a one-cell BoundedType from rowAt; otherwise it
         // becomes a view over childAt.
         return (Operand)(this.source.isFrozen()
            ? new BoundedType(this.source.rowAt(position), 1, 1)
            : new TiledRegionView(this.source.childAt(position)));
      }
   }

   @Override
   public boolean isSingleCell(EvalContext context) {
      return this.source.isLinear();
   }

   @Override
   public Operand getFirstValue(EvalContext context) {
      // Only the top-left cell is evaluated.
      return this.source.valueAt(0, 0).evaluateValue(context);
   }

   @Override
   public boolean isEqualTo(Operand other) {
      // Views are equal when they wrap the very same value object, so two views over one grid
      // compare equal.
      return this.getValue() == other.getValue();
   }

   @Override
   public Operand rangeLast(int[] index, EvalContext context) {
      if (this.source.length2() == 1) {
         index[0] = 1;
         return this;
      } else {
         // Mirrors rangeFirst over columns, with length2() in place of depth() and isClosed
         // choosing between a one-cell result and a view over subset.
         int position = index[0];
         index[0] = this.source.length2();
         if (position < 0) {
            position += index[0];
         }

         return (Operand)(this.source.isClosed() ? new BoundedType(this.source.rowAt(position), 1, 1) : new TiledRegionView(this.source.subset(position)));
      }
   }

   @Override
   public Operand add(Operand other) {
      // Yields this view for an equal operand, otherwise null.
      return (Operand)(this.isEqualTo(other) ? this : null);
   }

   @Override
   public Grid toGrid(EvalContext context, int mode) {
      // Array mode with mode 96 wraps the view in a ConstantCursor; every other case asks the grid
      // for withFormat.
      return (Grid)(context.arrayMode && mode == 96 ? new ConstantCursor(this) : this.source.withFormat(context));
   }

   @Override
   public long countBits(EvalContext context, int mode) {
      // 4294967297L packs one row and one column
      return context.arrayMode && mode == 96 ? 4294967297L : BaseNode2.packSize(this.source.depth(), this.source.length2());
   }

   @Override
   public Operand withIndices(int[] index, EvalContext context, boolean flag) {
      // Both entries are in-out: row and column go in, while depth and length2 come out and serve
      // as the base for negative values; row -1 and column -2 on a 4 by 3 grid read valueAt(3, 1).
      int row = index[0];
      int column = index[1];
      index[0] = this.source.depth();
      index[1] = this.source.length2();
      if (row < 0) {
         row += index[0];
      }

      int resolvedColumn = column;
      if (column < 0) {
         resolvedColumn = column + index[1];
      }

      return this.source.valueAt(row, resolvedColumn);
   }
}
