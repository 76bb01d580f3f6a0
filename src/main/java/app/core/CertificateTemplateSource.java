package app.core;

/**
 * Keyed store of the external DTDs read so far, with a hook that takes back the names a parse interned.
 */
public interface CertificateTemplateSource {
    CachedEntry getEntry(EntryKey key);

    void putEntry(EntryKey key, CachedEntry entry);

    void addListener(StringInterner interner);
}
