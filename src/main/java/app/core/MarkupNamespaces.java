package app.core;

/**
 * The XML namespace URIs of an XPS flavour's markup (Microsoft XPS or OpenXPS), so that writers
 * can emit either form.
 */
abstract class MarkupNamespaces {

    /** The namespace of x:Key attributes in resource dictionaries. */
    public abstract String resourceDictionaryKeyNamespace();

    /** The namespace of the core elements. */
    public abstract String coreNamespace();

    /** The namespace of page markup (FixedPage, Path, Glyphs, ...). */
    public abstract String markupNamespace();

    /** The namespace of the package-level parts (FixedDocumentSequence, FixedDocument). */
    public abstract String packageNamespace();

    /** The namespace of document structure markup. */
    public abstract String documentStructureNamespace();
}
