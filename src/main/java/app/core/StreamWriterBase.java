package app.core;

import java.io.IOException;

/**
 * Base of the streaming XML writers: the low-level writer the markup goes to, the encoding the
 * output was opened with and the writer configuration. The markup primitives used by the
 * namespace-aware writers are here: a start tag is opened with {@link BaseXmlWriter#writeStart}
 * (its qualified name), stays open for namespace declarations ({@link BaseXmlWriter#writeNamespace},
 * an empty prefix for the default namespace) and attributes
 * ({@link BaseXmlWriter#writeAttributeValue}), and is closed with a raw "&gt;".
 */
public abstract class StreamWriterBase {
    protected final BaseXmlWriter writer;
    protected final String encoding;
    protected final WriterConfig config;

    protected StreamWriterBase(BaseXmlWriter writer, String encoding, WriterConfig config) {
        this.writer = writer;
        this.encoding = encoding;
        this.config = config;
    }

    /** Throws an {@link XmlParseException} with the message (unchecked: the callers do not declare it). */
    public static void throwOutputError(String message) {
        throw StreamWriterBase.<RuntimeException>sneakyThrow(new XmlParseException(message));
    }

    public final String getEncoding() {
        return encoding;
    }

    public final WriterConfig getConfig() {
        return config;
    }

    /** "prefix:localName", or the local name alone for a null or empty prefix. */
    protected static String qualify(String prefix, String localName) {
        return prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
    }

    /** Opens a start tag: "&lt;" and the qualified name. */
    protected final void openStartTag(String prefix, String localName) {
        writer.writeStart(qualify(prefix, localName));
    }

    /** Closes the open start tag with "&gt;". */
    protected final void closeStartTag() {
        try {
            writer.writeRaw(">");
        } catch (IOException e) {
            throw StreamWriterBase.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Declares a namespace on the open start tag; a null or empty prefix declares the default one. */
    protected final void declareNamespace(String prefix, String namespaceUri) {
        writer.writeNamespace(namespaceUri, prefix == null ? "" : prefix);
    }

    /** Writes an attribute on the open start tag. */
    protected final void writeAttributeMarkup(String prefix, String localName, String namespaceUri, String value) {
        writer.writeAttributeValue(prefix, localName, namespaceUri, value);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
