package app.layout;

/**
 * One step of an element path (XmlNode.createStep / createNamespaceStep): the element children of
 * a node whose prefix is the given one (null: no prefix) and, when a name is given, whose local
 * name is that name.
 */
class XmlStep extends NodeList2 {

    private final String prefix;
    private final String name;

    /** The element children with that prefix, of any local name. */
    XmlStep(XmlNode parent, String prefix) {
        this(parent, prefix, null);
    }

    XmlStep(XmlNode parent, String prefix, String name) {
        super(parent);
        this.prefix = prefix;
        this.name = name;
    }

    @Override
    boolean accepts(XmlNode child) {
        if (!super.accepts(child)) {
            return false;
        }
        if (this.name != null && !this.name.equals(child.localName)) {
            return false;
        }
        return this.prefix == null ? child.prefix == null : this.prefix.equals(child.prefix);
    }
}
