package app.layout2;

import app.core.Color2;
import app.core.Document;
import app.core.Rectangle;

/**
 * Draws the lines BoxBuilder adds besides text: the borders of a table cell (its resolved border
 * per side, as TableCellBox.buildCellDraw gives it) and the vertical rule of a bar tab.
 */
final class CellPainter {
  /** A bar tab rule is a thin black line (points). */
  private static final float BAR_TAB_WIDTH = 0.75F;

  private CellPainter() {
  }

  /**
   * Adds the cell's four borders around the given rectangle: left 1, top 3, right 2, bottom 0, the
   * sides the layout resolved for this cell (own border, else the table's).
   */
  static void addCellBorders(EdgeListBuilder builder, GroupLayer cell, Rectangle rect) {
    builder.addRectangle(rect, TableCellBox.buildCellDraw(cell, 1), TableCellBox.buildCellDraw(cell, 3),
        TableCellBox.buildCellDraw(cell, 2), TableCellBox.buildCellDraw(cell, 0));
  }

  /** Adds the cell's borders around its own rectangle, placed in its row part (LayoutMath3.getCellRect). */
  static void addCell(EdgeListBuilder builder, GroupLayer cell) {
    addCellBorders(builder, cell, LayoutMath3.getCellRect(cell));
  }

  /** The vertical rule of a bar tab, from the start point to the end point. */
  static Document createRangeDrawable(long start, long end) {
    return LineStyleFactory.createSingle(start, end, BAR_TAB_WIDTH, Color2.BLACK);
  }
}
