package app.layout;

/**
 * A query table of a sheet (BIFF8 QSI record and its followers: QsiSXTag, Qsir, Qsif, the 2148
 * name records and the raw 2164 extension): where its results go (a table, or the sheet), its
 * refresh and formatting options, its sort state and its fields. RecordParser reads it and adds
 * it to the table or the sheet; ClassEncoder writes it back. The writer reads the option bits
 * under its own names (isStatic ... isLocal below), each the same bit of the same record.
 */
class MethodInfo {

    /** What the query results fill: a table (ByteUtils) or a sheet. */
    private final Object target;

    /** The query table's name. */
    String name;
    /** The source name (2148 record, kind 6/4). */
    String sourceName;
    /** The description (2148 record, kind 6/6). */
    String description;
    /** The version (2148 record, kind 6/7); -1 when there is none. */
    int version = -1;
    /** Whether an autoformat is applied (QSI fAutoFormat). */
    boolean autoFormat;
    /** The autoformat table index (QSI itblAutoFmt). */
    int autoFormatIndex;
    /** How many records the connection holds when it was read. */
    int recordCount;
    /** Whether the query table is the source of a PivotTable (QsiSXTag fSx). */
    boolean pivotSource;
    /** The next free field id (Qsir idFieldNext). */
    int nextFieldId;
    /** Columns to the left of the results that belong to the table (Qsir ccolExtraLeft). */
    int extraLeftColumns;
    /** Columns to the right of the results that belong to the table (Qsir ccolExtraRight). */
    int extraRightColumns;
    /** The source data version (Qsir, format version 3 and later). */
    int sourceVersion;
    /** The 2164 record kept raw (type and length prefixed), written back as read. */
    byte[] extensionData;

    private boolean hasHeaders;
    private boolean rowNumbers;
    private boolean disableRefresh;
    private boolean backgroundQuery;
    private boolean insertRows;
    private boolean autoRefresh;
    /** How rows are added on refresh: 0 insert cells, 1 insert rows (shrink), 2 overwrite. */
    private int insertionMode;
    private boolean fillDown;
    private boolean saveData;
    private boolean disableEdit;
    private boolean applyNumberFormat;
    private boolean applyFont;
    private boolean applyAlignment;
    private boolean applyBorder;
    private boolean applyPattern;
    private boolean applyProtection;
    private boolean enableRefresh;
    private boolean invalid;
    private boolean preserveFormatting;
    private boolean adjustColumnWidth;
    private boolean refreshOnLoad;
    private boolean preserveColumnSort;
    private boolean preserveColumnFilter;
    private boolean preserveColumnLayout;
    private boolean filterEnabled;
    private boolean sortEnabled;
    private int dataVersion;

    /** The sort state; null until read or asked for. */
    QuerySortState sortState;
    /** The result fields (Qsif records). */
    QueryFieldList fieldList;
    /** The fields deleted from the query (labels of the Qsir record). */
    QueryFieldList deletedFields;

    MethodInfo(Object target) {
        this.target = target;
    }

    /** What the query results fill: a table (ByteUtils) or a sheet. */
    Object getTarget() {
        return this.target;
    }

    QuerySortState getSortState() {
        if (this.sortState == null) {
            this.sortState = new QuerySortState();
        }
        return this.sortState;
    }

    /** The writer's name for getSortState. */
    QuerySortState getInfo() {
        return getSortState();
    }

    QueryFieldList getFields() {
        if (this.fieldList == null) {
            this.fieldList = new QueryFieldList();
        }
        return this.fieldList;
    }

    QueryFieldList getDeletedFields() {
        if (this.deletedFields == null) {
            this.deletedFields = new QueryFieldList();
        }
        return this.deletedFields;
    }

    /** The sheet the query table is on: the target sheet, or the sheet of the target table. */
    private Sheet getSheet() {
        if (this.target instanceof Sheet) {
            return (Sheet) this.target;
        }
        if (this.target instanceof ByteUtils && ((ByteUtils) this.target).owner != null) {
            return ((ByteUtils) this.target).owner.getWorkbook();
        }
        return null;
    }

    /**
     * The reference its connection is registered under ("Sheet!name", as RecordParser builds it
     * when it adds the connection).
     */
    String getClassName() {
        Sheet sheet = getSheet();
        return sheet == null ? this.name : sheet.getName() + "!" + this.name;
    }

    /** The range written when there is no sort state: the target table's cells, else empty. */
    CellRange getDefaultBounds() {
        if (this.target instanceof ByteUtils) {
            ByteUtils table = (ByteUtils) this.target;
            return new CellRange(table.getFirstRow(), table.getFirstColumn(), table.getLastRow(), table.getLastColumn());
        }
        return new CellRange();
    }

    // QSI flags (RecordParser.readObjectHeader); ClassEncoder.writeClassFlags reads the same bits.

    void setHasHeaders(boolean value) {
        this.hasHeaders = value;
    }

    void setRowNumbers(boolean value) {
        this.rowNumbers = value;
    }

    void setDisableRefresh(boolean value) {
        this.disableRefresh = value;
    }

    void setBackgroundQuery(boolean value) {
        this.backgroundQuery = value;
    }

    void setInsertRows(boolean value) {
        this.insertRows = value;
    }

    void setAutoRefresh(boolean value) {
        this.autoRefresh = value;
    }

    void setInsertionMode(int mode) {
        this.insertionMode = mode;
    }

    int getInsertionMode() {
        return this.insertionMode;
    }

    void setFillDown(boolean value) {
        this.fillDown = value;
    }

    void setSaveData(boolean value) {
        this.saveData = value;
    }

    void setDisableEdit(boolean value) {
        this.disableEdit = value;
    }

    void setApplyNumberFormat(boolean value) {
        this.applyNumberFormat = value;
    }

    void setApplyFont(boolean value) {
        this.applyFont = value;
    }

    void setApplyAlignment(boolean value) {
        this.applyAlignment = value;
    }

    void setApplyBorder(boolean value) {
        this.applyBorder = value;
    }

    void setApplyPattern(boolean value) {
        this.applyPattern = value;
    }

    void setApplyProtection(boolean value) {
        this.applyProtection = value;
    }

    /** fTitles (bit 0x1). */
    boolean isStatic() {
        return this.hasHeaders;
    }

    /** fRowNums (0x2). */
    boolean isFinal() {
        return this.rowNumbers;
    }

    /** fDisableRefresh (0x4). */
    boolean isSynchronized() {
        return this.disableRefresh;
    }

    /** fAsync, background query (0x8). */
    boolean isNative() {
        return this.backgroundQuery;
    }

    /** fNewAsync (0x10). */
    boolean isAbstract() {
        return this.insertRows;
    }

    /** fAutoRefresh (0x20). */
    boolean isStrict() {
        return this.autoRefresh;
    }

    /** The insertion mode: 1 sets 0x40 (fShrink), 2 sets 0x1000 (fOverwrite). */
    int getKind() {
        return this.insertionMode;
    }

    /** fFill (0x80). */
    boolean isVarargs() {
        return this.fillDown;
    }

    /** fSaveData (0x200). */
    boolean isBridge() {
        return this.saveData;
    }

    /** fDisableEdit (0x400). */
    boolean isEnum() {
        return this.disableEdit;
    }

    /** Apply number formats (second flag word, 0x1). */
    boolean isOverride() {
        return this.applyNumberFormat;
    }

    /** Apply fonts (0x2). */
    boolean isConstructor() {
        return this.applyFont;
    }

    /** Apply alignment (0x4). */
    boolean isAnnotated() {
        return this.applyAlignment;
    }

    /** Apply borders (0x8). */
    boolean isInterface() {
        return this.applyBorder;
    }

    /** Apply patterns (0x10). */
    boolean isVolatile() {
        return this.applyPattern;
    }

    /** Apply protection (0x20). */
    boolean isTransient() {
        return this.applyProtection;
    }

    /** The name, written after the QSI and QsiSXTag flags. */
    String getSignature() {
        return this.name;
    }

    // QsiSXTag flags (RecordParser.readExtendedFlags; ClassEncoder.writeHeader).

    void setEnableRefresh(boolean value) {
        this.enableRefresh = value;
    }

    void setInvalid(boolean value) {
        this.invalid = value;
    }

    void setPreserveFormatting(boolean value) {
        this.preserveFormatting = value;
    }

    void setAdjustColumnWidth(boolean value) {
        this.adjustColumnWidth = value;
    }

    void setRefreshOnLoad(boolean value) {
        this.refreshOnLoad = value;
    }

    /** Enable refresh (0x1). */
    boolean isCompact() {
        return this.enableRefresh;
    }

    /** Invalid (0x2). */
    boolean isRecord() {
        return this.invalid;
    }

    /** Preserve formatting (0x10). */
    boolean isHidden() {
        return this.preserveFormatting;
    }

    /** Adjust column width (0x40). */
    boolean isPackagePrivate() {
        return this.adjustColumnWidth;
    }

    /** Refresh on load (0x80). */
    boolean isLocal() {
        return this.refreshOnLoad;
    }

    // Qsir flags (RecordParser.readDimensions; ClassEncoder.writeMethodBody).

    void setPreserveColumnSort(boolean value) {
        this.preserveColumnSort = value;
    }

    void setPreserveColumnFilter(boolean value) {
        this.preserveColumnFilter = value;
    }

    void setPreserveColumnLayout(boolean value) {
        this.preserveColumnLayout = value;
    }

    void setFilterEnabled(boolean value) {
        this.filterEnabled = value;
    }

    void setSortEnabled(boolean value) {
        this.sortEnabled = value;
    }

    void setDataVersion(int version) {
        this.dataVersion = version;
    }

    /** Preserve column sort (0x1). */
    boolean isPublic() {
        return this.preserveColumnSort;
    }

    /** Preserve column filter (0x2). */
    boolean isPrivate() {
        return this.preserveColumnFilter;
    }

    /** Preserve column layout (0x4). */
    boolean isProtected() {
        return this.preserveColumnLayout;
    }

    /** Filter enabled (sort flags 0x80). */
    boolean isDeprecated() {
        return this.filterEnabled;
    }

    /** Sort enabled (sort flags 0x200). */
    boolean isEnclosing() {
        return this.sortEnabled;
    }

    /** The data version (sort flags bits 10-14). */
    int getSlot() {
        return this.dataVersion;
    }

    /** The source data version (format version 3 and later). */
    int getLength() {
        return this.sourceVersion;
    }
}
