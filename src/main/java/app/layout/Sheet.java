package app.layout;

import java.util.ArrayList;

/**
 * One sheet of a workbook (worksheet, chart sheet or macro sheet): its place in the workbook, its
 * name and the parts the readers, writers and renderers fill in.
 */
class Sheet {

    /** The workbook the sheet belongs to. */
    Workbook2 workbook;

    /** Position of the sheet in the workbook's sheet list. */
    int index;

    String name;

    /** Title given by the chart sheet's title record, if any. */
    String title;

    /**
     * Kind of sheet as the BOUNDSHEET record's type byte maps it: 0 VBA module, 1 worksheet,
     * 2 chart sheet, 3 macro sheet, 5 other.
     */
    private int sheetType = 1;

    /** 0 visible, 1 hidden, 2 very hidden (BOUNDSHEET state byte). */
    private byte hiddenState;

    private int state;

    /** The sheet's position in the workbook's tab order, read from the TABID list. */
    int tabValue;

    private int tabColorIndex = -1;

    /** The sheet tab colour as the file gives it (theme + tint, RGB or indexed); null when none (SHEETEXT / XLSB BrtWsProp / XLSX tabColor). */
    ColorSpec tabColor;

    /** The sheet's VBA code name; null when none (XLSB BrtWsProp / XLSX sheetPr codeName). */
    String codeName;

    /** The WSBOOL option bits. */
    int sheetOptions;

    private int optionBits;

    private int scale;

    private byte maxOutlineLevel;

    private boolean selected;

    private String safeName;

    private Object lockKey;

    private final SheetProtection protection = new SheetProtection();

    private final SheetOutline outlineSettings = new SheetOutline();

    /** The default column widths. */
    private final SheetFormat columnDefaults = new SheetFormat();

    /** The style of cells without a style of their own (the sheet's default column style). */
    private CellStyle2 defaultStyle;

    /** Raw shared-feature records (FEAT) kept for writing back; null until one is read. */
    private ArrayList featureRecords;

    /** The sheet's page setup: margins, header and footer, print scaling. */
    private final HeaderFooterInfo pageSetup = new HeaderFooterInfo();

    /** The sheet's windows (SheetView3, WINDOW2 / BrtBeginWsView), in file order; the first is the main view. */
    final ArrayList views = new ArrayList();

    int getIndex() {
        return this.index;
    }

    String getName() {
        return this.name;
    }

    /** Renames the sheet; callers shorten the name to 31 characters first. */
    void setName(String name) {
        this.name = name;
    }

    Workbook2 getWorkbook() {
        return this.workbook;
    }

    int getType() {
        return this.sheetType;
    }

    void setSheetType(int sheetType) {
        this.sheetType = sheetType;
    }

    void setHiddenState(byte hiddenState) {
        this.hiddenState = hiddenState;
    }

    /** The BOUNDSHEET state byte: 0 visible, 1 hidden, 2 very hidden. */
    int getVisibility() {
        return this.hiddenState;
    }

    boolean isVisible() {
        return this.hiddenState == 0;
    }

    void setVisible(boolean visible) {
        this.hiddenState = visible ? (byte) 0 : (byte) 1;
    }

    int getState() {
        return this.state;
    }

    void setState(int state) {
        this.state = state;
    }

    void setTabColorIndex(int tabColorIndex) {
        this.tabColorIndex = tabColorIndex;
    }

    void setTabColor(int tabColorIndex) {
        this.tabColorIndex = tabColorIndex;
    }

    /** Sets one of the sheet options by number (6 = show automatic page breaks ...). */
    void addOption(int option) {
        this.optionBits |= 1 << option;
    }

    /** Print scale in percent; 0 until the page setup sets one. */
    int getScale() {
        return this.scale;
    }

    void setScale(int scale) {
        this.scale = scale;
    }

    byte getMaxOutlineLevel() {
        return this.maxOutlineLevel;
    }

    void setMaxOutlineLevel(byte maxOutlineLevel) {
        this.maxOutlineLevel = maxOutlineLevel;
    }

    /** Whether the sheet's tab is selected. */
    void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The name made safe for use in an exported file or reference. */
    void setSafeName(String safeName) {
        this.safeName = safeName;
    }

    /** The lock key of a protected sheet; null when the sheet is not locked. */
    Object getLockKey() {
        return this.lockKey;
    }

    HeaderFooterInfo getPageSetup() {
        return this.pageSetup;
    }

    /**
     * Decodes the character escapes of a stored text: every _xHHHH_ (four hex digits, ECMA-376
     * ST_Xstring) becomes that character, so "A_x000D_B" gives "A\rB" and "_x005F_" an underscore.
     * A malformed escape is kept as it stands, or, when strict, rejected.
     */
    String decodeText(String text, boolean strict) {
        if (text == null || text.indexOf("_x") < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '_' && i + 6 < text.length() && text.charAt(i + 1) == 'x' && text.charAt(i + 6) == '_') {
                int code = 0;
                boolean hex = true;
                for (int k = i + 2; k < i + 6; k++) {
                    int d = Character.digit(text.charAt(k), 16);
                    if (d < 0) {
                        hex = false;
                        break;
                    }
                    code = code * 16 + d;
                }
                if (hex) {
                    out.append((char) code);
                    i += 7;
                    continue;
                }
                if (strict) {
                    throw new IllegalArgumentException("Malformed escape in \"" + text + "\" at " + i);
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    /** The sheet's header and footer settings (as getPageSetup). */
    HeaderFooterInfo getHeaderFooter() {
        return this.pageSetup;
    }

    SheetFormat getColumnDefaults() {
        return this.columnDefaults;
    }

    /** Gives the sheet the default column widths of defaults (the load options' sheet default). */
    void applyDefault(SheetFormat defaults) {
        if (defaults == null) {
            return;
        }
        this.columnDefaults.defaultColumnWidth = defaults.defaultColumnWidth;
        this.columnDefaults.standardColumnWidth = defaults.standardColumnWidth;
    }

    CellStyle2 getDefaultStyle() {
        return this.defaultStyle;
    }

    void setDefaultStyle(CellStyle2 defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    ArrayList getFeatureRecords() {
        return this.featureRecords;
    }

    void setFeatureRecords(ArrayList featureRecords) {
        this.featureRecords = featureRecords;
    }

    void setTitle(String title) {
        this.title = title;
    }

    SheetProtection getProtection() {
        return this.protection;
    }

    SheetOutline getOutlineSettings() {
        return this.outlineSettings;
    }

    /** The sheet's first window, created with the default settings when the sheet has none yet. */
    SheetView3 getMainView() {
        if (this.views.isEmpty()) {
            this.views.add(new SheetView3(this));
        }
        return (SheetView3) this.views.get(0);
    }

    /** The A1 name of a cell of this sheet (0-based row and column): (0, 0) gives "A1". */
    String cellName(int row, int column) {
        return CellReferences.format(row, column);
    }

    /** The sheet's cells: its rows, merged areas and the cell lookups. */
    final CellFactory cells = new CellFactory(this);

    CellFactory getCells() {
        return this.cells;
    }

    /** The sheet's cells as the renderer reads the grid limits off them (getMaxColumn). */
    CellFactory getColumnLimits() {
        return this.cells;
    }

    /** The sheet's drawing objects (pictures, charts, controls, group shapes ...) in z-order; made on first use. */
    private Container shapes;

    Container getShapes() {
        if (this.shapes == null) {
            this.shapes = new Container(this);
        }
        return this.shapes;
    }

    /** The sheet's drawing objects (as getShapes; a render pass sets and restores their placements). */
    Container getControls() {
        return this.getShapes();
    }

    /** The sheet's drawing objects (as getShapes). */
    Container getControlList() {
        return this.getShapes();
    }

    /** The sheet's cells (as getCells; the style writer and the text parser read the grid through it). */
    CellFactory getSheet() {
        return this.cells;
    }

    /** The sheet's cells (as getCells; the table cursors read the rows through it). */
    CellFactory getSession() {
        return this.cells;
    }

    /** The pixel geometry of the grid (column mapper + row size table); made on first use. */
    private SheetGeometry layout;

    SheetGeometry getLayout() {
        if (this.layout == null) {
            this.layout = new SheetGeometry(this);
        }
        return this.layout;
    }

    /** The sheet's calculation data (array formulas and data tables); made on first use. */
    private SheetData data;

    SheetData getData() {
        if (this.data == null) {
            this.data = new SheetData(this);
        }
        return this.data;
    }

    /** The sheet's conditional formats (CONDFMT / CONDFMT12 blocks), in file order. */
    final ConditionalFormatList conditionalFormats = new ConditionalFormatList(this);

    ConditionalFormatList getConditionalFormats() {
        return this.conditionalFormats;
    }

    /** The sheet's tables (list objects). */
    final TableList tables = new TableList(this);

    TableList getTables() {
        return this.tables;
    }

    /** The sheet's hyperlinks (SheetList of Hyperlink2), in the order they were added; made on first use. */
    private SheetList hyperlinks;

    SheetList getHyperlinks() {
        if (this.hyperlinks == null) {
            this.hyperlinks = new SheetList(this);
        }
        return this.hyperlinks;
    }

    /** The sheet's protected ranges (allow-edit ranges, ListEntry2); made on first use. */
    private ProtectedRangeList protectedRanges;

    ProtectedRangeList getProtectedRanges() {
        if (this.protectedRanges == null) {
            this.protectedRanges = new ProtectedRangeList();
        }
        return this.protectedRanges;
    }

    /** The sheet's sparkline groups; null until the first is asked for (SheetRenderer reads the field and checks for null). */
    SparklineGroupList sparklineGroups;

    SparklineGroupList getSparklineGroups() {
        if (this.sparklineGroups == null) {
            this.sparklineGroups = new SparklineGroupList();
        }
        return this.sparklineGroups;
    }

    /** The sheet's data validations; made on first use. */
    private DataValidationList dataValidations;

    DataValidationList getDataValidations() {
        if (this.dataValidations == null) {
            this.dataValidations = new DataValidationList();
        }
        return this.dataValidations;
    }

    /** The sheet's horizontal (row) page breaks; made on first use. */
    private PageBreaks rowBreaks;

    PageBreaks getRowBreaks() {
        if (this.rowBreaks == null) {
            this.rowBreaks = new PageBreaks();
        }
        return this.rowBreaks;
    }

    /** The sheet's vertical (column) page breaks; made on first use. */
    private EntryList2 columnBreaks;

    EntryList2 getColumnBreaks() {
        if (this.columnBreaks == null) {
            this.columnBreaks = new EntryList2();
        }
        return this.columnBreaks;
    }

    /** The sheet's custom views; made on first use. */
    private CustomViewList customViews;

    CustomViewList getCustomViews() {
        if (this.customViews == null) {
            this.customViews = new CustomViewList();
        }
        return this.customViews;
    }

    /**
     * The extension blocks (BlockInfo) of the sheet's x14 conditional-format rules, in file order
     * (XLSB records 507/1171, appended by RecordDecoder.readBlock).
     */
    final java.util.ArrayList extensionTable = new java.util.ArrayList();

    /** The sheet's pivot tables, in the order they were read or added (models and pivotTables are the same list). */
    final CellTable models = new CellTable(this);
    final CellTable pivotTables = this.models;
    final CellTable pivotList = this.models;

    /** The sheet's pivot tables as the importers add them (addPivot). */
    CellTable getPivotManager() {
        return this.models;
    }

    CellTable getPivotTables() {
        return this.models;
    }

    /** Whether a pivot table of the sheet has not been refreshed yet (a render pass refreshes those first). */
    boolean needsRefresh() {
        for (int i = 0; i < this.models.getCount(); i++) {
            if (!this.models.get(i).refreshed) {
                return true;
            }
        }
        return false;
    }

    /** The sheet's pivot tables (as getPivotTables). */
    CellTable getModels() {
        return this.getPivotTables();
    }

    /** The sheet's query tables (external data ranges that are not tables), in read order. */
    private final ArrayList queryTables = new ArrayList();

    ArrayList getQueryTables() {
        return this.queryTables;
    }

    /** The sheet's AutoFilter (range + filter columns); made on first use. */
    private ColorRef autoFilter;

    ColorRef getAutoFilter() {
        if (this.autoFilter == null) {
            this.autoFilter = new ColorRef();
        }
        return this.autoFilter;
    }

    /** Whether the sheet's AutoFilter covers a range (its header row then carries the filter buttons). */
    boolean hasActiveRange() {
        return this.autoFilter != null && this.autoFilter.getRange() != null;
    }

    /** The sheet's AutoFilter (as getAutoFilter). */
    ColorRef getActiveRangeHolder() {
        return this.getAutoFilter();
    }

    /** The merged areas of the sheet (the cell store's list). */
    RegionList getMergeList() {
        return this.cells.mergedCells;
    }

    /**
     * Whether rows of the sheet are filtered: its AutoFilter covers a range and filters at least
     * one column (functions that skip hidden rows then treat hidden rows as filtered out).
     */
    boolean isFiltered() {
        return this.autoFilter != null && this.autoFilter.getRange() != null
                && this.autoFilter.columns.getCount() > 0;
    }

    /** The sheet's scenarios (the scenario manager); made on first use. */
    private ScenarioList scenarios;

    ScenarioList getScenarios() {
        if (this.scenarios == null) {
            this.scenarios = new ScenarioList();
        }
        return this.scenarios;
    }

    /**
     * Readies the sheet for the list objects (tables) of a sheet part about to be read: the table
     * list is emptied so the part's tables replace what was there.
     */
    void prepareObjects() {
        this.tables.items.clear();
    }

    /** The workbook's context (the document, its settings and its calculation engine). */
    Context2 getContext() {
        return this.workbook.getContext();
    }

    /** The highest column index a row of the sheet uses. */
    int getMaxColumn() {
        return this.cells.getMaxColumn();
    }

    /** The sheet's id in the workbook's TABID list; formula tokens that name the sheet store it (0xFFFF: no sheet). */
    int getTabId() {
        return this.tabValue;
    }

    /** The pivot tables placed on the sheet, in file order; null until the first is added. */
    ArrayList pivots;

    ArrayList getPivots() {
        return this.pivots;
    }

    void addPivot(Object pivot) {
        if (this.pivots == null) {
            this.pivots = new ArrayList();
        }
        this.pivots.add(pivot);
    }

    /** The pivot layout being built on the sheet; cell formulas that read pivot data ask it. Null when none. */
    private Object pivotLayout;

    Object getPivotLayout() {
        return this.pivotLayout;
    }

    void setPivotLayout(Object pivotLayout) {
        this.pivotLayout = pivotLayout;
    }

    /** The sheet's named objects (slicers ...), by name; ReferenceMapper asks whether a "Slicer..." name is one of them. */
    final NamedObjectList namedObjects = new NamedObjectList();

    NamedObjectList getNamedObjects() {
        return this.namedObjects;
    }

    /** Set while loading when the workbook part names the sheet without a relationship id (no part to read it from). */
    private boolean unlinked;

    boolean isUnlinked() {
        return this.unlinked;
    }

    void setUnlinked(boolean unlinked) {
        this.unlinked = unlinked;
    }

    /** The sheet's rendering settings: feature bits and the editable ranges (StyleMerger.collectRules). */
    SheetSettings settings = new SheetSettings();

    /** The sheet's tab id (XLSB BrtBundleSh iTabID / XLSX sheetId): unique in the workbook, kept across saves; 0 until read or given. */
    private int sheetId;

    int getSheetId() {
        return this.sheetId;
    }

    void setSheetId(int sheetId) {
        this.sheetId = sheetId;
    }

    /** The workbook model the sheet belongs to (as Context2.getSheetModel). */
    Workbook2 getSheetModel() {
        return this.workbook;
    }

    /** The sheet's count holder for the recalculation (RenderContext.isCounted); null while none was made. */
    private Counter2 counter;

    boolean hasCounter() {
        return this.counter != null;
    }

    Counter2 getCounter() {
        return this.counter;
    }

    /**
     * Auto-fits asked for over blocks of the sheet (a pivot table's area after its layout), in the
     * order asked: each entry is {CellRange block, Overlay options}. addOverlay runs the row and
     * column fit (TableTextLayout.layout) over the block at once; null until the first is asked for.
     */
    ArrayList overlays;

    void addOverlay(int firstRow, int firstColumn, int lastRow, int lastColumn, Overlay overlay) {
        if (this.overlays == null) {
            this.overlays = new ArrayList();
        }
        this.overlays.add(new Object[] { new CellRange(firstRow, firstColumn, lastRow, lastColumn), overlay });
        // The fit runs at once over the block: row heights and column widths to the block's text.
        new TableTextLayout().layout(this.cells, firstRow, lastRow, firstColumn, lastColumn, overlay);
    }

    /**
     * The sheet's threaded comments (ThreadedComment), in the order the sheet's threadedComments
     * part gives them (ThreadedCommentsReader adds, ThreadedCommentsWriter writes them).
     */
    private final ArrayList threadedComments = new ArrayList();

    ArrayList getThreadedComments() {
        return this.threadedComments;
    }

    /** The sheet's legacy cell comments (notes), in the order they were added (CommentsPartWriter writes them). */
    private final CommentCollection comments = new CommentCollection();

    CommentCollection getComments() {
        return this.comments;
    }

    /**
     * The cell ranges the sheet's calculated data depends on beyond its own formulas (the source
     * ranges of a Numbers pivot range's cache fields, PivotRangeReader): a change in them makes
     * that data stale. Made on first use.
     */
    private IntervalList dependencies;

    IntervalList getDependencies() {
        if (this.dependencies == null) {
            this.dependencies = new IntervalList(4);
        }
        return this.dependencies;
    }

    /** The sheet's cells mapped to an XML map element one by one (BIFF8 single-cell table features). */
    private final ArrayList singleXmlCells = new ArrayList();

    ArrayList getSingleXmlCells() {
        return this.singleXmlCells;
    }

    /** The sheet's own sort state (a SortData record with sfp 0); made on first use. */
    private SortState sortState;

    SortState getSortState() {
        if (this.sortState == null) {
            this.sortState = new SortState();
        }
        return this.sortState;
    }
}
