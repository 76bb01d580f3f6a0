package app.core;

abstract class ResourceFactory
{
    public static ResourceFactory create(PdfDocument document, FileIdPair documentId)
    {
        XrefTableSection docCatalog = document.getFileStructure().getXrefSection();
        docCatalog.load();
        throw null;
    }

    /**
     * Returns the entry for the given object number.
     */
    public abstract ContentEvent lookupEntry(int objNum);
}
