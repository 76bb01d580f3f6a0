package app.layout2;

import app.core.Buffer2;
import app.core.OpcPackage2;
import app.core.OpcPart;
import app.core.TextEncoding;
import java.util.ArrayList;

/**
 * Writes the package-level parts of a saved Office Open XML document (the parts the package root
 * relates to, such as docProps/app.xml). Each part is written into its own buffer; finishParts
 * hands the bytes of every part created so far to the package.
 */
final class PackageWriter {
    /** The relationship type of the extended (application) properties part. */
    private static final String EXTENDED_PROPERTIES_RELATIONSHIP =
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties";

    private final OpcPackage2 pkg;
    private final Document document;
    private final ConfigSource options;
    private final int compliance;
    private final ArrayList<OpcPart> parts = new ArrayList<OpcPart>();
    private final ArrayList<Buffer2> buffers = new ArrayList<Buffer2>();

    PackageWriter(OpcPackage2 pkg, Document document, ConfigSource options, int compliance) {
        this.pkg = pkg;
        this.document = document;
        this.options = options;
        this.compliance = compliance;
    }

    final Document getDocument() {
        return this.document;
    }

    final ConfigSource getOptions() {
        return this.options;
    }

    /**
     * Creates a part related from the package root and returns the writer for its XML, indented
     * when pretty is set. The only package-level part written this way is the extended properties
     * part, so its relationship type is used.
     */
    final AttributeWriter createPart(String name, String contentType, boolean pretty) {
        OpcPart part = pkg.createPart(null, name, contentType, EXTENDED_PROPERTIES_RELATIONSHIP);
        Buffer2 data = new Buffer2();
        AttributeWriter writer = new AttributeWriter(data, TextEncoding.utf8(), pretty, compliance, 0);
        parts.add(part);
        buffers.add(data);
        return writer;
    }

    /**
     * Gives the bytes of every part created so far to its part. The part writers end their
     * documents themselves (AttributeWriter.endDocument) before this is called.
     */
    final void finishParts() {
        for (int i = 0; i < parts.size(); i++) {
            Buffer2 data = buffers.get(i);
            data.setPosition(0L);
            parts.get(i).setData(data);
        }
        parts.clear();
        buffers.clear();
    }
}
