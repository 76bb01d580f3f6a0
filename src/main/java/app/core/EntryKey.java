package app.core;

/**
 * Identifies an external DTD by its public and system ids (either may be null), as the key of
 * the DTD cache of a {@link ParserFacade}.
 */
public final class EntryKey {

    private final String publicId;
    private final String systemId;

    public EntryKey(String publicId, String systemId) {
        this.publicId = publicId;
        this.systemId = systemId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EntryKey)) {
            return false;
        }
        EntryKey other = (EntryKey) obj;
        return java.util.Objects.equals(publicId, other.publicId) && java.util.Objects.equals(systemId, other.systemId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(publicId) * 31 + java.util.Objects.hashCode(systemId);
    }

    @Override
    public String toString() {
        return "[DTD " + publicId + " " + systemId + "]";
    }
}
