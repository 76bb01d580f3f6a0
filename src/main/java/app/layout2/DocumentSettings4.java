package app.layout2;

import app.core.IntList;

/**
 * Settings for one document, with their defaults. The nested option objects are created with each
 * instance, so they are not null on a new instance. Cloning is done through deepCopy().
 */
final class DocumentSettings4 implements Cloneable
{
    boolean visibleFlagB;
    boolean visibleFlagC;
    boolean visibleFlagD;
    boolean headerFooter;
    boolean bidiOverride;
    boolean printBackground;
    boolean zoomFlag;
    boolean suppressBlankFlag;
    int revisionCount;
    boolean hideBookmarksFlag;
    boolean keepRow;
    boolean docGridFlag;
    String fontNameA;
    boolean keepLinesFlag;
    int outlineFlag;
    String fontNameB;
    boolean printDraftFlag;
    boolean highlightFlag;
    int zoomBaseValue;
    boolean protectFlag;
    boolean trackFlag;
    boolean writeFlag;
    boolean readOnlyFlag;
    boolean smartQuotesFlag;
    boolean wrapFlag;
    boolean signedFlag;
    boolean encryptedFlag;
    int lineNumberStart;
    boolean autoHyphenate;
    String templateName;
    boolean mirrorMargins;
    boolean formattingRestricted;
    String themeFontName;
    boolean gutterAtTop;
    boolean editingRestricted;
    String themeColorName;
    boolean rtlGutter;
    boolean restrictionEnforced;
    boolean trackFormatting;
    boolean doNotHyphenateCaps;
    boolean embedTrueTypeFonts;
    int hyphenationZone;
    boolean saveSubsetFonts;
    boolean evenAndOddHeaders;
    /** A pending-layout flag that TextRunBuilder3 reads for every run of the document; unset by default. */
    BoolRef flagHolder = new BoolRef(false);
    /**
     * Whether a picture a field inserts (INCLUDEPICTURE) may be shrunk to the largest size a picture
     * is given (9690 by 13560 pixels) when it is read; no format setting maps to it, so it stays on.
     */
    boolean pictureScaleAllowed = true;

    /** Whether odd and even pages have headers and footers of their own (w:evenAndOddHeaders). */
    final boolean isEvenAndOddHeaders() {
        return this.evenAndOddHeaders;
    }
    boolean bookFoldPrinting;
    boolean showFormFieldShading;
    boolean removePersonalInfo;
    boolean linkStyles;
    boolean mergeEmptyNamespace;
    boolean updateFields;
    boolean doNotTrackMoves;
    boolean showEnvelope;
    boolean saveFormsData;
    boolean printFormsData;
    boolean hideSpellingErrors;
    boolean hideGrammarErrors;
    boolean readOnlyRecommended;
    boolean autoFormatOverride;
    boolean styleLockTheme;
    boolean styleLockQuickStyles;
    boolean doNotShadeFormData;
    boolean useMarginsForGrid;
    boolean displayBackgroundShape;
    boolean snapToGrid;
    String attachedSchema;
    boolean printTwoOnOne;
    boolean allowPng;
    boolean relyOnVml;
    boolean optimizeForBrowser;
    int characterSpacingControl;
    int viewType;
    /**
     * Whether the document's language is East Asian: set when a new document is made for a CJK
     * locale (LanguageResolver.applyLanguage). False unless set.
     */
    boolean eastAsianLanguage;
    /**
     * The nested option objects below are mutable and are replaced one by one in deepCopy(); a
     * member added here needs a matching line there.
     */
    CompatSettings compatibility = new CompatSettings();
    int footnotePosition = 0;
    int endnotePosition = 0;
    String defaultStyleName = "";
    AttributeMap variables = new AttributeMap();
    int zoomType = 2;
    int protectionType = 0;
    boolean doNotUseLongFileNames = false;
    int proofState = 0;
    /** The w:proofState values: spelling and grammar check state. */
    int spellingState;
    int grammarState;
    /** The w:stylePaneSortMethod value. */
    int stylePaneSortMethod;
    /** The w:schemaLibrary entries, in file order. */
    java.util.ArrayList<NamespaceRef> schemaLibrary = new java.util.ArrayList<>();
    FootnoteOptions footnoteOptions = new FootnoteOptions();
    boolean showInsertions = true;
    boolean showDeletions = true;
    boolean showFormatting = true;
    boolean showComments = true;
    boolean showInkAnnotations = true;
    EndnoteOptions endnoteOptions = new EndnoteOptions();
    CircularOptions hyphenationOptions = new CircularOptions();
    int defaultTabStop = 720;
    ViewOptions viewOptions = new ViewOptions();
    int consecutiveHyphenLimit = 0;
    /** The w:defaultTableStyle istd (12287 = none). */
    int optionMask = 12287;
    /** The w:clickAndTypeStyle istd (0 = none). */
    int clickAndTypeStyle;
    int gridHorizontalSpacing = 180;
    int gridVerticalSpacing = 180;
    int gridHorizontalEvery = 1;
    int gridVerticalEvery = 1;
    boolean gridOriginFromMargin = true;
    int gridOriginX = 1800;
    int gridOriginY = 1440;
    int gutterPosition = 0;
    int revisionsViewMode = 0;
    int pixelsPerInch = 96;
    int targetScreenSize = 3;
    boolean balanceColumns = true;
    DocumentSettings3 mailMerge = new DocumentSettings3();
    WebOptions webOptions = new WebOptions();
    ListDefinitions listDefinitions = new ListDefinitions();
    RevisionOptions revisionOptions = new RevisionOptions();
    LayoutOptions layoutOptions = new LayoutOptions();
    PrintOptions printOptions = new PrintOptions();
    ThemeFonts themeFonts = new ThemeFonts();
    ThemeColors themeColors = new ThemeColors();
    int headingLevels = 9;
    boolean useNormalStyleForList = true;
    /**
     * Values read from the settings part by SettingsReader and SettingsReader2, under the names
     * those readers use.
     */
    boolean readOnly;
    boolean encrypted;
    boolean hideBookmarks;
    boolean smartQuotes;
    boolean wrapText;
    boolean trackRevisions;
    boolean writeReserved;
    boolean protectDoc;
    boolean printDraft;
    boolean docGrid;
    boolean highlightFields;
    boolean embedFonts;
    boolean subsetFonts;
    boolean suppressBlank;
    boolean useSmartTags;
    boolean hyphenateCaps;
    boolean showSpaces;
    boolean showChangesInline;
    boolean saveBackup;
    boolean mergeFormat;
    boolean collapseTables;
    boolean allowOverlap;
    boolean embedded;
    boolean fieldShading;
    boolean showBookmarkMarks;
    boolean showGridLines;
    boolean spellCheck;
    boolean grammarCheck;
    boolean fitToPage;
    boolean lockAnnotations;
    boolean hasHeader;
    boolean autoColumns;
    boolean showParagraphs;
    boolean justified;
    boolean autoUpdateFields;
    boolean showHiddenText;
    boolean printFieldCodes;
    boolean printHiddenText;
    boolean widowControl;
    boolean keepNext;
    boolean noSpaceBetween;
    boolean lockStyles;
    boolean autoSave;
    boolean showRuler;
    boolean landscape;
    boolean gutterRight;
    boolean bidi;
    boolean headingSpacing;
    boolean spacingTop;
    boolean spacingBottom;
    boolean spacingLeft;
    boolean spacingRight;
    boolean trackChanges;
    boolean hasChanges;
    int headerHeight;
    int dpi;
    int marginTop;
    int marginBottom;
    int columnSpacing;
    int columnStyle;
    int pageHeight;
    int pageWidth;
    int marginMode;
    int gutterWidth;
    int tabStop;
    int layoutMode;
    int pageStart;
    int zoomStep;
    String defaultFontName;
    String defaultLanguage;
    String authorName;
    String fontName;
    String language;
    String fontFamilyText;
    BitFlags tabList = new BitFlags();
    ParagraphProps3 viewSettings = new ParagraphProps3();
    PageSettings2 bookmarkTable = new PageSettings2();
    EncryptionSettings printSettings = new EncryptionSettings();
    PropertySet3 properties = new PropertySet3();
    java.util.HashMap<String, Object> settingsTable = new java.util.HashMap<>();
    /**
     * Save-time flags and values checked by DocumentSaveVisitor and the layout converter.
     */
    boolean D1;
    boolean G2;
    boolean H2;
    boolean I2;
    boolean J2;
    boolean L2;
    int M2;
    String K2;
    String N2;
    boolean updateStylesFromTemplate;
    boolean a1;
    boolean b1;
    boolean c1;
    boolean Z2;
    boolean G1;
    int m1;
    boolean Q1;
    int R1;
    /**
     * Whether explicit page, column and section breaks start a new page or column in the layout
     * (StyleData.isActive, read by DisplayModeResolver); no reader turns it off, so it is on.
     */
    boolean S1 = true;
    int T1;
    String U1;
    String V1;
    String W1;
    /** The authors of the revisions met by the save visitor. */
    AuthorRegistry u2 = new AuthorRegistry();
    /** The revision save ids (rsid) of the document, in file order. */
    IntList numberingScheme = new IntList();
    
    /**
     * The class implements Cloneable, so the exception is not expected; it is rethrown unchecked
     * so callers need no checked handling.
     */
    private Object shallowCopy() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    /**
     * Switches all five revision display flags together; hasRevisionDisplay() reads the same five.
     */
    final void setRevisionDisplay(final boolean show) {
        this.showInsertions = show;
        this.showDeletions = show;
        this.showFormatting = show;
        this.showComments = show;
        this.showInkAnnotations = show;
    }
    
    /**
     * Copies the three restriction flags from restriction, which must not be null.
     */
    final void applyRestrictions(final EditingRestriction restriction) {
        this.formattingRestricted = restriction.isFormattingRestricted();
        this.editingRestricted = restriction.isEditingRestricted();
        this.restrictionEnforced = restriction.isEnforced();
    }
    
    /**
     * True if any revision kind is shown. All five default to true, so a new instance returns
     * true.
     */
    final boolean hasRevisionDisplay() {
        return this.showInsertions || this.showDeletions || this.showFormatting || this.showComments || this.showInkAnnotations;
    }
    
    /**
     * Whether the pages are printed as a book fold (w:bookFoldPrinting, layout mode 3, or
     * w:bookFoldRevPrinting, mode 4): fixed-page output then puts the pages side by side in
     * booklet order.
     */
    final boolean isEnabled() {
        return this.layoutMode == 3 || this.layoutMode == 4;
    }

    /**
     * Whether change tracking is on for the document (w:trackRevisions); the ODF export writes
     * its tracked-changes section when it is, or when there are changes.
     */
    final boolean isActive() {
        return this.trackRevisions;
    }

    final boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * Takes the font embedding flags back from the document's font table, where they can be
     * changed, before the document is saved; the inverse of FontTable2.loadFlags.
     */
    final void applyFontFlags(FontTable2 fonts) {
        this.embedded = fonts.getEmbedded();
        this.encrypted = fonts.getTrueTypeOnly();
        this.readOnly = fonts.getSymbolic();
    }

    final boolean isProtected() {
        return this.protectDoc;
    }

    final int getProtectionType() {
        return this.protectionType;
    }

    /**
     * Only protection types 3 and 4 count as restricted. The default of 0 returns false.
     */
    final boolean isRestrictedProtection() {
        return this.protectionType == 3 || this.protectionType == 4;
    }
    
    /**
     * Object.clone is shallow, so primitives and strings are copied and every object field is
     * still shared. Each nested object listed below is then replaced, so editing those in the copy
     * leaves the original untouched.
     */
    final DocumentSettings4 deepCopy() {
        final DocumentSettings4 documentSettings4 = (DocumentSettings4)this.shallowCopy();
        documentSettings4.compatibility = this.compatibility.copySettings();
        documentSettings4.footnoteOptions = this.footnoteOptions.copy();
        documentSettings4.endnoteOptions = this.endnoteOptions.copy();
        documentSettings4.hyphenationOptions = this.hyphenationOptions.copy();
        documentSettings4.webOptions = (WebOptions)this.webOptions.deepClone();
        documentSettings4.listDefinitions = this.listDefinitions.copy();
        documentSettings4.revisionOptions = this.revisionOptions.copy();
        documentSettings4.viewOptions = this.viewOptions.copy();
        // The variables holder is rebuilt from the original's items rather than shared.
        documentSettings4.variables = this.variables.copy();
        documentSettings4.flagHolder = new BoolRef(this.flagHolder.isSet());
        documentSettings4.layoutOptions = this.layoutOptions.copy();
        documentSettings4.printOptions = this.printOptions.copy();
        documentSettings4.themeFonts = this.themeFonts.copy();
        // ThemeColors holds no state of its own, so the copy shares it.
        documentSettings4.themeColors = this.themeColors;
        documentSettings4.schemaLibrary = new java.util.ArrayList<>(this.schemaLibrary);
        documentSettings4.numberingScheme = new IntList();
        documentSettings4.numberingScheme.addAll(this.numberingScheme);
        return documentSettings4;
    }
}
