package app.layout2;

import app.core.ByteSink2;

/**
 * The shared state of one RTF load: the document being filled, the load options, the group stack
 * (one ConversionState per open group), the DocumentStateMachine that builds the nodes, the font
 * table and the code page the text bytes are decoded with. Every destination handler
 * (DestinationState) holds the model it was made for.
 */
final class DocumentModel implements IndexProvider {
    /**
     * The warning source of RTF messages (FormatMapper.getSourceName gives "Rtf").
     */
    private static final int RTF_SOURCE = 12;

    private ByteSink2 input;
    private LoadOptions loadOptions;
    private Document document;
    private RtfDocumentDefaults defaults = new RtfDocumentDefaults();
    private int fontCodePage = -1;
    private int fitTextId;
    private RtfFontTable fontTable = new RtfFontTable();
    private DocumentStateMachine stateMachine;
    private ConversionStateStack stateStack;
    /**
     * The \xmlnstbl entries: namespace number to namespace URI, for \xmlns and \xmlattrns of
     * custom XML and smart tags.
     */
    private java.util.HashMap<Integer, String> namespaces = new java.util.HashMap<Integer, String>();
    /**
     * The \filetbl entries: file number (\fid) to the file path, resolved against the document's
     * base URI.
     */
    private java.util.HashMap<Integer, String> files = new java.util.HashMap<Integer, String>();

    /**
     * How DocumentStateMachine.addText treats field text: full unescaping of the field code, and
     * quotes escaped again for a field argument. Both are off for body text.
     */
    boolean useFullUnescape;
    boolean escapeQuotes;

    /**
     * The table nesting the paragraph properties ask for and the state machine builds.
     */
    private TableState tableState = new TableState();
    /**
     * The document's default character formatting ({\*\defchp}); a section's run formatting
     * starts from a copy of it (ConversionState.buildSection).
     */
    RunSource defaultProperties;
    /**
     * The style sheet's style numbers (\s, \cs, \ds, \ts) to the ids of the styles made from
     * them.
     */
    private java.util.HashMap<Integer, Integer> styleIds = new java.util.HashMap<Integer, Integer>();
    /**
     * The section formatting the document-level words give (\paperw, \margl, \landscape, ...);
     * every section starts from it.
     */
    private ColumnInfo sectionDefaults = new ColumnInfo();
    /**
     * The font numbers the document refers to, the default font (\deff) first.
     */
    private java.util.ArrayList<Integer> usedFonts = new java.util.ArrayList<Integer>();
    /**
     * Footnote and endnote marks keep their own formatting instead of taking the Footnote/Endnote
     * Reference style. Off unless set.
     */
    private boolean referenceStyleSuppressed;
    /**
     * The document comes from a writer that does not tell logical from physical indents: \li and
     * \ri then mean the same as \lin and \rin. Off unless set.
     */
    private boolean legacy;

    DocumentModel(ByteSink2 input, LoadOptions loadOptions, Document document) {
        this.input = input;
        this.loadOptions = loadOptions;
        this.document = document;
        // The encoding of the load options decodes the text until the header names a code page.
        if (loadOptions != null && loadOptions.getMetrics() != null) {
            this.defaults.setCodePage(loadOptions.getMetrics().getCodePage());
        }
        // The state machine starts at the document; the stack's bottom entry is the \rtf level.
        this.defaultProperties = this.defaults.getRunDefaults();
        this.stateMachine = new DocumentStateMachine(this);
        this.stateStack = new ConversionStateStack(this);
    }

    final Document getDocument() {
        return this.document;
    }

    /**
     * The document the RTF is read into; the handlers reach its settings (getRangeSet), fonts and
     * styles through it.
     */
    final Document getTargetDocument() {
        return this.document;
    }

    final Document getRootNode() {
        return this.document;
    }

    final Document getOwnerDocument() {
        return this.document;
    }

    /**
     * The id the next \fittext run group gets. Runs of one group share the id; the handler
     * moves to the next one after using it.
     */
    final int getFitTextId() {
        return this.fitTextId;
    }

    final void setFitTextId(int fitTextId) {
        this.fitTextId = fitTextId;
    }

    /**
     * The warning callback of the load: the one in the load options, else the document's own.
     */
    final EventHandler getLoadOptions() {
        if (this.loadOptions != null && this.loadOptions.getSource() != null) {
            return this.loadOptions.getSource();
        }
        return this.document.getExporterValue();
    }

    final ConversionStateStack getStateStack() {
        return this.stateStack;
    }

    final ConversionStateStack getStates() {
        return this.stateStack;
    }

    final ConversionStateStack getGroupStack() {
        return this.stateStack;
    }

    final DocumentStateMachine getStateMachine() {
        return this.stateMachine;
    }

    /**
     * Text of a control word no handler took is kept as document text.
     */
    final void appendText(String text) {
        this.stateMachine.addText(text);
    }

    /**
     * The code page of the text bytes: the one of the font table entry being read while there is
     * one, else the document's.
     */
    final int getCodePage() {
        return this.fontCodePage != -1 ? this.fontCodePage : this.defaults.getCodePage();
    }

    /**
     * The document-wide defaults the RTF header sets (code page, default fonts and languages).
     */
    final RtfDocumentDefaults getState() {
        return this.defaults;
    }

    /**
     * FontFieldHandler sets the code page of the \fcharset of the entry it reads, so the entry's
     * name decodes in it, and -1 when the font table ends.
     */
    final void setFontId(int fontCodePage) {
        this.fontCodePage = fontCodePage;
    }

    /**
     * The font table FontFieldHandler fills.
     */
    final RtfFontTable getDocumentWriter() {
        return this.fontTable;
    }

    final RtfFontTable getFontCharsets() {
        return this.fontTable;
    }

    /**
     * The end of the font table: its entries go into the document's font collection (a name
     * already there merges into the stored font), and the collection takes the embedding flags
     * the entries set in the document settings.
     */
    final void finishFonts() {
        FontTable2 fonts = this.document.getStyles();
        for (Profile profile : this.fontTable.getProfiles()) {
            fonts.addFont(profile);
        }
        fonts.loadFlags(this.document.getRangeSet());
    }

    final String getFontNameAt(int id) {
        return this.fontTable.getName(id);
    }

    final String getFontNameById(int id) {
        return this.fontTable.getName(id);
    }

    final String getFont(int id) {
        return this.fontTable.getName(id);
    }

    /**
     * The default font of the document (\deff), once the font table names it, becomes the font of
     * the document's default run formatting, in all four font slots as CharacterProperties.setFontName
     * fills them.
     */
    final void applyFontName(String name) {
        if (name == null || name.length() == 0) {
            return;
        }
        RunSource defaults = this.document.getStyleCollection().getRunProps();
        FontRef font = FontRef.ofFontName(name);
        defaults.setValue2(230, font);
        defaults.setValue2(235, font);
        defaults.setValue2(240, font);
        defaults.setValue2(270, font);
    }

    /**
     * A reference to the font of a font number; null for a number the font table does not hold,
     * which leaves the run on its inherited font.
     */
    final FontRef getFontRefAt(int id) {
        String name = this.fontTable.getName(id);
        return name != null && name.length() > 0 ? FontRef.ofFontName(name) : null;
    }

    /**
     * A message of the given category (1 information, 65536 a possible loss, 16777216 an error).
     */
    final void warn(int category, String message) {
        DiagnosticLog.logMessage(getLoadOptions(), category, RTF_SOURCE, message);
    }

    final void addMessage(int category, String message) {
        DiagnosticLog.logMessage(getLoadOptions(), category, RTF_SOURCE, message);
    }

    /**
     * A value the reader drops; format has one placeholder for the value.
     */
    final void warn(String format, int value) {
        DiagnosticLog.logFormatted(getLoadOptions(), 65536, RTF_SOURCE, format, value);
    }

    /**
     * An \xmlns entry of the namespace table: the number and the URI text that follows it.
     */
    final void recordValue(int index, String uri) {
        this.namespaces.put(index, uri == null ? "" : uri.trim());
    }

    /**
     * The URI of a namespace number; "" for a number the table does not hold.
     */
    final String resolveString(int index) {
        String uri = this.namespaces.get(index);
        return uri != null ? uri : "";
    }

    /**
     * A \file entry of the file table; a later entry with the same number replaces the earlier.
     */
    final void registerFile(int id, String path) {
        this.files.put(id, path);
    }

    /**
     * The path of a file number, or null for a number the file table does not hold.
     */
    final String getFile(int id) {
        return this.files.get(id);
    }

    final void reportUnknown(String keyword) {
        DiagnosticLog.logInfo(getLoadOptions(), RTF_SOURCE, "Unknown RTF keyword {0} ignored.", keyword);
    }

    /**
     * A known word whose setting the document model does not keep (text box wrapping, field
     * edit/private flags): reported as dropped.
     */
    final void handleControlWord(String keyword) {
        DiagnosticLog.logInfo(getLoadOptions(), RTF_SOURCE, "Unsupported RTF keyword {0} ignored.", keyword);
    }

    final void reportUnknownKeyword(String keyword) {
        reportUnknown(keyword);
    }

    final void handleUnknown(String keyword) {
        reportUnknown(keyword);
    }

    final TableState getTableState() {
        return this.tableState;
    }

    final TableState getTableReader() {
        return this.tableState;
    }

    /**
     * The paragraph's table words (\intbl, \itap, \pard) set the table state.
     */
    final TableState getSectionState() {
        return this.tableState;
    }

    final TableState getNesting() {
        return this.tableState;
    }

    /**
     * The load options; a load without options reads with the defaults.
     */
    final LoadOptions getOptions() {
        if (this.loadOptions == null) {
            this.loadOptions = new LoadOptions();
        }
        return this.loadOptions;
    }

    final boolean isReferenceStyleSuppressed() {
        return this.referenceStyleSuppressed;
    }

    final void setReferenceStyleSuppressed(boolean referenceStyleSuppressed) {
        this.referenceStyleSuppressed = referenceStyleSuppressed;
    }

    final boolean isLegacy() {
        return this.legacy;
    }

    final void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    /**
     * The document-wide defaults the RTF header sets.
     */
    final RtfDocumentDefaults getDefaults() {
        return this.defaults;
    }

    final RtfFontTable getFontTable() {
        return this.fontTable;
    }

    final java.util.ArrayList<Integer> getFonts() {
        return this.usedFonts;
    }

    /**
     * The style sheet made a style of the given id from a style number.
     */
    final void registerStyle(int number, int styleId) {
        this.styleIds.put(number, styleId);
    }

    /**
     * The style id of a style number, or the fallback for a number the style sheet did not
     * define.
     */
    final int mapStyle(int number, int fallback) {
        Integer id = this.styleIds.get(number);
        return id != null ? id.intValue() : fallback;
    }

    final int lookupValue(int number, int fallback) {
        return mapStyle(number, fallback);
    }

    final int resolveId(int number, int fallback) {
        return mapStyle(number, fallback);
    }

    final int resolveStyleIndex(int number, int fallback) {
        return mapStyle(number, fallback);
    }

    /**
     * A document-level section word: the value goes into the formatting every section starts
     * from.
     */
    final void setProperty(int key, int value) {
        this.sectionDefaults.setValue2(key, value);
    }

    /**
     * The document-level section formatting: the page words and the footnote/endnote numbering
     * words of the document area write into it.
     */
    final ColumnInfo getSectionDefaults() {
        return this.sectionDefaults;
    }

    /**
     * Copies the document-level section formatting into the given set.
     */
    final void collectSectionProperties(ColumnInfo target) {
        this.sectionDefaults.copyAllInto(target);
    }

    /**
     * The colour table (\colortbl) ColorTableReader fills.
     */
    private RtfColorTable colorTable = new RtfColorTable();
    /**
     * The revision table (\revtbl): the authors the revision words name by index.
     */
    private RtfRevisionTable revisionAuthors = new RtfRevisionTable();
    /**
     * The author and date of the formatting change being read (\crauth/\crdate for characters,
     * \prauth/\prdate for paragraphs).
     */
    private String revisionAuthor;
    private app.core.CalendarDate revisionDate;
    /**
     * The border the border words (\brdrs, \brdrw, \brdrcf, \brsp ...) write into: the one the
     * last side word (\brdrt, \chbrdr, \clbrdrl ...) started.
     */
    private LineFormat currentBorder;

    final RtfColorTable getColorTable() {
        return this.colorTable;
    }

    final RtfRevisionTable getRevisionAuthors() {
        return this.revisionAuthors;
    }

    /**
     * The \revtbl entries arrive as text: each one is the next author.
     */
    final RtfRevisionTable getTextSink() {
        return this.revisionAuthors;
    }

    final void setRevisionAuthor(String revisionAuthor) {
        this.revisionAuthor = revisionAuthor;
    }

    final String getRevisionAuthor() {
        return this.revisionAuthor;
    }

    final void setRevisionDate(app.core.CalendarDate revisionDate) {
        this.revisionDate = revisionDate;
    }

    final app.core.CalendarDate getRevisionDate() {
        return this.revisionDate;
    }

    /**
     * Font numbers mean nothing when the font table is not read: the font words then record no
     * font offsets and map no fallback fonts.
     */
    final boolean isSuppressed() {
        return getOptions().isFontTableSkipped();
    }

    /**
     * The document tracks its changes (\revisions, kept where the other readers keep
     * w:trackRevisions).
     */
    final boolean isTrackingEnabled() {
        return this.document.isTrackingRevisions();
    }

    /**
     * A side word of a paragraph border (\brdrt, \brdrl, \brdrb, \brdrr, \brdrbtw, \brdrbar):
     * the side gets a new border, which the border words that follow fill.
     */
    final void applyProperty(PropertySet4 props, int key) {
        applyBorder(props, key);
    }

    /**
     * Starts the border stored under key of props (\chbrdr for characters, the cell and row
     * sides ...) as the current border.
     */
    final void applyBorder(PropertySet4 props, int key) {
        this.currentBorder = LineFormat.createDefault();
        props.setValue2(key, this.currentBorder);
    }

    /**
     * The border the border words write into, or null before any side word.
     */
    final LineFormat getCurrentBorder() {
        return this.currentBorder;
    }

    /**
     * The list of a \ls number (the \ls of a \listoverride), 0 (no numbering) for a number the
     * list override table does not hold.
     */
    final int getListNumber(int ls) {
        Element list = this.document.getNodeMap().findListById(ls);
        return list != null ? list.getPosition() : 0;
    }

    /**
     * \fet was given: the document says which kinds of notes it has, so the footnote words and
     * the endnote words (\aftn...) are kept apart. Off unless \fet appears.
     */
    private boolean noteTypesGiven;

    final void applyFootnoteEndnoteType() {
        this.noteTypesGiven = true;
    }

    final boolean isNoteTypesGiven() {
        return this.noteTypesGiven;
    }

    /**
     * The initials (\atnid) and the author (\atnauthor) of the comment whose \annotation group
     * follows; ControlWordHandler gives them to the comment it makes.
     */
    private String commentInitials = "";
    private String commentAuthor = "";

    final void setTextValue(String initials) {
        this.commentInitials = initials == null ? "" : initials;
    }

    final String getTextValue() {
        return this.commentInitials;
    }

    final void setAlternateValue(String author) {
        this.commentAuthor = author == null ? "" : author;
    }

    final String getAlternateValue() {
        return this.commentAuthor;
    }

    /**
     * Where the runs the character words make (absolute position tabs) go: the state machine.
     */
    final DocumentStateMachine getRuns() {
        return this.stateMachine;
    }

    /**
     * The outline numbering of the sections (the nine \pnseclvl levels): one multi-level list
     * format, made on first use; a paragraph's \pnlvl numbering copies it.
     */
    private StyleNode3 currentListFormat;

    final StyleNode3 getCurrentListFormat() {
        if (this.currentListFormat == null) {
            this.currentListFormat = new StyleNode3(this.document, this.document.getNodeMap().nextFormatId(), 1, 0);
        }
        return this.currentListFormat;
    }

    /**
     * The style id of a style number the style sheet named (\sbasedon, \snext, \slink), read as
     * an Integer; the given id when the number names no style.
     */
    @Override
    public final int computeIndex(Object number, int fallback) {
        return number instanceof Integer ? mapStyle(((Integer) number).intValue(), fallback) : fallback;
    }

    /**
     * The header defaults, as the word handlers and the group states read them (getValue: the
     * complex-script default language; isFlagged: secondary words only).
     */
    final RtfDocumentDefaults getSettings() {
        return this.defaults;
    }

    /**
     * The users of the editable ranges (\protusertbl), by their number; and the id of the range each
     * user has open ({\*\protstart} not yet ended).
     */
    private java.util.ArrayList<String> protectionUsers = new java.util.ArrayList<String>();
    private java.util.HashMap<Integer, Integer> openEditableRanges = new java.util.HashMap<Integer, Integer>();

    final java.util.ArrayList<String> getProtectionUsers() {
        return this.protectionUsers;
    }

    final java.util.HashMap<Integer, Integer> getOpenEditableRanges() {
        return this.openEditableRanges;
    }

    /**
     * The ids of the move ranges started and not yet ended, by kind and name.
     */
    private java.util.HashMap<String, Integer> openMoveRanges = new java.util.HashMap<String, Integer>();

    final java.util.HashMap<String, Integer> getOpenMoveRanges() {
        return this.openMoveRanges;
    }

    /**
     * A math break (\mbrk, its alignment position): it goes into the properties of the math
     * object being read (15150, as the RTF math writer reads it back); outside math it is dropped.
     */
    final void setMathBreak(Level2 level) {
        ContentNode4 container = this.stateMachine.currentContainer();
        if (container instanceof MathElement) {
            ((MathElement) container).getMathProperties().setValue2(15150, level);
        }
    }

    /**
     * The paragraph properties of a paragraph in a table row take the values its styles (the
     * table style under the cell's paragraph style) set and it does not set itself; the nested
     * style set that follows (putNested) then keeps only what differs from the styles.
     */
    final void applyTableStyle(DocumentProperties paragraph, DocumentProperties style) {
        for (int key : style.getAllKeys()) {
            Object value = style.getLocal(key);
            if (value != null) {
                paragraph.putIfMissing(key, value);
            }
        }
    }
}
