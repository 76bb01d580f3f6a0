/*
 * Maps a control word's text to actions on the document's state machine and table reader: section
 * and paragraph breaks, cell and row ends, subdocument insertion, and page, date and time fields.
 * handle looks up the word's index in a fixed table and returns false for words outside it. Row
 * ends go through handleRowEnd, which records the row's cell count before completing the row.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;

final class FieldCodeHandler2 {
   /**
    * Positions in this array are the case labels in handle, so reordering or inserting entries
    * changes which action each word triggers.
    */
   private static final StringIndexMap2 controlWords = new StringIndexMap2(new String[]{"\\sect", "\\par", "\\\r", "\\\n", "\\nestcell", "\\cell", "\\row", "\\nestrow", "\\subdocument", "\\chpgn", "\\chdate", "\\chdpl", "\\chdpa", "\\chtime"});
   private DocumentModel document;

   FieldCodeHandler2(DocumentModel document) {
      this.document = document;
   }

   /**
    * Flushing a pending close first, when a cell list exists and the current container has type 8,
    * lets the later lookup reach the row container of type 6.
    */
   private void handleRowEnd() {
      if(this.document.getTableReader().getRowProperties().getCellList() != null && this.document.getStateMachine().currentContainer().getNodeType() == 8) {
         this.document.getStateMachine().flushClose();
      }

      // the row node is the current node or its nearest ancestor of type 6
      Object node = this.document.getStateMachine().currentContainer().getNodeType() == 6?this.document.getStateMachine().currentContainer():this.document.getStateMachine().currentContainer().getAncestorOfType(6);
      LayoutNode row = (LayoutNode)node;
      if(row != null) {
         // The row's child count becomes the table reader's cell count before completeRow runs.
         this.document.getTableReader().setCellCount(row.getCount());
      }

      this.document.getTableReader().completeRow();
      if(this.document.getTableReader().isNestedRow()) {
         this.document.getStateMachine().processTableRows();
      } else {
         this.document.getStateMachine().processTableRows();
      }

   }

   final boolean handle(CssTokenBuffer token) {
      // An unknown word gives an index outside 0 to 13 and reaches default, which returns false so
      // the caller can treat the token another way.
      switch(controlWords.indexOf(token.getStringValue())) {
      case 0:
         this.document.getStateMachine().handleChunkEnd(false);
         return true;
      case 1:
      case 2:
      case 3:
         this.document.getStateMachine().closeParagraphs();
         return true;
      case 4:
         // The container is ended with closeCell true only when the table reader reports no open
         // cell.
         boolean closeCell = !this.document.getTableReader().isCellOpen();
         this.document.getStateMachine().endContainer(closeCell);
         return true;
      case 5:
         this.document.getTableReader().setCellClosed(true);
         this.document.getStateMachine().flushClose();
         // After the flush, the current container's child count is taken as the cell count when
         // that container is a LayoutNode; otherwise the count is left as it was.
         ContentNode4 row = (LayoutNode)Casts.tryCast(this.document.getStateMachine().currentContainer(), LayoutNode.class);
         if(row != null) {
            this.document.getTableReader().setCellCount(row.getCount());
         }
         return true;
      case 6:
      case 7:
         this.handleRowEnd();
         return true;
      case 8:
         // The token's number selects the file name that the new SubDocumentNode refers to.
         String name = this.document.getFile(token.parseNumber());
         this.document.getStateMachine().addRaw(new SubDocumentNode(this.document.getTargetDocument(), name));
         return true;
      case 9:
         // The field codes 31, 32 and 33 and the instruction strings are passed to insertField
         // unchanged.
         this.document.getStateMachine().insertField(33, "PAGE");
         return true;
      case 10:
         this.document.getStateMachine().insertField(31, "date");
         return true;
      case 11:
         this.document.getStateMachine().insertField(31, "date \\@ \"dddd, MMMM d, yyyy\"");
         return true;
      case 12:
         this.document.getStateMachine().insertField(31, "date \\@ \"ddd, MMM d, yyyy\"");
         return true;
      case 13:
         this.document.getStateMachine().insertField(32, "time");
         return true;
      default:
         return false;
      }
   }
}
