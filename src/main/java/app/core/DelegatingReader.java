/*
 * Wraps another TokenStream and forwards every query and cursor call to it unchanged, returning
 * its results as is. The wrapped stream is fixed at construction, and every forwarding method is
 * final except next(), so a subclass can intercept only how the cursor advances while all state
 * reads still come from the delegate. Because reads such as getEventType and getText are not
 * overridden, they reflect the delegate's position, not anything a subclass tracks.
 */
package app.core;

 public class DelegatingReader implements TokenStream
    {
    /**
     * Set once by the constructor; a null here surfaces as NullPointerException on the first
     * forwarded call.
     */
    private TokenStream delegate;

    public DelegatingReader(TokenStream delegate)
        {
        this.delegate = delegate;
		}

    @Override
    public final Object getProperty(String name)
        {
        return delegate.getProperty(name);
		}

    /**
     * Closes the wrapped stream too, since the wrapper holds no resources of its own.
     */
    @Override
    public final void close()
        {
        delegate.close();
		}

    @Override
    public final String getText()
        {
        return delegate.getText();
		}

    @Override
    public final String getAttributeValue(String prefix, String localName)
        {
        return delegate.getAttributeValue(prefix, localName);
		}

    @Override
    public final String getLocalName()
        {
        return delegate.getLocalName();
		}

    @Override
    public final String getNamespaceUri()
        {
        return delegate.getNamespaceUri();
		}

    @Override
    public final String getPrefix()
        {
        return delegate.getPrefix();
		}

    @Override
    public final boolean hasNext()
        {
        return delegate.hasNext();
		}

    @Override
    public final String getAttributeLocalName(int idx)
        {
        return delegate.getAttributeLocalName(idx);
		}

    @Override
    public final String getVersion()
        {
        return delegate.getVersion();
		}

    @Override
    public final String getAttributeNamespace(int index)
        {
        return delegate.getAttributeNamespace(index);
		}

    @Override
    public final String getEncoding()
        {
        return delegate.getEncoding();
		}

    /**
     * Left non-final as the one extension point; an override that skips delegate.next() leaves
     * every other getter reporting the delegate's unchanged position.
     */
    @Override
    public int next()
        {
        return delegate.next();
		}

    @Override
    public final String getAttributePrefix(int index)
        {
        return delegate.getAttributePrefix(index);
		}

    @Override
    public final int getAttributeCount()
        {
        return delegate.getAttributeCount();
		}

    @Override
    public final String getAttributeValue(int index)
        {
        return delegate.getAttributeValue(index);
		}

    @Override
    public final boolean isStandalone()
        {
        return delegate.isStandalone();
		}

    @Override
    public final String getNamespacePrefix(int index)
        {
        return delegate.getNamespacePrefix(index);
		}

    @Override
    public final String getNamespaceUri(int index)
        {
        return delegate.getNamespaceUri(index);
		}

    @Override
    public final int getEventType()
        {
        return delegate.getEventType();
		}

    @Override
    public final int getNamespaceCount()
        {
        return delegate.getNamespaceCount();
		}

    @Override
    public final String getPITarget()
        {
        return delegate.getPITarget();
		}
	}
