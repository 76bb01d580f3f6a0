package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The workbook model that cell styles belong to: its sheets, styles, fonts, names and settings.
 * Members come with the readers and renderers that use them.
 */
class Workbook2 implements Iterable<Sheet> {

    /** The document the workbook belongs to (set by Context2). */
    Context2 context;

    /** The sheets in tab order; a sheet's index is its position here. */
    private final ArrayList<Sheet> sheetList = new ArrayList<>();

    /** The cell formats (XF records). */
    private final StylePool styles = new Registry(this);

    private CellStyle2 defaultStyle;

    private final WorkbookPalette palette = new WorkbookPalette();

    private final WorkbookProtection protection = new WorkbookProtection();

    private TextRun defaultFont;

    /** The number format records (FORMAT) in file order. */
    private final ArrayList formats = new ArrayList();

    /** The fonts (FONT records). */
    private final TextRunList fonts = new TextRunList(this);

    /** The workbook's XML maps. */
    private final SchemaList schemas = new SchemaList();

    /** The code DocumentOpener.applyFormatLimits sets per file format (65535 binary, 17 or 49 text formats). */
    private int codePage = 65535;

    /**
     * Width of the default font's widest digit in pixels and the cell padding around it; column
     * widths in characters convert to pixels through them (see SizeUtils).
     */
    int unitWidth = 7;
    int padding = 5;

    /** Highest shape object id and feature id met while loading; new ones are numbered above. */
    int maxObjectId;
    int maxFeatureId;
    int maxSheetIndex;

    /** The number of tables created so far; new tables are named "Table" + the next number. */
    int tableCounter;

    /** The tab-bar setting read with the sheet filter records. */
    int tabSetting = 1;

    /** Whether the double-byte (DBCS) text functions keep their byte semantics. */
    boolean doubleByteMode;

    /**
     * The link records of the workbook's objects (chart series and hyperlink targets); null when
     * there are none.
     */
    ArrayList links;

    /**
     * The tables (list objects) of all sheets by upper-case name, for structured references
     * (TableList adds each named table; the formula codec looks tables up here).
     */
    final java.util.HashMap nameMap = new java.util.HashMap();

    /** The pool equal cell strings share. */
    final StringPool stringPool = new StringPool();

    /** The file the workbook was loaded from, as INFO("directory")/CELL("filename") report it. */
    String fileName;

    private int selfIndex = -1;
    private int activeIndex;
    private int firstVisibleSheet;
    private int maxFormatIndex;
    private int flags;
    private boolean naturalLanguage;
    private boolean vbaProject;
    private boolean doubleStream;
    private boolean keepMacros = true;
    private boolean loading;
    private boolean volatileFormulas;
    private String codeName;
    private Object lockKey;
    private int oleFirstRow;
    private int oleLastRow;
    private int oleFirstColumn;
    private int oleLastColumn;

    /**
     * Index of this workbook's own entry in the external book list; extern-sheet entries whose
     * book index equals it point at sheets of this workbook.
     */
    int getSelfIndex() {
        return this.selfIndex;
    }

    void setSelfIndex(int selfIndex) {
        this.selfIndex = selfIndex;
    }

    int getActiveIndex() {
        return this.activeIndex;
    }

    void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    int getFirstVisibleSheet() {
        return this.firstVisibleSheet;
    }

    void setFirstVisibleSheet(int firstVisibleSheet) {
        this.firstVisibleSheet = firstVisibleSheet;
    }

    /** Highest number format index in use; user formats are numbered above it. */
    int getMaxFormatIndex() {
        return this.maxFormatIndex;
    }

    void setMaxFormatIndex(int maxFormatIndex) {
        this.maxFormatIndex = maxFormatIndex;
    }

    /** Marks a part of the workbook (48 = the styles) as needing its defaults rebuilt. */
    void setFlag(int flag) {
        this.flags |= flag;
    }

    /** Set when the file carries the natural language formulas record (USESELFS). */
    void setNaturalLanguage(boolean naturalLanguage) {
        this.naturalLanguage = naturalLanguage;
    }

    boolean usesNaturalLanguageFormulas() {
        return this.naturalLanguage;
    }

    /** Set by the OBJPROJ record (211): the file has a VBA project. */
    void setHasVbaProject(boolean vbaProject) {
        this.vbaProject = vbaProject;
    }

    boolean hasMacros() {
        return this.vbaProject;
    }

    /** Set by the record 445 that follows OBJPROJ in files saved with both project streams. */
    void setDoubleStream(boolean doubleStream) {
        this.doubleStream = doubleStream;
    }

    boolean hasMacroFlag() {
        return this.doubleStream;
    }

    /** Whether a loaded VBA project is kept (and written back); on unless the caller turns it off. */
    boolean keepsMacros() {
        return this.keepMacros;
    }

    void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    /** The workbook's lock key; cleared when no sheet is locked any more. */
    void setLockKey(Object lockKey) {
        this.lockKey = lockKey;
    }

    /** The visible area of an embedded (OLE) workbook: OLESIZE record. */
    void setOleSize(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        this.oleFirstRow = firstRow;
        this.oleLastRow = lastRow;
        this.oleFirstColumn = firstColumn;
        this.oleLastColumn = lastColumn;
    }

    /** Starts a load: the workbook counts as loading from here. */
    void beginLoad() {
        this.loading = true;
    }

    /**
     * Called by volatile functions (RAND, NOW, OFFSET ...): the workbook must recalculate on
     * every change.
     */
    void markVolatile() {
        this.volatileFormulas = true;
    }

    /** The sheet at index (0-based, tab order). */
    Sheet get(int index) {
        return this.sheetList.get(index);
    }

    int getCount() {
        return this.sheetList.size();
    }

    @Override
    public Iterator<Sheet> iterator() {
        return this.sheetList.iterator();
    }

    /**
     * The sheet with the name, compared without regard to case as sheet names are; null if there is
     * none.
     */
    Sheet findSheet(String name) {
        int index = getSheetIndex(name);
        return index < 0 ? null : this.sheetList.get(index);
    }

    /** Index of the sheet with the name (case-insensitive), or -1. */
    int getSheetIndex(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < this.sheetList.size(); i++) {
            if (name.equalsIgnoreCase(this.sheetList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Adds an empty worksheet with the name after the last one and returns it (the BIFF12 BrtBundleSh order). */
    Sheet addSheet(String name) {
        Sheet sheet = this.sheetList.get(appendSheet());
        sheet.setName(name);
        return sheet;
    }

    /**
     * Adds an empty worksheet after the last one, named "SheetN" with the first N not in use, and
     * returns its index.
     */
    int appendSheet() {
        Sheet sheet = new Sheet();
        sheet.workbook = this;
        sheet.index = this.sheetList.size();
        int n = this.sheetList.size() + 1;
        while (getSheetIndex("Sheet" + n) >= 0) {
            n++;
        }
        sheet.name = "Sheet" + n;
        this.sheetList.add(sheet);
        return sheet.index;
    }

    /** Adds the one worksheet a workbook must have when a load found none. */
    void addDefaultSheet() {
        appendSheet();
    }

    StylePool getStyles() {
        return this.styles;
    }

    /** Adds a cell format to the workbook's formats and returns its index. */
    int addStyle(CellStyle2 style) {
        return this.styles.add(style);
    }

    /**
     * The format cells without a format of their own show: the workbook's Normal style, created
     * empty (every property from the default font and settings) until a load sets one.
     */
    CellStyle2 getDefaultStyle() {
        if (this.defaultStyle == null) {
            this.defaultStyle = new CellStyle2(this);
        }
        return this.defaultStyle;
    }

    /**
     * Makes style the workbook's default cell format (the format cells without a format of their
     * own show, getDefaultStyle): the binary reader hands it the first cell format of the file.
     */
    void addCellStyle(CellStyle2 style) {
        this.defaultStyle = style;
    }

    WorkbookPalette getPalette() {
        return this.palette;
    }

    WorkbookProtection getProtection() {
        return this.protection;
    }

    boolean isProtected() {
        return this.protection.isProtected();
    }

    /**
     * The workbook's default font (the font of the Normal style): Arial 10 pt until a load sets
     * another.
     */
    TextRun getDefaultFont() {
        if (this.defaultFont == null) {
            this.defaultFont = new TextRun(this, null, true);
            this.defaultFont.setFontName("Arial");
            this.defaultFont.setFontSize(10);
        }
        return this.defaultFont;
    }

    /** The workbook's base (automatic text) color: the color of the default font. */
    app.core.Color2 getBaseColor() {
        return this.getDefaultFont().getColor();
    }

    void setCodePage(int codePage) {
        this.codePage = codePage;
    }

    /** The workbook's font table (the rich-text run copies' name for getFonts). */
    TextRunList getStyleTable() {
        return this.fonts;
    }

    TextRunList getFonts() {
        return this.fonts;
    }

    SchemaList getSchemas() {
        return this.schemas;
    }

    /**
     * Fills in what a file left out: with bit 1 the four default fonts (copies of the default
     * font, as BIFF writers store them), with bits 16 and 32 the 15 style formats and the one cell
     * format every workbook has (the style formats have no parent, parentIndex 4095; the cell
     * format's parent is the Normal style, index 0).
     */
    void createDefaults(int parts) {
        if ((parts & 1) != 0) {
            for (int i = 0; i < 4; i++) {
                TextRun font = new TextRun(this, null, true);
                font.copyFrom(getDefaultFont(), null);
                font.setIndex(i);
                this.fonts.add(font);
            }
        }
        if ((parts & 48) != 0) {
            for (int i = 0; i < 15; i++) {
                CellStyle2 style = new CellStyle2(this);
                style.parentIndex = 4095;
                this.styles.add(style);
            }
            CellStyle2 cellStyle = new CellStyle2(this);
            cellStyle.parentIndex = 0;
            this.styles.add(cellStyle);
        }
    }

    Context2 getContext() {
        return this.context;
    }

    ArrayList getFormats() {
        return this.formats;
    }

    /** The full path of the file the workbook was loaded from or saved to; null for a new one. */
    String getPath() {
        return this.fileName;
    }

    /** The extern-sheet table (EXTERNSHEET entries): book index plus first and last sheet per reference. */
    private final ExternSheetTable externSheets = new ExternSheetTable();

    /** The external book list (SUPBOOK records), the workbook's own entry included. */
    private final SheetOwner externalBooks = new SheetOwner();

    /** The defined names (NAME records) in record order. */
    private final NameList names = new NameList(this);

    ExternSheetTable getExternSheetTable() {
        return this.externSheets;
    }

    SheetOwner getExternalBooks() {
        return this.externalBooks;
    }

    NameList getNames() {
        return this.names;
    }

    /** The defined names; the same list as getNames (the formula codec's spelling). */
    NameList getNameTable() {
        return this.names;
    }

    /**
     * Whether the external book entry at bookIndex (an extern-sheet entry's book index) is this
     * workbook's own entry, so the sheets it names are sheets of this workbook.
     */
    boolean hasSheet(int bookIndex) {
        return bookIndex >= 0 && bookIndex < this.externalBooks.getCount()
                && this.externalBooks.get(bookIndex).isWorkbookLink();
    }

    /** The workbook's table of Owner entries (ReferenceTable). */
    private final ReferenceTable referenceTable = new ReferenceTable(this);

    ReferenceTable getReferenceTable() {
        return this.referenceTable;
    }

    /** The host's hooks for formula evaluation: the function callback, options, external functions. */
    final HostServices services = new HostServices();

    /** The workbook's pivot caches (lay-AC's Book; one per workbook). */
    private Book bookModel;

    Book getBookModel() {
        if (this.bookModel == null) {
            this.bookModel = new Book(this);
        }
        return this.bookModel;
    }

    /** The web-extension task panes of the workbook (xl/webextensions/taskpanes.xml). */
    private final TextNode taskPanes = new TextNode();

    TextNode getTaskPanes() {
        return this.taskPanes;
    }

    /** The web extensions of the workbook (xl/webextensions); task panes refer to them by index. */
    private final ExtensionList webExtensions = new ExtensionList();

    ExtensionList connections() {
        return this.webExtensions;
    }


    /** The workbook-wide settings (code page, date system, reference style, protection ...) its context keeps. */
    SectionInfo getSettings() {
        return this.context.getSettings();
    }

    /** The workbook's custom table styles and the default table / pivot style names. */
    private final RangeNode tableStyles = new RangeNode(this);

    RangeNode getRangeNode() {
        return this.tableStyles;
    }

    /** Same as getRangeNode: the custom table styles (the slicers' custom styles keep their formats there). */
    RangeNode getStyleSheet() {
        return this.tableStyles;
    }

    /** The slicer styles the workbook's slicers use (custom ones added, built-in ones on first use). */
    private final SlicerStyleList slicerStyleList = new SlicerStyleList(this);

    SlicerStyleList getTableStyles() {
        return this.slicerStyleList;
    }

    /** Same as getRangeNode: the custom table styles (the timelines' custom styles keep their formats there). */
    RangeNode getCustomStyles() {
        return this.tableStyles;
    }

    /** The timeline styles the workbook's timelines use (custom ones added, built-in ones on first use). */
    private final TimeSlicerStyleList timelineStyleList = new TimeSlicerStyleList(this);

    TimeSlicerStyleList getTimelineStyles() {
        return this.timelineStyleList;
    }

    /** The timeline caches of the workbook (x15:timelineCacheDefinition); made on first use. */
    private EntryList3 timelineCaches;

    EntryList3 getTimelineCaches() {
        if (this.timelineCaches == null) {
            this.timelineCaches = new EntryList3(this);
        }
        return this.timelineCaches;
    }

    /**
     * The number format code of format id: the workbook's own FORMAT record of that id (getFormats),
     * else the built-in format of that id (ECMA-376 18.8.30); "" when neither has it.
     */
    String getNumberFormat(short id) {
        for (int i = 0; i < this.formats.size(); i++) {
            Object entry = this.formats.get(i);
            if (entry instanceof DefinedName && ((DefinedName) entry).getIndex() == id) {
                String code = ((DefinedName) entry).getFormatCode();
                if (code != null) {
                    return code;
                }
            }
        }
        String builtIn = PaletteSource.getDefault().lookup(id);
        return builtIn == null ? "" : builtIn;
    }

    /** The differential formats (DXFs) of the workbook, by index (conditional formats, table styles). */
    private final ArrayList<CellStyle2> differentialFormats = new ArrayList<CellStyle2>();

    /** The differential formats the slicer styles use (x14:dxfs), by index. */
    private final ArrayList<CellStyle2> slicerFormats = new ArrayList<CellStyle2>();

    /** The differential formats the timeline styles use (x15:dxfs), by index. */
    private final ArrayList<CellStyle2> timelineFormats = new ArrayList<CellStyle2>();

    /** The custom slicer styles (SpriteEntry) and timeline styles (TextEntry), in file order. */
    private final ArrayList slicerStyles = new ArrayList();
    private final ArrayList timelineStyles = new ArrayList();

    ArrayList<CellStyle2> getDrawingList() {
        return this.differentialFormats;
    }

    ArrayList<CellStyle2> getShapeList() {
        return this.slicerFormats;
    }

    ArrayList<CellStyle2> getButtonShapes() {
        return this.timelineFormats;
    }

    ArrayList getSpriteEntries() {
        return this.slicerStyles;
    }

    ArrayList getTextEntries() {
        return this.timelineStyles;
    }

    /**
     * Brings the width metrics in line after the default font was read: a digit width of at least
     * one pixel, and the padding that goes with it (2 * ceil(width / 4) + 1, so 5 for 7).
     */
    void normalizeWidths() {
        if (this.unitWidth < 1) {
            this.unitWidth = 7;
        }
        this.padding = 2 * ((this.unitWidth + 3) / 4) + 1;
    }

    /** The function names the workbook's formulas use, as the parser marks them. */
    private final UsedFunctions functionRegistry = new UsedFunctions();

    UsedFunctions getFunctionRegistry() {
        return this.functionRegistry;
    }

    /**
     * The workbook's shared string table (SST); null until a reader or writer makes it: a NodeList
     * while loading, a RefCountedCache once indexed.
     */
    CacheTable sharedStrings;

    /** The custom document properties (docProps/custom.xml); empty until a reader fills them. */
    private final CustomProperties customProperties = new CustomProperties();

    CustomProperties getCustomProperties() {
        return this.customProperties;
    }

    /**
     * The format code of the number format with the given index in the workbook's format table
     * (getFormats, FORMAT records); "" when the table has none of that index (a built-in format).
     */
    String lookupName(int index) {
        for (int i = 0; i < this.formats.size(); i++) {
            Object entry = this.formats.get(i);
            if (entry instanceof DefinedName && ((DefinedName) entry).getIndex() == index) {
                String code = ((DefinedName) entry).getFormatCode();
                return code == null ? "" : code;
            }
        }
        return "";
    }

    /** Whether chart texts without a style of their own take the workbook's default font (CellValueFormat); on by default. */
    private boolean chartFontDefaults = true;

    boolean isEnabled() {
        return this.chartFontDefaults;
    }

    void setEnabled(boolean chartFontDefaults) {
        this.chartFontDefaults = chartFontDefaults;
    }

    /** The workbook's item references (the entries ReferenceTable owners point at by id). */
    private final ItemRefList itemRefs = new ItemRefList(this);

    ItemRefList getItemRefs() {
        return this.itemRefs;
    }

    /** The defined names as ColumnRange objects, in record order (ColumnRangeList). */
    private final ColumnRangeList columnRanges = new ColumnRangeList();

    ColumnRangeList getColumnRanges() {
        return this.columnRanges;
    }

    /** The document's symbolic-text options (Context2.getOptions): the words pivot tables and formulas are written with. */
    Context2.FormulaOptions getOptions() {
        return this.context.getOptions();
    }

    /** The registry extended formula tokens number their items in (WorkbookRegistry). */
    private final WorkbookRegistry registry = new WorkbookRegistry();

    WorkbookRegistry getRegistry() {
        return this.registry;
    }

    /**
     * The state of the workbook's protection and write-reservation digests as a reader found them
     * (loaded, dirty, verified, digests); the writers write it back.
     */
    private final ChecksumState checksum = new ChecksumState();

    ChecksumState getChecksum() {
        return this.checksum;
    }

    /** The workbook-level custom views (BrtUserBookView), in file order. */
    private final ArrayList<CellFlags> userViews = new ArrayList<CellFlags>();

    ArrayList<CellFlags> getUserViews() {
        return this.userViews;
    }

    /** Removes every sheet (a reader that adds the sheets of a file starts from none). */
    void clear() {
        this.sheetList.clear();
    }

    /** The workbook-level BIFF8 records a .xls load keeps for a save; null until asked for. */
    private BiffExtraData extraData;

    /**
     * The workbook-level BIFF8 records a .xls load keeps without a model of their own (unknown
     * records, FNGROUPCOUNT, PROT4REV/PROT4REVPASS, table-feature chains, 2148 extensions), so a
     * save can write them back; made empty on the first call.
     */
    BiffExtraData getExtraData() {
        if (this.extraData == null) {
            this.extraData = new BiffExtraData();
        }
        return this.extraData;
    }
}
