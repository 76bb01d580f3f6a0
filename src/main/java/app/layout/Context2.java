package app.layout;

/**
 * The root of one loaded or created spreadsheet document: the workbook model (its sheets, names,
 * styles and reference tables), the settings it was loaded with and the file format version the
 * readers found. Readers, writers and the formula printer reach the model through it.
 */
public class Context2 {
    /** The workbook model; it is also the collection of the sheets. */
    Workbook2 sheets;
    /**
     * The workbook settings: code page, password and encryption, 1904 dates, book options, the
     * options it was loaded with.
     */
    SectionInfo settings;
    /**
     * The file format version the document was read from (5 for BIFF5, 8 for BIFF8, 15 for the
     * XML formats); 0 while unknown.
     */
    int version;
    /** Whether formulas are printed without the optional spaces. */
    boolean compact;
    /** The name (with its folder) of the file the document was opened from; null for a new one. */
    String fileName;
    /**
     * The format the opener detected the document in (its format code: 5 the binary xls format,
     * 6 xlsx, 1 delimited text ...); external link names made for an unsaved book take its
     * extension.
     */
    int fileFormat;
    /** The colour scheme of the document's theme, which theme colours resolve through. */
    private final PaletteLookup lookup = new PaletteLookup();

    public Context2() {
        this.sheets = new Workbook2();
        this.sheets.context = this;
        this.workbookInfo = new WorkbookInfo(this.sheets);
    }

    /**
     * The sheets of the document, in tab order.
     */
    public Workbook2 getSheets() {
        return this.sheets;
    }

    /**
     * The workbook model: names, styles, reference tables and the sheets.
     */
    Workbook2 getWorkbook() {
        return this.sheets;
    }

    /**
     * The workbook settings; a workbook made or loaded without the document opener gets the
     * default settings on first use (as the opener makes them for a new load).
     */
    SectionInfo getSettings() {
        if (this.settings == null) {
            this.settings = new SectionInfo(this, null, 0);
        }
        return this.settings;
    }

    /** The workbook model as the record readers and renderers resolve styles and colors against it. */
    Workbook2 getSheetModel() {
        return this.sheets;
    }

    /** The country codes the document was saved with. */
    private final CountrySettings view = new CountrySettings();

    /** The options of the workbook window. */
    private final WindowSettings window = new WindowSettings();

    /** The country codes the document was saved with (the COUNTRY record). */
    CountrySettings getView() {
        return this.view;
    }

    /** The options of the workbook window (sheet tabs and scroll bars shown). */
    WindowSettings getWindow() {
        return this.window;
    }

    /**
     * The country codes of a document: the one of the application's user interface (primary) and
     * the one of the system's regional settings (secondary); 0 when not known.
     */
    static final class CountrySettings {
        private int primaryIndex;
        private int secondaryIndex;

        int getPrimaryIndex() {
            return this.primaryIndex;
        }

        void setPrimaryIndex(int primaryIndex) {
            this.primaryIndex = primaryIndex;
        }

        int getSecondaryIndex() {
            return this.secondaryIndex;
        }

        void setSecondaryIndex(int secondaryIndex) {
            this.secondaryIndex = secondaryIndex;
        }
    }

    /** What the workbook window shows besides the sheet: the sheet tabs and the scroll bars (all by default). */
    static final class WindowSettings {
        private boolean tabsVisible = true;
        private boolean horizontalScrollBarVisible = true;
        private boolean verticalScrollBarVisible = true;

        void setTabsVisible(boolean tabsVisible) {
            this.tabsVisible = tabsVisible;
        }

        void setHorizontalScrollBarVisible(boolean visible) {
            this.horizontalScrollBarVisible = visible;
        }

        void setVerticalScrollBarVisible(boolean visible) {
            this.verticalScrollBarVisible = visible;
        }
    }

    /** The cancellation flag a long load or layout of the document polls. */
    final CancelToken cancellation = new CancelToken();

    /** The problems met while the document was read (a corrupted part skipped ...), as ErrorInfo. */
    private final Diagnostics diagnostics = new Diagnostics();

    /** The problems met while the document was read. */
    Diagnostics getDiagnostics() {
        return this.diagnostics;
    }

    /**
     * The log of the problems a reader met and went on after (each an ErrorInfo: code and
     * message), in the order they were met.
     */
    static final class Diagnostics {
        private final java.util.ArrayList log = new java.util.ArrayList();

        java.util.ArrayList getLog() {
            return this.log;
        }
    }

    /** The colour scheme of the document's theme. */
    PaletteLookup getLookup() {
        return this.lookup;
    }

    int getVersion() {
        return this.version;
    }

    /** The index of this workbook's own entry in the external book list. */
    int getSelfBookIndex() {
        return this.sheets.getSelfIndex();
    }

    /** The sheet named name, or null. */
    Sheet findSheet(String name) {
        return this.sheets.findSheet(name);
    }

    boolean isCompact() {
        return this.compact;
    }

    String getFileName() {
        return this.fileName;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    int getFileFormat() {
        return this.fileFormat;
    }

    void setFileFormat(int fileFormat) {
        this.fileFormat = fileFormat;
    }

    /**
     * The folder of the file the document was opened from, with its trailing separator, so that a
     * relative name can be appended; "" when the name has no folder, null without a file name.
     */
    String getDirectory() {
        if (this.fileName == null) {
            return null;
        }
        int end = Math.max(this.fileName.lastIndexOf('/'), this.fileName.lastIndexOf('\\'));
        return this.fileName.substring(0, end + 1);
    }

    /**
     * The second folder a relative external link path is looked for in when it is not found in
     * the document's own folder (getDirectory); null when there is none.
     */
    String getAlternateDirectory() {
        return this.alternateDirectory;
    }

    void setAlternateDirectory(String alternateDirectory) {
        this.alternateDirectory = alternateDirectory;
    }

    /** The folder set by setAlternateDirectory; null until one is set. */
    private String alternateDirectory;

    /** How the document's formulas are printed in symbolic form (see getOptions). */
    private final FormulaOptions options = new FormulaOptions();

    /** How the document's formulas are printed in symbolic (localized) form. */
    FormulaOptions getOptions() {
        return this.options;
    }

    /**
     * The settings of symbolic formula text: the words and separators it is written with (keys)
     * and whether structured (table) references are printed as such in compatibility mode (false
     * by default).
     */
    static final class FormulaOptions {
        private final KeyValue keys = new KeyValue();
        private boolean structured;

        KeyValue getKeys() {
            return this.keys;
        }

        boolean isStructured() {
            return this.structured;
        }

        void setStructured(boolean structured) {
            this.structured = structured;
        }

        /**
         * Whether a pivot table always gives its body a header row above it (PivotLayout.positionBoxes),
         * even in compact layout with row fields only; off by default (nothing sets it yet).
         */
        private boolean enabled;

        boolean isEnabled() {
            return this.enabled;
        }
    }

    /** Set when the document's cells changed in a way that needs the layout to be made again. */
    private boolean layoutStale;

    /** Asks for the layout to be made again (a block of cells was cleared or moved). */
    void refreshLayout() {
        this.layoutStale = true;
    }

    /** Whether refreshLayout was asked for since the layout was last made. */
    boolean isLayoutStale() {
        return this.layoutStale;
    }

    /** Records that the layout was made again. */
    void setLayoutDone() {
        this.layoutStale = false;
    }

    /**
     * Whether the sheets have the large grid (1,048,576 rows by 16,384 columns) rather than the
     * binary format's 65,536 by 256: true unless the document is in the binary xls format (format
     * code 5). Formula tokens and ranges use the wide reference forms on a large grid.
     */
    boolean isLargeGrid() {
        return this.fileFormat != 5;
    }

    /**
     * Replaces a palette color: entry counts the replaceable palette entries from 0 (palette index
     * 8 + entry), the order of the indexed colors of a binary workbook after the 8 fixed ones.
     * Entries outside the palette are ignored.
     */
    void setPaletteEntry(app.core.Color2 color, int entry) {
        int[] colors = this.sheets.getPalette().colors;
        int index = 8 + entry;
        if (entry >= 0 && index < colors.length && color != null) {
            colors[index] = color.getArgb() & 0xFFFFFF;
        }
    }

    /*
     * Document-level display settings the layouts read: the reading direction of the document and
     * whether it is laid out for interactive use (not for a fixed print or export); neither is set by
     * the readers yet, so both keep their defaults (left to right, not interactive).
     */
    private boolean rtl;
    private boolean interactive;

    boolean isRtl() {
        return this.rtl;
    }

    boolean isInteractive() {
        return this.interactive;
    }

    /**
     * Whether the workbook is drawn for a high-DPI display (a shape anchor's line height is then
     * 24 px instead of 26); off unless set.
     */
    private boolean highDpi;

    boolean isHighDpi() {
        return this.highDpi;
    }

    void setHighDpi(boolean highDpi) {
        this.highDpi = highDpi;
    }

    /**
     * The package state of a document read from an OOXML package (kept parts, core properties and
     * theme locations, the sheet index, the kept package itself); not the workbook model, which
     * getWorkbook gives.
     */
    final BookPackage workbook = new BookPackage();

    /** Whether the document is being loaded (set by the loader until the load is checked). */
    boolean loading;

    /**
     * The workbook properties record (XLSB BrtWbProp) state the binary reader keeps outside the
     * calculation settings: the theme version (relations.name) and the published-items flag
     * (relations.dirty).
     */
    final WorkbookInfo workbookInfo;

    /** The workbook-level properties kept beside the settings; holds the workbook part's relations state. */
    static final class WorkbookInfo {
        /** The workbook part's relations state, owned by the workbook model. */
        final PartRelations relations;

        WorkbookInfo(Workbook2 book) {
            this.relations = new PartRelations(book);
        }
    }

    /** Whether the document has been closed (its sheets' adapters stop resolving); open until closed. */
    private boolean closed;

    boolean isClosed() {
        return this.closed;
    }

    /** The options the document is being saved with (the part writers read them). */
    final BookSaveOptions saveOptions = new BookSaveOptions();

    /** The document properties (core and extended file properties). */
    private final BookProperties documentProperties = new BookProperties();

    BookProperties getDocumentProperties() {
        return this.documentProperties;
    }

    /** The controller whose dispatcher hands model requests to the host's handlers. */
    private final ContextController controller = new ContextController();

    ContextController getController() {
        return this.controller;
    }

    /** The string tables chart items read shared strings from. */
    private final CellStringTable stringTable = new CellStringTable();

    CellStringTable getStringTable() {
        return this.stringTable;
    }

    /** The progress of the running layout: long item loops step it (PivotLayout every 1000 items). */
    final Progress progress = new Progress();

    /** Counts the steps of long layout work; nothing listens to it yet. */
    static final class Progress {
        private long steps;

        void step() {
            this.steps++;
        }

        long getSteps() {
            return this.steps;
        }
    }

    /**
     * A new cursor over formula tokens of this document's format: the wide (32-bit row) tokens on
     * a large grid, the binary format's 16-bit row tokens otherwise. (lay-AC, ring-end member)
     */
    CodeCursor createCursor() {
        return this.isLargeGrid() ? new StreamDecoder() : new ByteDecoder();
    }

    /** A stand-alone evaluation context over the document, set up as StyleMerger.newEvalContext does. */
    EvalContext createContext() {
        EvalFlags ef = new EvalFlags();
        ef.primary = true;
        ef.secondary = false;
        return new EvalContext(this, 1, ef);
    }

    /** The theme of the document (its fonts), made on first use. */
    private DocumentTheme theme;

    DocumentTheme getTheme() {
        if (this.theme == null) {
            this.theme = new DocumentTheme();
        }
        return this.theme;
    }
}
