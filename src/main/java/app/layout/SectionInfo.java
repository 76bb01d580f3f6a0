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

    void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }

    void setDate1904(boolean date1904) {
        this.date1904 = date1904;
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
}
