/*
 * Models a grid of rows by cols in which every cell is the same operand, so cell reads, printing
 * and evaluation all go back to that one operand whatever the position. Sub-ranges and splits keep
 * the operand and change only the dimensions. rangeFirst and rangeLast reduce the grid to one row
 * or one column and report the removed dimension through counts[0]. Several size queries answer
 * from the dimensions alone: hasFlag means 1x1, isDefined means one row and isUnit means one
 * column.
 */
package app.layout;

class BoundedType extends GridBase {
   private final int cols;
   private final Operand operand;
   private final int rows;

   BoundedType(Operand operand, int rows, int cols) {
      this.operand = operand;
      this.rows = rows;
      this.cols = cols;
   }

   @Override
   public Operand add(Operand other) {
      // Combining only succeeds with an equal operand, which is returned unchanged; any other
      // operand gives null.
      return this.operand.isEqualTo(other) ? this.operand : null;
   }

   @Override
   public GridBase createSubRange(int firstRow, int rowCount, int firstCol, int colCount) {
      // The start row and column are ignored because every position holds the same operand; a 2x3
      // range of a 10x10 grid is a new 2x3 grid.
      return new BoundedType(this.operand, rowCount, colCount);
   }

   /**
    * In scalar mode with kind 96 the result stands for one cell; otherwise packSize combines the
    * stored rows and cols.
    */
   @Override
   public long countBits(EvalContext context, int kind) {
      // 4294967297L packs one row and one column into a single long
      return context.scalarMode && kind == 96 ? 4294967297L : BaseNode2.packSize(this.rows, this.cols);
   }

   @Override
   public int countOf(EvalContext context, int kind) {
      return 0;
   }

   @Override
   Object computeCell(int row, int col, EvalContext context) {
      // Row and column are unused, so each cell evaluates the operand in the given context.
      return this.operand.valueAt(context);
   }

   @Override
   public Operand getCell(int row, int col) {
      return this.operand;
   }

   @Override
   public Operand getCellAt(int index) {
      return this.operand;
   }

   @Override
   public int getColumnCount() {
      return this.cols;
   }

   @Override
   public Operand getDefaultCell() {
      return this.operand;
   }

   @Override
   public Grid getFactor(EvalContext context, int kind) {
      // A ConstantCursor is chosen in scalar mode with kind 96, or for a 1x1 grid; for example, a
      // 3x1 grid outside scalar mode gets ConstNode(operand, 0, 3, 1).
      return (!context.scalarMode || kind != 96) && (this.rows != 1 || this.cols != 1)
         ? new ConstNode(this.operand, 0, this.rows, this.cols)
         : new ConstantCursor(this.operand, 0);
   }

   @Override
   public int getRowCount() {
      return this.rows;
   }

   @Override
   public Object getValue() {
      return this.operand;
   }

   @Override
   public boolean hasFlag(EvalContext context) {
      return this.rows == 1 && this.cols == 1;
   }

   @Override
   public Operand inverse(EvalContext context) {
      return this.operand.inverse(context);
   }

   @Override
   public boolean isDefined(EvalContext context) {
      return this.rows == 1;
   }

   @Override
   public boolean isUnit(EvalContext context) {
      return this.cols == 1;
   }

   @Override
   protected Object visitCells(ChartSink builder) {
      // The index is set to the row count before rows 0 to rows are filled at cols wide, and the
      // builder's content is the result.
      builder.setIndex(this.rows);
      builder.fillCells(0, this.rows, this.cols);
      return builder.getContent();
   }

   @Override
   void appendCell(int row, int col, StringBuilder out, FormulaPrinter printer) {
      this.operand.appendTo(out, printer);
   }

   @Override
   public boolean isEqualTo(Operand other) {
      // Equality needs another BoundedType with size 0, the same rows and cols, and an equal
      // operand.
      if (other.size() == 0 && other instanceof BoundedType) {
         BoundedType that = (BoundedType)other;
         if (this.rows == that.rows && this.cols == that.cols && this.operand.isEqualTo(that.operand)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public Operand rangeFirst(int[] counts, EvalContext context) {
      // For a 4x3 grid, counts[0] becomes 4 and a 1x3 grid is returned; a one-row grid returns
      // itself.
      counts[0] = this.rows;
      return this.rows == 1 ? this : new BoundedType(this.operand, 1, this.cols);
   }

   @Override
   public Operand rangeLast(int[] counts, EvalContext context) {
      // For a 4x3 grid, counts[0] becomes 3 and a 4x1 grid is returned; a one-column grid reports
      // 1 and returns itself.
      if (this.cols == 1) {
         counts[0] = 1;
         return this;
      } else {
         counts[0] = this.cols;
         return new BoundedType(this.operand, this.rows, 1);
      }
   }

   @Override
   public Operand withIndices(int[] dimensions, EvalContext context, boolean flag) {
      // dimensions must have room for two entries; the bare operand comes back without any grid
      // wrapping.
      dimensions[0] = this.rows;
      dimensions[1] = this.cols;
      return this.operand;
   }
}
