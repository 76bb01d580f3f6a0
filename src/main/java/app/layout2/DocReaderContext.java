package app.layout2;

import app.core.DataReader;

/**
 * What the property readers of one binary Word document share: the FIB version, the data stream
 * that large property values point into, the document's font table, the revision authors, the
 * warning callback and the load options that limit what is read.
 */
final class DocReaderContext {
    /** The FIB version (nFib) of the document. */
    int nFib;
    /** The data stream, or null when the document has none. */
    DataReader source;
    FontTable2 fonts;
    StringTable authors;
    EventHandler eventHandler;
    private LoadOptions options;

    DocReaderContext(DocumentReader reader, LoadOptions options) {
        this.nFib = reader.getFib().nFib;
        this.source = reader.getDataStream();
        this.fonts = reader.getDocument().getStyles();
        this.authors = reader.getAnnotationStore();
        this.eventHandler = options.getSource();
        this.options = options;
    }

    /**
     * True when section properties are not to be read (the load skips table layout).
     */
    final boolean isEmpty() {
        return this.options.isTableLayoutSkipped();
    }

    /**
     * True when properties that the reader does not know are dropped instead of kept.
     */
    final boolean ignoreUnknown() {
        return this.options.hasDepth();
    }

    /**
     * True when the properties read are limited to the table structure (the load skips table
     * layout), so paragraph properties other than the known ones are not read.
     */
    final boolean isPartialLoad() {
        return this.options.isTableLayoutSkipped();
    }

    /**
     * True when run properties are not to be read.
     */
    final boolean skipsFormatting() {
        return this.options.isSkipped();
    }
}
