package app.core;

/** The streaming XML writer that declares every namespace an element or attribute uses that is not in scope, making up a prefix where none is bound. */
final class RepairingNamespaceWriter extends XmlStreamWriterBase {
    RepairingNamespaceWriter(BaseXmlWriter out, String encoding, WriterConfig config) {
        super(out, encoding, config);
    }

    @Override
    protected boolean isNamespaceAware() {
        return true;
    }

    @Override
    protected boolean isRepairing() {
        return true;
    }
}
