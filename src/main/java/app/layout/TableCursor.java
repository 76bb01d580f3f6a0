/*
 * Walks a sheet's rows page by page. TablePager yields pages between startRow and lastRow, and
 * within each page an IndexIterator from locate or locateNear yields row indexes for the column
 * span. nextValue reads each row into one reused CellValue3 buffer. nextPage must be called before
 * nextValue or currentRow; nextValue returns null when a page runs out, and nextPage returns null
 * once no pages remain.
 */
package app.layout;

/**
 * Cursor over the rows of a sheet, page by page, limited to a span of columns.
 */
class TableCursor implements RowIterator {
   private ChunkReader page;
   private final RowSet store;
   private final CellFactory session;
   private IndexIterator cursor;
   private TablePager pager;
   /**
    * What cellAt returned for the current row; buffer is the object passed to it for reuse.
    */
   private CellValue3 value;
   private CellValue3 buffer;
   private int rowIndex;
   private boolean exhausted;
   private boolean empty;
   private final int startColumn;
   /**
    * Cached per page and cleared by nextPage.
    */
   private CellRef rowView;
   private final int lastColumn;
   /**
    * Cached Cell for the current row, cleared by each nextValue.
    */
   private Cell row;

   TableCursor(Sheet doc) {
      this(doc,-1,-1,-1,-1);
   }


   TableCursor(Sheet doc, CellRange range) {
      this(doc,range.firstRow,range.firstColumn,range.lastRow,range.lastColumn);
   }
   
   
   
   TableCursor(Sheet doc, int startRow, int startColumn, int lastRow, int lastColumn) {
      this.session = doc.getSession();
      this.store = this.session.getRowSet();
      // The store is reset before the pager opens.
      this.store.reset();
      this.pager = TablePager.open(this.session, startRow, lastRow, false);
      this.startColumn = startColumn;
      this.lastColumn = lastColumn;
      // With no pager, the cursor is empty from the start and no buffer is created.
      if (this.pager == null) this.empty = true; else
         buffer = new CellValue3();
   }
   
   @Override
   public Cell currentRow() {
      if (empty || exhausted) return null;
      if (row == null) {
         // The Cell is writable only when the page is not read-only.
         row = new Cell(getRowView(), this.rowIndex, this.value, (!this.page.isReadOnly()));
      }
      return row;
   }
   
   @Override
   public ChunkReader nextPage() {
      rowView = null;
      if (empty) return null;
      if (!pager.hasNext()) {
         // Once no pages remain, empty stays set, so every later call returns null.
         empty = true;
         return null;
      }
      page = pager.current();
      pager.advance();      
      // When both column bounds are negative, as in the one-argument constructor, locateNear is
      // used instead of locate.
      cursor = (startColumn < 0 && lastColumn < 0) ? page.locateNear(startColumn, lastColumn, false) : page.locate(startColumn, lastColumn, false);
      // A page with no row locator is exhausted at once, so nextValue returns null until the next
      // page.
      exhausted = (cursor == null);
      return page;
   }


   public CellRef getRowView() {
      if (empty) return null;
      if (rowView == null) rowView = new CellRef(session, store, page, false);
      return rowView;
   }   
   
   @Override
   public CellValue3 nextValue() {
      row = null;
      if (empty || exhausted) return null;
      rowIndex = cursor.next();
      // A negative index marks the end of the page.
      if (rowIndex < 0) {
         exhausted = true; return null;
      }
      value = page.cellAt(rowIndex, buffer, 7);
      return value;
   }



}
