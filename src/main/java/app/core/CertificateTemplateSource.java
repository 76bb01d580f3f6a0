package app.core;

/**
 * Keyed store of font containers with a hook for an interner.
 */
public interface CertificateTemplateSource {
    FontContainer getEntry(EntryKey key);

    void putEntry(EntryKey key, FontContainer fontContainer);

    void addListener(StringInterner interner);
}
