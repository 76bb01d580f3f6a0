package app.layout2;

/**
 * The properties of a document as the OpenDocument meta.xml part lists them: the built-in ones
 * (title, creator, dates, statistics) and the custom (user-defined) ones.
 */
final class OdtDocumentProperties {
    private final Document document;

    OdtDocumentProperties(Document document) {
        this.document = document;
    }

    /** The built-in properties of the document. */
    final columnMode getCoreProperties() {
        return this.document.getDocumentProps();
    }

    /** The custom properties of the document, written as meta:user-defined. */
    final TextRunStyle getCustomProperties() {
        return this.document.getWriterHelper();
    }
}
