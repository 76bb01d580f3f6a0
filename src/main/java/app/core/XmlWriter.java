/*
 * Declares the operations of a streaming XML writer, from document start and end through elements,
 * attributes, namespaces and text to flush and close.
 */
package app.core;

public interface XmlWriter {
    Object getProperty(String propertyName);

    void close();

    /**
     * The only method here that declares a checked exception, XmlException.
     */
    void writeDtd(String namespace, String description, String version) throws XmlException;

    void flush();

    void writeAttribute(String prefix, String namespaceURI, String value);
    /** An attribute without a namespace. */
    void writeAttribute(String localName, String value);

    void writeStartDocument();

    void writeEndDocument();

    void writeComment(String data);

    void writeProcessingInstruction(String target);

    void writeNamespaceAttribute(String localName, String namespaceUri);

    void writeCData(String cData);

    void writeNamespace(String prefix, String namespaceUri);

    void writeEntityRef(String name);

    void writeCharacters(char[] s, int start, int len);

    void writeText(String text);

    void writeDocType(String docType);

    void writeEntity(String name);

    void writeFullElement(String prefix, String localName, String namespaceURI, String text);

    /**
     * Takes only a local name; the four-argument overload is a default method that forwards to
     * writeFullElement, so implementations need not supply it.
     */
    void writeEmptyElement(String localName);

    /** Same as {@link #writeFullElement(String, String, String, String)}: an element with its text. */
    default void writeEmptyElement(String prefix, String localName, String namespaceURI, String value) {
        writeFullElement(prefix, localName, namespaceURI, value);
    }
}
