package app.layout;

import java.util.ArrayList;

/**
 * Workbook-wide settings that loading and saving carry along: the code page, the country codes,
 * the date system, the reference style, the password and encryption the file is saved with, the
 * protection state, the object display mode and the window settings.
 */
class SectionInfo {

    /** The workbook the settings belong to. */
    final Context2 context;

    /** The load options the workbook was opened with (null for a new workbook). */
    final Object loadOptions;

    /** The load option flags. */
    final int flags;

    /** The code page of byte strings (CODEPAGE record); 1200 = UTF-16. */
    int codePage = 1200;

    /** Set when the encoding was given by the caller and must not change with the file. */
    boolean encodingFixed;

    /** The calculation mode: 0 manual, 1 automatic, 2 automatic except tables. */
    int calcMode = 1;

    /** Set when the file carries a digital signature. */
    boolean signed;

    /** The window (WINDOW1) settings, one per workbook window. */
    ArrayList renderSettings = new ArrayList();

    private String password;
    private int encryptionType;
    private int encryptionOption;
    private boolean date1904;
    private boolean r1c1;
    private boolean checkLength = true;
    private int bookFlags;
    private int hideObjectsMode;
    private boolean protectedFlag;
    private boolean structureProtected;
    private int defaultCountry = 1;
    private int systemCountry = 1;
    private int compatibilityFlags;
    private boolean compatibilityCheck = true;
    private boolean autoRecalc;
    private boolean recalcOnLoad;
    private boolean iterate;
    private boolean editMode;
    private int keySize;

    SectionInfo(Context2 context, Object loadOptions, int flags) {
        this.context = context;
        this.loadOptions = loadOptions;
        this.flags = flags;
        // Every workbook has at least one window: the readers fill this one from the first window
        // record and append the later ones, and the writer writes one record per entry.
        this.renderSettings.add(new RenderSettings3());
    }

    /** The password the file is saved with; null for none. */
    String getPassword() {
        return this.password;
    }

    /** 0 none, 1 XOR obfuscation, 2 RC4 ... */
    int getEncryptionType() {
        return this.encryptionType;
    }

    int getEncryptionOption() {
        return this.encryptionOption;
    }

    /** Dates count from 1904-01-01 instead of 1900-01-01. */
    boolean isDate1904() {
        return this.date1904;
    }

    /** Formulas are shown in R1C1 reference style. */
    boolean isR1C1() {
        return this.r1c1;
    }

    /** Whether cell text is checked against the format's length limit. */
    boolean isCheckLength() {
        return this.checkLength;
    }

    /** The BOOKBOOL flags. */
    int getBookFlags() {
        return this.bookFlags;
    }

    /** 0 show all objects, 1 show placeholders, 2 hide all (HIDEOBJ). */
    int getHideObjectsMode() {
        return this.hideObjectsMode;
    }

    boolean isProtected() {
        return this.protectedFlag;
    }

    boolean isStructureProtected() {
        return this.structureProtected;
    }

    /** The COUNTRY record's values; 1 = United States. */
    int getDefaultCountry() {
        return this.defaultCountry;
    }

    int getSystemCountry() {
        return this.systemCountry;
    }

    int getCompatibilityFlags() {
        return this.compatibilityFlags;
    }

    int getCodePage() {
        return this.codePage;
    }

    /** The encoding of the workbook's code page (byte strings of the file, text exports). */
    TextDecoder getEncoding() {
        return TextDecoder.forCodePage(this.codePage);
    }

    void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }

    void setDate1904(boolean date1904) {
        this.date1904 = date1904;
        if (this.formatSettings != null) {
            this.formatSettings.setDateSystem(date1904 ? 1 : 0);
        }
    }

    /** Sets the HIDEOBJ mode: 0 show all objects, 1 placeholders, 2 hide all. */
    void setObjectDisplay(int hideObjectsMode) {
        this.hideObjectsMode = hideObjectsMode;
    }

    /** Sets the BOOKBOOL flags. */
    void setBookOptions(short bookFlags) {
        this.bookFlags = bookFlags & 0xFFFF;
    }

    /** Whether the compatibility checker runs when the file is saved (COMPAT12 record). */
    void setCompatibilityCheck(boolean compatibilityCheck) {
        this.compatibilityCheck = compatibilityCheck;
    }

    void setCalcMode(int calcMode) {
        this.calcMode = calcMode;
    }

    void setAutoRecalc(boolean autoRecalc) {
        this.autoRecalc = autoRecalc;
    }

    /** Whether formulas are recalculated when the file is opened. */
    void setRecalcOnLoad(boolean recalcOnLoad) {
        this.recalcOnLoad = recalcOnLoad;
    }

    /** Whether circular references are resolved by iteration. */
    void setIterate(boolean iterate) {
        this.iterate = iterate;
    }

    /** Whether rendering shows the workbook as in edit mode (renderers switch it off while drawing). */
    boolean isEditMode() {
        return this.editMode;
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** The key size of the file's encryption in bits. */
    void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    /** The number format settings of the workbook (culture, date system, [ColorN] colours); made on first use. */
    private PaletteSource formatSettings;

    /** The editing language of the workbook as a language tag ("en-US"); null for the system's. */
    private String language;

    /**
     * The settings number format codes are read and shown with: the system culture with the
     * workbook's date system.
     */
    PaletteSource getPalette() {
        if (this.formatSettings == null) {
            this.formatSettings = new PaletteSource();
            this.formatSettings.setDateSystem(isDate1904() ? 1 : 0);
        }
        return this.formatSettings;
    }

    String getLanguage() {
        return this.language;
    }

    void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Whether content copied from a workbook with these settings into one with other reads the
     * same there: the same date system, reference style and code page.
     */
    boolean matches(SectionInfo other) {
        return isCompatible(other, 7);
    }

    /**
     * Whether the settings flags selects agree with other's: 1 the date system, 2 the reference
     * style (A1 or R1C1), 4 the code page.
     */
    boolean isCompatible(SectionInfo other, int flags) {
        if (other == null) {
            return false;
        }
        if ((flags & 1) != 0 && isDate1904() != other.isDate1904()) {
            return false;
        }
        if ((flags & 2) != 0 && isR1C1() != other.isR1C1()) {
            return false;
        }
        return (flags & 4) == 0 || getCodePage() == other.getCodePage();
    }

    /** Whether the workbook has the full (large, 1048576 x 16384) grid of the Excel 2007 and later formats. */
    boolean isFull() {
        return this.context != null && this.context.isLargeGrid();
    }

    /** Whether the workbook is of the Office Open formats (as isFull: drawing anchors then use DrawingML units). */
    boolean isOpenXml() {
        return this.isFull();
    }

    /** The number-format locale settings of the workbook (parsed format codes by code, the culture); made on first use. */
    private LocaleSettings localeSettings;

    LocaleSettings getInfo() {
        if (this.localeSettings == null) {
            this.localeSettings = new LocaleSettings(getPalette());
        }
        return this.localeSettings;
    }

    /** The workbook's write reservation (file sharing); null when the file has none. */
    SheetEntry writeProtection;

    /** The write reservation the readers fill: made on the first call, the same one after. */
    SheetEntry newEntry() {
        if (this.writeProtection == null) {
            this.writeProtection = new SheetEntry();
        }
        return this.writeProtection;
    }

    /** The regional options (culture) of the workbook: its locale decides how typed text reads as dates and numbers. */
    CodecRegistry getOptions() {
        return getPalette().getLocale();
    }

    /** The workbook's culture (as getOptions): values are formatted with its conventions. */
    CodecRegistry getLocale() {
        return getPalette().getLocale();
    }

    /** The workbook's culture (as getOptions): parsers compare a requested culture with it. */
    CodecRegistry getDefaultCodec() {
        return getPalette().getLocale();
    }

    /** The workbook's number formats in its own culture (as getPalette). */
    PaletteSource getDefaultPalette() {
        return getPalette();
    }

    /** The java locale of the workbook's culture (render passes format with it). */
    java.util.Locale getCulture() {
        return getPalette().getLocale().getLocale();
    }

    /** The workbook's calculation settings (mode, iteration, recalculation id ...). */
    final CalcSettings calcSettings = new CalcSettings();

    /** The collator text comparisons of the workbook use (its culture's); made on first use. */
    private Recorder collator;

    Recorder getColorMap() {
        if (this.collator == null) {
            this.collator = new Recorder(getPalette().getLocale().getLocale());
        }
        return this.collator;
    }

    /** The workbook's data connections (ConnectionList); a pivot cache finds its source connection here. */
    private final ConnectionList connections = new ConnectionList();

    ConnectionList getStyles() {
        return this.connections;
    }

    /**
     * The pivot cache definitions read from the workbook stream (in stream order); the binary records
     * of a pivot cache are read only once there is a definition to take them (AbstractPart.parseStream),
     * else the raw stream is kept for a later read.
     */
    final ArrayList options = new ArrayList();

    /**
     * Whether the pivot caches are saved without their records (only the definitions are written;
     * the cache is refreshed from its source when the file is opened). Off by default: the records
     * are written. ListWriter checks it before writing a cache's record part.
     */
    boolean skipPivotCacheRecords;
}
