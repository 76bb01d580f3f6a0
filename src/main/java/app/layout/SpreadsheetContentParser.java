/*
 * Reads the "content.xml" entry of a spreadsheet package through a TokenReader and loads its
 * sheets, named ranges, database ranges, validations, font faces and rich text into a
 * WorkbookContext. The class runs in one of two modes chosen at construction. With the styles flag
 * clear it reads font faces, automatic styles, named expressions and content validations, and
 * hands each table to a TableReader. With the flag set it reads database ranges and data pilot
 * tables, and feeds each table to a TableStyleReader paired with the next stored sheet view.
 * parseContent is the entry point: in content mode it first prescans automatic styles, then makes
 * a full pass that descends from body into the spreadsheet element and its children. Element and
 * attribute names are matched by their position in ELEMENT_NAMES, and the reader field is the
 * cursor shared by every instance method.
 */
package app.layout;

import app.core.TokenReader;

import app.layout.ArchiveIndexRef;
import app.layout.TableSource;
import app.text.codec.StreamUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class SpreadsheetContentParser {
    /**
     * Lookup table of the names listed in the static block. indexOf gives a name's position, and
     * the numeric case labels below match those positions: for example 7 is "table", and 30 and 31
     * are "named-expression" and "named-range".
     */
    private static final AttributeIndex ELEMENT_NAMES;
    private Context2 context;
    private WorkbookContext workbookContext;
    /**
     * Created on the first styles-mode table and then reused. At the end of parseBody its
     * post-processor receives the sheet views that collected entries.
     */
    private TableStyleReader namedRangeSink;
    private TokenReader reader;
    /**
     * Created on the first content-mode table. It is cleared after the automatic-style prescan and
     * after the full pass, so a later read builds a fresh one.
     */
    private TableReader databaseRangeReader;
    /**
     * Position in the workbook's sheetViews of the next table read in styles mode. It is reset to
     * zero by parseBody and parseSettings, so tables pair with views in document order.
     */
    private int databaseRangeIndex;
    /**
     * Selects the mode. True reads table formatting, database ranges and data pilot tables; false
     * reads styles, font faces, named expressions, validations and table content.
     */
    private boolean isStylesFile;

    /**
     * Only stores its arguments. The reader is supplied later by parseContent, parseFontFaceDecls
     * or parseBody, and the other instance methods depend on it.
     */
    SpreadsheetContentParser(Context2 context, WorkbookContext wbContext, boolean stylesFile) {
        this.databaseRangeIndex = 0;
        this.context = context;
        this.workbookContext = wbContext;
        this.isStylesFile = stylesFile;
    }

    /**
     * Gives parseContent a stream positioned at the start of the part for another pass. An
     * in-memory buffer is rewound to offset 0, while an entry too large to have been buffered is
     * opened again from the package.
     */
    private ByteStream rewindOrReopen(TableSource workbookContext, ArchiveIndexRef entry, ByteStream stream, boolean rewind) {
        if (rewind) {
            stream.seek(0L, 0);
            return stream;
        }
        return workbookContext.openStream(entry);
    }

    /**
     * Reads a named-expressions block and collects one entry per named-expression or named-range
     * child (matched after lower-casing) into regions, each tagged with sheetIndex. Other children
     * are skipped whole, and an empty element adds nothing.
     */
    static void parseNamedExpressions(TokenReader reader, ArrayList<FieldArith> regions, int sheetIndex) {
        // An empty element has no children and no end tag, so it is skipped as a single token.
        if (reader.isEmptyElement()) {
            reader.skipPast();
            return;
        }
        reader.readStartElement();
        while (ElementUtils.readBooleanToken(reader)) {
            String tmp = reader.getLocalName();
            int store = ELEMENT_NAMES.indexOf(tmp.toLowerCase());
            if (store == 30 || store == 31) {
                parseNamedExpression(reader, regions, sheetIndex);
                continue;
            }
            reader.skipPast();
        }
    }

    /**
     * Hands a sheet view to the table style post-processor only when the view collected at least
     * one entry. It dereferences namedRangeSink, which parseTable creates on the first styles-mode
     * table.
     */
    private void flushDatabaseRange(SheetView4 databaseRange) {
        if (databaseRange.entries.size() > 0) {
            this.namedRangeSink.postProcessor.process(databaseRange);
        }
    }

    /**
     * Turns one collected named expression into a workbook name. Names that are null, start with
     * "Excel_BuiltIn", or already exist are ignored. A "_xlnm." prefix is dropped, so
     * "_xlnm.Print_Area" becomes "Print_Area". The formula is parsed by one of two lazily created
     * formula styles, chosen by its prefix.
     */
    private void defineNamedRange(FieldArith range) {
        ParseContext style;
        int sheet = range.sheetIndex;
        String name = range.name;
        String address = range.expression;
        String condition = range.cellRangeAddress;
        if (name == null) {
            return;
        }
        if (name.startsWith("Excel_BuiltIn")) {
            return;
        }
        if (name.startsWith("_xlnm.")) {
            name = name.substring(6);
        }
        // When the expression is empty, the cell range address is used instead; with neither there
        // is nothing to define.
        if (StringUtil.isEmpty(address)) {
            if (StringUtil.isEmpty(condition)) {
                return;
            }
            address = condition;
        }
        // The existence check looks the name up at sheet - 1, so an entry collected with sheet
        // index 0 is checked at -1. If a name already exists there, it wins and this entry is
        // dropped.
        int existingIndex = this.workbookContext.host.getWorkbook().getNames().indexOf(name, sheet - 1, false);
        if (existingIndex != -1) {
            return;
        }
        // The range is added to the name collection before its formula is parsed, so the name is
        // already registered while parsing runs.
        ColumnRange newRange = new ColumnRange(this.workbookContext.host.getWorkbook(), name, sheet);
        this.workbookContext.host.getWorkbook().getNames().add(newRange, true);
        // "msoxl:" formulas go to the secondary style with those 6 characters removed. Everything
        // else uses the primary style, stripping "oooc:" (5 characters) or "of:" (3 characters);
        // for example "of:X" is parsed as "X".
        if (address.startsWith("msoxl:")) {
            // Each style is created once, on first need, and reset before its first parse.
            if (this.workbookContext.secondaryStyle == null) {
                this.workbookContext.createStyle(false);
                this.workbookContext.secondaryStyle.reset();
            }
            address = address.substring(6);
            style = this.workbookContext.secondaryStyle;
        } else {
            if (this.workbookContext.primaryStyle == null) {
                this.workbookContext.createStyle(true);
                this.workbookContext.primaryStyle.reset();
            }
            style = this.workbookContext.primaryStyle;
            if (address.startsWith("oooc:")) {
                address = address.substring(5);
            } else {
                if (address.startsWith("of:")) {
                    address = address.substring(3);
                }
            }
        }
        // The style writes into the new range's definition, and the parsed payload is stored back
        // on that same definition.
        style.value = newRange.definition;
        newRange.definition.payload = style.parse(address, false);
        // The null check covers definitions that do not resolve to a sheet area; those keep their
        // parsed formula unchanged.
        ObjectData obj = newRange.resolveArea(false);
        // a range spanning all 1024 columns is widened to the last column
        if (obj != null && obj.getFirstColumn() == 0 && obj.getColumnCount() == 1024) {
            // For example, an area over columns 0 to 1023 keeps its sheet and rows but gets last
            // column 16383.
            CellRange cr = obj.range;
            cr.lastColumn = 16383;
            newRange.setArea(obj.getSheet().getIndex(), cr);
        }
    }

    /**
     * Reads a help-message element (first true) or an error-message element (first false) into
     * rule. The title and display attributes and the paragraph text go to the help or the error
     * fields accordingly, while message-type goes to one shared field. With several p children,
     * the last one's text is kept.
     */
    private void parseValidationMessage(ValidationRule rule, boolean first) {
        if (this.reader.hasAttributes()) {
            while (this.reader.moveToNextAttribute()) {
                String tmp = this.reader.getLocalName();
                int store = ELEMENT_NAMES.indexOf(tmp);
                // Indexes 24, 25 and 26 are message-type, title and display; any other attribute
                // is ignored.
                if (store != 24) {
                    if (store != 25) {
                        if (store == 26) {
                            boolean disp = this.reader.readBoolean(false);
                            if (first) {
                                rule.showHelp = disp;
                                continue;
                            }
                            rule.showError = disp;
                            continue;
                        }
                        continue;
                    }
                    String title = this.reader.getValue();
                    if (first) {
                        rule.helpTitle = title;
                        continue;
                    }
                    rule.errorTitle = title;
                    continue;
                }
                rule.messageType = this.reader.getValue();
            }
            // Returns from the attribute list to the element, so the empty check and child reading
            // below see the element itself.
            this.reader.moveToElement();
        }
        if (this.reader.isEmptyElement()) {
            this.reader.skipPast();
            return;
        }
        this.reader.readStartElement();
        while (ElementUtils.readBooleanToken(this.reader)) {
            String tmp = this.reader.getLocalName();
            if ("p".equals(tmp)) {
                String s = readParagraphText();
                if (first) {
                    rule.helpText = s;
                    continue;
                }
                rule.errorText = s;
                continue;
            }
            this.reader.skipPast();
        }
    }

    /**
     * Appends a text run, merging it into the previous run when both hold the same style object
     * (compared by reference). For example, a last run "ab" with style X plus "cd" with X gives
     * one run "abcd", while "cd" with style Y is added as a new run. A null previous text is
     * replaced by the new text.
     */
    private static void appendText(ArrayList<KeyValuePair> runs, KeyValuePair next) {
        if (runs.size() > 0) {
            KeyValuePair last = runs.get(runs.size() - 1);
            if (last.value == next.value) {
                last.key = last.key == null ? next.key : (String) last.key + next.key;
                return;
            }
        }
        runs.add(next);
    }

    /**
     * Reads the attributes of one named-expression or named-range element and always appends an
     * entry, leaving absent values null. FieldArith receives the sheet index, then the name (4),
     * the expression (32) and the cell-range-address (33). The element's content is skipped
     * without inspection.
     */
    private static void parseNamedExpression(TokenReader reader, ArrayList<FieldArith> ranges, int sheetIndex) {
        String cellRange = null;
        String sheet = null;
        String condition = null;
        if (reader.hasAttributes()) {
            while (reader.moveToNextAttribute()) {
                String tmp = reader.getLocalName();
                int store = ELEMENT_NAMES.indexOf(tmp);
                if (store != 4) {
                    if (store != 32) {
                        if (store == 33) {
                            condition = reader.getFormulaValue();
                            continue;
                        }
                        continue;
                    }
                    cellRange = reader.getFormulaValue();
                    continue;
                }
                sheet = reader.getValue();
            }
            reader.moveToElement();
        }
        reader.skipPast();
        ranges.add(new FieldArith(sheetIndex, sheet, cellRange, condition));
    }

    /**
     * Reads one font-face element, mapping its name attribute to its font-family value. Matching
     * quotes around the family are removed: "'My Font'" (length 9) becomes substring(1, 8), which
     * is "My Font". A one-character value is kept as is.
     */
    private void parseNamedValue() {
        String name = null;
        String value = null;
        if (this.reader.hasAttributes()) {
            while (this.reader.moveToNextAttribute()) {
                String tmp = this.reader.getLocalName();
                int store = ELEMENT_NAMES.indexOf(tmp);
                if (store != 4) {
                    if (store != 5) continue;
                    value = this.reader.getValue();
                    continue;
                }
                name = this.reader.getValue();
            }
            this.reader.moveToElement();
        }
        if (name != null) {
            // strip surrounding quotes from the font family
            if (value != null && value.length() >= 2) {
                if (value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'' || value.charAt(0) == '\"' && value.charAt(value.length() - 1) == '\"') {
                    value = value.substring(1, value.length() - 2 + 1);
                }
            }
            // The first face registered under a name wins, and later duplicates are ignored. A
            // face without a name is not recorded, but its element is still skipped.
            if (this.workbookContext.fontFaces.get(name) == null) {
                this.workbookContext.fontFaces.put(name, value);
            }
        }
        this.reader.skipPast();
    }

    /**
     * Reads the spreadsheet element: first the workbook protection attributes, then its children
     * according to the mode. In content mode it finally turns the collected named expressions into
     * workbook names, once all children have been read.
     */
    private void parseSettings() {
        this.databaseRangeIndex = 0;
        if (this.reader.hasAttributes()) {
            while (this.reader.moveToNextAttribute()) {
                String tmp = this.reader.getLocalName();
                int store = ELEMENT_NAMES.indexOf(tmp);
                // Index 8 is structure-protected, which can only set the lock, never clear it.
                // Index 9 is protection-key, stored as the decoded hash.
                if (store != 8) {
                    if (store != 9) continue;
                    this.workbookContext.host.getWorkbook().getProtection().getKeyInfo().hash = this.reader.getDecodedValue();
                    continue;
                }
                boolean magic = this.reader.readBoolean(false);
                if (magic) {
                    this.workbookContext.host.getWorkbook().getProtection().structureLocked = true;
                }
            }
            this.reader.moveToElement();
        }
        if (this.reader.isEmptyElement()) {
            this.reader.skipPast();
            return;
        }
        this.workbookContext.flags.put(this.workbookContext.flagKey, 15);
        this.reader.readStartElement();
        while (ElementUtils.readBooleanToken(this.reader)) {
            String tmp = this.reader.getLocalName();
            tmp = tmp.toLowerCase();
            int store = ELEMENT_NAMES.indexOf(tmp);
            // Children are handled by mode. Table (7) is read in both modes. Named-expressions
            // (10) and content-validations (12) are read only in content mode; database-ranges
            // (11) and data-pilot-tables (13) only in styles mode. Anything else, or a child not
            // handled in the current mode, falls through the break and is skipped whole.
            if (store != 7) {
                switch (store) {
                    case 10: {
                        if (!this.isStylesFile) {
                            // Named expressions are gathered with sheet index 0 into the shared
                            // list and become names only after this loop.
                            parseNamedExpressions(this.reader, this.workbookContext.namedExpressions, 0);
                            continue;
                        }
                        break;
                    }
                    case 11: {
                        if (!this.isStylesFile) break;
                        parseDatabaseRanges();
                        continue;
                    }
                    case 12: {
                        if (!this.isStylesFile) {
                            parseContentValidations();
                            continue;
                        }
                        break;
                    }
                    case 13: {
                        if (!this.isStylesFile) break;
                        parseDataPilotTables();
                        continue;
                    }
                }
                this.reader.skipPast();
                continue;
            }
            parseTable();
        }
        // Only styles that already exist are reset and flushed here, before the deferred names
        // below are defined.
        if (!this.isStylesFile && this.workbookContext.primaryStyle != null) {
            this.workbookContext.primaryStyle.reset();
            this.workbookContext.primaryStyle.flush();
        }
        if (!this.isStylesFile && this.workbookContext.secondaryStyle != null) {
            this.workbookContext.secondaryStyle.reset();
            this.workbookContext.secondaryStyle.flush();
        }
        if (!this.isStylesFile) {
            // Entries are defined in collection order, so among duplicates the first one wins
            // through defineNamedRange's existence check.
            Iterator<FieldArith> i = this.workbookContext.namedExpressions.iterator();
            while (i.hasNext()) {
                this.defineNamedRange(i.next());
            }
        }
    }

    /**
     * Data pilot tables are delegated as a whole to a fresh DataPilotTableParser that reads from
     * the shared reader.
     */
    private void parseDataPilotTables() {
        DataPilotTableParser dataPilotReader = new DataPilotTableParser(this.workbookContext);
        dataPilotReader.parseTables(this.reader);
    }

    /**
     * Reads one table element. In styles mode the lazily created TableStyleReader reads it, paired
     * with the next sheet view; named tables listed in ignoredTables are skipped without using up
     * a view. In content mode the lazily created TableReader reads it.
     */
    private void parseTable() {
        if (this.isStylesFile) {
            if (this.namedRangeSink == null) {
                this.namedRangeSink = new TableStyleReader(this.workbookContext);
            }
            String name = this.reader.getAttribute("name", null);
            if (!StringUtil.isEmpty(name) && this.workbookContext.ignoredTables.get(name) != null) {
                this.reader.skipPast();
                return;
            }
            // The post-increment pairs the first styles-mode table with view 0, the second with
            // view 1, and so on.
            SheetView4 inst = (SheetView4) this.workbookContext.sheetViews.get(this.databaseRangeIndex++);
            this.namedRangeSink.readTable(this.reader, inst);
        } else {
            if (this.databaseRangeReader == null) {
                this.databaseRangeReader = new TableReader(this.workbookContext);
            }
            this.databaseRangeReader.read(this.reader);
        }
    }

    /**
     * Reads a database-ranges block, handling each database-range child (matched after
     * lower-casing) and skipping the rest.
     */
    private void parseDatabaseRanges() {
        if (this.reader.isEmptyElement()) {
            this.reader.skipPast();
            return;
        }
        this.reader.readStartElement();
        while (ElementUtils.readBooleanToken(this.reader)) {
            String tmp = this.reader.getLocalName();
            tmp = tmp.toLowerCase();
            if ("database-range".equals(tmp)) {
                this.parseDatabaseRange();
                continue;
            }
            this.reader.skipPast();
        }
    }

    /**
     * Reads one database-range. Its target range becomes one of three things. It becomes a named
     * table when it has a name without "FilterDatabase", shows filter buttons and has a qualifying
     * header row. It becomes an autofilter when it is unnamed or a "FilterDatabase" range.
     * Otherwise it becomes a workbook name. A database-source-table child also links a created
     * table to a data connection and a query table.
     */
    private void parseDatabaseRange() {
        String name = null;
        String table = null;
        boolean filter = false;
        if (this.reader.hasAttributes()) {
            while (this.reader.moveToNextAttribute()) {
                String tmp = this.reader.getLocalName();
                int store = ELEMENT_NAMES.indexOf(tmp);
                if (store != 4) {
                    switch (store) {
                        case 14: {
                            table = this.reader.getFormulaValue();
                            continue;
                        }
                        case 15: {
                            // contains-header is read, but its value is not used.
                            this.reader.readBoolean(true);
                            continue;
                        }
                        case 16: {
                            filter = true;
                            this.reader.readBoolean(true);
                            continue;
                        }
                    }
                    continue;
                }
                name = this.reader.getValue();
            }
            this.reader.moveToElement();
        }
        // A missing or unparsable target address gives null, and then the whole element is
        // skipped.
        ObjectData[] resultRange = TextUtils2.parseRanges(table, this.workbookContext, null, null);
        TableEntry range = null;
        if (resultRange != null) {
            // Only the first parsed area is used.
            ObjectData r = resultRange[0];
            if (name != null && name.indexOf("FilterDatabase") == -1) {
                if (filter) {
                    // a table is only created when every header cell holds a distinct, non-empty name
                    boolean unique = true;
                    CellRange cr = r.getRange();
                    // The header check runs along the first row of the range and stops at a
                    // missing cell, empty text, or a name already seen ignoring case. For example,
                    // headers "Id" and "ID" collide as "id", so no table is created and the range
                    // becomes a name instead.
                    CellRow row = r.cells.getRows().getRow(cr.firstRow);
                    HashMap<String, String> names = new HashMap<String, String>();
                    int i = cr.firstColumn;
                    while (i <= cr.lastColumn) {
                        CellRef cell = row.getCell(i);
                        if (cell != null) {
                            String ref = cell.getText();
                            if (!StringUtil.isEmpty(ref)) {
                                String key = ref.toLowerCase();
                                if (names.get(key) == null) {
                                    names.put(key, key);
                                } else {
                                    unique = false;
                                    break;
                                }
                            } else {
                                unique = false;
                                break;
                            }
                        } else {
                            unique = false;
                            break;
                        }
                        ++i;
                    }
                    if (unique) {
                        TableList tables = r.getSheet().getTables();
                        // Bounds are inclusive: an area starting at row 2 with 5 rows ends at row
                        // 6, and columns are computed the same way.
                        int index = tables.add(r.getFirstRow(), r.getFirstColumn(), r.getFirstRow() + r.getRowCount() - 1, r.getFirstColumn() + r.getColumnCount() - 1, true);
                        tables.get(index).setName(name);
                        range = tables.get(index);
                    }
                }
            } else {
                // Unnamed or FilterDatabase ranges become the sheet's autofilter over the same
                // inclusive bounds.
                r.getSheet().getAutoFilter().setRange(r.getFirstRow(), r.getFirstColumn(), r.getFirstRow() + r.getRowCount() - 1, r.getFirstColumn() + r.getColumnCount() - 1, false);
            }
            // An element with no children, or one that produced no table, is skipped. When no
            // table was made, the range is still recorded as a workbook name with sheet index 0.
            if (this.reader.isEmptyElement() || range == null) {
                if (range == null) {
                    FieldArith arithr = new FieldArith(0, name, table, null);
                    this.defineNamedRange(arithr);
                }
                this.reader.skipPast();
            } else {
                boolean exParsed = false;
                this.reader.readStartElement();
                while (ElementUtils.readBooleanToken(this.reader)) {
                    String tmp = this.reader.getLocalName();
                    // Index 17 is database-source-table; its two attributes are read before the
                    // element is skipped.
                    if (ELEMENT_NAMES.indexOf(tmp) != 17) {
                        this.reader.skipPast();
                        continue;
                    }
                    String schemaName = this.reader.getAttribute("database-name", null);
                    String tableName = this.reader.getAttribute("database-table-name", null);
                    this.reader.skipPast();
                    boolean[] isNew = new boolean[]{false};
                    // findOrCreate reports through isNew whether the connection was newly created.
                    DataConnection tableRef = (DataConnection) this.workbookContext.host.getConnections().findOrCreate(0, 5, this.workbookContext.host, null, isNew);
                    boolean new_table = isNew[0];
                    tableRef.setDatabaseName(schemaName);
                    tableRef.setTableName(tableName);
                    tableRef.setCommandType(3);
                    tableRef.type = 3;
                    tableRef.setBackgroundRefresh(true);
                    tableRef.setSaveData(true);
                    // The query table mirrors the table's columns: each column gets id and unique
                    // name x + 1, plus a field with the same id. So three columns get ids 1 to 3,
                    // and nextId becomes 4.
                    QueryTable lo_range = new QueryTable(range);
                    resultRange[0].getSheet().getQueryTables().add(lo_range);
                    lo_range.connectionId = tableRef.id;
                    lo_range.connectionName = tableRef.getName();
                    lo_range.flags = 0;
                    lo_range.setAdjustColumnWidth(false);
                    lo_range.setPreserveFormatting(false);
                    lo_range.setFillFormulas(false);
                    lo_range.setRemoveDataOnSave(false);
                    lo_range.setDisableEdit(false);
                    lo_range.setRowNumbers(false);
                    lo_range.nextId = range.getColumns().getCount() + 1;
                    range.sourceType = 3;
                    range.queryTable = lo_range;
                    for (int x = 0; x < range.getColumns().getCount(); ++x) {
                        Property prop = range.getColumns().get(x);
                        prop.setId(x + 1);
                        prop.setUniqueName("" + (x + 1));
                        FlagSet2 table_column = new FlagSet2();
                        table_column.id = x + 1;
                        table_column.name = prop.getName();
                        table_column.queryTableFieldId = table_column.id;
                        lo_range.getFields().add(table_column);
                    }
                    // A workbook name keyed by the connection id is bound to the table's sheet
                    // area.
                    int index = resultRange[0].getSheet().document.getNames().addName(0, tableRef.id);
                    resultRange[0].getSheet().document.getNames().get(index).setArea(resultRange[0].getSheet().getIndex(), resultRange[0].getArea());
                    exParsed = true;
                }
                if (!exParsed && range == null) {
                    FieldArith arithr = new FieldArith(0, name, table, null);
                    this.defineNamedRange(arithr);
                }
            }
        } else {
            this.reader.skipPast();
        }
    }

    /**
     * Reads a content-validations block, handling each content-validation child (exact,
     * case-sensitive name) and skipping the rest.
     */
    private void parseContentValidations() {
        if (this.reader.isEmptyElement()) {
            this.reader.skipPast();
            return;
        }
        this.reader.readStartElement();
        while (ElementUtils.readBooleanToken(this.reader)) {
            String tmp = this.reader.getLocalName();
            if ("content-validation".equals(tmp)) {
                this.parseContentValidation();
                continue;
            }
            this.reader.skipPast();
        }
    }

    /**
     * Builds a ValidationRule from the name, condition, allow-empty-cell and display-list
     * attributes plus the help and error message children, then registers it under its name.
     * base-cell-address (20) is read but discarded. A rule without a name is built but never
     * registered.
     */
    private void parseContentValidation() {
        ValidationRule rule = new ValidationRule();
        if (this.reader.hasAttributes()) {
            while (this.reader.moveToNextAttribute()) {
                String tmp = this.reader.getLocalName();
                int store = ELEMENT_NAMES.indexOf(tmp);
                if (store != 4) {
                    switch (store) {
                        case 18: {
                            rule.condition = this.reader.getValue();
                            continue;
                        }
                        case 19: {
                            rule.allowEmptyCell = this.reader.readBoolean(false);
                            continue;
                        }
                        case 20: {
                            this.reader.getFormulaValue();
                            continue;
                        }
                        case 21: {
                            rule.displayList = this.reader.getValue();
                            continue;
                        }
                    }
                    continue;
                }
                rule.name = this.reader.getValue();
            }
            this.reader.moveToElement();
        }
        if (this.reader.isEmptyElement()) {
            this.reader.skipPast();
        } else {
            this.reader.readStartElement();
            while (ElementUtils.readBooleanToken(this.reader)) {
                String tmp = this.reader.getLocalName();
                int store = ELEMENT_NAMES.indexOf(tmp);
                // Index 22 is help-message and 23 is error-message; the boolean tells
                // parseValidationMessage which set of fields to fill.
                if (store != 22) {
                    if (store != 23) {
                        this.reader.skipPast();
                        continue;
                    }
                    this.parseValidationMessage(rule, false);
                    continue;
                }
                this.parseValidationMessage(rule, true);
            }
        }
        String key = rule.name;
        if (key != null) {
            // reuse an equal rule that is already registered
            for (ValidationRule check : (Collection<ValidationRule>) this.workbookContext.validations.values()) {
                if (rule.isSameAs(check)) {
                    rule = check;
                    break;
                }
            }
            // The key is the new rule's name even when an existing instance was reused, so several
            // names can map to one shared rule.
            this.workbookContext.validations.put(key, rule);
        }
    }

    /**
     * Prescan pass. It descends two levels, as parseContent does, and lets a StyleSheetReader
     * prescan each automatic-styles element found there (content mode only); nothing else is read.
     * parseContent calls it on a separate reader before the full pass.
     */
    void parseAutomaticStyles() {
        if (this.reader.isEmptyElement()) {
            this.reader.skipPast();
            return;
        }
        this.reader.readStartElement();
        // Returns early when no child element follows the root.
        if (!ElementUtils.readBooleanToken(this.reader)) {
            return;
        }
        this.reader.readStartElement();
        while (ElementUtils.readBooleanToken(this.reader)) {
            String tmp = this.reader.getLocalName();
            tmp = tmp.toLowerCase();
            int store = ELEMENT_NAMES.indexOf(tmp);
            if (store == 0 && !this.isStylesFile) {
                StyleSheetReader styleReader = new StyleSheetReader(this.workbookContext, false, this.workbookContext.lookupTable);
                styleReader.prescan(this.reader);
                continue;
            }
            this.reader.skipPast();
        }
        // The content-mode table reader is cleared so that the full pass starts with a new one.
        this.databaseRangeReader = null;
    }

    /**
     * Stores reader as the shared cursor, because parseNamedValue reads from the field. It then
     * reads each font-face child (exact name, not lower-cased) and skips the others.
     */
    void parseFontFaceDecls(TokenReader reader) {
        this.reader = reader;
        if (reader.isEmptyElement()) {
            reader.skipPast();
            return;
        }
        reader.readStartElement();
        while (ElementUtils.readBooleanToken(reader)) {
            String tmp = reader.getLocalName();
            int store = ELEMENT_NAMES.indexOf(tmp);
            if (store != 3) {
                reader.skipPast();
                continue;
            }
            this.parseNamedValue();
        }
    }

    /**
     * Entry point. Entries under 8,000,000 bytes are copied into memory, so each pass can rewind
     * the buffer; larger entries are reopened for each pass. Encoding detection consumes the
     * stream, so the stream is rewound or reopened before any parsing.
     */
    void parseContent(TableSource source) {
        ArchiveIndexRef entry = source.getEntry("content.xml");
        ByteStream stream = source.openStream(entry);
        ByteBuffer2 freeze = null;
        boolean rewind = false;
        // smaller entries are buffered in memory so they can be read twice
        if (entry.getSize() < 8000000L) {
            freeze = new ByteBuffer2();
            try {
                StreamUtils.copyStream(stream, freeze);
                stream.close();
            }
            catch (FormatException e) {
                // A failed copy is logged, and parsing continues with whatever bytes were
                // buffered.
                this.context.getDiagnostics().getLog().add(ErrorInfo.fromException(e));
            }
            freeze.seek(0L, 0);
            stream = freeze;
            rewind = true;
        }
        TextDecoder reader = PackageWriter.detectEncoding(stream);
        stream = this.rewindOrReopen(source, entry, stream, rewind);
        // In content mode, a first pass prescans automatic styles. Any exception there is
        // discarded, and the full pass still runs.
        if (!this.isStylesFile) {
            try {
                this.reader = PackageWriter.createReader(stream, reader);
                this.parseAutomaticStyles();
            }
            catch (Exception ignored) {
            }
        }
        // The full pass runs on a fresh stream. Font-face-decls (1) and automatic-styles (0) are
        // read only in content mode, body (2) in both modes, and everything else is skipped.
        this.reader = PackageWriter.createReader(stream = this.rewindOrReopen(source, entry, stream, rewind), reader);
        try {
            if (this.reader.isEmptyElement()) {
                this.reader.skipPast();
                return;
            }
            this.reader.readStartElement();
            // Without a child element under the root there is nothing more to read.
            if (!ElementUtils.readBooleanToken(this.reader)) {
                return;
            }
            this.reader.readStartElement();
            while (ElementUtils.readBooleanToken(this.reader)) {
                String tmp = this.reader.getLocalName();
                tmp = tmp.toLowerCase();
                int store = ELEMENT_NAMES.indexOf(tmp);
                switch (store) {
                    case 1: {
                        if (this.isStylesFile) break;
                        this.parseFontFaceDecls(this.reader);
                        continue;
                    }
                    case 0: {
                        if (this.isStylesFile) break;
                        StyleSheetReader sr = new StyleSheetReader(this.workbookContext, false, this.workbookContext.lookupTable);
                        sr.read(this.reader);
                        continue;
                    }
                    case 2: {
                        this.parseBody(this.reader);
                        continue;
                    }
                }
                this.reader.skipPast();
            }
            this.databaseRangeReader = null;
            this.reader.close();
        }
        catch (FormatException e) {
            // Format errors from the full pass are logged to the diagnostics instead of being
            // thrown.
            this.context.getDiagnostics().getLog().add(ErrorInfo.fromException(e));
            return;
        }
    }

    /**
     * Collects the text of a paragraph-like element into runs, where each run's key is its text
     * and its value its style. A nonzero parseStartTag first adds a line break: "\n" is appended
     * to the last run or, with no runs yet, added as an unstyled run. Plain text and s elements
     * give unstyled runs, and spans go to parseTextWithStyle.
     */
    void parseText(ArrayList<KeyValuePair> runs, int parseStartTag) {
        if (parseStartTag != 0) {
            if (runs.size() != 0) {
                KeyValuePair kvp = runs.get(runs.size() - 1);
                kvp.key = kvp.key + "\n";
            } else {
                KeyValuePair run = new KeyValuePair();
                run.key = "\n";
                runs.add(run);
            }
        }
        if (this.reader.isEmptyElement()) {
            this.reader.skipPast();
            return;
        }
        this.reader.moveToElement();
        String parentName = this.reader.getLocalName();
        while (this.reader.readChildOf(parentName, 3)) {
            this.reader.moveToContent();
            if (this.reader.getNodeType() == 1) {
                String tmp = this.reader.getLocalName();
                int store = ELEMENT_NAMES.indexOf(tmp.toLowerCase());
                if (store == 27) {
                    // parseTextWithStyle consumes the span including its end tag, so the skipPast
                    // below is bypassed for spans.
                    this.parseTextWithStyle(runs, null);
                    continue;
                } else if (store == 28) {
                    KeyValuePair run = new KeyValuePair();
                    int length = 1;
                    // The c attribute gives the number of spaces: c="3" yields three spaces, while
                    // a missing value (-1), 0, or anything from 4096 up yields a single space.
                    int v = this.reader.getIntAttribute("c", null, -1);
                    run.key = " ";
                    if (v > 0 && v < 4096) {
                        length = v;
                        StringBuilder sb = new StringBuilder();
                        for (int x = 0; x < length; ++x) {
                            sb.append(" ");
                        }
                        run.key = BuilderResults.asString(sb);
                    }
                    SpreadsheetContentParser.appendText(runs, run);
                }
            } else if (this.reader.getNodeType() == 3) {
                KeyValuePair run = new KeyValuePair();
                run.key = this.reader.getValue();
                SpreadsheetContentParser.appendText(runs, run);
            }
            // Moves past the s element or the text node just handled.
            this.reader.skipPast();
        }
        // Consumes the end tag of the parent element.
        this.reader.readEndElement();
    }

    /**
     * Reads one span. Its style-name attribute (29) is looked up in textStyles. Each text or space
     * run inside gets that style, or fmt (the enclosing span's style) when the lookup gives null.
     * Nested spans receive this span's looked-up style as their fallback, and runs are merged
     * through appendText.
     */
    void parseTextWithStyle(ArrayList<KeyValuePair> r, TextRun fmt) {
        KeyValuePair style = new KeyValuePair();
        if (this.reader.hasAttributes()) {
            while (this.reader.moveToNextAttribute()) {
                String tmp = this.reader.getLocalName();
                int store = ELEMENT_NAMES.indexOf(tmp);
                switch (store) {
                    case 29: {
                        TextRun run = (TextRun)this.workbookContext.textStyles.get(this.reader.getValue());
                        style.value = run;
                    }
                }
            }
            this.reader.moveToElement();
        }
        if (this.reader.isEmptyElement()) {
            this.reader.skipPast();
            return;
        }
        String parentName = this.reader.getLocalName();
        while (this.reader.readChildOf(parentName, 3)) {
            this.reader.moveToContent();
            if (this.reader.getNodeType() == 1) {
                String tmp = this.reader.getLocalName();
                tmp = tmp.toLowerCase();
                int store = ELEMENT_NAMES.indexOf(tmp);
                if (store == 27) {
                    this.parseTextWithStyle(r, (TextRun)style.value);
                    continue;
                } else if (store == 28) {
                    KeyValuePair run = new KeyValuePair();
                    int length = 1;
                    int v = this.reader.getIntAttribute("c", null, -1);
                    run.key = " ";
                    if (v > 0 && v < 4096) {
                        length = v;
                        StringBuilder sb = new StringBuilder();
                        for (int x = 0; x < length; ++x) {
                            sb.append(" ");
                        }
                        run.key = BuilderResults.asString(sb);
                    }
                    // Space runs use the same style fallback as the text runs below.
                    run.value = style.value == null ? fmt : style.value;
                    SpreadsheetContentParser.appendText(r, run);
                }
            } else if (this.reader.getNodeType() == 3) {
                KeyValuePair run = new KeyValuePair();
                run.value = style.value == null ? fmt : style.value;
                run.key = this.reader.getValue();
                SpreadsheetContentParser.appendText(r, run);
            }
            this.reader.skipPast();
        }
        this.reader.readEndElement();
    }

    /**
     * Returns the plain text of the current element: runs are collected with no leading line
     * break, then concatenated with their styles dropped. It is used for validation message
     * paragraphs.
     */
    String readParagraphText() {
        StringBuilder tb = new StringBuilder();
        ArrayList<KeyValuePair> runs = new ArrayList<KeyValuePair>();
        this.parseText(runs, 0);
        for (KeyValuePair run : runs) {
            tb.append((String)run.key);
        }
        return BuilderResults.asString(tb);
    }

    /**
     * Reads the body element, resetting the table-to-view counter and making reader the shared
     * cursor. Spreadsheet children go to parseSettings, and table children go directly to
     * parseTable. A workbook left with no sheets gets a default sheet, and then no views are
     * flushed; otherwise, in styles mode, each sheet view is passed to flushDatabaseRange.
     */
    void parseBody(TokenReader reader) {
        this.databaseRangeIndex = 0;
        this.reader = reader;
        if (reader.isEmptyElement()) {
            reader.skipPast();
            return;
        }
        reader.readStartElement();
        while (ElementUtils.readBooleanToken(reader)) {
            String tmp = reader.getLocalName();
            tmp = tmp.toLowerCase();
            int store = ELEMENT_NAMES.indexOf(tmp);
            switch (store) {
                case 6: {
                    this.parseSettings();
                    continue;
                }
                case 7: {
                    this.parseTable();
                    continue;
                }
            }
            reader.skipPast();
        }
        if (this.workbookContext.host.getWorkbook().getCount() == 0) {
            this.workbookContext.host.getWorkbook().addDefaultSheet();
            return;
        }
        if (this.isStylesFile) {
            for (Object sr : this.workbookContext.sheetViews) {
                this.flushDatabaseRange((SheetView4) sr);
            }
        }
    }

    static {
        // Entry order matters: each name's position is the number used in the case labels and
        // comparisons above, so inserting or reordering entries shifts those indexes.
        ELEMENT_NAMES = new AttributeIndex("automatic-styles", "font-face-decls", "body", "font-face", "name", "font-family", "spreadsheet", "table", "structure-protected", "protection-key", "named-expressions", "database-ranges", "content-validations", "data-pilot-tables", "target-range-address", "contains-header", "display-filter-buttons", "database-source-table", "condition", "allow-empty-cell", "base-cell-address", "display-list", "help-message", "error-message", "message-type", "title", "display", "span", "s", "style-name", "named-expression", "named-range", "expression", "cell-range-address");
    }
}
