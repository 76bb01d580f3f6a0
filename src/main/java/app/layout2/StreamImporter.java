package app.layout2;

import app.core.ByteSink2;
import app.core.OpcPackage;
import app.core.OpcPackage2;
import app.core.OpcPart;

/**
 * Reads a WordprocessingML package from a stream into a document: the main document part (the
 * target of the package's officeDocument relationship, transitional or strict) and the parts it
 * refers to, through the package loader. The package is a zip file (DOCX, DOCM, DOTX, DOTM) or
 * a single XML file (Flat OPC, pkg:package).
 */
final class StreamImporter {
    private final ByteSink2 source;
    private final Document document;
    private final LoadOptions options;

    StreamImporter(ByteSink2 source, Document document, LoadOptions options) {
        this.source = source;
        this.document = document;
        this.options = options;
    }

    /**
     * The numbering state the document was given before the import is the one the loader fills.
     * Throws when the package has no main document part.
     */
    final void run() {
        OpcPackage opcPackage = isZipPackage(this.source) ? new OpcPackage2(this.source)
                : new app.core.DocumentNode2(this.source);
        OpcPart mainPart = opcPackage.findRelationshipTarget(null, PartNames.partName(0, false));
        if (mainPart == null) {
            mainPart = opcPackage.getRelatedPart(PartNames.partName(0, true));
        }
        PackageLoader loader = ServiceLocator.createPackageLoader(opcPackage, mainPart, this.document, this.options,
                this.document.getWatermarkHelperValue());
        loader.processDocument();
    }

    /**
     * Whether the stream holds a zip package: it starts with "PK". The stream is put back where it
     * stood.
     */
    private static boolean isZipPackage(ByteSink2 stream) {
        long position = stream.getPosition();
        int first = stream.readByte();
        int second = stream.readByte();
        stream.setPosition(position);
        return first == 'P' && second == 'K';
    }
}
