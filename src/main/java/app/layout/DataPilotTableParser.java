/*
 * Parses a container of data-pilot-table elements from a TokenReader and builds pivot tables on
 * target sheets. parseTables hands each table to parseDataPilotTable, which gathers the name,
 * target range and grand-total attributes. When it reaches source-cell-range, it validates the
 * source and creates a pivot through the target sheet's pivot manager, keeping it in currentPivot.
 * Following data-pilot-field children go to parseDataField, which resolves fields and descends
 * into levels for subtotal, sort and layout settings. A data-layout field parked in lastField is
 * applied to the pivot's data field once the table's children are done.
 */
package app.layout;

import app.core.TokenReader;


/**
 * Handles an element &lt;data-pilot-table&gt;
 */
 class DataPilotTableParser {
    /**
     * The context resolves range addresses during parsing and, at the end of parseTables, decides
     * whether refreshLayout runs.
     */
    DataPilotTableParser(WorkbookContext context) {
        this.context = context;
    }

  /**
   * Element names, attribute names and attribute values are all matched against this one list, so
   * every switch label in the class is a position in it. Inserting or reordering an entry shifts
   * every later label, for example "average" at 27 and "data" at 38.
   */
  private static final AttributeIndex keywords
    = new AttributeIndex(
         "name",
         "target-range-address",
         "show-filter-button",
         "buttons",
         "grand-total",
         "source-cell-range",
         "data-pilot-field",
         "none",
         "row",
         "column",
         "source-field-name",
         "orientation",
         "function",
         "is-data-layout-field",
         "data-pilot-level",
         "show-empty",
         "data-pilot-subtotals",
         "data-pilot-sort-info",
         "data-pilot-layout-info",
         "sort-mode",
         "order",
         "layout-mode",
         "add-empty-lines",
         "outline-subtotals-top",
         "outline-subtotals-bottom",
         "tabular-layout",
         "data-pilot-subtotal",
         "average",
         "sum",
         "count",
         "countnums",
         "max",
         "min",
         "product",
         "stdev",
         "stdevp",
         "var",
         "varp",
         "data",
         "page");

  // Indexes into keywords.
  private static final int NODE_SOURCE_CELL_RANGE = 5;
  /**
   * Position of "none"; a grand-total value equal to it switches off both the row and column grand
   * totals.
   */
  private static final int VALUE_NONE = 7;

   /**
    * The pivot built for the table being parsed. It stays null when the source range failed any
    * check, and data-pilot-field elements are then skipped.
    */
   private SheetModel currentPivot;
   /**
    * The data-layout field created by parseDataField. It holds its axis until parseDataPilotTable
    * applies it to the pivot's data field, and it is reset to null at the start of each table.
    */
   private PivotField lastField;
   private WorkbookContext context;

  // Maps a function name to the data function of a field.
  private static int parseOrientation(String pivotOrientation) {
    // Names with no case here keep 0, "sum" (index 28) included. The codes differ from
    // parseFunction's: "count" gives 1 here but 4 there.
    int orientationID = 0;
    int id = keywords.indexOf(pivotOrientation);
    switch (id) {
    case 27:     //-- "average"
      orientationID = 2;
      break;
    case 29:     //-- "count"
      orientationID = 1;
      break;
    case 30:     //-- "countnums"
      orientationID = 6;
      break;
    case 31:     //-- "max"
      orientationID = 3;
      break;
    case 32:     //-- "min"
      orientationID = 4;
      break;
    case 33:     //-- "product"
      orientationID = 5;
      break;
    case 34:     //-- "stdev"
      orientationID = 7;
      break;
    case 35:     //-- "stdevp"
      orientationID = 8;
      break;
    case 36:     //-- "var"
      orientationID = 9;
      break;
    case 37:     //-- "varp"
      orientationID = 10;
      break;
    }
    return orientationID;
  }

   /**
    * Handles a data-pilot-level element. It applies the show-empty attribute to the field, then
    * sends subtotal, sort-info and layout-info children to their parsers and skips any other
    * child.
    */
   private void parseFieldElements(TokenReader reader, PivotField pivotField) {
       if (reader.hasAttributes()) {
        while (reader.nextAttribute()) {
          AttributeIndex list = keywords;
          int token = list.indexOf(reader.getLocalName());
          switch (token) {
          case 15 :     //-- "show-empty"
            {
              boolean showEmpty = reader.getBoolean(true);
              pivotField.setShowEmpty(showEmpty);
            }
          break;
          default: break;
          }
        }
        reader.endAttributes();
      }
      // Checked only after the attributes, so a self-closed level still applies show-empty before
      // it is skipped.
      if (reader.isEmptyElement()) {
        reader.skip();
        return;
      }
      // Each branch below consumes the current child, either through its parser or through skip.
      reader.enter();
      while (ElementUtils.readBooleanToken(reader)) {
        switch (keywords.indexOf(reader.getLocalName())) {
        case 16:
          parseSubtotals(reader, pivotField);
          break;
        case 17:
          parseSortInfo(reader, pivotField);
          break;
        case 18:
          parseLayoutInfo(reader, pivotField);
          break;
        default:
          reader.skip();
        }
      }
  }

   /**
    * Returns one distinct power of two per subtotal function, for example 8 for "average" and 2048
    * for "varp". Unlisted names give 1, which parseSubtotals treats as nothing to set.
    */
   private static int parseFunction(String function) {
        int functionID = 1;
        int id = keywords.indexOf(function);
        switch (id) {
            case 27:    //-- "average"
                functionID = 8;
                break;
            case 28:    //-- "sum"
                functionID = 2;
                break;
            case 29:    //-- "count"
                functionID = 4;
                break;
            case 30:    //-- "countnums"
                functionID = 128;
                break;
            case 31:     //-- "max"
                functionID = 16;
                break;
            case 32:     //-- "min"
                functionID = 32;
                break;
            case 33:     //-- "product"
                functionID = 64;
                break;
            case 34:     //-- "stdev"
                functionID = 256;
                break;
            case 35:     //-- "stdevp"
                functionID = 512;
                break;
            case 36:     //-- "var"
                functionID = 1024;
                break;
            case 37:    //-- "varp"
                functionID = 2048;
                break;
            default:
                functionID = 1;
                break;
        }
        return functionID;
    }

    /**
     * Per-table state is cleared first, so a skipped or invalid table never keeps the previous
     * table's pivot or data-layout field.
     */
    private void parseDataPilotTable(TokenReader reader) {
        String name = null;
        String targetRange = null;
        String grandTotal = null;
        this.currentPivot = null;
        lastField = null;
        // A self-closed table is skipped before its attributes are read, so no pivot is created
        // for it.
        if (reader.isEmptyElement()) {
            reader.skip();
            return;
        }
        if (reader.hasAttributes()) {
            while (reader.nextAttribute()) {
                switch (keywords.indexOf(reader.getLocalName())) {
                    case 0:
                        name = reader.getString();
                        break;
                    case 1:
                        targetRange = reader.getToken();
                        break;
                    case 2:
                        // The show-filter-button and buttons values are read but not stored.
                        reader.getBoolean(false);
                        break;
                    case 3:
                        reader.getString();
                        break;
                    case 4:
                        grandTotal = reader.getString();
                        break;
                    default:
                        break;
                }
            }
            reader.endAttributes();
        }
        if (reader.isEmptyElement()) {
            reader.skip();
            return;
        }
        reader.enter();
        while (ElementUtils.readBooleanToken(reader)) {
            switch (keywords.indexOf(reader.getLocalName())) {
            case NODE_SOURCE_CELL_RANGE:
                // The address is taken from the attribute before skip moves the reader past the
                // element.
                String sourceCellRange = reader.getAttribute(
                    "cell-range-address", null);
                reader.skip();
                // Every failure on this path leaves currentPivot null: an empty address, an
                // unparsable source or target, or a source that fails the checks below. The
                // following data-pilot-field children are then skipped.
                if (!StringUtil.isEmpty(sourceCellRange)) {
                    ObjectData[] sourceAddr = TextUtils2.parseRanges(
                        sourceCellRange, context, null, null);
                    ObjectData[] targetAddr = TextUtils2.parseRanges(
                        targetRange, context, null, null);
                    if ((sourceAddr != null)) {
                        if ((targetAddr != null)) {
                            // Only the first parsed range of each address is used.
                            CellRange sourceRange = sourceAddr[0].range;
                            Sheet targetSheet = targetAddr[0].getSheet();
                            // The source must end within the last column of its cells and span
                            // more than one row. A source of rows 3 to 3 fails here even if every
                            // cell has text; otherwise the loop below also requires text in each
                            // cell of the first row.
                            boolean validSource = sourceRange.lastColumn <= sourceAddr[0].cells.getLastColumn()
                                         && sourceRange.firstRow != sourceRange.lastRow;
                            if ( validSource) {
                                CellRef sourceSheet = sourceAddr[0].cells.getRow(sourceRange.firstRow);
                                //Verify that every cell of the first row has content.
                                for (int i = sourceRange.firstColumn;
                                              i <= sourceRange.lastColumn;
                                              i++) {
                                    Cell cell = sourceSheet.getCellAt(i);
                                    // A missing cell or one with empty text rejects the whole
                                    // source, and the loop stops at the first such column.
                                    if (cell==null || StringUtil.isEmpty(cell.getText())) {
                                        validSource = false;
                                        break;
                                    }
                                }
                            }
                            if (validSource) {
                                // The returned id indexes targetSheet.pivotList, and the new pivot
                                // is fetched from that list. The name is null when the table had
                                // no name attribute.
                                int pivotId = targetSheet.getPivotManager().addPivot(
                                    sourceAddr[0].getRange(),
                                    targetAddr[0].getFirstRow(),
                                    targetAddr[0].getFirstColumn(),
                                    name);
                                this.currentPivot = targetSheet.pivotList.get(pivotId);
                                // "none" switches off both totals. "row" switches off only the
                                // column grand total, so the row total stays, and "column" does
                                // the reverse. Any other value leaves both as created.
                                if (grandTotal != null) {
                                    switch (keywords.indexOf(grandTotal)) {
                                    case VALUE_NONE:
                                        this.currentPivot.setColumnGrandTotal(false);
                                        this.currentPivot.setRowGrandTotal(false);
                                        break;
                                    case 8:     //-- "row"
                                        this.currentPivot.setColumnGrandTotal(false);
                                        break;
                                    case 9:     //-- "column"
                                        this.currentPivot.setRowGrandTotal(false);
                                        break;
                                    }
                                }
                            } else {
                                this.currentPivot = null;
                            }
                        } else {
                            this.currentPivot = null;
                        }
                    } else {
                        this.currentPivot = null;
                    }
                } else {
                    this.currentPivot = null;
                }
                break;
            case 6:     //-- "data-pilot-field"
                if (this.currentPivot!=null) {
                    parseDataField(reader);
                } else {
                    reader.skip();
                }
                break;
            default :
                reader.skip();
                break;
            }
        }
        // Runs only when this table produced both a pivot and a data-layout field. The pivot's
        // data field is added on lastField's axis and takes its name and show-empty setting; with
        // orientation "row", for example, the axis is 1.
        if ((this.currentPivot!=null) && lastField != null && this.currentPivot.getDataField() != null) {
            this.currentPivot.addField(lastField.axis,this.currentPivot.getDataField());
            this.currentPivot.getDataField().setName(lastField.getName());
            this.currentPivot.getDataField().setShowEmpty(lastField.showEmpty());
        }
    }

    /**
     * Automatic sorting is turned off only when sort-mode is "manual" and an order is present. The
     * field sorts ascending only for the exact value "ascending", so "descending" or "ASCENDING"
     * both sort descending.
     */
    private void parseSortInfo(TokenReader reader,
        PivotField pivotField) {
        String orientation = null;
        String order = null;
        if (reader.hasAttributes()) {
            while (reader.nextAttribute()) {
                int token = keywords.indexOf(reader.getLocalName());
                switch (token) {
                case 20:
                    order = reader.getString();
                    break;
                case 19:
                    orientation = reader.getString();
                    break;
                default: break;
                }
            }
            reader.endAttributes();
        }
        if ("manual".equals(orientation) && order!=null) {
            pivotField.setAutoSort(false);
            pivotField.setSortAscending("ascending".equals(order));
        }
        // Children of the sort-info element are skipped unread.
        reader.skip();
    }

   /**
    * Maps an orientation value to the axis code stored on fields: row 1, column 2, page 4 and data
    * 8. Anything else, such as "none", is 0, and parseDataField then adds no axis for the field.
    */
   private static int parseSubtotalType(String orientation) {
       switch (keywords.indexOf(orientation)) {
       case 8:     //-- "row"
           return 1;
       case 9:     //-- "column"
           return 2;
       case 38:    //-- "data"
           return 8;
       case 39:    //-- "page"
           return 4;
       default:
           return 0;
       }
   }

   private void parseDataField(TokenReader reader) {

        if (this.currentPivot!=null) {
            int subtotal = 0;
            String name = null;
            String function = null;
            boolean isDataLayoutField = false;
            PivotField field = null;
            if (reader.hasAttributes()) {
                while (reader.nextAttribute()) {
                    switch (keywords.indexOf(reader.getLocalName())) {
                    case 10:
                        name = reader.getString();
                        // The lookup happens as the attribute is read. A name with no match leaves
                        // field null, and the element is skipped below unless it is the
                        // data-layout field.
                        field = this.currentPivot.getFields().findField(name);
                        break;
                    case 11:
                        subtotal = parseSubtotalType(reader.getToken());
                        break;
                    case 12:
                        function = reader.getString();
                        break;
                    case 13:
                        isDataLayoutField = reader.getBoolean(false);
                        break;
                    default:
                    }
                }
                reader.endAttributes();
            }
            // The data-layout field is not looked up but built fresh, with index 65534, and kept
            // in lastField for the end of parseDataPilotTable. A second data-layout field in the
            // same table replaces the first.
            if (isDataLayoutField) {
                field = new PivotField(this.currentPivot,this.currentPivot.getCache());
                lastField = field;
                lastField.index = 65534;
                lastField.setName(name);
            }
            if (field==null) {
                reader.skip();
                return;
            }
            // The data-layout field only records its axis here and joins the pivot later. Other
            // fields are added to their axis at once, and an orientation of 0 adds them to none.
            if (field == lastField) {
                lastField.axis = subtotal;
            }
            else {
                if (subtotal != 0) {
                    this.currentPivot.addField(subtotal,field);
                }
            }
            // A missing or "auto" function leaves the field's function as it was. Other values go
            // through parseOrientation, so "sum" sets 0 and "count" sets 1.
            if ((function!=null) && !"auto".equals(function)) {
                field.setFunction(parseOrientation(function));
            }
            // Only data-pilot-level children are parsed, into the field resolved above; all others
            // are skipped.
            if (reader.isEmptyElement()) {
                reader.skip();
            } else {
                reader.enter();
                while (ElementUtils.readBooleanToken(reader)) {
                    switch (keywords.indexOf(reader
                        .getLocalName())) {
                    case 14:
                        parseFieldElements(reader, field);
                        break;
                    default :
                        reader.skip();
                        break;
                    }
                }
            }
        } else {
            reader.skip();
        }
    }

    private void parseLayoutInfo(TokenReader reader,
        PivotField pivotField) {
        if (reader.hasAttributes()) {
            while (reader.nextAttribute()) {
                switch (keywords.indexOf(reader.getLocalName())) {
                // A layout-mode of tabular-layout turns outline off. outline-subtotals-top and
                // outline-subtotals-bottom turn outline on, with subtotals at the top or bottom.
                // Other values change nothing.
                case 21:
                    String layoutMode = reader.getToken();
                    switch (keywords.indexOf(layoutMode)) {
                    case 25:
                        pivotField.setOutline(false);
                        break;
                    case 23:
                        pivotField.setOutline(true);
                        pivotField.setSubtotalsAtTop(true);
                        break;
                    case 24:
                        pivotField.setOutline(true);
                        pivotField.setSubtotalsAtTop(false);
                        break;
                    }
                    break;
                case 22:
                    boolean addEmptyLines = reader.getBoolean(true);
                    pivotField.setAddEmptyLines(addEmptyLines);
                    break;
                default: break;
                }
            }
            reader.endAttributes();
        }
        // Children of the layout-info element are skipped unread.
        reader.skip();
    }

    /**
     * Handle the subtotal elements that may exist inside the data-pilot-field
     * element.  Multiple subtotal functions can be listed.
     * @param reader A reader that is positioned on the data-pilot-subtotals
     * element.
     * @param field The data pilot field.
     */
    private void parseSubtotals(TokenReader reader, PivotField field) {
        if (reader.isEmptyElement()) {
            reader.skip();
            return;
        }
        reader.enter();
        while (ElementUtils.readBooleanToken(reader)) {
            switch (keywords.indexOf(reader.getLocalName())) {
                // Only data-pilot-subtotal children are read. The skip after the switch moves past
                // every child, whether it was read or not.
                case 26 :
                    // Each subtotal function contains a function name.
                    String functionName = reader.getAttribute("function", null);
                    // A missing, "auto" or unknown name sets nothing. Each known name sets its own
                    // bit, so "sum" followed by "count" sets 2 and then 4.
                    if (functionName != null && !"auto".equals(functionName)) {
                        int functionID = parseFunction(functionName);
                        if (functionID != 1) {
                            field.setSubtotal(functionID, true);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Jump to the next tag.
            reader.skip();
        }
    }

    /**
     * Reads a set of one or more table elements from the reader
     * @param reader The reader.
     */
    void parseTables(TokenReader reader) {
        // A self-closed container holds no tables and returns before the layout refresh below.
        if (reader.isEmptyElement()) {
            reader.skip();
            return;
        }
        reader.enter();
        while (ElementUtils.readBooleanToken(reader)) {
            String nodeName = reader.getLocalName();
            if ( "data-pilot-table".equals(nodeName)) {
                parseDataPilotTable(reader);
            } else {
                reader.skip();
            }
        }
        // Runs once after all tables, only when the context options are enabled. It runs even if
        // no table produced a pivot.
        if (this.context.options.isEnabled()) {
            this.context.book.getContext().refreshLayout();
        }
    }

}
