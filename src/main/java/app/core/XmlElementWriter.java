/*
 * Copies one element from an XmlStreamReader into a StringBuilder, recursing with a new child
 * writer for each nested element. Children share the root's reader, builder, scratch buffer and
 * escaping writers, and link to their parent so namespace bindings can be looked up outward. Each
 * writer's namespaces map collects what its own start tag declares. Text and attribute values go
 * through an EscapingWriter into the shared buffer, which is emptied after every use. writeElement
 * must be entered with the reader on event 1.
 */
package app.core;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes the reader's current element and its content into builder. A namespace is declared only
 * where no enclosing writer has already bound its prefix to the same uri.
 */
class XmlElementWriter {
    
    private void declareNamespace (String prefix, String uri) {
        // The first declaration of a prefix in an element wins. An empty uri is never declared.
        if (!this.namespaces.containsKey (prefix)&&TextUtil.isNonEmpty (uri)&&!uri.equals (this.enclosingUri (prefix))) {
            this.namespaces.put(prefix, uri);
        }
    }
    
    // returns the uri bound to the prefix by the nearest enclosing element, or null
    private String enclosingUri (String prefix) {
        // The nearest ancestor that binds the prefix decides, even when a farther one binds it
        // differently.
        for (XmlElementWriter xw = this.parent; xw!=null; xw = xw.parent) {
            final Iterator <Map.Entry <String, String>> it = xw.namespaces.iterator();
            while (it.hasNext()) {
                final Map.Entry <String, String> e = it.next();
                if (prefix==null ? e.getKey()==null : prefix.equals (e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return null;
    }
    
    // looks the prefix up in this element and all enclosing ones
    private boolean isDeclaredPrefix (String prefix) {
        for (XmlElementWriter xw = this; ; ) {
            if (xw.namespaces.containsKey (prefix)) {
                return true;
            }
            xw = xw.parent;
            if (xw==null) {
                return false;
            }
        }
    }
    
    private String escapeText (String text) throws IOException {
        // The buffer is read whole and then reset, so it must be empty on entry or earlier text
        // would leak into the result.
        this.attrWriter.write (text);
        this.textWriter.flush();
        final String newString = this.buffer.toString();
        this.buffer.reset();
        return newString;
    }
    
    private void writeStartTag () throws IOException {
        this.builder.append ("<");
        this.builder.append (this.reader.getName());
        // Attributes are collected in this map, so they come out in its iteration order rather
        // than document order.
        final SortedArrayMap <String, String> attrs = new SortedArrayMap <String, String>();
        // Order matters since the first declaration of a prefix wins: the reader's namespace
        // declarations come first, then the element's own prefix, then attribute prefixes.
        for (int i = 0; i<this.reader.getNamespaceCount(); ++i) {
            this.declareNamespace (this.reader.getNamespacePrefix (i), this.reader.getNamespaceUri (i));
        }
        this.declareNamespace (this.reader.getPrefix(), this.reader.getNamespace());
        for (int i = 0; i<this.reader.getAttributeCount(); ++i) {
            final String prefix = this.reader.getAttributePrefix (i);
            final String name = this.reader.getAttributeName (i);
            // xmlns attributes are dropped here; declarations are written from the namespaces map
            // after the attributes.
            if ("xmlns".equals (prefix)) {
                continue;
            }
            if (TextUtil.isNonEmpty (prefix)) {
                final String attrNs = this.reader.resolveNamespace (prefix);
                this.declareNamespace (prefix, attrNs);
                // Keys join prefix and name, so prefix xlink with name href gives xlink:href.
                attrs.put (prefix + ":" + name, this.reader.getAttributeValue (i));
            }
            else {
                attrs.put (name, this.reader.getAttributeValue (i));
            }
        }
        if (attrs.getCount()>0) {
            final Iterator <Map.Entry <String, String>> iterator = attrs.iterator();
            while (iterator.hasNext()) {
                final Map.Entry <String, String> attr = iterator.next();
                this.builder.append (" ");
                this.builder.append (attr.getKey());
                this.builder.append ("=\"");
                this.builder.append (this.escapeText (attr.getValue()));
                this.builder.append ("\"");
            }
        }
        if (this.namespaces.getCount()>0) {
            final Iterator <Map.Entry <String, String>> iterator2 = this.namespaces.iterator();
            while (iterator2.hasNext()) {
                final Map.Entry <String, String> ns = iterator2.next();
                // A non-empty prefix gives xmlns:prefix, an empty or null one the default xmlns.
                if (TextUtil.isNonEmpty (ns.getKey())) {
                    this.builder.append (" xmlns:");
                    this.builder.append (ns.getKey());
                    this.builder.append ("=\"");
                }
                else {
                    this.builder.append (" xmlns=\"");
                }
                this.builder.append (this.escapeText (ns.getValue()));
                this.builder.append ("\"");
            }
        }
        if (this.reader.isEmptyElementTag()) {
            this.builder.append (" />");
        }
        else {
            this.builder.append (">");
        }
    }
    
    public final int writeElement () throws IOException {
        this.eventType = this.reader.getEventType();
        if (!assertionsOff && this.eventType!=1) {
            throw new AssertionError();
        }
        this.writeStartTag();
        // A self-closing element has no content, so the reader is advanced once and that event
        // returned.
        if (this.reader.isEmptyElementTag()) {
            return this.eventType = this.reader.next();
        }
        while (true) {
            this.eventType = this.reader.next();
            // Event 2 closes the element, 4 copies escaped text, 1 hands off to a child writer, 3
            // and 5 are skipped, and any other type throws.
            switch (this.eventType) {
            case 2: {
                this.builder.append ("</").append (this.reader.getName()).append (">");
                return this.eventType;
            }
            case 4: {
                final String text = this.reader.getText();
                // Text is escaped with the writer built with false, attribute values with the one
                // built with true.
                this.textWriter.write (text);
                this.textWriter.flush();
                final String str = this.buffer.toString();
                this.buffer.reset();
                this.builder.append (str);
                continue;
            }
            case 1: {
                // The child writes the nested element into the same builder and its last event is
                // recorded here.
                final XmlElementWriter w = new XmlElementWriter (this);
                this.eventType = w.writeElement();
                continue;
            }
            case 5:
            case 3: {
                continue;
            }
            default: {
                throw new IllegalStateException ("Unexpected XML event type: " + XmlEventNames.nameOf (this.eventType));
            }
            }
        }
    }
    
    /**
     * Root writer: no parent, and it owns the buffer and both escaping writers over it.
     */
    XmlElementWriter (XmlStreamReader reader, StringBuilder builder) {
        this.namespaces = new SortedArrayMap <String, String>();
        this.parent = null;
        this.reader = reader;
        this.builder = builder;
        this.buffer = new CharArrayWriter();
        this.textWriter = new EscapingWriter (this.buffer, false);
        this.attrWriter = new EscapingWriter (this.buffer, true);
    }
    
    /**
     * Child writer: a fresh namespaces map, everything else shared with the parent.
     */
    private XmlElementWriter (XmlElementWriter parent) {
        this.namespaces = new SortedArrayMap <String, String>();
        this.parent = parent;
        this.reader = parent.reader;
        this.builder = parent.builder;
        this.buffer = parent.buffer;
        this.textWriter = parent.textWriter;
        this.attrWriter = parent.attrWriter;
    }
    
    /**
     * Bindings declared by this element's start tag, consulted by descendants through
     * enclosingUri.
     */
    SortedArrayMap <String, String> namespaces;
    private XmlElementWriter parent;
    private int eventType;
    private XmlStreamReader reader;
    private StringBuilder builder;
    CharArrayWriter buffer;
    private EscapingWriter textWriter;
    private EscapingWriter attrWriter;
    private static final boolean assertionsOff;
    
    static {
        assertionsOff = true;
    }
}
