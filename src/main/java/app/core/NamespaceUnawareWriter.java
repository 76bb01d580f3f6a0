package app.core;

/** The streaming XML writer that does not write namespaces: names are written as given and namespace calls only write xmlns attributes as they are. */
final class NamespaceUnawareWriter extends XmlStreamWriterBase {
    NamespaceUnawareWriter(BaseXmlWriter out, String encoding, WriterConfig config) {
        super(out, encoding, config);
    }

    @Override
    protected boolean isNamespaceAware() {
        return false;
    }

    @Override
    protected boolean isRepairing() {
        return false;
    }
}
