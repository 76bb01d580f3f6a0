package app.core;

/**
 * The namespace and relationship-type URIs of an XPS package flavour (Microsoft XPS or OpenXPS),
 * so that writers can emit either form.
 */
public abstract class NamespaceSet {

    /** The relationship type of the package's fixed representation (the FixedDocumentSequence). */
    public abstract String getFixedRepresentationUri();

    /** The relationship type of an obfuscated (restricted) font. */
    public abstract String getRestrictedFontUri();

    /** The relationship type of a resource a page requires (fonts, images, colour profiles). */
    public abstract String getRequiredResourceUri();

    /** The relationship type of a print ticket. */
    public abstract String getPrintTicketUri();

    /** The relationship type of the package's core properties. */
    public abstract String getCorePropertiesUri();

    /** The relationship type of a document structure part. */
    public abstract String getDocumentStructureUri();
}
