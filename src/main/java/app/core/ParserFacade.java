/*
 * Creates streaming XML readers and holds shared parser state for them. Each parse builds a child
 * configuration from the base config and a snapshot of the active string tables, so later table
 * changes do not reach readers already created. It also keeps a size-limited cache of entries that
 * is created on the first put. The cache and table methods are synchronized on the instance.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public final class ParserFacade extends BaseFontMetrics implements CertificateTemplateSource {
    static final StringInterner defaultOptions = new StringInterner(true);
    /**
     * Stays null until the first putEntry, and getEntry returns null until then.
     */
    protected LruCache<EntryKey, CachedEntry> cache = null;
    private StringInterner activeOptions = defaultOptions;
    protected final ReaderConfig context = ReaderConfig.createDefault();

    static {
        // Runs once when the class loads, before any instance can use the shared default tables.
        defaultOptions.enableIntern();
    }

    /**
     * If the filter rejects the wrapper's starting position, the wrapper is advanced once before
     * it is returned.
     */
    public static TokenStream filterIterator(TokenStream it, TokenFilter filter) {
        FilteredTokenizer fit = new FilteredTokenizer(it, filter);
        if (!filter.accept(fit)) {
            fit.next();
        }
        return fit;
    }

    @Override
    public final synchronized CachedEntry getEntry(EntryKey key) {
        if (this.cache == null) {
            return null;
        }
        return this.cache.get(key);
    }

    @Override
    public final synchronized void putEntry(EntryKey key, CachedEntry value) {
        if (this.cache == null) {
            // The capacity is read from the configuration at the time of the first put; later
            // changes to the configuration do not resize the cache.
            this.cache = new LruCache<>(this.context.getCacheSize());
        }
        this.cache.put(key, value);
    }

    @Override
    public final synchronized void addListener(StringInterner tables) {
        // Tables that are not the next version of the active ones are ignored.
        if (tables.isNextVersionOf(this.activeOptions)) {
            int limit = tables.size();
            int version = tables.getVersion();
            // Tables that grow past 12000 entries or 500 versions are dropped, and the shared
            // defaults are used instead of merging.
            if (limit > 12000 || version > 500) {
                this.activeOptions = defaultOptions;
            } else {
                this.activeOptions.mergeFrom(tables);
            }
        }
    }

    public final ReaderConfig getContext() {
        return this.context;
    }

    public final void reset() {
        this.context.resetState();
    }

    public final TokenStream parse(InputStream inputStream) throws XmlParseException {
        return parseStreamInternal(inputStream);
    }

    public final TokenStream parseReader(Reader reader) throws XmlParseException {
        return parseReaderInternal(reader);
    }

    private XmlStreamReader parseStreamInternal(InputStream inputStream) throws XmlParseException {
        if (inputStream == null) {
            throw new IllegalArgumentException("Null InputStream is not a valid argument");
        }
        return parseInternal(currentContext(), inputStream, null, false);
    }

    private XmlStreamReader parseReaderInternal(Reader reader) throws XmlParseException {
        return parseInternal(currentContext(), null, reader, false);
    }

    private ReaderConfig currentContext() {
        // Snapshotting the tables gives each new reader a fixed view of them.
        return this.context.createChild(this.activeOptions.snapshot());
    }

    private XmlStreamReader parseInternal(ReaderConfig config, InputStream stream, Reader reader, boolean recursive) throws XmlParseException {
        try {
            // If closing the input with the reader was not requested, the context's default decides it.
            if (!recursive) {
                recursive = config.isRecursiveDefault();
            }
            try {
                return new XmlStreamReader(this, config, stream, reader, recursive);
            } catch (IOException e) {
                // An IOException from reading the input is wrapped in XmlException. Any other
                // throwable is rethrown unchanged by sneakyThrow.
                throw new XmlException(e);
            }
        } catch (XmlParseException parseError) {
            // Parse errors, including one built from a wrapped IOException, are rethrown
            // unchanged.
            throw parseError;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is not checked at run time; the RuntimeException return type
        // only lets callers write throw sneakyThrow(...), and the method never returns.
        throw (T) thrown;
    }
}
