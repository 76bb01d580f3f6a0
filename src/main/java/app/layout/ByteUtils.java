package app.layout;

/**
 * A table (list object) of a sheet: its name and id, unique in the workbook, the list that holds
 * it, and the block of cells it covers, header row included.
 */
class ByteUtils {
    TableList owner;
    private String name;
    private int id;
    /** The cells the table covers. */
    private final CellRange range = new CellRange();
    /** The query table whose results fill this table; null when the table is not query-backed. */
    MethodInfo queryTable;

    ByteUtils(TableList owner) {
        this.owner = owner;
    }

    ByteUtils(TableList owner, String name, int id) {
        this.owner = owner;
        this.name = name;
        this.id = id;
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    int getId() {
        return this.id;
    }

    void setId(int id) {
        this.id = id;
    }

    int getFirstRow() {
        return this.range.firstRow;
    }

    void setFirstRow(int row) {
        this.range.firstRow = row;
    }

    int getLastRow() {
        return this.range.lastRow;
    }

    void setLastRow(int row) {
        this.range.lastRow = row;
    }

    int getFirstColumn() {
        return this.range.firstColumn;
    }

    void setFirstColumn(int column) {
        this.range.firstColumn = column;
    }

    int getLastColumn() {
        return this.range.lastColumn;
    }

    void setLastColumn(int column) {
        this.range.lastColumn = column;
    }

    /** Whether the cell at row and column lies in the table. */
    boolean contains(int row, int column) {
        return this.range.contains(row, column);
    }

    /**
     * Whether the table lies entirely in the block of width columns by height rows whose top left
     * cell is at row, column.
     */
    boolean liesWithin(int column, int row, int width, int height) {
        return this.range.firstColumn >= column && this.range.lastColumn <= column + width - 1
                && this.range.firstRow >= row && this.range.lastRow <= row + height - 1;
    }

    /** Whether the table shares a cell with the block from startRow, startCol to endRow, endCol (inclusive). */
    boolean intersects(int startRow, int startCol, int endRow, int endCol) {
        return this.range.firstRow <= endRow && this.range.lastRow >= startRow
                && this.range.firstColumn <= endCol && this.range.lastColumn >= startCol;
    }

    /** Whether the table shares a cell with region. */
    boolean overlaps(CellRange region) {
        return region != null && this.intersects(region.firstRow, region.firstColumn, region.lastRow, region.lastColumn);
    }

    /**
     * Whether another table may be placed on the block of width columns by height rows at row,
     * column: only when the block shares no cell with this table (updateFlag does not change the
     * answer).
     */
    boolean allowsRegion(int row, int column, int width, int height, int updateFlag) {
        return !this.intersects(row, column, row + height - 1, column + width - 1);
    }

    /**
     * Places a new table on the block of width columns by height rows at row, column (header row
     * first) and names its columns "Column1", "Column2" ... when it has none yet. shift is kept
     * for the caller's cell shifting; the table itself does not move cells.
     */
    void setup(int row, int column, int width, int height, boolean shift) {
        this.range.firstRow = row;
        this.range.firstColumn = column;
        this.range.lastRow = row + height - 1;
        this.range.lastColumn = column + width - 1;
        if (this.columns.getCount() == 0) {
            for (int i = 0; i < width; i++) {
                this.columns.add(new Property(this.columns, "Column" + (i + 1), i));
            }
        }
    }

    /**
     * Makes this table a copy of source's settings (a table copied with its cells): the record
     * state, options, names other than the table name, style and part formats (copied), and the
     * list-object settings. The table's own name, id and range, and its columns, are set by the
     * caller (TableList.copyFrom moves the range and copies the columns with mapper afterwards).
     */
    void copyFrom(ByteUtils source, ReferenceMapper mapper) {
        this.sourceType = source.sourceType;
        this.rawData = source.rawData == null ? null : source.rawData.clone();
        this.state = source.state;
        this.flags = source.flags;
        this.headerRowCount = source.headerRowCount;
        this.totalsRowShown = source.totalsRowShown;
        this.cachePosition = source.cachePosition;
        this.cacheSize = source.cacheSize;
        this.cacheLength = source.cacheLength;
        this.editMode = source.editMode;
        this.hashParam = source.hashParam == null ? null : source.hashParam.clone();
        this.sharePointName = source.sharePointName;
        this.entryId = source.entryId;
        this.title = source.title;
        this.description = source.description;
        this.comment = source.comment;
        this.styleName = source.styleName;
        this.styleIndex = source.styleIndex;
        this.showFirstColumn = source.showFirstColumn;
        this.showLastColumn = source.showLastColumn;
        this.showRowStripes = source.showRowStripes;
        this.showColumnStripes = source.showColumnStripes;
        this.headerFormat = copyOf(source.headerFormat);
        this.dataFormat = copyOf(source.dataFormat);
        this.totalsFormat = copyOf(source.totalsFormat);
        this.borderFormat = copyOf(source.borderFormat);
        this.headerBorderFormat = copyOf(source.headerBorderFormat);
        this.totalsBorderFormat = copyOf(source.totalsBorderFormat);
        this.bindingId = source.bindingId;
        this.kind = source.kind;
        this.linked = source.linked;
        this.linkId = source.linkId;
        this.locked = source.locked;
        this.printable = source.printable;
        this.hidden = source.hidden;
        this.autoFit = source.autoFit;
        this.wordWrap = source.wordWrap;
        this.readOnly = source.readOnly;
        this.multiline = source.multiline;
        this.macro = source.macro;
    }

    private static CellStyle2 copyOf(CellStyle2 style) {
        return style == null ? null : new CellStyle2(style);
    }

    /** Whether the table has an auto filter (option bit 0x2 of the table record). */
    boolean hasAutoFilter() {
        return (this.flags & 0x2) != 0;
    }

    /** The cells the table covers. */
    CellRange getRange() {
        return this.range;
    }

    /** The table's columns, in column order. */
    private final PropertyList columns = new PropertyList();

    /** The table's columns, in column order (the list the readers add to). */
    PropertyList getColumns() {
        return this.columns;
    }

    /*
     * The table's feature record (BIFF8 Feature11 / XLSB list object): its source type, its option
     * flags, the number of header rows, the cache of an external (SharePoint) list, the
     * display name, comment and alternative text, and the formats and table style of its parts.
     */

    /** The source of the table's data: 0 the sheet range, 1 an XML map (data kept raw), 2 a SharePoint list, 3 a query table. */
    int sourceType;
    /** The table record as read, kept when the table is an XML map table whose data is not parsed. */
    byte[] rawData;
    /** The table type code of an XLSB list object record. */
    int state;
    private int flags;
    private int headerRowCount = 1;
    private boolean totalsRowShown;
    private int cachePosition;
    private int cacheSize;
    private int cacheLength;
    private int editMode;
    private byte[] hashParam;
    private String sharePointName;
    private String entryId;
    private String label;
    private String title;
    private String description;
    private String comment;
    private String styleName;
    private int styleIndex = -1;
    private boolean showFirstColumn;
    private boolean showLastColumn;
    private boolean showRowStripes;
    private boolean showColumnStripes;
    private CellStyle2 headerFormat;
    private CellStyle2 dataFormat;
    private CellStyle2 totalsFormat;
    private CellStyle2 borderFormat;
    private CellStyle2 headerBorderFormat;
    private CellStyle2 totalsBorderFormat;
    private int bindingId;
    private int kind;

    /**
     * The option bits of the table record: 0x2 the table has an auto filter, 0x200 the table is a
     * single cell (an XML map cell), 0x4000 a SharePoint list name follows, 0x100000 an entry id
     * follows.
     */
    int getFlags() {
        return this.flags;
    }

    void setFlags(int flags) {
        this.flags = flags;
    }

    /** Whether the table is a single mapped cell rather than a list. */
    boolean isSingleCell() {
        return (this.flags & 0x200) != 0;
    }

    /** Whether the record carries the name of the SharePoint list the table was loaded from. */
    boolean hasSharePointName() {
        return (this.flags & 0x4000) != 0;
    }

    /** Whether inserting a row in the table inserts cells rather than whole sheet rows (option bit 0x10). */
    boolean isInsertRowInsCells() {
        return (this.flags & 0x10) != 0;
    }

    /** Whether the table is published to a server (option bit 0x1000000). */
    boolean isPublished() {
        return (this.flags & 0x1000000) != 0;
    }

    /** The number of totals rows: 1 while the totals row is shown, else 0. */
    int getTotalsRowCount() {
        return this.totalsRowShown ? 1 : 0;
    }

    /** The id of the data connection a query table is loaded from (dwConnID). */
    int getLinkId() {
        return this.linkId;
    }

    /**
     * The differential formats (DXF indexes) of the table's parts as the binary writer writes them:
     * header row, data, totals row, table border, header border, totals border; -1 for none.
     */
    int headerDxfId = -1;
    int dataDxfId = -1;
    int totalsDxfId = -1;
    int borderDxfId = -1;
    int headerBorderDxfId = -1;
    int totalsBorderDxfId = -1;

    /** Whether the record carries the entry id of the table. */
    boolean hasEntryId() {
        return (this.flags & 0x100000) != 0;
    }

    /** The number of header rows (0 or 1). */
    int getHeaderRowCount() {
        return this.headerRowCount;
    }

    void setHeaderRowCount(int headerRowCount) {
        this.headerRowCount = headerRowCount;
    }

    boolean isTotalsRowShown() {
        return this.totalsRowShown;
    }

    void setTotalsRowShown(boolean totalsRowShown) {
        this.totalsRowShown = totalsRowShown;
    }

    /** The workbook of the table's sheet; null for a table not on a sheet. */
    Workbook2 getBook() {
        Sheet sheet = this.owner == null ? null : this.owner.getWorkbook();
        return sheet == null ? null : sheet.getWorkbook();
    }

    /** Whether the table shows its header row (a structured reference's [#Headers] exists). */
    boolean isHead() {
        return this.headerRowCount > 0;
    }

    /** Whether the table shows its totals row (a structured reference's [#Totals] exists). */
    boolean isTail() {
        return this.totalsRowShown;
    }

    /** Whether the table has data rows between its header and totals rows. */
    boolean hasRows() {
        int rows = this.getLastRow() - this.getFirstRow() + 1;
        return rows > (this.isHead() ? this.headerRowCount : 0) + (this.isTail() ? 1 : 0);
    }

    /** The position, size and character length of the cached list data of a SharePoint table. */
    void setCachePosition(int cachePosition) {
        this.cachePosition = cachePosition;
    }

    void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    void setCacheLength(int cacheLength) {
        this.cacheLength = cacheLength;
    }

    /** How the table is edited (0 normal, 1 SharePoint list with pending changes, ...). */
    void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /** The 16-byte hash of the SharePoint list parameters. */
    byte[] getHashParam() {
        return this.hashParam;
    }

    void setHashParam(byte[] hashParam) {
        this.hashParam = hashParam;
    }

    void setSharePointName(String sharePointName) {
        this.sharePointName = sharePointName;
    }

    void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    /** The display name the formulas use to refer to the table. */
    String getLabel() {
        return this.label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    /** The alternative text title of the table. */
    String getTitle() {
        return this.title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /** The alternative text description of the table. */
    String getDescription() {
        return this.description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    String getComment() {
        return this.comment;
    }

    void setComment(String comment) {
        this.comment = comment;
    }

    /** The name of the table style; null for the default style. */
    String getStyleName() {
        return this.styleName;
    }

    void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    /** The index of a built-in table style; 0 for none, -1 when the style is given by name. */
    void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    void setShowFirstColumn(boolean showFirstColumn) {
        this.showFirstColumn = showFirstColumn;
    }

    void setShowLastColumn(boolean showLastColumn) {
        this.showLastColumn = showLastColumn;
    }

    void setShowRowStripes(boolean showRowStripes) {
        this.showRowStripes = showRowStripes;
    }

    void setShowColumnStripes(boolean showColumnStripes) {
        this.showColumnStripes = showColumnStripes;
    }

    /**
     * The format of one part of the table, by part code: 0 the data rows, 1 the header row, 2 the
     * totals row, 3 the table's border, 4 the header row's border, 5 the totals row's border (the
     * order the record gives them); an empty format (no property set, merging it changes nothing)
     * when the part has none. Other codes read as the data rows.
     */
    CellStyle2 getStyle(int part) {
        CellStyle2 style;
        switch (part) {
            case 1:
                style = this.headerFormat;
                break;
            case 2:
                style = this.totalsFormat;
                break;
            case 3:
                style = this.borderFormat;
                break;
            case 4:
                style = this.headerBorderFormat;
                break;
            case 5:
                style = this.totalsBorderFormat;
                break;
            default:
                style = this.dataFormat;
                break;
        }
        if (style == null) {
            Sheet sheet = this.owner == null ? null : this.owner.getWorkbook();
            style = new CellStyle2(sheet == null ? null : sheet.getWorkbook());
        }
        return style;
    }

    /** The format of the header row. */
    void setHeaderFormat(CellStyle2 headerFormat) {
        this.headerFormat = headerFormat;
    }

    /** The format of the data rows. */
    void setDataFormat(CellStyle2 dataFormat) {
        this.dataFormat = dataFormat;
    }

    /** The format of the totals row. */
    void setTotalsFormat(CellStyle2 totalsFormat) {
        this.totalsFormat = totalsFormat;
    }

    /** The border format of the table, of its header row and of its totals row. */
    void setBorderFormat(CellStyle2 borderFormat) {
        this.borderFormat = borderFormat;
    }

    void setHeaderBorderFormat(CellStyle2 headerBorderFormat) {
        this.headerBorderFormat = headerBorderFormat;
    }

    void setTotalsBorderFormat(CellStyle2 totalsBorderFormat) {
        this.totalsBorderFormat = totalsBorderFormat;
    }

    /** The id of the XML map binding the table's cells are filled from. */
    void setBindingId(int bindingId) {
        this.bindingId = bindingId;
    }

    /*
     * The rest of an XLSB list object record (ObjectParser): the option bits at 32, the number at
     * 28 (0 clears the linked bit), the six numbers from 36 and the one at 60 (the record's
     * differential format ids of the table parts and its connection id), and the flags record of
     * the table's form (auto fit, word wrap, read-only, multi-line, macro).
     */
    int anchorX1;
    int anchorY1;
    int anchorX2;
    int anchorY2;
    int anchorDx;
    int anchorDy;
    private boolean linked;
    private int linkId;
    private boolean locked;
    private boolean printable;
    private boolean hidden;
    private int zOrder;
    private boolean autoFit;
    private boolean wordWrap;
    private boolean readOnly;
    private boolean multiline;
    private String macro;

    void setLinked(boolean linked) {
        this.linked = linked;
    }

    void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    void setPrintable(boolean printable) {
        this.printable = printable;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    void setMacro(String macro) {
        this.macro = macro;
    }

    /** The kind of XML map part (23 a mapped header). */
    void setKind(int kind) {
        this.kind = kind;
    }

    /** The table's position in the list that holds it; -1 when it is in none. */
    int getIndex() {
        return this.owner == null ? -1 : this.owner.items.indexOf(this);
    }

    /** Whether the table's range spans whole rows or whole columns of the sheet. */
    boolean isUnbounded() {
        return this.range.isUnbounded();
    }

    /** The area the table's auto filter is given when a table record says it has one (as getAutoFilterRange). */
    CellRange getArea() {
        return this.getAutoFilterRange();
    }

    /** The range the table's auto filter covers: the table without its totals row. */
    CellRange getAutoFilterRange() {
        int last = this.isTotalsRowShown() ? this.range.lastRow - 1 : this.range.lastRow;
        return new CellRange(this.range.firstRow, this.range.firstColumn, last, this.range.lastColumn);
    }

    /**
     * The table's AutoFilter (its range and filter columns, BrtBeginAFilter inside the table
     * record); made on first use.
     */
    private ColorRef autoFilter;

    ColorRef getAutoFilter() {
        if (this.autoFilter == null) {
            this.autoFilter = new ColorRef();
        }
        return this.autoFilter;
    }

    /** The table's links to the workbook's filter caches (ReferenceTable entries); empty until one is attached. */
    private final LinkList links = new LinkList();

    /** The table's links to the workbook's filter caches (PivotLayout reads them for a table source). */
    LinkList getLinks() {
        return this.links;
    }

    /**
     * Hands the formulas of the table's columns (calculated-column and totals row formulas, with
     * their length headers) to filter, which may rewrite them (references moved or renamed): each
     * one it wrote is replaced by the filter's payload. Stops once the filter reports it is done.
     */
    void accept(ChunkFilter filter) {
        PropertyList columns = this.getColumns();
        for (int i = 0; i < columns.getCount(); i++) {
            Property column = columns.get(i);
            if (column.formula != null && filter.writeChunk(column.formula, 0, -1)) {
                column.formula = filter.getPayload();
            }
            if (column.totalsFormula != null && filter.writeChunk(column.totalsFormula, 0, -1)) {
                column.totalsFormula = filter.getPayload();
            }
            if (filter.isComplete()) {
                return;
            }
        }
    }

    /**
     * Brings the column list in line with the table's width after the table was resized or moved:
     * missing columns are added as "ColumnN" (N their position from 1, as setup names them),
     * columns beyond the last one are dropped from the end.
     */
    void update() {
        int width = this.range.lastColumn - this.range.firstColumn + 1;
        if (width < 1) {
            return;
        }
        for (int i = this.columns.getCount(); i < width; i++) {
            this.columns.add(new Property(this.columns, "Column" + (i + 1), i));
        }
        for (int i = this.columns.getCount() - 1; i >= width; i--) {
            this.columns.removeAt(i);
        }
    }

    /**
     * Rebuilds the table's derived state after the sheet changed (TableList.refresh, which first
     * switches the list to its caching style handler): the column list is made to match the
     * table's width again.
     */
    void rebuild() {
        this.update();
    }

    /**
     * Registers the table with the reader of the workbook package it was loaded from, under its id
     * (the reader's table map), so the parts read later can find it.
     */
    void visit(WorkbookReader reader) {
        if (reader != null && reader.tableMap != null) {
            reader.tableMap.put(Integer.valueOf(this.id), this);
        }
    }
}
