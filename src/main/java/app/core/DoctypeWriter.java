/*
 * Adapts an XmlWriter to the LineListener callbacks. A DOCTYPE callback becomes a single
 * declaration string that is written through the inherited writeComment, and the end callback
 * finishes the document on the wrapped writer. wrap returns a writer that already implements
 * LineListener unchanged and wraps any other writer; plain text callbacks are not supported.
 */
package app.core;

public final class DoctypeWriter extends DelegatingXmlWriter implements LineListener {
    private DoctypeWriter(XmlWriter inner) {
        super(inner);
        this.delegate = inner;
        Object isRepairingNamespaces = inner.getProperty("com.aspose.javax.xml.stream.isRepairingNamespaces");
        isRepairingNamespaces = isRepairingNamespaces instanceof Boolean ? ((Boolean) isRepairingNamespaces).booleanValue() : false;
    }

    private static void throwNotImplemented() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public static LineListener wrap(XmlWriter inner) {
        // Reusing an existing LineListener avoids stacking a second wrapper on top of it.
        return inner instanceof LineListener ? (LineListener) inner : new DoctypeWriter(inner);
    }

    @Override
    public final void onText(String text) {
        throwNotImplemented();
    }

    @Override
    public final void onTag(String name, String systemId, String publicId, String internalSubset) {
        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE ");
        sb.append(name);
        // Identifiers are added only when systemId is present. For example, name html, publicId P
        // and systemId s.dtd give <!DOCTYPE html PUBLIC "P" "s.dtd">, while a publicId without a
        // systemId is dropped.
        if (systemId != null) {
            if (publicId != null) {
                sb.append(" PUBLIC \"");
                sb.append(publicId);
                sb.append("\" \"");
            } else {
                sb.append(" SYSTEM \"");
            }
            sb.append(systemId);
            sb.append('\"');
        }
        // A null or empty internal subset adds nothing, so no empty brackets appear.
        if (internalSubset != null && internalSubset.length() > 0) {
            sb.append(" [");
            sb.append(internalSubset);
            sb.append(']');
        }
        sb.append('>');
        writeComment(sb.toString());
    }

    @Override
    public final void onEnd() {
        // Goes straight to the wrapped writer, writing empty text before ending the document.
        this.delegate.writeText("");
        this.delegate.writeEndDocument();
    }
}
