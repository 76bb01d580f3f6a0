package app.layout;

/**
 * Names the XML-map schema graph (SchemaGraphBuilder) gives the nodes it makes up itself.
 */
final class XmlNames {
    /**
     * The name of the hidden pseudo-attribute that stands for an element's simple-content text
     * (the DOM name of a text node).
     */
    static final String valueName = "#text";

    private XmlNames() {
    }
}
