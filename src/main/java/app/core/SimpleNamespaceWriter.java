package app.core;

/** The streaming XML writer that writes the namespaces the caller declares, with the prefixes the caller gives. */
final class SimpleNamespaceWriter extends XmlStreamWriterBase {
    SimpleNamespaceWriter(BaseXmlWriter out, String encoding, WriterConfig config) {
        super(out, encoding, config);
    }

    @Override
    protected boolean isNamespaceAware() {
        return true;
    }

    @Override
    protected boolean isRepairing() {
        return false;
    }
}
