/*
 * Holds a zero-based column and row inside a table context and moves across it with bound checks,
 * where each row's own cell count limits the columns of that row. Positions come from a layout
 * cell's indexes or from parsing a name of up to two letters and up to five digits. toString
 * prints them back as letters followed by the one-based row.
 */
package app.layout2;

import app.core.NamedValue;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils2;

final class CellReference implements Cloneable {
   private DocumentContext3 sheet;
   private static Pattern2 CELL_PATTERN = new Pattern2("^([A-Z]{1,2})?(\\d{1,5})?$", 66);
   private int column;
   private int row;

   private CellReference(DocumentContext3 sheet, int column, int row) {
      this.sheet = sheet;
      this.column = column;
      this.row = row;
   }

   CellReference(PropertyElement cell) {
      // The column is the cell's index among its siblings, and the row is the index of its parent.
      this(cell.getParentLayoutNode().getParentTable(), cell.getChildIndex(), cell.getParentIndex());
   }

   private Object cloneObject() {
      try {
         // The class implements Cloneable, so the catch only satisfies the checked exception.
         // Object.clone is shallow, so the copy shares the table context.
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   private boolean isValidRow(int row) {
      return row >= 0 && row < this.sheet.getRows().getCount();
   }

   private boolean isValidCell(int row, int column) {
      // Column bounds come from the given row's own style count, so the row has to be validated
      // first.
      return this.isValidRow(row) && column >= 0 && column < this.sheet.getRows().get(row).getStyles().getCount();
   }

   /**
    * Returns null when the name does not match or its digits do not parse. Digits are a one-based
    * row, so '3' yields row 2, and a name made of letters only takes defaultRow as its row.
    */
   static CellReference parse(DocumentContext3 sheet, String name, int defaultRow) {
      RegexMatcher m = CELL_PATTERN.matcher(name);
      if (!m.isFound()) {
         return null;
      } else {
         NamedValue s1 = m.groups().get(1);
         NamedValue s2 = m.groups().get(2);
         if (!s1.isFlag() && !s2.isFlag());
         if (s1.isFlag() && s2.isFlag()) {
            int i = NumberFormatHelper.parseIntDefaultMin(s2.getName());
            if (i != Integer.MIN_VALUE) {
               return new CellReference(sheet, NumberFormatter2.parseFormatCode(s1.getName()), i - 1);
            } else {
               return null;
            }
         } else if (s1.isFlag()) {
            return new CellReference(sheet, NumberFormatter2.parseFormatCode(s1.getName()), defaultRow);
         } else {
            return NumberFormatHelper.parseIntDefaultMin(s2.getName()) != Integer.MIN_VALUE ? new CellReference(sheet, defaultRow, NumberFormatHelper.parseIntTrim(s2.getName()) - 1) : null;
         }
      }
   }

   static boolean sameCell(CellReference cell1, CellReference cell2) {
      // Compares positions only, not the table context.
      return cell1.column == cell2.column && cell1.row == cell2.row;
   }

   final int getColumn() {
      return this.column;
   }

   final int getRow() {
      return this.row;
   }

   final boolean isValid() {
      return this.isValidCell(this.row, this.column);
   }

   final boolean isLastRow() {
      return this.row == this.sheet.getRows().getCount() - 1;
   }

   final boolean isLastColumn() {
      return this.column == this.sheet.getRows().get(this.row).getStyles().getCount() - 1;
   }

   final boolean isFirstRow() {
      return this.row == 0;
   }

   final boolean isFirstColumn() {
      return this.column == 0;
   }

   final PropertyElement getRange() {
      return this.sheet.getCellAt(this.column, this.row);
   }

   final CellReference copy() {
      return (CellReference)this.cloneObject();
   }

   final void resetColumn(int delta) {
      this.column = 0;
   }

   /**
    * A negative column blocks the move. Otherwise the row changes only when the target row exists,
    * and a false result leaves the position untouched.
    */
   final boolean moveRow(int delta) {
      if (this.column < 0) {
         return false;
      } else {
         int nr = this.row + delta;
         boolean valid = this.isValidRow(nr);
         if (valid) {
            this.row = nr;
         }

         return valid;
      }
   }

   /**
    * Works like moveRow, but the target column is checked against the current row's length, and
    * any exception is rethrown unchecked.
    */
   final boolean moveColumn(int delta) {
      try {
         if (this.column < 0) {
            return false;
         }

         int nc = this.column + delta;
         boolean valid = this.isValidCell(this.row, nc);
         if (valid) {
            this.column = nc;
         }

         return valid;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   public final String toString() {
      // Falls back to placeholder text when the column has no letter form. The row is printed
      // one-based.
      return StringUtils2.format("{0}{1}", NumberFormatter2.formatIndex(this.column) != null ? NumberFormatter2.formatIndex(this.column) : "!Invalid column name.", this.row + 1);
   }
}
