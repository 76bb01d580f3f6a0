package app.layout;

import java.util.ArrayList;

/**
 * The definition of one pivot table (the SXVIEW block of MS-XLS, pivotTableDefinition of ECMA-376)
 * as PivotLayout lays it out: the sheet and the range it occupies, its fields on each axis, the
 * cache part it reads, its captions and display options, and the positions the layout computes
 * (body, header and page-field areas) and writes back.
 * <p>
 * The field lists are ElementSources, one per axis: all fields (axis 0), row fields (1), column
 * fields (2), page fields (4) and data fields (8). PivotLayout reads them under several names; each
 * name below says which list it is.
 */
class SheetModel {

    /** The sheet the table is placed on. */
    private Sheet sheet;

    /** The table's range on the sheet (its location ref): first and last row and column, inclusive. */
    int firstRow;
    int firstCol;
    int lastRow;
    int lastCol;

    /** The first row and column of the data area and the row of the field captions (SXVIEW rwFirstData / colFirstData / rwFirstHead). */
    int dataFirstRow;
    int dataFirstCol;
    int labelRow;

    /** The data area's origin the value lookups count from (row and column of the first value cell). */
    int dataRow;
    int dataCol;

    /** The column span the header rows are written over: startCol up to endCol, exclusive. */
    int startCol;
    int endCol;

    /** The body (items and values) area the layout computed: first row, last row and first column. */
    int bodyTop;
    int bodyBottom;
    int bodyLeft;

    /** The whole area the layout filled, for the auto-fit after it: top, left, bottom, right. */
    int top;
    int left;
    int bottom;
    int right;

    /** The page-field area: rows and columns of the filter block above the table (two cells per field, three columns apart). */
    int pageRows;
    int pageColumns;

    /** How many page fields the layout placed (PivotLayout.flushBounds). */
    int totalCount;

    /** How many field captions the label row holds, and the column the first one is written to. */
    int fieldCount;
    int baseIndex;

    /** Display options (SXVIEW / SXVIEWEX9 flags and pivotTableDefinition attributes). */
    boolean showLabels = true;
    boolean forceLabels;
    boolean valuesInRows;
    boolean compactLayout = true;
    boolean outlineLayout = true;
    boolean compactMode = true;
    boolean outlineMode = true;
    boolean colHeadersFirst;
    boolean captionAsCorner;
    boolean rowLabelsInCorner;
    boolean wide;
    boolean hasFooter;

    /** Set once the layout ran without an exception; rendered once it was written to the cells. */
    boolean layoutDone;
    boolean rendered;

    /** The cell styles the layout gives the table's cells: styleIndexes[row - firstRow][col - firstCol] indexes styleTable. */
    StylePool styleTable;
    int[][] styleIndexes;
    StylePool styleLookup;

    /** The cells the layout wrote, by position; rebuilt on every layout. */
    Object cellRefs;

    /** The caption format of a blank item (its text replaces the blank label when set). */
    TextFormat format;

    /** The table's formats (pivot areas with a differential format), in file order. */
    final RowTable rowTable = new RowTable();

    /** The pivot cache part the table reads (its records, items and sections); item is the same part as the layout's second half reads it. */
    AbstractPart part;
    AbstractPart item;

    /** The pivot table's conditional formats (BrtBeginSXCondFmt), in file order. */
    final ClassBuilderList formatRules = new ClassBuilderList(this);

    ClassBuilderList getFormatRules() {
        return this.formatRules;
    }

    /** The id of the pivot cache the table reads (XLSX cacheId, SXVIEW iCache); the loader links part to that cache. */
    int cacheId;

    /** The part the table was read from, and the part the layout is working on. */
    AbstractPart ownerPart;
    AbstractPart activePart;

    /** Where the table's source data lies (read from the cache definition's worksheet source). */
    final SourceInfo info = new SourceInfo();

    /** The table's layout settings the readers fill (custom totals ...). */
    final Settings settings = new Settings();

    /** Layout settings of a table: its custom subtotal definitions (null: none). */
    static final class Settings {

        AbstractItemList customTotals;
    }

    /** The source of a table's data: the id of the sheet the source range lies on; -1 for none. */
    static final class SourceInfo {

        int sheetId = -1;
    }

    /** The field the readers are filling in. */
    PivotField activeField;

    /** The "Values" pseudo-field (the data fields as one field on the row or column axis). */
    PivotField valuesField;

    /** The item lines of the row and column areas the layout built. */
    ArrayList rowItems = new ArrayList();
    ArrayList columnItems = new ArrayList();

    /** The result records of the row and column trees, in layout order. */
    ArrayList rowResults;
    ArrayList colResults;

    /** Per-layout caches, dropped when a layout fails. */
    Object cacheA;
    Object cacheB;
    Object cacheC;

    private final ElementSource fields = new ElementSource(0);
    private final ElementSource rowFields = new ElementSource(1);
    private final ElementSource columnFields = new ElementSource(2);
    private final ElementSource pageFields = new ElementSource(4);
    private final ElementSource dataFields = new ElementSource(8);

    /** The field the page area filters by when it has a single one, and the grouping field. */
    private PivotField filterField;
    private PivotField groupField;

    private String name;
    private String grandTotalLabel;
    private String blankLabel = "(blank)";
    private String captionOverride;
    private String captionText;
    private String errorCaption = "";
    private String missingCaption = "";
    private boolean errorCaptionOn;
    private boolean missingCaptionOn;
    private boolean totalsHidden;
    private boolean flat;
    private boolean stacked;
    private boolean locked;
    private boolean secondary;
    private boolean small;
    private boolean reversed;
    private boolean emptyGrid;
    private boolean headersShown = true;
    private boolean autoFit = true;
    private int pageFieldsPerLine;
    private int pageFieldOrder;
    private int reportLayout;
    private int displayMode;
    private int orientation;
    private int layoutMode;
    private int wrapCount = 1;

    /** The sort and filter rules of the fields (AutoSort / AutoFilter), null when there are none. */
    private FieldRuleList sortRules;

    SheetModel(Sheet sheet) {
        this.sheet = sheet;
    }

    /** A table of the sheet that owns tables (the readers add it to the list themselves). */
    SheetModel(CellTable tables) {
        this(tables.getSheet());
    }

    Sheet getSheet() {
        return this.sheet;
    }

    Workbook2 getWorkbook() {
        return this.sheet.getWorkbook();
    }

    String getName() {
        return this.name;
    }

    /** The name of the table style the pivot table is drawn with (its style client record); null when none is set. */
    private String styleName;

    String getStyleName() {
        return this.styleName;
    }

    void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    /**
     * The options the table style is applied with (pivotTableStyleInfo / BrtTableStyleClient):
     * last column, row and column stripes, row and column headers. The defaults are those of a new
     * pivot table (headers and last column shown, no stripes).
     */
    private boolean showLastColumn = true;
    private boolean showRowStripes;
    private boolean showColumnStripes;
    private boolean showRowHeaders = true;
    private boolean showColumnHeaders = true;

    /** fLastColumn (bit 1 of BrtTableStyleClient). */
    boolean hasFlagBit1() {
        return this.showLastColumn;
    }

    /** fRowStripes (bit 2). */
    boolean hasFlagBit2() {
        return this.showRowStripes;
    }

    /** fColumnStripes (bit 3). */
    boolean hasFlagBit3() {
        return this.showColumnStripes;
    }

    /** fRowHeaders (bit 4). */
    boolean hasFlagBit4() {
        return this.showRowHeaders;
    }

    /** fColumnHeaders (bit 5). */
    boolean hasFlagBit5() {
        return this.showColumnHeaders;
    }

    /** Whether the field list is available for the table (the version-10 info's field-list flag cleared); true by default. */
    private boolean active = true;

    boolean isActive() {
        return this.active;
    }

    void setName(String name) {
        this.name = name;
    }

    /** All fields of the table, in cache order (axis 0). Also read as allFields, sourceFields, annotations and the all-headers list. */
    ElementSource getFields() {
        return this.fields;
    }

    ElementSource getSourceFields() {
        return this.fields;
    }

    ElementSource sourceFields() {
        return this.fields;
    }

    ElementSource allFields() {
        return this.fields;
    }

    ElementSource annotations() {
        return this.fields;
    }

    ElementSource getFieldList() {
        return this.fields;
    }

    ElementSource getAllHeaders() {
        return this.fields;
    }

    /** The row fields in order (axis 1). Also read as rowFields, rowFirst, the row annotations/headers and the body fields. */
    ElementSource getRowFields() {
        return this.rowFields;
    }

    ElementSource rowFields() {
        return this.rowFields;
    }

    ElementSource rowFirst() {
        return this.rowFields;
    }

    ElementSource getRowAnnotations() {
        return this.rowFields;
    }

    ElementSource rowAnnotations() {
        return this.rowFields;
    }

    ElementSource getRowHeaders() {
        return this.rowFields;
    }

    ElementSource getBodyFields() {
        return this.rowFields;
    }


    /** The column fields in order (axis 2). */
    ElementSource getColumnFields() {
        return this.columnFields;
    }

    ElementSource columnFields() {
        return this.columnFields;
    }

    ElementSource columnAnnotations() {
        return this.columnFields;
    }

    ElementSource getColHeaders() {
        return this.columnFields;
    }

    /** The page (filter) fields (axis 4); the page area holds one entry per field. */
    ElementSource getPageFields() {
        return this.pageFields;
    }

    ElementSource getTotalHeaders() {
        return this.pageFields;
    }

    /** The data (value) fields (axis 8). */
    ElementSource getDataFields() {
        return this.dataFields;
    }

    ElementSource dataFields() {
        return this.dataFields;
    }

    ElementSource getValueHeaders() {
        return this.dataFields;
    }

    /** The data fields by data-field index (the captions of the value columns). */
    ElementSource getHeaders() {
        return this.dataFields;
    }

    /** The fields on an axis: 1 rows, 2 columns, 4 page, 8 data; any other value gives all fields. */
    ElementSource getAxisFields(int axis) {
        switch (axis) {
            case 1:
                return this.rowFields;
            case 2:
                return this.columnFields;
            case 4:
                return this.pageFields;
            case 8:
                return this.dataFields;
            default:
                return this.fields;
        }
    }

    /** The "Values" pseudo-field; null while the table has fewer than two data fields placed. */
    PivotField getValuesField() {
        return this.valuesField;
    }

    PivotField valuesField() {
        return this.valuesField;
    }

    PivotField getDataField() {
        return this.valuesField;
    }

    /** The axis the data fields are shown on: the Values field's, or the row axis when it has none. */
    PivotField getPrimaryAxis() {
        return this.valuesField;
    }

    PivotField getFilterField() {
        return this.filterField;
    }

    void setFilterField(PivotField filterField) {
        this.filterField = filterField;
    }

    PivotField getGroup() {
        return this.groupField;
    }

    void setGroup(PivotField groupField) {
        this.groupField = groupField;
    }

    /** The Values pseudo-field as the row-area layout reads it (its axis and its position among the row fields). */
    PivotField getRowGroup() {
        return this.valuesField;
    }

    FieldRuleList getSortRules() {
        return this.sortRules;
    }

    void setSortRules(FieldRuleList sortRules) {
        this.sortRules = sortRules;
    }

    /** The number of row fields: the depth of the row tree. */
    int getRowDepth() {
        return this.rowFields.getCount();
    }

    /** The data area: body rows by body columns up to the table's right edge. */
    CellRange getDataRange() {
        return new CellRange(this.dataFirstRow, this.dataFirstCol, this.lastRow, this.lastCol);
    }

    /** The row header area: the data rows, from the table's first column to the one before the data. */
    CellRange getRowHeaderRange() {
        return new CellRange(this.dataFirstRow, this.firstCol, this.lastRow, this.dataFirstCol - 1);
    }

    /** The column header area: from the caption row to the row before the data, over the data columns. */
    CellRange getColHeaderRange() {
        return new CellRange(this.labelRow, this.dataFirstCol, this.dataFirstRow - 1, this.lastCol);
    }

    CellRange getRowBounds() {
        return getRowHeaderRange();
    }

    CellRange getColumnBounds() {
        return getColHeaderRange();
    }

    String getGrandTotalLabel() {
        return this.grandTotalLabel;
    }

    /** Set only when the label differs from "Grand Total". */
    void setGrandTotalLabel(String grandTotalLabel) {
        this.grandTotalLabel = grandTotalLabel;
    }

    String getBlankLabel() {
        return this.blankLabel;
    }

    void setBlankLabel(String blankLabel) {
        this.blankLabel = blankLabel;
    }

    /** The caption of the data field header, when the file gives one (null: the layout's own). */
    String getCaptionOverride() {
        return this.captionOverride;
    }

    void setCaptionOverride(String captionOverride) {
        this.captionOverride = captionOverride;
    }

    /** The text of the corner cell (the column header caption), when the file gives one. */
    String getCaptionText() {
        return this.captionText;
    }

    void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    String getErrorCaption() {
        return this.errorCaption;
    }

    boolean isErrorCaptionOn() {
        return this.errorCaptionOn;
    }

    /** The text shown for error values; on = whether it replaces them (SXVIEWEX9 / errorCaption). */
    void setErrorCaption(String errorCaption, boolean on) {
        this.errorCaption = errorCaption == null ? "" : errorCaption;
        this.errorCaptionOn = on;
    }

    String getMissingCaption() {
        return this.missingCaption;
    }

    boolean isMissingCaptionOn() {
        return this.missingCaptionOn;
    }

    /** The text shown for empty values; on = whether it replaces them. */
    void setMissingCaption(String missingCaption, boolean on) {
        this.missingCaption = missingCaption == null ? "" : missingCaption;
        this.missingCaptionOn = on;
    }

    /** Whether grand totals are hidden (read two ways by the layout). */
    boolean isTotalsHidden() {
        return this.totalsHidden;
    }

    boolean hidesTotals() {
        return this.totalsHidden;
    }

    void setTotalsHidden(boolean totalsHidden) {
        this.totalsHidden = totalsHidden;
    }

    /** Whether the rows and the columns get grand totals (ODS table:grand-total, XLSX rowGrandTotals/colGrandTotals); both on by default. */
    private boolean rowGrandTotal = true;
    private boolean columnGrandTotal = true;

    /** Whether the table shows grand totals for its rows (unless grand totals are hidden). */
    boolean hasRowGrandTotal() {
        return this.rowGrandTotal && !this.totalsHidden;
    }

    /** Whether the table shows grand totals for its columns (unless grand totals are hidden). */
    boolean hasColumnGrandTotal() {
        return this.columnGrandTotal && !this.totalsHidden;
    }

    void setRowGrandTotal(boolean rowGrandTotal) {
        this.rowGrandTotal = rowGrandTotal;
    }

    void setColumnGrandTotal(boolean columnGrandTotal) {
        this.columnGrandTotal = columnGrandTotal;
    }

    /** The range of the source data the table was made from (as the importer read it); null when not known. */
    CellRange sourceRange;

    /**
     * The references of the table's source data as text: the locator of the pivot cache's
     * worksheet source ("Sheet1!A1:D20") when the cache has one, else the source range the
     * importer gave (A1 text, no sheet); empty when neither is known.
     */
    String[] getSourceRanges() {
        if (this.part != null && this.part.codec instanceof CommentNode) {
            String text = ((CommentNode) this.part.codec).text;
            if (text != null) {
                return new String[] { text };
            }
        }
        if (this.sourceRange != null) {
            return new String[] { this.sourceRange.toAddress() };
        }
        return new String[0];
    }

    /** All fields of the table (as getFields): a new field is made in this container. */
    ElementSource getCache() {
        return this.fields;
    }

    /**
     * Puts field on an axis (1 rows, 2 columns, 4 page, 8 values): it is appended to that axis'
     * list and takes the axis. Any other axis code leaves the field where it is.
     */
    void addField(int axis, PivotField field) {
        ElementSource target;
        switch (axis) {
            case 1:
                target = this.rowFields;
                break;
            case 2:
                target = this.columnFields;
                break;
            case 4:
                target = this.pageFields;
                break;
            case 8:
                target = this.dataFields;
                break;
            default:
                return;
        }
        field.axis = axis;
        target.addField(field);
    }

    /** The range the table occupies on its sheet (its location). */
    CellRange getTargetRange() {
        return new CellRange(this.firstRow, this.firstCol, this.lastRow, this.lastCol);
    }

    /** All fields of the table, in cache order (as getFields). */
    ElementSource getAllFields() {
        return this.fields;
    }

    /** Tabular (flat) form: each row field in a column of its own. */
    boolean isFlat() {
        return this.flat;
    }

    void setFlat(boolean flat) {
        this.flat = flat;
    }

    /** Whether the data fields are stacked on the row axis. */
    boolean isStacked() {
        return this.stacked;
    }

    void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    boolean isLocked() {
        return this.locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    boolean isSecondary() {
        return this.secondary;
    }

    void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    boolean isSmall() {
        return this.small;
    }

    void setSmall(boolean small) {
        this.small = small;
    }

    boolean isReversed() {
        return this.reversed;
    }

    void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /** Whether an empty table still shows its grid (field drop areas). */
    boolean showsEmptyGrid() {
        return this.emptyGrid;
    }

    void setShowsEmptyGrid(boolean emptyGrid) {
        this.emptyGrid = emptyGrid;
    }

    /** Whether the field headers (captions of the row and column areas) are shown. */
    boolean showsHeaders() {
        return this.headersShown;
    }

    void setHeaderVisible(boolean headersShown) {
        this.headersShown = headersShown;
    }

    /** Whether the columns are auto-fitted after a layout (the "autofit column widths on update" option). */
    boolean shouldRender() {
        return this.autoFit;
    }

    void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    /** Page fields per line of the page area; 0 = all on one line. */
    int getPageFieldsPerLine() {
        return this.pageFieldsPerLine;
    }

    void setPageFieldsPerLine(int pageFieldsPerLine) {
        this.pageFieldsPerLine = pageFieldsPerLine;
    }

    /** 0 down then over, 1 over then down. */
    int getPageFieldOrder() {
        return this.pageFieldOrder;
    }

    void setPageFieldOrder(int pageFieldOrder) {
        this.pageFieldOrder = pageFieldOrder;
    }

    /** 0 compact, 1 outline, 2 tabular. */
    int getReportLayout() {
        return this.reportLayout;
    }

    void setReportLayout(int reportLayout) {
        this.reportLayout = reportLayout;
    }

    int getDisplayMode() {
        return this.displayMode;
    }

    void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    int getOrientation() {
        return this.orientation;
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    int getLayoutMode() {
        return this.layoutMode;
    }

    void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /** How many entries a wrapped line of the layout holds (at least 1). */
    int getWrapCount() {
        return this.wrapCount;
    }

    void setWrapCount(int wrapCount) {
        this.wrapCount = Math.max(1, wrapCount);
    }

    /** Set once the table was refreshed (refresh ran); a render pass refreshes the tables that are not. */
    boolean refreshed;

    /** The range the table occupies (as getTargetRange). */
    CellRange getRange() {
        return this.getTargetRange();
    }

    /** Drops the per-layout results so the next layout builds them again. */
    void refresh() {
        this.refreshed = true;
        this.rowResults = null;
        this.colResults = null;
        this.cacheA = null;
        this.cacheB = null;
        this.cacheC = null;
        this.layoutDone = false;
    }

    // ---- The pivot view record as read from the binary file (BiffSheetReader: BrtBeginSXView and the
    // records after it), kept as read for the writers: its header, option and display bits, the
    // strings it names, the row and column layouts and the raw records that follow it.

    /** The first byte of the view record. */
    byte firstByte;

    boolean headerBit9;

    boolean headerBit22;

    /** Bits 24 to 30 of the header word. */
    int headerTopBits;

    boolean optionsBit22;

    boolean displayBit0;

    boolean displayBit1;

    boolean displayBit2;

    boolean displayBit3;

    boolean displayBit4Clear;

    boolean firstEnabled;

    boolean secondEnabled;

    int firstValue;

    int secondValue;

    int extraValue;

    byte byte13;

    int optionsBit11;

    boolean borderBit4Clear;

    /** The view's titles (the data caption and the second caption). */
    final Titles titles = new Titles();

    /** Whether the row layout record was read (the column layout follows it). */
    boolean rowLayoutRead;

    /** The row and column layouts (lines of the row and column areas), as read. */
    java.util.ArrayList rowLayouts;

    java.util.ArrayList columnLayouts;

    /** The column infos of the fields, by field position; null when the view has none. */
    ColumnInfoSet columnInfoSet;

    /** Whether the view refers to items not yet resolved against the cache. */
    boolean hasUnresolvedItems;

    /** The records of these types that followed the view, kept as read for the writers. */
    java.util.ArrayList records37;

    java.util.ArrayList records316;

    java.util.ArrayList records320;

    java.util.ArrayList records322;

    java.util.ArrayList records2072;

    java.util.ArrayList records5000;

    /** The filters of the view's fields (BrtBeginPFilter records), in record order. */
    final RuleEntryList filters = new RuleEntryList();

    RuleEntryList getFilters() {
        return this.filters;
    }

    /** The view's auto format id (itblAutoFmt), as its decimal text. */
    String colorFormat;

    void setColorFormat(String value) {
        this.colorFormat = value;
    }

    /** The data fields (BrtBeginSXDI data items) of the view. */
    ElementSource getDataItems() {
        return this.dataFields;
    }

    void setByte13(byte value) {
        this.byte13 = value;
    }

    void setOptionsBit11(int value) {
        this.optionsBit11 = value;
    }

    boolean headerBit8;

    void setHeaderBit8(boolean value) {
        this.headerBit8 = value;
    }

    boolean headerBit10Clear;

    void setHeaderBit10Clear(boolean value) {
        this.headerBit10Clear = value;
    }

    boolean headerBit20Clear;

    void setHeaderBit20Clear(boolean value) {
        this.headerBit20Clear = value;
    }

    boolean headerBit21;

    void setHeaderBit21(boolean value) {
        this.headerBit21 = value;
    }

    boolean headerBit23Clear;

    void setHeaderBit23Clear(boolean value) {
        this.headerBit23Clear = value;
    }

    boolean headerBit31Clear;

    void setHeaderBit31Clear(boolean value) {
        this.headerBit31Clear = value;
    }

    boolean optionsBit2;

    void setOptionsBit2(boolean value) {
        this.optionsBit2 = value;
    }

    boolean optionsBit3;

    void setOptionsBit3(boolean value) {
        this.optionsBit3 = value;
    }

    boolean optionsBit4;

    void setOptionsBit4(boolean value) {
        this.optionsBit4 = value;
    }

    boolean optionsBit5;

    void setOptionsBit5(boolean value) {
        this.optionsBit5 = value;
    }

    boolean optionsBit6;

    void setOptionsBit6(boolean value) {
        this.optionsBit6 = value;
    }

    boolean optionsBit7;

    void setOptionsBit7(boolean value) {
        this.optionsBit7 = value;
    }

    boolean optionsBit8;

    void setOptionsBit8(boolean value) {
        this.optionsBit8 = value;
    }

    boolean optionsBit9;

    void setOptionsBit9(boolean value) {
        this.optionsBit9 = value;
    }

    boolean optionsBit10;

    void setOptionsBit10(boolean value) {
        this.optionsBit10 = value;
    }

    boolean optionsBit12;

    void setOptionsBit12(boolean value) {
        this.optionsBit12 = value;
    }

    boolean optionsBit13;

    void setOptionsBit13(boolean value) {
        this.optionsBit13 = value;
    }

    boolean optionsBit14;

    void setOptionsBit14(boolean value) {
        this.optionsBit14 = value;
    }

    boolean optionsBit15;

    void setOptionsBit15(boolean value) {
        this.optionsBit15 = value;
    }

    boolean optionsBit17;

    void setOptionsBit17(boolean value) {
        this.optionsBit17 = value;
    }

    boolean optionsBit18;

    void setOptionsBit18(boolean value) {
        this.optionsBit18 = value;
    }

    boolean displayBit9Clear;

    void setDisplayBit9Clear(boolean value) {
        this.displayBit9Clear = value;
    }

    boolean displayBit12;

    void setDisplayBit12(boolean value) {
        this.displayBit12 = value;
    }

    boolean displayBit14Clear;

    void setDisplayBit14Clear(boolean value) {
        this.displayBit14Clear = value;
    }

    boolean borderBit2;

    void setBorderBit2(boolean value) {
        this.borderBit2 = value;
    }

    boolean pageFlagBit1;

    void setPageFlagBit1(boolean value) {
        this.pageFlagBit1 = value;
    }

    boolean pageFlagBit2;

    void setPageFlagBit2(boolean value) {
        this.pageFlagBit2 = value;
    }

    boolean pageFlagBit3;

    void setPageFlagBit3(boolean value) {
        this.pageFlagBit3 = value;
    }

    boolean pageFlagBit4;

    void setPageFlagBit4(boolean value) {
        this.pageFlagBit4 = value;
    }

    boolean pageFlagBit5;

    void setPageFlagBit5(boolean value) {
        this.pageFlagBit5 = value;
    }

    String firstText;

    void setFirstText(String value) {
        this.firstText = value;
    }

    String secondText;

    void setSecondText(String value) {
        this.secondText = value;
    }

    String thirdText;

    void setThirdText(String value) {
        this.thirdText = value;
    }

    String fourthText;

    void setFourthText(String value) {
        this.fourthText = value;
    }

    String fifthText;

    void setFifthText(String value) {
        this.fifthText = value;
    }

    String sixthText;

    void setSixthText(String value) {
        this.sixthText = value;
    }

    String firstStyleName;

    void setFirstStyleName(String value) {
        this.firstStyleName = value;
    }

    String secondStyleName;

    void setSecondStyleName(String value) {
        this.secondStyleName = value;
    }

    /** The view's two captions as read. */
    static final class Titles {

        String primary;

        String secondary;
    }

    // ---- The BIFF8 pivot view as SheetRecordParser reads it (SXVIEW and the records after it) ----

    /** Set when the table was read from a file (SheetRecordParser). */
    boolean loaded;

    /** SXVIEW grbit as read (bit 0 fRwGrand, bit 1 fColGrand, then the fAtr* autoformat bits). */
    int viewFlags;

    /** Four view options BIFF8 carries no record for; SheetRecordParser sets them to true, true, false, false. */
    boolean flagA;
    boolean flagB;
    boolean flagC;
    boolean flagD;

    /** The raw records of the view's external source (DBQUERYEXT, ExtString, OleDbConn), kept to be written back; null when none. */
    java.util.ArrayList stringBuffer;

    /** The payloads of the view's SXAddl records (after the record header), kept to be written back. */
    final java.util.ArrayList extensionRecords = new java.util.ArrayList();

    /** The raw records of a view whose cache kind is not read (copied as they are); null otherwise. */
    java.util.ArrayList pendingChunks;

    /** SXViewEx9 grbit as read (print titles, line mode, repeat items ...). */
    int viewEx9Flags;

    /** The QsiSXTag record of the view (a query table's pivot tag); null when the file has none. */
    AdditionalInfo extraInfo;

    /** The SXEx record of the view (its strings, counts and the SxFormat/SxSelect records after it). */
    final SheetLayout layout = new SheetLayout();
}
