package app.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A DTD-driven checker of a document being read, as a {@link KeyValueStore}: putString(local,
 * uri, prefix) starts an element, getString/getChars check (and normalize) one of its attribute
 * values, getInt(local, uri, prefix) ends the element, size() is what content the element allows
 * and setFlag(true) ends the document. Attribute values are checked by the element's declared
 * attributes; the subclass decides whether problems are reported.
 */
abstract class EntityReaderBase extends KeyValueStore implements DataRecord {
    /** Any content: the DTD readers do not check content models. */
    static final int CONTENT_ALLOW_ANY_TEXT = 4;

    protected final DtdSubset schema;
    protected final ConfigSource context;
    protected final boolean hasNamespaceDefaults;
    protected final HashMap<QualifiedName, FontFeature> elements;
    protected final HashMap<String, UrlResource> entities;
    private final ArrayList<FontFeature> open = new ArrayList<FontFeature>();
    private boolean completed;

    protected EntityReaderBase(DtdSubset schema, ConfigSource context, boolean hasNamespaceDefaults,
            HashMap<QualifiedName, FontFeature> elements, HashMap<String, UrlResource> entities) {
        this.schema = schema;
        this.context = context;
        this.hasNamespaceDefaults = hasNamespaceDefaults;
        this.elements = elements == null ? new HashMap<QualifiedName, FontFeature>() : elements;
        this.entities = entities == null ? new HashMap<String, UrlResource>() : entities;
    }

    /** The element declaration of the element being read, or null when it is undeclared. */
    protected final FontFeature current() {
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /** Whether the document end was reached. */
    protected final boolean isCompleted() {
        return completed;
    }

    /** Starts an element. */
    @Override
    public void putString(String localName, String uri, String prefix) {
        FontFeature element = elements.get(new QualifiedName(prefix, localName));
        if (element == null) {
            reportProblem("Undefined element <" + qualify(prefix, localName) + "> encountered");
        }
        open.add(element);
    }

    /** Checks an attribute value; the normalized value, or null to keep the value as it is. */
    @Override
    public final String getString(String localName, String uri, String prefix, String value) {
        TokenParser attribute = findAttribute(localName, prefix);
        if (attribute == null || value == null) {
            return null;
        }
        char[] chars = value.toCharArray();
        return attribute.parseNmToken(this, chars, 0, chars.length, true);
    }

    /** Checks an attribute value given as chars[offset..offset+count). */
    @Override
    public final String getChars(String localName, String uri, String prefix, char[] chars, int offset, int count) {
        TokenParser attribute = findAttribute(localName, prefix);
        if (attribute == null) {
            return null;
        }
        return attribute.parseNmToken(this, chars, offset, offset + count, true);
    }

    /** Ends the element; the content allowed after it. */
    @Override
    public final int getInt(String localName, String uri, String prefix) {
        if (!open.isEmpty()) {
            open.remove(open.size() - 1);
        }
        return CONTENT_ALLOW_ANY_TEXT;
    }

    /** The content the current element allows. */
    @Override
    public final int size() {
        return CONTENT_ALLOW_ANY_TEXT;
    }

    /** Marks the end of validation; at the end of the document no element may be left open. */
    @Override
    public final void setFlag(boolean endOfDocument) {
        completed = true;
        if (endOfDocument && !open.isEmpty()) {
            reportProblem("Document ended with " + open.size() + " element(s) still open");
        }
        open.clear();
    }

    private TokenParser findAttribute(String localName, String prefix) {
        FontFeature element = current();
        return element == null ? null : element.getAttributes().get(new QualifiedName(prefix, localName));
    }

    private static String qualify(String prefix, String localName) {
        return prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
    }
}
