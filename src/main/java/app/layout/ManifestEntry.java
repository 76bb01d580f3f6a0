package app.layout;

/**
 * One file-entry of an OpenDocument package manifest (META-INF/manifest.xml), as ManifestReader
 * keeps it: the part's media type, full path, version and size (-1 when the manifest gives
 * none), and the encryption data of an encrypted part (null for a part stored plain).
 */
class ManifestEntry
{
    private String mediaType;
    private String path;
    private String version;
    private int size;
    private CryptoProvider encryption;

    ManifestEntry(String mediaType, String path, String version, int size)
    {
        this.mediaType = mediaType;
        this.path = path;
        this.version = version;
        this.size = size;
    }

    void setEncryption(CryptoProvider encryption)
    {
        this.encryption = encryption;
    }
}
