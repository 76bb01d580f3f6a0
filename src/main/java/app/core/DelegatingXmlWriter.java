/*
 * Forwards every XmlWriter call unchanged to a delegate that can be replaced, so a subclass can
 * override the non-final methods to change selected output while everything else passes through.
 * setDelegate retargets all later calls. close, flush, getProperty, both writeAttribute forms,
 * writeNamespaceAttribute, writeFullElement and writeEmptyElement are final and always forward.
 */
package app.core;

/// <summary>
/// Delegates calls to another instance of <see cref="XmlWriter"/>.
/// </summary>
public class DelegatingXmlWriter implements XmlWriter
{
    public DelegatingXmlWriter(XmlWriter delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Does not close the previous delegate: calls already made stay with it, and later calls go to
     * value.
     */
    public void setDelegate(XmlWriter value)
    {
        delegate = value;
    }

    /**
     * Protected so that subclasses can write to the target directly, bypassing their own
     * overrides. It is not null-checked, so a null delegate makes each forwarded call throw
     * NullPointerException.
     */
    protected XmlWriter delegate;

    @Override
    public final Object getProperty(String name)
    {
        return delegate.getProperty(name);
    }

    @Override
    public final void close()
    {
        delegate.close();
    }

    @Override
    public void writeDtd(String dtd, String xhtmlNamespace, String spec) throws XmlException
    {
        delegate.writeDtd(dtd, xhtmlNamespace, spec);
    }

    @Override
    public final void flush()
    {
        delegate.flush();
    }

    @Override
    public final void writeAttribute(String prefix, String namespaceURI, String value)
    {
        delegate.writeAttribute(prefix, namespaceURI, value);
    }

    public final void writeAttribute(String key, String value)
    {
        delegate.writeAttribute(key, value);
    }

    @Override
    public void writeStartDocument()
    {
        delegate.writeStartDocument();
    }

    @Override
    public void writeEndDocument()
    {
        delegate.writeEndDocument();
    }

    @Override
    public void writeComment(String text)
    {
        delegate.writeComment(text);
    }

    @Override
    public void writeProcessingInstruction(String text)
    {
        delegate.writeProcessingInstruction(text);
    }

    @Override
    public final void writeNamespaceAttribute(String prefix, String namespace)
    {
        delegate.writeNamespaceAttribute(prefix, namespace);
    }

    @Override
    public void writeCData(String cdata)
    {
        delegate.writeCData(cdata);
    }

    @Override
    public void writeNamespace(String uri, String name)
    {
        delegate.writeNamespace(uri, name);
    }

    @Override
    public void writeEntityRef(String text)
    {
        delegate.writeEntityRef(text);
    }

    /**
     * Passes the start..start+length slice through as is, with no copying or bounds checks at this
     * level.
     */
    @Override
    public void writeCharacters(char[] text, int start, int length)
    {
        delegate.writeCharacters(text, start, length);
    }

    @Override
    public void writeText(String value)
    {
        delegate.writeText(value);
    }

    @Override
    public void writeDocType(String text)
    {
        delegate.writeDocType(text);
    }

    @Override
    public void writeEntity(String text)
    {
        delegate.writeEntity(text);
    }

    @Override
    public final void writeFullElement(String name, String value, String namespace, String prefix)
    {
        delegate.writeFullElement(name, value, namespace, prefix);
    }

    @Override
    public final void writeEmptyElement(String name)
    {
        delegate.writeEmptyElement(name);
    }
}
