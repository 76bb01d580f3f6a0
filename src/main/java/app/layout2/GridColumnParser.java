/*
 * Reads and writes a table's column grid (w:tblGrid) as an IntList of widths stored under property
 * 5103, including the earlier grid of a tracked w:tblGridChange, and after loading turns the grid
 * into cell widths. parseGrid fills the context while reading. collectGrid rebuilds a grid without
 * positive widths from the first row, pads the grid of a root-child table when its cells need more
 * columns, and sets each cell's width from the columns it spans. writeGrid emits the same layout
 * back.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.IntList;
import app.core.StringIndexMap2;
import java.util.ArrayList;
import java.util.Iterator;

final class GridColumnParser {
   private static final StringIndexMap2 GRID_NAMES = new StringIndexMap2(new String[]{"gridCol", "tblGridChange", "tblGrid"});

   /**
    * The snapshot under 5107 is a separate list, so later edits to the live grid do not reach it;
    * with no grid nothing is stored.
    */
   private static void saveGridChange(ParseContext context) {
      IntList grid = (IntList)context.getValueFor(5103);
      if (grid == null) {
         return;
      }

      IntList copy = new IntList(grid.size());
      copy.addAll(grid);
      context.setProperty(5107, new DeltaList(copy));
   }

   /**
    * True only for a non-empty grid with a positive sum: [0, 0] and an empty list both give false,
    * so collectGrid rebuilds them.
    */
   private static boolean hasGridWidths(ParseContext context) {
      IntList grid = (IntList)context.getValueFor(5103);
      if (grid != null && grid.size() != 0) {
         int total = 0;

         for (int i = 0; i < grid.size(); ++i) {
            total += grid.get(i);
         }

         if (total > 0) {
            return true;
         }
      }

      return false;
   }

   private static void parseGridChange(ElementReader reader, ParseContext context, NumberingState numbering) {
      while (reader.readChildOf("tblGridChange")) {
         if (GRID_NAMES.indexOf(reader.getName()) != 2) {
            reader.reportImportError();
         } else {
            // The grid parsed so far moves to the revision properties, and the nested parseGrid
            // then stores a new list under 5103 in the context, so the context ends up holding the
            // grid from inside the change element.
            IntList grid = (IntList)context.getValueFor(5103);
            if (context.getRevisionAuthor() == null) {
               // The revision holder is created on first use with an empty author and the default
               // date.
               context.setRevisionAuthor(new RevisionAuthor(new ParseContext(), "", CalendarDate.DEFAULT));
            }

            RevisionAuthor revision = context.getRevisionAuthor();
            revision.getRevisionProperties().setValue(5103, grid);
            parseGrid(reader, context, numbering);
         }
      }

      saveGridChange(context);
   }

   /**
    * Cells take consecutive columns from the start column read under 5104: grid [100, 200, 300]
    * with spans 2 and 1 gives widths 300 and 300, and a span that runs past the grid is cut at its
    * end.
    */
   private static void distributeGridSpan(LayoutNode table, int revision) {
      IntList grid = (IntList)table.getRootNode().getProperties().getAt(5103, revision);
      if (table.isRootChild()) {
         fitGridWidths(grid, table, revision);
      }

      int column = (Integer)table.getData().getPropertyValue(5104, revision);
      updateGridWidth(grid, table, revision);
      if (grid.size() > 0) {
         for (PropertyElement cell : table.getStyles()) {
            ShapeProps props = cell.getProperties();
            int span = (Integer)props.getValueAt(3900, revision);
            int width = 0;
            int end = Math.min(span + column, grid.size());

            while (column < end) {
               width += grid.get(column);
               ++column;
            }

            // Revision 1 always writes into the cell's own copy; for other revisions, cells whose
            // properties are unset are skipped, though their columns were already consumed above.
            if (revision == 1) {
               props = props.ensureOwnCopy();
            } else if (!props.isSet()) {
               continue;
            }

            props.setStyleH(width);
         }
      }
   }

   static void parseGrid(ElementReader reader, ParseContext context, NumberingState numbering) {
      IntList grid = new IntList();
      // The list is stored before any gridCol is read, and a gridCol without a w attribute adds 0.
      context.setProperty(5103, grid);

      while (reader.readChildOf("tblGrid")) {
         int index = GRID_NAMES.indexOf(reader.getName());
         int width;
         switch(index) {
         case 0:
            width = 0;

            while (reader.moveToNextAttribute()) {
               if ("w".equals(reader.getName())) {
                  width = reader.readIntMeasureAlt(numbering);
               }
            }

            grid.add(width);
            break;
         case 1:
            parseGridChange(reader, context, numbering);
            break;
         default:
            reader.reportImportError();
         }
      }

      saveGridChange(context);
   }

   private static IntList getGrid(CellProperties properties) {
      return (IntList)properties.getOrDefault(5103);
   }

   private static void updateGridWidth(IntList grid, LayoutNode table, int revision) {
      int columnCount = (Integer)table.getData().getPropertyValue(5104, revision);
      int width = 0;

      // Missing columns add nothing: grid [100, 200] with a column count of 3 gives 300.
      for (int i = 0; i < columnCount; ++i) {
         if (grid.size() > i) {
            width += grid.get(i);
         }
      }

      // The total lands on the revision properties only for revision 1 of a table with a tracked
      // change.
      boolean useCurrent = revision != 1 || !table.getData().isTrackedChange();
      ParseContext target;
      if (useCurrent) {
         target = table.getData();
      } else {
         target = (ParseContext)table.getData().getRevisionAuthor().getRevisionProperties();
      }

      target.setProperty(4250, width);
   }

   static void collectGrid(LayoutNode table, ArrayList<DocumentContext3> changed) {
      DocumentContext3 root = table.getRootNode();
      if (!hasGridWidths(root.getProperties())) {
         initGrid(root);
         changed.add(root);
      }

      // Revision 0 is distributed only when a tracked change exists; revision 1 always follows.
      if (root.getProperties().isTrackedChange()) {
         distributeGridSpan(table, 0);
      }

      distributeGridSpan(table, 1);
   }

   private static void fitGridWidths(IntList grid, LayoutNode table, int revision) {
      // The columns needed are the two values under 5104 and 5105 plus every cell's span; the grid
      // is changed only when that exceeds its size.
      int columnCount = (Integer)table.getData().getPropertyValue(5104, revision) + (Integer)table.getData().getPropertyValue(5105, revision);

      int span;
      for (Iterator cells = table.getStyles().iterator(); cells.hasNext(); columnCount += span) {
         PropertyElement cell = (PropertyElement)cells.next();
         span = (Integer)cell.getProperties().getValueAt(3900, revision);
      }

      if (columnCount > grid.size()) {
         int start;
         int total;
         if (table.getData().isFixedLayout()) {
            // spread the existing total width evenly over all columns
            start = 0;
            total = 0;

            int i;
            for (i = 0; i < grid.size(); ++i) {
               total += grid.get(i);
            }

            grid.clear();

            for (i = start; i < columnCount; ++i) {
               grid.add(total / columnCount);
            }
         } else {
            while (columnCount > grid.size()) {
               grid.add(360);
            }
         }
      }

   }

   static void writeGrid(PropertyWriter writer, DocumentContext3 document) {
      ParseContext context = document.getProperties();
      // With a tracked change the current grid lies in the revision properties.
      IntList grid = getGrid(context.isTrackedChange() ? (ParseContext) context.getRevisionAuthor().getRevisionProperties() : context);
      IntList changedGrid;
      if (context.isTrackedChange()) {
         changedGrid = getGrid(context);
      } else {
         changedGrid = null;
      }

      writer.startElement("w:tblGrid");

      int i;
      for (i = 0; i < grid.size(); ++i) {
         writer.writeElement("w:gridCol", "w:w", grid.get(i));
      }

      // The context's own grid goes inside w:tblGridChange, mirroring how parseGridChange stored
      // it.
      if (changedGrid != null) {
         writer.startElement("w:tblGridChange");
         writer.startElement("w:tblGrid");

         for (i = 0; i < changedGrid.size(); ++i) {
            writer.writeElement("w:gridCol", "w:w", changedGrid.get(i));
         }

         writer.endElement();
         writer.endElement();
      }

      writer.endElement();
   }

   private static void initGrid(DocumentContext3 document) {
      IntList grid = new IntList();
      document.getProperties().setProperty(5103, grid);

      // One grid column per cell of the first row, taken after applyDefaultWidth sets that cell's
      // width.
      for (PropertyElement cell : document.getFirstRow().getStyles()) {
         cell.getProperties().applyDefaultWidth();
         grid.add(cell.getProperties().getStyleH());
      }

   }
}
