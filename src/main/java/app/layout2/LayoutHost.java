package app.layout2;

/**
 * The host a document reader works in: the document whose styles it fills, the font collection,
 * the mapping of source names, and an on/off switch for the reading pass.
 */
interface LayoutHost
{
    /** Drops what the reader collected so far. */
    void clear();

    /** The document that receives the styles read. */
    DocumentNode2 getStyles();

    boolean isEnabled();

    void setEnabled(boolean value);

    /** The index stored for the key, or defaultValue when there is none. */
    int computeIndex(Object key, int defaultValue);

    /** The name the source name is read as. */
    String resolveName(String sourceName);

    /** The reader of the part being read. */
    ElementReader getFonts();
}
