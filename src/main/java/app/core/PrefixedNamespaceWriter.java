/*
 * An XML stream writer layer that resolves prefixes for attributes and namespace declarations
 * against a NamespaceContext, and generates a new name when none is bound. setPrefixMapping and
 * setDefaultNamespace fill writer-level tables that the resolution helpers check before they
 * generate anything. Generation uses a lazily created counter that starts at 1, together with the
 * registry's automatic prefix. The write methods require an open start element, and each new
 * binding is both added to the context and passed to recordNamespace.
 */
package app.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PrefixedNamespaceWriter extends AbstractNamespaceWriter
{
    /**
     * Passed to generatePrefix as a one-element array, so the callee can update the count across
     * calls. resolvePrefix and lookupNamespace share it.
     */
    protected int[] prefixCounter = null;
    protected String defaultNamespace = null;
    /**
     * Keyed by the prefix argument of setPrefixMapping, with its nsURI as the value. It stays null
     * until a non-empty prefix is first set.
     */
    protected HashMap<String, String> namespaces = null;
    protected final String namespaceUri;

    public PrefixedNamespaceWriter(BaseXmlWriter writer, String enc, WriterConfig registry)
    {
        super(writer, enc, registry, true);
        namespaceUri = registry.getAutomaticPrefix();
    }

    /**
     * For an empty prefix this returns "" only when the context has no default URI. For any other
     * prefix it returns local when checkPrefix reports 1, and null otherwise. A null result sends
     * writeQualifiedAttribute to its lookup branch.
     */
    private static String findDefaultNamespace(String local, String prefix, NamespaceContext context)
    {
        if (prefix == null || prefix.length() == 0)
        {
            String nsURI = context.getDefaultUri();
            if (nsURI != null && nsURI.length() != 0)
            {
                return null;
            }

            return "";
        }

        if (context.checkPrefix(local, prefix, true) == 1)
        {
            return local;
        }

        return null;
    }

    /**
     * An empty prefix gives null. A non-null namespaceURI is reused when checkPrefix reports 1, or
     * bound and recorded when it reports 0. Next comes an existing context binding for prefix.
     * After that the candidate is namespaceURI or the table entry, and a generated name is used
     * last. A result from the last two steps is bound and recorded.
     */
    private String resolvePrefix(String namespaceURI, String prefix, NamespaceContext context)
    {
        if (prefix == null || prefix.length() == 0)
        {
            return null;
        }

        if (namespaceURI != null)
        {
            int prefixState = context.checkPrefix(namespaceURI, prefix, false);
            switch (prefixState)
            {
            case 1:
                return namespaceURI;

            case 0:
                context.addMapping(namespaceURI, prefix);

                this.recordNamespace(namespaceURI, prefix);

                return namespaceURI;
            }
        }

        String boundURI = context.lookupUri(prefix);
        if (boundURI != null)
        {
            return boundURI;
        }

        String newPrefix = namespaceURI;
        if (newPrefix == null)
        {
            // boundURI is null at this point, so without a table the candidate stays null and the
            // code falls through to generation.
            newPrefix = this.namespaces != null ? this.namespaces.get(prefix) : boundURI;
        }

        // an empty or already bound candidate is not usable
        if (newPrefix != null && (newPrefix.length() == 0 || context.getPrefixOf(newPrefix) != null))
        {
            newPrefix = null;
        }

        if (newPrefix == null)
        {
            if (this.prefixCounter == null)
            {
                this.prefixCounter = new int[1];
                this.prefixCounter[0] = 1;
            }

            newPrefix = this.context.generatePrefix(this.namespaceUri, prefix, this.prefixCounter);
        }

        context.addMapping(newPrefix, prefix);

        this.recordNamespace(newPrefix, prefix);

        return newPrefix;
    }

    /**
     * An empty prefix maps to "", and a non-null namespaceURI is returned unchanged. Otherwise a
     * prefix equal to defaultNamespace maps to "", then the table is tried, and a name is
     * generated last. Unlike resolvePrefix, this method binds nothing.
     */
    private String lookupNamespace(String namespaceURI, String prefix, NamespaceContext context)
    {
        if (prefix == null || prefix.length() == 0)
        {
            return "";
        }

        String uri = namespaceURI;

        if (uri == null)
        {
            if (this.defaultNamespace != null && this.defaultNamespace.equals(prefix))
            {
                uri = "";
            }
            else
            {
                uri = this.namespaces != null ? this.namespaces.get(prefix) : null;

                if (uri == null)
                {
                    if (this.prefixCounter == null)
                    {
                        this.prefixCounter = new int[1];
                        this.prefixCounter[0] = 1;
                    }

                    uri = context.generatePrefix(this.namespaceUri, prefix, this.prefixCounter);
                }
            }
        }

        return uri;
    }

    /**
     * An empty prefix removes every entry whose value equals nsURI, and it does nothing if the
     * table was never created. A non-empty prefix adds or replaces its entry.
     */
    public final void setPrefixMapping(String nsURI, String prefix)
    {
        if (prefix == null || prefix.length() == 0)
        {
            if (this.namespaces == null)
            {
                return;
            }

            Iterator<Map.Entry<String, String>> iter = this.namespaces.entrySet().iterator();

            while (iter.hasNext())
            {
                Map.Entry<String, String> entry = iter.next();
                if (entry.getValue().equals(nsURI))
                {
                    iter.remove();
                }
            }

        }
        else
        {
            if (this.namespaces == null)
            {
                namespaces = new HashMap<String, String>(16);
            }

            this.namespaces.put(prefix, nsURI);
        }
    }

    /**
     * Both branches either push a new context, or, when a pending context exists, make it current,
     * replace it with its extension and decrement pendingCount. The first branch stops after
     * recording the attribute. The lookup branch also marks the URI and then either binds it to
     * prefix or, for an empty result, declares prefix as the default.
     */
    protected final void writeQualifiedAttribute(String uri, String localName, String prefix)
        throws XmlException
    {
        checkNamespace(localName, uri);

        String useUri = findDefaultNamespace(uri, prefix, context);
        if (useUri != null)
        {
            if (this.store != null)
            {
                this.store.putString(localName, prefix, useUri);
            }
            NamespaceContext newContext;
            if (this.pending != null)
            {
                newContext = this.pending;
                this.pending = pending.extend(context, useUri, localName, prefix);
                this.pendingCount--;
            }
            else
            {
                newContext = this.context.pushContext(useUri, localName, prefix);
            }

            context = newContext;

            this.recordAttribute(useUri, localName);
            return;
        }
        NamespaceContext newContext;
        // Because a null uri is passed as "", lookupNamespace returns either uri or "" here and
        // never reaches its table or generation steps.
        String outUri = this.lookupNamespace(uri == null ? "" : uri, prefix, this.context);
        if (this.store != null)
        {
            this.store.putString(localName, prefix, outUri);
        }

        if (this.pending != null)
        {
            newContext = this.pending;
            this.pending = this.pending.extend(this.context, outUri, localName, prefix);
            this.pendingCount -= 1;
        }
        else
        {
            newContext = this.context.pushContext(outUri, localName, prefix);
        }

        context = newContext;

        this.context.markUri(outUri);

        this.recordAttribute(outUri, localName);

        if (outUri != null && outUri.length() != 0)
        {
            this.context.addMapping(outUri, prefix);

            this.recordNamespace(outUri, prefix);
        }
        else
        {

            this.context.declareDefault(prefix);

            this.emitDefault(prefix);
        }

    }

    /**
     * Null and empty both clear the field, so lookupNamespace never matches a prefix against an
     * empty default.
     */
    public final void setDefaultNamespace(String namespaceURI)
    {
        if (namespaceURI == null || namespaceURI.length() == 0)
        {
            this.defaultNamespace = null;
        }
        else
        {
            this.defaultNamespace = namespaceURI;
        }

    }

    /**
     * An empty prefix is routed to writeDefaultNamespace. Otherwise the mapping is added and
     * recorded only when checkPrefix returns 0, and any other result writes nothing.
     */
    public final void writeNamespace(String prefix, String namespaceURI)
    {
        if (prefix == null || prefix.length() == 0)
        {
            this.writeDefaultNamespace(namespaceURI);
        }
        else
        {
            if (!this.startOpen)
            {
                StreamWriterBase.throwOutputError("Trying to write a namespace declaration when there is no open start element.");
                throw null;
            }

            if (this.context.checkPrefix(prefix, namespaceURI, true) == 0)
            {

                this.context.addMapping(prefix, namespaceURI);

                this.recordNamespace(prefix, namespaceURI);
            }

        }
    }

    public final void writeAttribute(String namespaceURI, String prefix, String localName, String value)
    {
        if (!this.startOpen)
        {
            StreamWriterBase.throwOutputError(ErrorMessages.ERR_ATTR_NO_START_ELEMENT);
            throw null;
        }

        // resolvePrefix may bind and record a new mapping before the attribute itself is emitted.
        String useURI = this.resolvePrefix(namespaceURI, prefix, this.context);
        this.emitAttribute(localName, prefix, useURI, value);
    }

    /**
     * The declaration is made only when the context already reports a non-empty default prefix.
     * Otherwise the call has no effect.
     */
    public final void writeDefaultNamespace(String namespaceURI)
    {
        if (!this.startOpen)
        {
            StreamWriterBase.throwOutputError("Trying to write a namespace declaration when there is no open start element.");
            throw null;
        }

        String defaultPrefix = this.context.getDefaultPrefix();
        if (defaultPrefix != null && defaultPrefix.length() > 0)
        {
            this.context.declareDefault(namespaceURI);
            this.emitDefault(namespaceURI);
        }

    }
}
