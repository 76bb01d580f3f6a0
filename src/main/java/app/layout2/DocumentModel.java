package app.layout2;

import app.core.ByteSink2;

/**
 * The shared state of one RTF load: the document being filled, the load options, the group stack
 * (one ConversionState per open group), the DocumentStateMachine that builds the nodes, the font
 * table and the code page the text bytes are decoded with. Every destination handler
 * (DestinationState) holds the model it was made for.
 */
final class DocumentModel {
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

    DocumentModel(ByteSink2 input, LoadOptions loadOptions, Document document) {
        this.input = input;
        this.loadOptions = loadOptions;
        this.document = document;
        // The encoding of the load options decodes the text until the header names a code page.
        if (loadOptions != null && loadOptions.getMetrics() != null) {
            this.defaults.setCodePage(loadOptions.getMetrics().getCodePage());
        }
        // The state machine starts at the document; the stack's bottom entry is the \rtf level.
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
        RunSource defaults = this.document.getStyleCollection().getParagraphProps();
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

    final void reportUnknownKeyword(String keyword) {
        reportUnknown(keyword);
    }

    final void handleUnknown(String keyword) {
        reportUnknown(keyword);
    }
}
