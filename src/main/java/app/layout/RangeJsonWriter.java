/*
 * Writes the counter's cell range as a JSON array, one object per row with data. Keys are
 * "ColumnN" (1-based sheet column) unless withHeader takes them from the first row. options.prefix
 * is the indent unit, and a non-blank prefix also turns on newlines. Values are either all escaped
 * text (asObjects) or typed: booleans, numbers through DateTimeFormatter, and text that columnMode
 * may replace with a hyperlink address or HTML. Empty rows become null unless skipped, and empty
 * cells are left out unless null export is on.
 */
package app.layout;

import app.layout.TextWriter;
import app.text.codec.DateTimeFormatter;

class RangeJsonWriter {
   private ObjectData counter;
   private JsonOptions options;
   
   RangeJsonWriter(ObjectData counter, JsonOptions options) {
      this.counter = counter;
      this.options = options;
   }
   
   void write(TextWriter writer) {
      CellRange range = counter.getRange();
      int cols = range.lastColumn - range.firstColumn + 1;
      String[] colNames = new String[cols];
      int r = range.firstRow;
      // lastRow is inclusive, so the loops run while r <= rowCount.
      int rowCount = range.lastRow;
      CellFactory s = counter.cells;
      boolean hasIndent = !StringUtil.isBlank(options.prefix);
      String indent = hasIndent ? options.prefix : "";
      String NULLstr = indent + "null";
      // Keys are indented two prefix units and null rows one.
      String prefix = indent + indent;
      for(int i = range.firstColumn; i <= range.lastColumn; i++) {
         // Example: with firstColumn 2, the first key is "Column3".
         colNames[i-range.firstColumn] = prefix + "\"Column" + (i+1) + "\": ";
      }
      // The header row is used up for key names. A header cell that is empty keeps the "ColumnN"
      // name.
      if (options.withHeader) {
         // try to get useful data for col names
         CellRef rv = s.getRowSet().getRow(r, true, false, false);
         if (rv != null) {
            cols = range.lastColumn-range.firstColumn+1;
            colNames = new String[cols];
            for(int i = range.firstColumn; i <= range.lastColumn; i++) { 
               Cell c = rv.getCellOrCreate(i);
               if (c != null && !c.isEmpty()) {
                  colNames[i-range.firstColumn] = prefix + JsonEmitter.escapeString(c.getText()) + ": ";
               } else {
                  colNames[i-range.firstColumn] = prefix + "\"Column" + (i+1) + "\": ";
               }
            }
         }
         //output colNames
         r++;
         // When the range holds only the header row, each column name is written with null inside
         // the brackets, and the method returns early.
         if (r>rowCount) {
            // immediately singular empty as null
            writer.writeChar('[');
            if (hasIndent) writer.newLine();
            for(int i = range.firstColumn; i <= range.lastColumn; i++) {
                writer.writeText(colNames[i-range.firstColumn]);
                writer.writeText("null");
                if (i != range.lastColumn) {
                   writer.writeText(",");
                }
                if (hasIndent) writer.newLine();
            }
            
            writer.writeChar(']');
            writer.flush();
            return;
         }
      }
      writer.writeChar('[');
      if (hasIndent) writer.newLine();
      boolean firstRecord = true;
      while(r <= rowCount) {
         CellRef rv = s.getRowSet().getRow(r, true, false, false);
         // A comma goes before every written row except the first, so skipped rows never leave a
         // stray comma.
         if (rv != null && !rv.isEmpty()) {
            if (!firstRecord) {
               writer.writeChar(',');
               if (hasIndent) writer.newLine();
            }
            firstRecord = false;
            // write one record
            writer.writeText(options.prefix + "{");
            if (hasIndent) writer.newLine();
            // write cells
            boolean isFirst = true;
            for(int i = range.firstColumn; i <= range.lastColumn; i++) {
               Cell c = rv.getCellOrCreate(i);
               if (c != null && !c.isEmpty()) {
                  if (this.options.asObjects) {                  
                     if (!isFirst) {
                        if (hasIndent) writer.writeLine(","); else writer.writeText(",");
                     } 
                     writer.writeText(colNames[i-range.firstColumn]);
                     writer.writeText(JsonEmitter.escapeString(c.getText()));
                  } else {
                     // must determine value
                     if (!isFirst) {
                        if (hasIndent) writer.writeLine(","); else writer.writeText(",");
                     } 
                     writer.writeText(colNames[i-range.firstColumn]);
                     String v = null;
                     // Type codes 0 and 4 are boolean and numeric; every other type is written as
                     // escaped text.
                     switch(c.getType()) {
                     case 0: // boolean
                        v = c.getBoolean() ? "true" : "false"; break;
                     case 4: // numeric
                        v = DateTimeFormatter.format(c.getDoubleValue()); break;
                     default:
                        String str = c.getText();
                        // A non-zero columnMode swaps in the hyperlink address for cells that have
                        // one, and mode 2 swaps in its HTML instead.
                        if (this.options.columnMode != 0) {
                           Hyperlink2 h = c.getHyperlink();
                           if (h != null) {
                               str = h.address;
                               if (this.options.columnMode == 2) {
                                  str = h.toHtml();
                               }
                           }
                        }
                        v = JsonEmitter.escapeString(str);
                     }
                     writer.writeText(v);
                  }
                  isFirst = false;
               } else {
                  if (this.options.isExportNullValues()) {
                     if (!isFirst) {
                        if (hasIndent) writer.writeLine(","); else writer.writeText(",");
                     } 
                     writer.writeText(colNames[i-range.firstColumn]);
                     writer.writeText("null");
                     isFirst = false;
                  }
               }
            }
            if (hasIndent) writer.newLine();
            // A comma is written before every entry except the first one written, so skipped
            // rows never leave a stray comma.
            writer.writeText(options.prefix + "}");
         } else if (!this.options.isSkipEmptyRows()) {
            if (!firstRecord) {
               writer.writeChar(',');
               if (hasIndent) writer.newLine();
            }
            firstRecord = false;
            writer.writeText(NULLstr);
         }
         r++;
      }
      // A closing newline is added only when at least one row was written.
      if (!firstRecord && hasIndent) writer.newLine();
      writer.writeChar(']');
      writer.flush();
   }
}
