package app.core;

abstract class ResourceFactory
{
    public static ResourceFactory create(PdfDocument document, FileIdPair documentId)
    {
        // This document is written, never read back, so it has no encryption dictionary to build a
        // handler from: the writer sets no /Encrypt entry.
        throw new IllegalStateException("Encrypted PDF documents are not supported.");
    }

    /**
     * Returns the entry for the given object number.
     */
    public abstract ContentEvent lookupEntry(int objNum);
}
