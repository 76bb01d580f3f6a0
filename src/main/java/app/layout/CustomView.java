package app.layout;

/**
 * A custom view of a sheet (BrtBeginCustomSheetView / XLSX customSheetView): its id (guid), the
 * sheet tab it belongs to (tabId), the window settings it keeps (zoom, what is shown, splits,
 * hidden rows/columns/objects, the view type and the top-left cell), its pane and selection
 * (sheetView), its page breaks and page setup, and the printer settings part id.
 */
class CustomView {

    /** The sheet the view belongs to. */
    final Sheet sheet;

    /** The view's id. */
    Guid guid;

    /** The id of the sheet tab the view belongs to. */
    int tabId;

    /** The relationship id of the view's printer settings part; null when none. */
    String printerSettingsId;

    /** The pane and selection the view keeps. */
    final SheetView3 sheetView;

    private final PageBreaks rowBreaks = new PageBreaks();

    private final EntryList2 columnBreaks = new EntryList2();

    private final HeaderFooterInfo pageSetup = new HeaderFooterInfo();

    /** The zoom, in percent. */
    private int scale;

    /** The colour (palette index) of the gridlines and headings. */
    private int headerColor;

    /** How objects are shown: 0 all, 1 placeholders, 2 none. */
    private int hiddenObjects;

    /** The view: 0 normal, 1 page break preview, 2 page layout. */
    private int viewType;

    /** The top row shown. */
    private int topRow;

    /** The left column shown. */
    private int leftColumn;

    /** Whether page breaks are shown. */
    private boolean showPageBreaks;

    /** Whether formulas are shown instead of their values. */
    private boolean showFormulas;

    /** Whether gridlines are shown. */
    private boolean showGrid;

    /** Whether row and column headings are shown. */
    private boolean showHeaders;

    /** Whether outline symbols are shown. */
    private boolean showOutline;

    /** Whether zero values are shown. */
    private boolean showZeros;

    /** Whether the view has a print area. */
    private boolean printArea;

    /** Whether the print area is a single range. */
    private boolean onePrintArea;

    /** Whether the sheet is filtered in this view. */
    private boolean filterMode;

    /** Whether the view has an AutoFilter. */
    private boolean autoFilter;

    /** Whether the window is split vertically. */
    private boolean splitVertical;

    /** Whether the window is split horizontally. */
    private boolean splitHorizontal;

    /** Whether hidden rows are kept hidden in this view. */
    private boolean hiddenRows;

    /** Whether hidden columns are kept hidden in this view. */
    private boolean hiddenColumns;

    /** Whether the ruler is shown (page layout view). */
    private boolean showRuler;

    /** Whether the white space around pages is hidden (page layout view). */
    private boolean whitespaceHidden;

    CustomView(Sheet sheet) {
        this.sheet = sheet;
        this.sheetView = new SheetView3(sheet);
    }

    /** The view's pane (split/freeze position and the top-left cell of the lower-right pane). */
    /** The selections of the view's panes (its SELECTION records); made on first use. */
    SeriesList2 getSelections() {
        if (this.sheetView.sheet == null) {
            this.sheetView.sheet = new SeriesList2(this.sheetView);
        }
        return this.sheetView.sheet;
    }

    FieldInfo getPane() {
        return this.sheetView.getPane();
    }

    /** The view's row (horizontal) page breaks. */
    PageBreaks getRowBreaks() {
        return this.rowBreaks;
    }

    /** The view's column (vertical) page breaks. */
    EntryList2 getColumnBreaks() {
        return this.columnBreaks;
    }

    /** The view's page setup, margins, print options and header/footer. */
    HeaderFooterInfo getPageSetup() {
        return this.pageSetup;
    }

    int getScale() {
        return this.scale;
    }

    void setScale(int scale) {
        this.scale = scale;
    }

    int getHeaderColor() {
        return this.headerColor;
    }

    void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    int getHiddenObjects() {
        return this.hiddenObjects;
    }

    void setHiddenObjects(int hiddenObjects) {
        this.hiddenObjects = hiddenObjects;
    }

    int getViewType() {
        return this.viewType;
    }

    void setViewType(int viewType) {
        this.viewType = viewType;
    }

    int getTopRow() {
        return this.topRow;
    }

    void setTopRow(int topRow) {
        this.topRow = topRow;
    }

    int getLeftColumn() {
        return this.leftColumn;
    }

    void setLeftColumn(int leftColumn) {
        this.leftColumn = leftColumn;
    }

    boolean isShowPageBreaks() {
        return this.showPageBreaks;
    }

    void setShowPageBreaks(boolean showPageBreaks) {
        this.showPageBreaks = showPageBreaks;
    }

    boolean isShowFormulas() {
        return this.showFormulas;
    }

    void setShowFormulas(boolean showFormulas) {
        this.showFormulas = showFormulas;
    }

    boolean isShowGrid() {
        return this.showGrid;
    }

    void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    boolean isShowHeaders() {
        return this.showHeaders;
    }

    void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    boolean isShowOutline() {
        return this.showOutline;
    }

    void setShowOutline(boolean showOutline) {
        this.showOutline = showOutline;
    }

    boolean isShowZeros() {
        return this.showZeros;
    }

    void setShowZeros(boolean showZeros) {
        this.showZeros = showZeros;
    }

    boolean isPrintArea() {
        return this.printArea;
    }

    void setPrintArea(boolean printArea) {
        this.printArea = printArea;
    }

    boolean isOnePrintArea() {
        return this.onePrintArea;
    }

    void setOnePrintArea(boolean onePrintArea) {
        this.onePrintArea = onePrintArea;
    }

    boolean isFilterMode() {
        return this.filterMode;
    }

    void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
    }

    boolean isAutoFilter() {
        return this.autoFilter;
    }

    void setAutoFilter(boolean autoFilter) {
        this.autoFilter = autoFilter;
    }

    boolean isSplitVertical() {
        return this.splitVertical;
    }

    void setSplitVertical(boolean splitVertical) {
        this.splitVertical = splitVertical;
    }

    boolean isSplitHorizontal() {
        return this.splitHorizontal;
    }

    void setSplitHorizontal(boolean splitHorizontal) {
        this.splitHorizontal = splitHorizontal;
    }

    boolean isHiddenRows() {
        return this.hiddenRows;
    }

    void setHiddenRows(boolean hiddenRows) {
        this.hiddenRows = hiddenRows;
    }

    boolean isHiddenColumns() {
        return this.hiddenColumns;
    }

    void setHiddenColumns(boolean hiddenColumns) {
        this.hiddenColumns = hiddenColumns;
    }

    boolean isShowRuler() {
        return this.showRuler;
    }

    void setShowRuler(boolean showRuler) {
        this.showRuler = showRuler;
    }

    boolean isWhitespaceHidden() {
        return this.whitespaceHidden;
    }

    void setWhitespaceHidden(boolean whitespaceHidden) {
        this.whitespaceHidden = whitespaceHidden;
    }

    // The BIFF8 custom view record (USERSVIEWBEGIN, CellFormatRecord) writes the view under its
    // own names; the members below give it those names and the few fields the XLSB record lacks.

    /** The cells the view's window shows (rwTop, rwBottom, colLeft, colRight of the BIFF record). */
    CellRange visibleRange = new CellRange(0, 0, 0, 0);

    /**
     * The selected range of the view's top-left pane (the first range of its selection), as
     * SheetView.applyToSheet takes it from a view's selections; null until a selection is applied.
     */
    CellRange columnLabels;

    /** The view's own AutoFilter (BIFF8 custom view: AUTOFILTERINFO / AUTOFILTER records and its Z_<guid>_.wvu.FilterData name). */
    private final ColorRef filter = new ColorRef();

    ColorRef getFilter() {
        return this.filter;
    }

    /** Whether the view's outline summary rows are below their details and summary columns to their right (WSBOOL). */
    boolean summaryBelow = true;
    boolean summaryRight = true;

    /** The horizontal split position of the BIFF record (0 without a split). */
    double splitX;

    /** The vertical split position of the BIFF record (0 without a split). */
    double splitY;

    /** Whether the window is split; without a split the record's top-left pane cell is all 0xFF. */
    boolean hasSplit;

    /** Whether the panes are frozen. */
    private boolean frozen;

    /** Whether frozen panes keep a split (the BIFF bit is set when this is false). */
    private boolean frozenWithSplit = true;

    /** Whether the view's filter shows unique records only. */
    private boolean uniqueFilter;

    /** The zoom, in percent (getScale). */
    int getZoom() {
        return this.scale;
    }

    /** The gridline and heading colour (getHeaderColor). */
    int getGridlineColor() {
        return this.headerColor;
    }

    /** Whether gridlines are shown (isShowGrid). */
    boolean isShowGridlines() {
        return this.showGrid;
    }

    /** Whether the view has a print area (isPrintArea). */
    boolean hasPrintArea() {
        return this.printArea;
    }

    /** Whether the view hides rows (isHiddenRows). */
    boolean hasHiddenRows() {
        return this.hiddenRows;
    }

    /** Whether the view hides columns (isHiddenColumns). */
    boolean hasHiddenColumns() {
        return this.hiddenColumns;
    }

    /** Whether the ruler is shown (isShowRuler). */
    boolean isRulerShown() {
        return this.showRuler;
    }

    boolean isFrozen() {
        return this.frozen;
    }

    void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    boolean isFrozenWithSplit() {
        return this.frozenWithSplit;
    }

    void setFrozenWithSplit(boolean frozenWithSplit) {
        this.frozenWithSplit = frozenWithSplit;
    }

    boolean isUniqueFilter() {
        return this.uniqueFilter;
    }

    void setUniqueFilter(boolean uniqueFilter) {
        this.uniqueFilter = uniqueFilter;
    }

    /** The sheet tab colour index the view's SHEETEXT record (0x862) gives; -1 when none. */
    private int tabColorIndex = -1;

    /** The view's tab colour as SHEETEXT's 40-byte form gives it (theme + tint, RGB or indexed); null when none. */
    ColorSpec tabColor;

    int getTabColorIndex() {
        return this.tabColorIndex;
    }

    void setTabColorIndex(int tabColorIndex) {
        this.tabColorIndex = tabColorIndex;
    }
}
