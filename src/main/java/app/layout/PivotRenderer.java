/*
 * Lays out a pivot table by turning axis item trees into int[] row records and writing header
 * labels and styles into a cell grid. emitLevel recurses down one axis and threads a single shared
 * int[] through every call: slot 0 holds a level value, slot 1 a type code, slot 2 the number of
 * levels filled, slot 3 flag bits, and slot 4 onward one item index per level, so each addRow sees
 * what the enclosing levels left there. renderCells writes column-header records, and applyRules
 * prunes an axis by auto-show and filter rules. Smaller helpers size a cell range, roll sums of
 * empty levels up from the level below, and find a single-column header rule. Settings such as
 * mode, firstRowLevel, colDims, rowCount and colCount are read from fields, so they must be set
 * before these methods run.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

class PivotRenderer {
   static boolean globalFlag;
   /**
    * Holds int[] row records; emitLevel reads slot 1 of the last entry so that a type-14 row never
    * follows another, and adds no such row while this is null or empty.
    */
   private ArrayList pending;
   private ArrayList extraRows;
   ArrayList rowHeaders;
   ArrayList colHeaders;
   ArrayList auxRows;
   int[][] rowMatrix;
   int[][] colMatrix;
   PivotItemNode rootAxis;
   /**
    * Passed as the cell list of the closing total row in emitLevel, and its size is the base that
    * percentage limits in applyRules are scaled against.
    */
   ArrayList boxes;
   int[][] cellMatrix;
   private boolean[] levelFlags;
   /**
    * Chooses the renderCells branch: false writes only data-field names down one column, true
    * writes every column-header record.
    */
   boolean compact;
   boolean compactColumns;
   /**
    * Compared with an axis level (1 for rows, 2 for columns in emitLevel); on the matching axis,
    * data fields expand into their own rows and the total row goes through walkNodes.
    */
   int mode = 0;
   /**
    * Position of the data-field level in a record: emitLevel writes each data-field index at slot
    * firstRowLevel + 4, and renderCells prints a field name at this position.
    */
   int firstRowLevel = 0;
   private boolean[] visibleLevels = null;
   private boolean prepared = false;
   private boolean modified = false;
   int offset = 0;
   /**
    * Level counts of the row and column axes; the last child at each level fills its slot and all
    * deeper slots with 32767 up to this limit.
    */
   int rowCount = 0;
   int colCount = 0;
   /**
    * Number of data fields; sort-field indexes, rule targets and the per-field loops in emitLevel
    * and renderCells stay below it, and zero makes renderCells write a single Total cell.
    */
   int colDims = 0;
   /**
    * Drives buildRegion; zero or less yields an empty range.
    */
   int cellTotal = 0;
   private String title = "";
   private String selection = "";
   private boolean finished = false;
   private Snapshot rowSnapshot = null;
   private Snapshot colSnapshot = null;
   SheetView targetView = null;
   PivotContext context;
   SheetView sheetView;
   CellGrid grid;
   PivotEngine engine;

   /**
    * Pairs a map with a score matrix; both getters return the stored references, so callers share
    * them with the snapshot rather than receiving copies.
    */
   private class Snapshot {
      private HashMap map1;
      private double[][] scores;

      Snapshot(
         HashMap map,
         HashMap otherMap,
         double[][] scores
      ) {
         this.map1 = map;
         this.scores = scores;
      }


      HashMap getMap() {
         return this.map1;
      }

      double[][] getValues() {
         return this.scores;
      }
   }

   // Walks one level of the axis tree and appends the rows it produces.
   private void emitLevel(
      PivotItemNode axis,
      ElementSource source,
      int[] row,
      int level,
      boolean nested,
      EvalContext ctx
   ) {
      // Runs on every call, recursive ones included, so the engine cache is empty at the start of
      // each level's walk.
      this.engine.cache.clear();
      PivotField field = source.at(level);
      boolean spacer = field.isDataLayoutField();
      int count = source.getCount();
      // Sorting comes before the loop so children are visited, and rows emitted, in value order; a
      // data-layout field or a sort index outside 0..colDims-1 keeps the existing order.
      if (!spacer && field.isSorted() && field.getSortFieldIndex() >= 0 && field.getSortFieldIndex() < this.colDims) {
         this.sortRowsByValue(axis, source, level, ctx);
      }

      int size = axis.children.size();

      // row is one array shared with the caller and every recursive call: each child overwrites
      // its own slot and deeper ones, and addRow gets the array as it stands, so the order of
      // writes below decides what each record holds.
      for (int index = 0; index < size; index++) {
         PivotItemNode child = (PivotItemNode)axis.children.get(index);
         // Children for which hasUnresolvedChoice holds are skipped outright and write nothing
         // into row.
         if (!this.hasUnresolvedChoice(child, source.getLevel())) {
            row[level + 4] = child.index;
            if (spacer) {
               // For a data-layout level the child's item index is packed into row[3] shifted left
               // one bit, so index 3 ORs in 6; without wide support an index above 255 also puts
               // index/256 from bit 16 up, so 300 adds 1 << 16.
               row[3] |= child.item.getIndex() << 1;
               if (child.item.getIndex() > 255 && !this.context.supportsWide()) {
                  row[3] |= child.item.getIndex() / 256 << 16;
               }
            }

            int next = level + 1;
            // Deepest level of the axis: one record per child, then slot 0 is reset to this level
            // for the next sibling.
            if (next == source.getCount()) {
               row[2] = next;
               this.addRow(row, child.rows);
               row[0] = level;
            } else if (child.item.isLeaf()) {
               row[2] = next;

               for (int pos = next; pos < count; pos++) {
                  row[pos + 4] = 32767;
               }

               // On the mode axis and above the data-field level, a leaf gets one row per data
               // field: an outline field emits the item row plus colDims rows (4 rows for 3
               // fields), otherwise the item row itself carries field 0 and rows follow for fields
               // 1 to colDims-1 (3 rows).
               if (this.mode == source.getLevel() && level < this.firstRowLevel) {
                  if (field.isOutline()) {
                     this.addRow(row, child.rows);
                     row[2] = this.firstRowLevel + 1;
                     row[0] = this.firstRowLevel;

                     for (int dim = 0; dim < this.colDims; dim++) {
                        row[3] |= dim << 1;
                        if (dim > 255 && !this.context.supportsWide()) {
                           row[3] |= dim / 256 << 16;
                        }

                        row[this.firstRowLevel + 4] = dim;
                        this.addRow(row, child.rows);
                        // 0xfe01 keeps bit 0 and bits 9 to 15 and clears bits 1 to 8 and
                        // everything from bit 16 up, removing the field index packed just above
                        // before the next one is ORed in.
                        row[3] &= 0xfe01;
                     }
                  } else {
                     row[this.firstRowLevel + 4] = 0;
                     this.addRow(row, child.rows);
                     row[2] = this.firstRowLevel + 1;
                     row[0] = this.firstRowLevel;

                     for (int dim = 1; dim < this.colDims; dim++) {
                        row[3] |= dim << 1;
                        if (dim > 255 && !this.context.supportsWide()) {
                           row[3] |= dim / 256 << 16;
                        }

                        row[this.firstRowLevel + 4] = dim;
                        this.addRow(row, child.rows);
                        row[3] &= 0xfe01;
                     }
                  }

                  row[0] = level;
               } else {
                  // Slot 0 may only move down to this level here, never up, before the row is
                  // added.
                  if (level < row[0]) {
                     row[0] = level;
                  }

                  this.addRow(row, child.rows);
                  row[0] = level;
               }
            } else {
               ArrayList cells = null;
               boolean rowAdded = false;
               if (spacer) {
                  // In mode 1 a data-layout level that is not the last gets its own row with no
                  // cells, and slot 0 is raised by one for the rows its children emit.
                  if (level != count - 1 && this.mode == 1) {
                     row[0] = level;
                     row[2] = next;
                     this.addRow(row, null);
                     row[0]++;
                  }

                  this.emitLevel(child, source, row, next, nested, ctx);
                  // Only mode 2 restores slot 0 after the children; in other modes the value left
                  // by the recursion carries into the next sibling.
                  if (this.mode == 2) {
                     row[0] = level;
                  }
               } else {
                  // On the row axis, the first group-start field after one that is not a group
                  // start emits its row before its children and moves slot 0 one level deeper;
                  // only non-first children reset slot 0 to this level first.
                  if (source.getLevel() == 1) {
                     if (level > 0
                        && !source.at(level - 1).isGroupStart()
                        && source.at(level).isGroupStart()) {
                        if (index == 0) {
                           row[2] = next;
                           this.addRow(row, child.rows);
                           row[0] = next;
                        } else {
                           row[0] = level;
                           row[2] = next;
                           this.addRow(row, child.rows);
                           row[0] = next;
                        }
                     } else if (field.isOutline()) {
                        // An outline field emits its own header row with deeper slots filled; the
                        // child's cells are attached only when subtotals sit at the top, otherwise
                        // null is passed and the closedNext case below calls walkChild after the
                        // children.
                        rowAdded = true;
                        row[0] = level;
                        row[2] = next;

                        for (int pos = next; pos < count; pos++) {
                           row[pos + 4] = 32767;
                        }

                        if (field.isSubtotalsAtTop()) {
                           cells = child.rows;
                        }

                        this.addRow(row, cells);
                        row[0]++;
                     } else if (child.children.size() > 0 && index > 0) {
                        row[0] = level;
                        rowAdded = false;
                     }
                  }

                  this.emitLevel(child, source, row, next, nested, ctx);
                  // Raises slot 0 after the first child of an outline field when this call emitted
                  // no header row for it, so later siblings start one level deeper.
                  if (index == 0 && !rowAdded && field.isOutline()) {
                     row[0]++;
                  }

                  // After a non-leaf child's own children, walkChild runs when any flag below
                  // holds; each flag needs a next position inside the axis that is not a
                  // data-layout field, except filterPending, which depends on the context filter
                  // sitting later on this axis.
                  if (child.children.size() > 0) {
                     boolean filterPending = false;
                     // With 4 levels and the filter at position 3, the last one, fields at
                     // positions 0 and 1 qualify but 2 does not; with the filter at position 2,
                     // positions 0 and 1 qualify.
                     if (((!nested || nested && count > 2 && !field.isTotal())
                           && this.context.getFilter() != null
                           && source.getLevel() == this.context.getFilter().axis
                           && field.getPosition() < this.context.getFilter().getPosition())
                        && (this.context.getFilter().getPosition() != count - 1 || this.context.getFilter().getPosition() == count - 1 && field.getPosition() < count - 2)) {
                        filterPending = true;
                     }

                     boolean plainNext = false;
                     if (!field.isOutline()
                        && !field.isTotal()
                        && field.getPosition() + 1 < source.getCount()
                        && !source.at(field.getPosition() + 1).isDataLayoutField()) {
                        plainNext = true;
                     }

                     boolean closedNext = false;
                     if (field.isOutline()
                        && !field.isSubtotalsAtTop()
                        && field.getPosition() + 1 < source.getCount()
                        && !source.at(field.getPosition() + 1).isDataLayoutField()) {
                        closedNext = true;
                     }

                     // The column axis also accepts visibleNext and forces slots 1 and 2 to 1
                     // before walkChild; the row axis passes row as it stands.
                     if (source.getLevel() == 2) {
                        boolean visibleNext = (!nested || nested && count > 2 && !field.isTotal()) && field.getPosition() + 1 < count && !source.at(field.getPosition() + 1).isDataLayoutField();
                        if (visibleNext || filterPending || plainNext || closedNext) {
                           row[0] = level;
                           row[1] = 1;
                           row[2] = 1;
                           this.walkChild(row, level, source, field, child.rows);
                        }

                        if (nested) {
                           row[0] = level;
                        }
                     } else if (filterPending || plainNext || closedNext) {
                        row[0] = level;
                        this.walkChild(row, level, source, field, child.rows);
                     }
                  }
               }
            }

            if (spacer) {
               row[3] &= 0xfe01;
            }

            // After each child on the row axis, a field with blank rows that is not the deepest
            // level appends a type-14 row and then restores slot 1; nothing is added while pending
            // is null or empty or when its last record already has type 14.
            if (!field.isDataLayoutField()
               && field.insertsBlankRows()
               && source.getLevel() == 1
               && level != source.getCount() - 1
               && this.pending != null
               && this.pending.size() > 0
               && ((int[])this.pending.get(this.pending.size() - 1))[1] != 14) {
               int savedType = row[1];
               row[1] = 14;
               this.addRow(row, child.rows);
               row[1] = savedType;
            }

            // After the last child, slots from this level up to the axis limit are filled with
            // 32767, so the caller's next record does not carry this level's last indexes.
            if (index == size - 1) {
               int limit = source.getLevel() == 2 ? this.colCount : this.rowCount;

               for (int pos = level; pos < limit; pos++) {
                  row[pos + 4] = 32767;
               }
            }
         }
      }

      row[0] = level;
      // Only the outermost call closes the axis: optional trailing roots first, then the total
      // row.
      if (level == 0) {
         if (this.isTrailingOptional(source)) {
            this.walkRoots(row, source, axis);
         }

         // An axis holding a single field whose code is -2 or 65534 ends here, with no total row.
         if (this.colCount == 1
               && (this.context.getColumns().at(0).code == -2 || this.context.getColumns().at(0).code == 65534)
               && source.getLevel() == 2
            || this.rowCount == 1
               && (this.context.getRows().at(0).code == -2 || this.context.getRows().at(0).code == 65534)
               && source.getLevel() == 1) {
            return;
         }

         if (this.context.hasColumnRule() && source.getLevel() == 2 || this.context.hasRowRule() && source.getLevel() == 1) {
            // On the outer row source a type-14 row goes before the total, under the same
            // no-repeat rule as above.
            if (source.isOuter()
               && source.getLevel() == 1
               && this.pending != null
               && this.pending.size() > 0
               && ((int[])this.pending.get(this.pending.size() - 1))[1] != 14) {
               int savedType = row[1];
               row[1] = 14;
               this.addRow(row, this.boxes);
               row[1] = savedType;
            }

            // Bit 0 of row[3] is set when the context filter lies on this source's axis; since it
            // is ORed in, a bit already set stays set.
            if (
               this.context.getFilter() != null && this.context.getFilter().axis == 1 && source.axisLevel == 1
                  || this.context.getFilter() != null && this.context.getFilter().axis == 2 && source.axisLevel == 2
            ) {
               row[3] |= 1;
            }

            // The total record: slot 0 is 0, type 13, one level filled, extra flag bits ORed into
            // row[3], item 0 at the first level and 32767 in every deeper slot; on the mode axis
            // walkNodes expands it, otherwise it is added once with boxes as cells.
            row[0] = 0;
            row[1] = 13;
            row[2] = 1;
            row[3] |= 2560;
            row[4] = 0;

            for (int pos = 1; pos < count; pos++) {
               row[pos + 4] = 32767;
            }

            if (this.mode == source.getLevel()) {
               this.walkNodes(row, level);
            } else {
               this.addRow(row, this.boxes);
            }
         }
      }
   }

   private void renderCells(int startCol, int startRow) {
      // Non-compact output is one column at startCol: a Total cell when there are no data fields,
      // else one data-field name per row from startRow down, so 3 fields fill startRow to startRow
      // + 2.
      if (!this.compact) {
         if (this.colDims == 0) {
            Cell cell = this.grid.getCell(startCol, startRow, false);
            cell.setText("Total");
            this.writeCell(cell);
         } else {
            for (int dim = 0; dim < this.colDims; dim++) {
               Cell cell = this.grid.getCell(startCol, startRow + dim, false);
               cell.setText(this.context.getFields().at(dim).getName());
               this.writeCell(cell);
            }
         }
      } else {
         // Compact output writes one grid row per colHeaders record, at startRow + index, in list
         // order.
         int size = this.colHeaders.size();

         for (int index = 0; index < size; index++) {
            DataRecord record = (DataRecord)this.colHeaders.get(index);
            // Label positions below labelCount copy the cell from the row above when that column
            // repeats labels; the startRow + index - 1 >= 0 check stops the first grid row from
            // reading row -1.
            if (record.labelCount > 0) {
               for (int pos = 0; pos < record.labelCount; pos++) {
                  if (this.context.getColumns().at(pos).repeatLabel && startRow + index - 1 >= 0) {
                     this.grid.getCell(startCol + pos, startRow + index, false).copyFrom(this.grid.getCell(startCol + pos, startRow + index - 1, false));
                  }
               }
            }

            int labels = record.labelCount;
            // Records split into linked, blank and plain, each with a rollup variant; in every
            // case columns outside the written labels take their style from styleAt, and a null
            // style leaves the cell untouched.
            if (record.isRollup()) {
               if (record.isLinked()) {
                  if (record.labelCount > 0) {
                     for (int pos = 0; pos < record.labelCount; pos++) {
                        CellStyle2 style = this.styleAt(startCol + pos, startRow + index);
                        if (style != null) {
                           this.applyStyle(this.grid.getCell(startCol + pos, startRow + index, false), style);
                        }
                     }
                  }

                  // A linked rollup writes a single label at position labelCount, looked up by the
                  // record's id there.
                  Choice choice = this.context.getColumns().at(labels).getDetails().lookup(record.ids[labels]);
                  Object label = this.labelOf(choice);
                  Cell cell = this.grid.getCell(startCol + labels, startRow + index, false);
                  CellStyle2 labelStyle = this.buildLabel(this.context.getColumns().at(labels), choice);
                  // Value and style are set only for dates or when the label style has a number
                  // format or non-zero alignment; the text below is then built from
                  // cell.getValue() instead of the raw label.
                  if (label instanceof CalendarDate || !labelStyle.getNumberFormat().equals("") || labelStyle.getHorizontalAlignment() != 0) {
                     cell.setValue(label);
                     cell.setStyle(labelStyle);
                     label = cell.getValue();
                  }

                  // Above the data-field level the field name follows the label after a space; at
                  // or below it the record's formatLabel text is appended.
                  cell.setText(
                     label
                        + (
                           record.labelCount < this.firstRowLevel
                              ? " " + this.context.getFields().at(record.getFieldIndex()).getName()
                              : record.formatLabel(this.engine)
                        )
                  );
                  this.writeCell(cell);
                  if (startCol + labels + 1 < this.context.maxCols) {
                     for (int col = startCol + labels + 1; col < this.context.maxCols; col++) {
                        CellStyle2 style = this.styleAt(col, startRow + index);
                        if (style != null) {
                           this.applyStyle(this.grid.getCell(col, startRow + index, false), style);
                        }
                     }
                  }
               } else if (record.isBlank()) {
                  Cell cell = this.grid.getCell(startCol, startRow + index, false);
                  // A blank rollup shows the default label when there is no filter, otherwise the
                  // stored selection followed by the data-field name.
                  cell.setText(
                     this.context.getFilter() == null
                        ? this.context.getDefaultLabel()
                        : this.selection + " " + this.context.getFields().at(record.getFieldIndex()).getName()
                  );
                  this.writeCell(cell);

                  for (int col = startCol + 1; col < this.context.maxCols; col++) {
                     CellStyle2 style = this.styleAt(col, startRow + index);
                     if (style != null) {
                        this.applyStyle(this.grid.getCell(col, startRow + index, false), style);
                     }
                  }
               } else {
                  if (record.labelCount > 0) {
                     for (int pos = 0; pos < record.labelCount; pos++) {
                        CellStyle2 style = this.styleAt(startCol + pos, startRow + index);
                        if (style != null) {
                           this.applyStyle(this.grid.getCell(startCol + pos, startRow + index, false), style);
                        }
                     }
                  }

                  // Styles cover columns from startCol + total to maxCols; the loop below writes
                  // positions labelCount to total - 1, printing the data-field name at
                  // firstRowLevel and a looked-up label elsewhere.
                  if (record.total + startCol < this.context.maxCols) {
                     for (int col = startCol + record.total; col < this.context.maxCols; col++) {
                        CellStyle2 style = this.styleAt(col, startRow + index);
                        if (style != null) {
                           this.applyStyle(this.grid.getCell(col, startRow + index, false), style);
                        }
                     }
                  }

                  for (int pos = record.labelCount; pos < record.total; pos++) {
                     Cell cell;
                     if (pos == this.firstRowLevel) {
                        int fieldIndex = record.getFieldIndex();
                        cell = this.grid.getCell(startCol + pos, startRow + index, false);
                        cell.setText(this.context.getFields().at(fieldIndex).getName());
                     } else {
                        int id = record.ids[pos];
                        Choice choice = this.context.getColumns().at(pos).getDetails().lookup(id);
                        cell = this.grid.getCell(startCol + pos, startRow + index, false);
                        Object label = this.labelOf(choice);
                        // Here the value is always set, and the label style only for dates, number
                        // formats or alignment.
                        cell.setValue(label);
                        CellStyle2 labelStyle = this.buildLabel(this.context.getColumns().at(pos), choice);
                        if (label instanceof CalendarDate || !labelStyle.getNumberFormat().equals("") || labelStyle.getHorizontalAlignment() != 0) {
                           cell.setStyle(labelStyle);
                        }
                     }

                     this.writeCell(cell);
                  }
               }
            } else if (record.isLinked()) {
               if (record.labelCount > 0) {
                  for (int pos = 0; pos < record.labelCount; pos++) {
                     CellStyle2 style = this.styleAt(startCol + pos, startRow + index);
                     if (style != null) {
                        this.applyStyle(this.grid.getCell(startCol + pos, startRow + index, false), style);
                     }
                  }
               }

               Choice choice = this.context.getColumns().at(labels).getDetails().lookup(record.ids[labels]);
               Object label = this.labelOf(choice);
               Cell cell = this.grid.getCell(startCol + labels, startRow + index, false);
               CellStyle2 labelStyle = this.buildLabel(this.context.getColumns().at(labels), choice);
               if (label instanceof CalendarDate || !labelStyle.getNumberFormat().equals("") || labelStyle.getHorizontalAlignment() != 0) {
                  cell.setValue(label);
                  cell.setStyle(labelStyle);
                  label = cell.getValue();
               }

               cell.setText(label + record.formatLabel(this.engine));
               this.writeCell(cell);
               if (startCol + labels + 1 < this.context.maxCols) {
                  for (int col = startCol + labels + 1; col < this.context.maxCols; col++) {
                     CellStyle2 style = this.styleAt(col, startRow + index);
                     if (style != null) {
                        this.applyStyle(this.grid.getCell(col, startRow + index, false), style);
                     }
                  }
               }
            } else if (record.isBlank()) {
               if (record.labelCount > 0) {
                  for (int pos = 0; pos < record.labelCount; pos++) {
                     CellStyle2 style = this.styleAt(startCol + pos, startRow + index);
                     if (style != null) {
                        this.applyStyle(this.grid.getCell(startCol + pos, startRow + index, false), style);
                     }
                  }
               }

               Cell cell = this.grid.getCell(startCol + labels, startRow + index, false);
               cell.setText(this.context.getDefaultLabel());
               this.writeCell(cell);
               if (startCol + labels + 1 < this.context.maxCols) {
                  for (int col = startCol + labels + 1; col < this.context.maxCols; col++) {
                     CellStyle2 style = this.styleAt(col, startRow + index);
                     if (style != null) {
                        this.applyStyle(this.grid.getCell(col, startRow + index, false), style);
                     }
                  }
               }
            } else {
               if (record.labelCount > 0) {
                  for (int pos = 0; pos < record.labelCount; pos++) {
                     CellStyle2 style = this.styleAt(startCol + pos, startRow + index);
                     if (style != null) {
                        this.applyStyle(this.grid.getCell(startCol + pos, startRow + index, false), style);
                     }
                  }
               }

               if (record.total + startCol < this.context.maxCols) {
                  for (int col = startCol + record.total; col < this.context.maxCols; col++) {
                     CellStyle2 style = this.styleAt(col, startRow + index);
                     if (style != null) {
                        this.applyStyle(this.grid.getCell(col, startRow + index, false), style);
                     }
                  }
               }

               for (int pos = record.labelCount; pos < record.total; pos++) {
                  int id = record.ids[pos];
                  Choice choice = this.context.getColumns().at(pos).getDetails().lookup(id);
                  Cell cell = this.grid.getCell(startCol + pos, startRow + index, false);
                  Object label = this.labelOf(choice);
                  cell.setValue(label);
                  CellStyle2 labelStyle = this.buildLabel(this.context.getColumns().at(pos), choice);
                  if (label instanceof CalendarDate || !labelStyle.getNumberFormat().equals("") || labelStyle.getHorizontalAlignment() != 0) {
                     cell.setStyle(labelStyle);
                  }

                  this.writeCell(cell);
               }
            }
         }
      }
   }

   private void applyRules(PivotItemNode axis, EvalContext ctx, PivotField field) {
      // Auto-show runs before the filter rules; a negative auto-show field index skips it.
      if (field.isAutoShow()) {
         int fieldIndex = field.getAutoShowField();
         if (fieldIndex >= 0) {
            this.pruneUnmatched(this.context.getFields().at(fieldIndex), axis, field.isAscending(), field.getAutoShowCount(), ctx);
         }
      }

      if (this.context.getFilters() != null && this.context.getFilters().getCount() > 0) {
         int count = this.context.getFilters().getCount();

         for (int index = 0; index < count; index++) {
            RuleEntry rule = this.context.getFilters().get(index);
            int fieldId = rule.fieldIndex;
            int target = rule.getSpan();
            // Rules whose target lies outside 0..colDims-1, and every rule when colDims is 0, are
            // ignored.
            if (this.colDims != 0 && target >= 0 && target < this.colDims) {
               PivotField targetField = this.context.getFields().at(target);
               ColorRef spec = rule.getSpec();
               // Rule kinds 14 and 43 prune to a top count read from the first attribute of type 5
               // only; the break stops the scan there.
               if (fieldId == field.getIndex() && (rule.kind == 14 || rule.kind == 43)) {
                  CondModel model = spec.writer;
                  int attrCount = model.getCount();

                  for (int pos = 0; pos < attrCount; pos++) {
                     CellAttributes attributes = model.getCell(pos);
                     if (attributes.getType() == 5) {
                        StyleState2 state = (StyleState2)attributes.getValue();
                        boolean enabled = state.isEnabled();
                        boolean percent = state.isVisible();
                        int limit = state.getLevel();
                        // A percentage limit is taken of boxes.size() by integer division and
                        // raised to at least 1: 10 percent of 25 gives 2, 3 percent of 20 gives 0
                        // and so becomes 1.
                        if (percent) {
                           limit = limit * this.boxes.size() / 100;
                           if (limit == 0) {
                              limit = 1;
                           }
                        }

                        this.pruneUnmatched(targetField, axis, enabled, limit, ctx);
                        break;
                     }
                  }
               } else if (CellFormatter.isValueRule(rule.kind) && fieldId == field.getIndex()) {
                  // Other value rules on this field drop empty items for the target field.
                  this.removeEmptyItems(targetField, axis, spec, ctx);
               }
            }
         }
      }
   }

   private CellRange buildRegion() {
      CellRange region = new CellRange();
      // getSpanCount() divides cellTotal, so it must be non-zero whenever cellTotal is positive.
      if (this.cellTotal > 0) {
         boolean hasRemainder = this.cellTotal % this.context.getSpanCount() != 0;
         int spans = this.cellTotal / this.context.getSpanCount();
         // Mode 0 places spans side by side, three columns each: with span count 3, cellTotal 7
         // gives 2 spans plus a remainder, so lastColumn is firstRow + 2 + 3 + 2 = firstRow + 7;
         // cellTotal 6 gives firstRow + 4; cellTotal 3 or less gives firstRow + 1.
         if (this.context.getMode() == 0) {
            region.firstRow = this.context.lastRow - this.context.getSpanCount() - 1;
            region.lastRow = this.context.lastRow - 1 - 1;
            region.firstColumn = this.context.firstRow;
            if (spans > 1 || spans == 1 && hasRemainder) {
               region.lastColumn = this.context.firstRow + 2 + (spans - 1) * 3;
               region.lastColumn += hasRemainder ? 2 : -1;
            } else {
               region.lastColumn = this.context.firstRow + 1;
            }
         } else {
            // Other modes stack spans as rows, one more for a remainder, so span count 3 and
            // cellTotal 7 start at lastRow - 4; the last column sits at firstRow + 3 * span count
            // - 2, for example firstRow + 7 for 3.
            region.firstRow = this.context.lastRow - 1 - spans;
            region.firstRow += hasRemainder ? -1 : 0;
            region.lastRow = this.context.lastRow - 1 - 1;
            region.firstColumn = this.context.firstRow;
            region.lastColumn = this.context.firstRow + 2 + (this.context.getSpanCount() - 1) * 3 - 1;
         }
      }

      return region;
   }

   // Fills empty levels, from the deepest one upwards, with the sums of the level below.
   private void propagateEmptyRows(HashMap levels, HashMap labels, ElementSource source) {
      // levels and labels are keyed by Integer level 0..size-1; each level of levels maps a
      // '#'-separated key to a double[] of sums, and labels holds names under the same keys.
      int size = levels.size();

      int level;
      // find the deepest level that has no entries
      for (level = size - 1; level >= 0 && ((HashMap)levels.get(level)).size() != 0; level--) {
      }

      // If every level has entries the scan ends at -1 and nothing changes; otherwise levels are
      // visited upward from the empty one, and non-empty levels keep their values.
      if (level >= 0) {
         while (level >= 0) {
            HashMap values = (HashMap)levels.get(level);
            if (values.size() <= 0) {
               HashMap names = (HashMap)labels.get(level);
               PivotField field = source.at(level);
               boolean splitKeys = false;
               // Split keys need a non-null context filter whenever colDims exceeds 1; they apply
               // when the next field is the data-layout field and the filter sits at the last
               // position.
               if (this.colDims > 1
                  && source.axisLevel == this.context.getFilter().axis
                  && field.getPosition() + 1 < source.getCount()
                  && source.at(field.getPosition() + 1).isDataLayoutField()
                  && this.context.getFilter().getPosition() == source.getCount() - 1) {
                  splitKeys = true;
               }

               // The deepest level has no level below, so an empty deepest level stays empty; a
               // level filled here becomes the source for an empty level above it.
               if (level + 1 < size) {
                  HashMap childValues = (HashMap)levels.get(level + 1);
                  HashMap childNames = (HashMap)labels.get(level + 1);

                  for (String key : (Set<String>)childValues.keySet()) {
                     int separator = key.lastIndexOf("#");
                     // The parent key drops the last '#' segment, so 'a#b#c' and 'a#b#d' both add
                     // into 'a#b'; every child key must contain '#', since -1 from lastIndexOf
                     // makes substring throw.
                     String parentKey = key.substring(0, separator + 0);
                     // With split keys the child's last segment is kept after '#v', so 'a#b#c'
                     // maps to 'a#b#vc' and its name is copied across.
                     if (splitKeys) {
                        parentKey = parentKey + "#v";
                        parentKey = parentKey + key.substring(separator + 1);
                        names.put(parentKey, childNames.get(key));
                     }

                     double[] childSums = (double[])childValues.get(key);
                     if (values.get(parentKey) == null) {
                        // A new parent entry starts from a zero-filled array of the child's length
                        // rather than holding the child's own array.
                        double[] sums = new double[childSums.length];
                        addInto(sums, childSums);
                        values.put(parentKey, sums);
                     } else {
                        double[] sums = (double[])values.get(parentKey);
                        addInto(sums, childSums);
                        values.put(parentKey, sums);
                     }
                  }
               }
            }

            level--;
         }
      }
   }

   private CellReferenceResolver findSpanRule(int selection, int column) {
      SectionList headers = this.context.owner.headers;
      // Returns null when the owner has no headers.
      if (headers == null || headers.getCount() == 0) {
         return null;
      }

      int count = headers.getCount();

      for (int index = 0; index < count; index++) {
         CellReferenceResolver resolver = headers.getAt(index);
         // A match needs the same selection and a formatter with exactly one entry whose item list
         // is exactly one Integer equal to column; the first match in header order wins.
         if (resolver.getSelection() == selection && resolver.formatter != null && resolver.formatter.entries.getCount() == 1) {
            ArrayList items = resolver.formatter.entries.getAt(0).items;
            if (items.size() == 1 && ((Integer)items.get(0)).intValue() == column) {
               return resolver;
            }
         }
      }

      return null;
   }

}
