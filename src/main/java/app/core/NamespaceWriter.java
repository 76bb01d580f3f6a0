/*
 * Writes XML with namespace tracking on top of NsStreamWriterBase: each start element gets a
 * NamespaceContext, taken from a pool of spare contexts when one exists or else created as a child
 * of the current one. Namespace declarations and qualified attributes need an open start element;
 * otherwise throwOutputError is called and the method returns. A null, empty or "xmlns" prefix is
 * routed to writeDefaultNamespace.
 */
package app.core;

/**
 * Namespace-aware versions of the serializer
 */
public final class NamespaceWriter extends NsStreamWriterBase
{
    public NamespaceWriter(BaseXmlWriter out, String enc, WriterConfig cfg)
    {
        super(out, enc, cfg, false);
    }
    
    @Override
    public final void writeProcessingInstruction(String target, String data)
    {
    	currentElement.bind(target, data);
    }

    @Override
	protected final void writeStartElement(String old_prefix, String new_prefix, String uri) throws XmlException
    {
		pushElement(new_prefix, old_prefix);

		if (elementListener != null) {
			elementListener.putString(new_prefix, uri, old_prefix);
		}

		// freeElements is a chain of spare contexts; reuse gets the current element as parent and
		// returns the next spare, so the head is popped and the count kept in step before oa
		// becomes current.
		NamespaceContext oa = freeElements;

		// reuse a pooled element if one is available
		if (oa != null) {
			freeElements = oa.reuse(currentElement, old_prefix, new_prefix, uri);
			freeElementCount--;
			currentElement = oa;
		} else {
			currentElement = currentElement.createChild(old_prefix, new_prefix, uri);
		}

		afterStartElement(old_prefix, new_prefix);
	}

    @Override
    public final void writeCharacters(String text)
    {
    	currentElement.setDefaultNamespace(text);
    }

    @Override
    public final void writeNamespace(String prefix, String nsUri)
    {
        // The null test comes first so length() is never called on null.
        if (prefix == null || prefix.length() == 0 || prefix.equals("xmlns")) {
            writeDefaultNamespace(nsUri);
            return;
        }

        if (!startElementOpen) {
        	StreamWriterBase.throwOutputError("Trying to write a namespace declaration when there is no open start element.");
            return;
        }

        if (!emptyNsUriAllowed) {
            if (nsUri.length() == 0) {
            	StreamWriterBase.throwOutputError(ErrorMessages.ERR_EMPTY_NS_URI);
            	return;
            }
        }

        // The prefix is bound in the current context before the declaration is written.
        bindPrefix(prefix, nsUri);
        doWriteNamespace(prefix, nsUri);
    }

    @Override
	public final void writeAttributeQualified(String old_prefix, String new_prefix, String localName, String newValue)
    {
        if (!startElementOpen) {
        	StreamWriterBase.throwOutputError(ErrorMessages.ERR_ATTR_NO_START_ELEMENT);
        	return;
        }
            
        doWriteAttribute(localName, new_prefix, old_prefix, newValue);
    }

    @Override
    public final void writeDefaultNamespace(String nsUri)
    {
        if (!startElementOpen) {
        	StreamWriterBase.throwOutputError("Trying to write a namespace declaration when there is no open start element.");
            return;
        }
        
        // writeCharacters in this class sets the current element's default namespace, so the
        // binding exists before the declaration is output.
        writeCharacters(nsUri);
        doWriteDefaultNamespace(nsUri);
    }
}
