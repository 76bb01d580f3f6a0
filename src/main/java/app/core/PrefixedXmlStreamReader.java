/*
 * Gives a token stream reader qualified element names: getName returns "prefix:localName" for
 * element events and, for other event types, the name that event defines. next also counts element
 * nesting in depth, and it can return one queued END_ELEMENT from pendingEnd without advancing the
 * underlying stream.
 */
package app.core;

import javax.xml.stream.XMLStreamConstants;

public final class PrefixedXmlStreamReader extends DelegatingReader implements NamedObject {
    protected String pendingEnd;
    protected int depth = 0;

    private PrefixedXmlStreamReader(TokenStream tokenStream) {
        super(tokenStream);
    }

    public static NamedObject wrap(TokenStream tokenStream) {
        // A stream that already provides names is returned as it is, so wrapping twice adds no
        // layer.
        if (tokenStream instanceof NamedObject) {
            return (NamedObject) tokenStream;
        } else {
            return new PrefixedXmlStreamReader(tokenStream);
        }
    }

    @Override
    public final String getName() {
        int event = getEventType();
        String localName;
        String prefix;
        switch (event) {
            case XMLStreamConstants.START_ELEMENT:
            case XMLStreamConstants.END_ELEMENT:
                prefix = getPrefix();
                localName = getLocalName();
                // An empty or null prefix gives the bare local name; prefix "x" and local name "a"
                // give "x:a", with the buffer sized exactly.
                return prefix != null && prefix.length() != 0 ? new StringBuffer(localName.length() + 1 + prefix.length()).append(prefix).append(':').append(localName).toString() : localName;
            case XMLStreamConstants.ENTITY_REFERENCE:
                return getLocalName();
            case XMLStreamConstants.PROCESSING_INSTRUCTION:
                return getPITarget();
            case XMLStreamConstants.DTD:
                return null;
            default:
                throw new IllegalStateException("Current state not START_ELEMENT, END_ELEMENT, ENTITY_REFERENCE, PROCESSING_INSTRUCTION or DTD");
        }
    }

    @Override
    public final int next() {
        int event;
        if (pendingEnd != null) {
            // The queued end event is cleared and returned without calling super.next or changing
            // depth.
            pendingEnd = null;
            event = XMLStreamConstants.END_ELEMENT;
        } else {
            event = super.next();
            switch (event) {
                case XMLStreamConstants.START_ELEMENT:
                    depth++;
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    depth--;
                    break;
            }
        }
        return event;
    }
}
