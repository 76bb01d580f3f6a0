package app.core;

/**
 * Pull reader over XML events: next() moves to the following event and returns its type
 * (the javax.xml.stream.XMLStreamConstants values); the getters report the current event.
 */
public interface TokenStream {

    Object getProperty(String name);

    /**
     * Closes this stream.
     */
    void close();

    String getText();

    String getAttributeValue(String prefix, String localName);

    String getLocalName();

    String getNamespaceUri();

    String getPrefix();

    boolean hasNext();

    String getAttributeLocalName(int index);

    String getVersion();

    String getAttributeNamespace(int index);

    String getEncoding();

    int next();

    String getAttributePrefix(int index);

    int getAttributeCount();

    String getAttributeValue(int index);

    boolean isStandalone();

    String getNamespacePrefix(int index);

    String getNamespaceUri(int index);

    int getEventType();

    int getNamespaceCount();

    /** The target of the current processing instruction. */
    String getPITarget();

    /** Whether the current event is a start element. */
    default boolean isStartElement() {
        return getEventType() == javax.xml.stream.XMLStreamConstants.START_ELEMENT;
    }
}
