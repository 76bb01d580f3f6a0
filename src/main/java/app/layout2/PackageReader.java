package app.layout2;

import app.core.OpcPackage;
import app.core.OpcPart;

/**
 * The package-level view of a Word package being read: the parts the package itself relates to
 * (the core and custom properties under docProps/), opened as XML readers, and the document they
 * are read into (DocPropsReader, CustomPropertiesReader).
 */
final class PackageReader {
    /** The package relationship type of the core properties part ([ECMA-376] Part 2). */
    static final String CORE_PROPERTIES = "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";

    /** The package relationship type of the custom properties part, transitional and strict. */
    static final String CUSTOM_PROPERTIES = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties";
    static final String CUSTOM_PROPERTIES_STRICT = "http://purl.oclc.org/ooxml/officeDocument/relationships/customProperties";

    private final OpcPackage opcPackage;
    private final Document document;

    PackageReader(OpcPackage opcPackage, Document document) {
        this.opcPackage = opcPackage;
        this.document = document;
    }

    /** The document the properties are read into. */
    final Document getDocument() {
        return this.document;
    }

    /**
     * An XML reader over the part that the package's relationship of one of the given types
     * points to (the first type found wins); null when the package has none.
     */
    final SourceNode openPart(String... relationshipTypes) {
        for (String type : relationshipTypes) {
            OpcPart part = this.opcPackage.findPart(null, type);
            if (part != null) {
                return new SourceNode(part, new NumberingState());
            }
        }
        return null;
    }
}
