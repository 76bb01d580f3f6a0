package app.core;

/**
 * Settings of one {@link XmlStreamReader}: how names, text, entities and the document type are
 * read. A {@link ParserFacade} holds one as its template and gives every parse a child copy that
 * carries the symbol table the parse interns its names into.
 */
public final class ReaderConfig {

    /** How many external DTDs the owning facade keeps. */
    private static final int DEFAULT_CACHE_SIZE = 12;

    private boolean validating;
    private boolean coalescing;
    /** Whether the document type declaration is read (its entity declarations taken). */
    private boolean scriptingEnabled;
    /** Whether names are split into prefix and local name and bound to namespaces. */
    private boolean compressionEnabled;
    /** Whether undeclared entities and text outside the root element are passed over silently. */
    private boolean lenient;
    /** Whether general entity references are replaced by their text instead of reported. */
    private boolean buffered;
    /** Resolves the external DTD (public id, system id, base URI) to its text. */
    private ScriptEvaluator scriptEvaluator;
    /** Asked when scriptEvaluator resolves nothing. */
    private ScriptEvaluator fallbackEvaluator;
    /** The most characters that entity replacement may produce in one document. */
    private int maxSize;
    /** Whether closing the reader closes its input too. */
    private boolean autoCloseInput;
    /** The names of a parse are interned into this table; null for the template. */
    private StringInterner symbols;

    private ReaderConfig() {
        resetState();
    }

    public static ReaderConfig createDefault() {
        return new ReaderConfig();
    }

    /** Puts every setting back to its default. */
    public void resetState() {
        validating = false;
        coalescing = false;
        scriptingEnabled = false;
        compressionEnabled = true;
        lenient = false;
        buffered = false;
        scriptEvaluator = null;
        fallbackEvaluator = null;
        maxSize = Integer.MAX_VALUE;
        autoCloseInput = false;
    }

    /** A copy of these settings for one parse, interning names into the given table. */
    public ReaderConfig createChild(StringInterner table) {
        ReaderConfig child = new ReaderConfig();
        child.validating = validating;
        child.coalescing = coalescing;
        child.scriptingEnabled = scriptingEnabled;
        child.compressionEnabled = compressionEnabled;
        child.lenient = lenient;
        child.buffered = buffered;
        child.scriptEvaluator = scriptEvaluator;
        child.fallbackEvaluator = fallbackEvaluator;
        child.maxSize = maxSize;
        child.autoCloseInput = autoCloseInput;
        child.symbols = table;
        return child;
    }

    /**
     * Makes the settings agree: the fallback evaluator stands in when no evaluator is set, and the
     * document type is not read when there is no evaluator at all and no entity is replaced.
     */
    public void refresh() {
        if (scriptEvaluator == null) {
            scriptEvaluator = fallbackEvaluator;
            fallbackEvaluator = null;
        }
        if (scriptEvaluator == null && !buffered) {
            scriptingEnabled = false;
        }
    }

    public int getCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    public boolean isRecursiveDefault() {
        return autoCloseInput;
    }

    public StringInterner getSymbols() {
        return symbols;
    }

    public boolean isValidating() {
        return validating;
    }

    public void setValidating(boolean value) {
        validating = value;
    }

    public boolean isCoalescing() {
        return coalescing;
    }

    public void setCoalescing(boolean value) {
        coalescing = value;
    }

    public boolean isScriptingEnabled() {
        return scriptingEnabled;
    }

    public void setScriptingEnabled(boolean value) {
        scriptingEnabled = value;
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public void setCompressionEnabled(boolean value) {
        compressionEnabled = value;
    }

    public boolean isLenient() {
        return lenient;
    }

    public void setLenient(boolean value) {
        lenient = value;
    }

    public boolean isBuffered() {
        return buffered;
    }

    public void setBuffered(boolean value) {
        buffered = value;
    }

    public ScriptEvaluator getScriptEvaluator() {
        return scriptEvaluator;
    }

    public void setScriptEvaluator(ScriptEvaluator value) {
        scriptEvaluator = value;
    }

    public ScriptEvaluator getFallbackEvaluator() {
        return fallbackEvaluator;
    }

    public void setFallbackEvaluator(ScriptEvaluator value) {
        fallbackEvaluator = value;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int value) {
        maxSize = value;
    }
}
