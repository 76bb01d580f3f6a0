/*
 * Fits a table's column widths into a given total width. layoutColumns first calls initColumns,
 * which sets each column's working width (columnIndex) to its floor (cellIndex), raises its
 * preferred width (gridStart) to at least that floor, and leaves the signed leftover in
 * remainingSpace along with per-type counts and totals. Positive leftover is then handed out in a
 * fixed order: percent widths, stored widths of absolute columns, auto columns, percent growth,
 * fixed growth, then an even split. Negative leftover is taken back from auto, then fixed, then
 * percent columns. The helpers share these counter fields, which initColumns resets at the start
 * of each layoutColumns call.
 */
package app.layout2;

final class ColumnWidthDistributor {
  /**
   * Signed width still to place: positive means columns may grow, negative means they overflow the
   * total and must shrink. Every helper updates it whenever it changes a width.
   */
  private int remainingSpace;
  
  private int autoCount;
  
  private int fixedCount;
  
  private int percentCount;
  
  /**
   * Sums of the floors and the preferred widths of type 1 columns; growAutoColumns uses both.
   */
  private int autoMinTotal;
  
  private int autoPrefTotal;
  
  /**
   * Sum of preferred widths of type 3 columns; growFixedColumns consumes it as it goes.
   */
  private int fixedTotal;
  
  /**
   * Sum of stored values of type 2 columns; growPercentColumns consumes it, so the 5000 test in
   * layoutColumns sees the total built by initColumns.
   */
  private int percentTotal;
  
  /**
   * Takes an overflow back from percent columns, walking from the last cell, each in proportion to
   * its slack above its floor. Example: remainingSpace -30 with slacks 40 and then 20 on the last
   * cell: the last gives -30*20/60 = -10, leaving -20 against a slack of 40, so the next gives -20
   * and the loop returns at zero. Java division rounds toward zero, so each share is no larger
   * than what is still owed.
   */
  private void shrinkPercentColumns(TableLayout table) {
    int total = 0;
    for (int index = table.getCellCount() - 1; index >= 0; index--) {
      LayoutCounters counters = table.getCell(index);
      if (counters.border.isPercent())
        total += counters.columnIndex - counters.cellIndex; 
    } 
    for (int i = table.getCellCount() - 1; i >= 0 && total > 0; i--) {
      LayoutCounters counters = table.getCell(i);
      if (counters.border.isPercent()) {
        int span = counters.columnIndex;
        int amount = span - counters.cellIndex;
        int share = this.remainingSpace * amount / total;
        counters.columnIndex = span + share;
        this.remainingSpace -= share;
        total -= amount;
        // Stops as soon as the overflow is covered, leaving earlier columns untouched.
        if (this.remainingSpace >= 0)
          return; 
      } 
    } 
  }
  
  /**
   * Same proportional scheme as shrinkPercentColumns, applied to absolute columns.
   */
  private void shrinkFixedColumns(TableLayout table) {
    int total = 0;
    for (int i = table.getCellCount() - 1; i >= 0; i--) {
      LayoutCounters counters = table.getCell(i);
      if (counters.border.isAbsolute())
        total += counters.columnIndex - counters.cellIndex; 
    } 
    for (int index = table.getCellCount() - 1; index >= 0 && total > 0; index--) {
      LayoutCounters counters = table.getCell(index);
      if (counters.border.isAbsolute()) {
        int span = counters.columnIndex;
        int amount = span - counters.cellIndex;
        int share = this.remainingSpace * amount / total;
        counters.columnIndex = span + share;
        this.remainingSpace -= share;
        total -= amount;
        if (this.remainingSpace >= 0)
          return; 
      } 
    } 
  }
  
  /**
   * Same proportional scheme again, applied to auto columns; layoutColumns tries it first.
   */
  private void shrinkAutoColumns(TableLayout table) {
    int total = 0;
    for (int index = table.getCellCount() - 1; index >= 0; index--) {
      LayoutCounters counters = table.getCell(index);
      if (counters.border.isAuto())
        total += counters.columnIndex - counters.cellIndex; 
    } 
    for (int i = table.getCellCount() - 1; i >= 0 && total > 0; i--) {
      LayoutCounters counters = table.getCell(i);
      if (counters.border.isAuto()) {
        int span = counters.columnIndex;
        int amount = span - counters.cellIndex;
        int share = this.remainingSpace * amount / total;
        counters.columnIndex = span + share;
        this.remainingSpace -= share;
        total -= amount;
        if (this.remainingSpace >= 0)
          return; 
      } 
    } 
  }
  
  /**
   * Splits the remaining space over every cell from the last to the first, each taking
   * remainingSpace divided by the number of cells not yet served, so the pool ends at zero.
   * Example: 10 over 3 cells gives 3, then 3, then 4 to the first cell.
   */
  private void distributeSpaceEvenly(TableLayout table) {
    int count = table.getCellCount();
    int index = count;
    for (index--; index >= 0; index--) {
      int space = this.remainingSpace / count;
      this.remainingSpace -= space;
      count--;
      (table.getCell(index)).columnIndex += space;
    } 
  }
  
  /**
   * Hands the leftover to absolute columns in proportion to their preferred widths. Because
   * fixedTotal shrinks by each served column's preference, the last absolute column reached takes
   * whatever rounding left.
   */
  private void growFixedColumns(TableLayout table) {
    for (int i = 0; i < table.getCellCount(); i++) {
      LayoutCounters counters = table.getCell(i);
      if (counters.border.isAbsolute()) {
        int s1 = this.remainingSpace * counters.gridStart / this.fixedTotal;
        this.remainingSpace -= s1;
        this.fixedTotal -= counters.gridStart;
        counters.columnIndex += s1;
      } 
    } 
  }
  
  /**
   * Grows percent columns in proportion to their stored values, first to last. It stops early when
   * the space or the stored-value total runs out; the second check keeps the next division from
   * using a zero total.
   */
  private void growPercentColumns(TableLayout layout) {
    for (int i = 0; i < layout.getCellCount(); i++) {
      LayoutCounters col = layout.getCell(i);
      if (col.border.isPercent()) {
        int growth = this.remainingSpace * col.border.getStoredValue() / this.percentTotal;
        this.remainingSpace -= growth;
        this.percentTotal -= col.border.getStoredValue();
        col.columnIndex += growth;
        if (this.remainingSpace == 0)
          break; 
        if (this.percentTotal == 0)
          break; 
      } 
    } 
  }
  
  /**
   * Auto columns receive absolute widths rather than increments, so their floors, already charged
   * in initColumns, are first added back to the pool. Each column takes its preferred-width share
   * of the pool, but never less than its current width. Example: pool 100 plus floors 50 gives
   * 150, with preferences 60 and 90: the first gets 150*60/150 = 60, the second 90*90/90 = 90.
   */
  private void growAutoColumns(TableLayout layout) {
    int totalPreferredWidth = this.autoPrefTotal;
    this.remainingSpace += this.autoMinTotal;
    for (int i = 0; i < layout.getCellCount(); i++) {
      LayoutCounters column = layout.getCell(i);
      // The zero check keeps the share from dividing by an exhausted preferred total.
      if (column.border.isAuto() && totalPreferredWidth != 0) {
        int rawShare = this.remainingSpace * column.gridStart / totalPreferredWidth;
        int finalSpace = Math.max(column.columnIndex, rawShare);
        this.remainingSpace -= finalSpace;
        totalPreferredWidth -= column.gridStart;
        column.columnIndex = finalSpace;
      } 
    } 
  }
  
  /**
   * Raises each absolute column to its stored value when that value is wider, charging the
   * difference to remainingSpace, which can turn negative here.
   */
  private void shrinkToMaxWidth(TableLayout layout) {
    for (int i = 0; i < layout.getCellCount(); i++) {
      LayoutCounters columnProps = layout.getCell(i);
      if (columnProps.border.isAbsolute() && 
        columnProps.border.getStoredValue() > columnProps.columnIndex) {
        this.remainingSpace += columnProps.columnIndex - columnProps.border.getStoredValue();
        columnProps.columnIndex = columnProps.border.getStoredValue();
      } 
    } 
  }
  
  /**
   * Sets each percent column to getValue() percent of the width left after table.currentRow, but
   * never below its floor, and books the change. Example: 400 available at 25 gives 100; with a
   * floor of 60, remainingSpace drops by 40.
   */
  private void applyPercentWidths(TableLayout layout, int totalWidth) {
    int availableWidth = totalWidth - layout.currentRow;
    for (int i = 0; i < layout.getCellCount(); i++) {
      LayoutCounters col = layout.getCell(i);
      if (col.border.isPercent()) {
        int max = Math.max(col.cellIndex, (int)(availableWidth * col.border.getValue() / 100.0D));
        this.remainingSpace += col.columnIndex - max;
        col.columnIndex = max;
      } 
    } 
  }
  
  private void initColumns(TableLayout table, int totalWidth) {
    this.remainingSpace = totalWidth - table.currentRow;
    this.autoCount = 0;
    this.fixedCount = 0;
    this.percentCount = 0;
    this.autoMinTotal = 0;
    this.autoPrefTotal = 0;
    this.fixedTotal = 0;
    this.percentTotal = 0;
    for (int i = 0; i < table.getCellCount(); i++) {
      LayoutCounters column = table.getCell(i);
      // No preferred width is left below its floor, so later proportional shares start from valid
      // widths.
      column.gridStart = Math.max(column.gridStart, column.cellIndex);
      column.columnIndex = column.cellIndex;
      this.remainingSpace -= column.columnIndex;
      // Other type codes are charged their floor but join none of the counts or totals.
      switch (column.border.getType()) {
        case 3:
          this.fixedCount++;
          this.fixedTotal += column.gridStart;
          break;
        case 1:
          this.autoCount++;
          this.autoMinTotal += column.cellIndex;
          this.autoPrefTotal += column.gridStart;
          break;
        case 2:
          this.percentCount++;
          this.percentTotal += column.border.getStoredValue();
          break;
      } 
    } 
  }
  
  final void layoutColumns(TableLayout table, boolean growPercentColumns, int totalWidth) {
    initColumns(table, totalWidth);
    if (this.remainingSpace > 0 && this.percentCount > 0)
      applyPercentWidths(table, totalWidth); 
    if (this.remainingSpace > 0)
      shrinkToMaxWidth(table); 
    if (this.remainingSpace > 0 && this.autoCount > 0)
      growAutoColumns(table); 
    if (this.remainingSpace > 0 && growPercentColumns && 5000 > this.percentTotal)
      growPercentColumns(table); 
    if (this.remainingSpace > 0 && this.fixedCount > 0)
      growFixedColumns(table); 
    // With at least one cell, the even split brings remainingSpace to zero, so the shrink steps
    // below run only when an earlier step left it negative.
    if (this.remainingSpace > 0)
      distributeSpaceEvenly(table); 
    if (this.remainingSpace < 0)
      shrinkAutoColumns(table); 
    if (this.remainingSpace < 0)
      shrinkFixedColumns(table); 
    if (this.remainingSpace < 0)
      shrinkPercentColumns(table); 
  }
}
