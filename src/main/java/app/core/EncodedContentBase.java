/*
 * An ASN.1 EXTERNAL value whose five fields are filled either by parsing a component list or by
 * taking the components directly. Both constructors enforce the same encoding range of 0 to 2. The
 * getters, equality and hash read those fields, while the bytes themselves come from the
 * subclass's writeContent. The encoded length is found by running that same writer into memory.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An EXTERNAL value (universal tag 8): an optional direct reference (OBJECT IDENTIFIER), an
 * optional indirect reference (INTEGER), an optional data value descriptor, and the content,
 * tagged with its encoding choice (0 single-ASN1-type, 1 octet-aligned, 2 arbitrary).
 * Subclasses write the contents.
 */
public abstract class EncodedContentBase extends Asn1Primitive {
    protected ObjectId firstElement;
    protected IntegerValue secondElement;
    protected Asn1Primitive thirdElement;
    protected int tagNo;
    protected Asn1Primitive taggedValue;

    /**
     * Reads the components in order from the list; the last one must be the tagged content.
     *
     * @throws IllegalArgumentException when the list does not have that structure
     */
    protected EncodedContentBase(ItemList4 values) {
        // offset counts the optional components consumed so far, so after the three optional
        // checks it points at the tagged content.
        int offset = 0;
        Asn1Primitive next = elementAt(values, offset);
        if (next instanceof ObjectId) {
            firstElement = (ObjectId) next;
            next = elementAt(values, ++offset);
        }
        if (next instanceof IntegerValue) {
            secondElement = (IntegerValue) next;
            next = elementAt(values, ++offset);
        }
        // Any untagged element left at this point is taken as the descriptor, whatever its type.
        if (!(next instanceof TaggedObject)) {
            thirdElement = next;
            next = elementAt(values, ++offset);
        }
        // Example: for [OID, tagged], the OID moves offset to 1 and the tagged element skips the
        // last two checks, so a count of 2 equals 1 + 1. A fifth element fails this check.
        if (values.getCount() != offset + 1) {
            throw new IllegalArgumentException("input vector too large");
        }
        if (!(next instanceof TaggedObject)) {
            throw new IllegalArgumentException(
                    "No tagged object found in vector. Structure doesn't seem to be of type External");
        }
        TaggedObject content = (TaggedObject) next;
        tagNo = content.getTagNumber();
        // The tag number is the encoding choice, so only tags 0, 1 and 2 are accepted.
        if (tagNo < 0 || tagNo > 2) {
            throw new IllegalArgumentException("invalid encoding value: " + tagNo);
        }
        taggedValue = content.getBaseObject();
    }

    /**
     * The components themselves; directReference, indirectReference and descriptor may be null.
     *
     * @throws IllegalArgumentException when encoding is not 0, 1 or 2
     */
    protected EncodedContentBase(ObjectId directReference, IntegerValue indirectReference,
            Asn1Primitive descriptor, int encoding, Asn1Primitive content) {
        if (encoding < 0 || encoding > 2) {
            throw new IllegalArgumentException("invalid encoding value: " + encoding);
        }
        firstElement = directReference;
        secondElement = indirectReference;
        thirdElement = descriptor;
        tagNo = encoding;
        taggedValue = content;
    }

    private static Asn1Primitive elementAt(ItemList4 values, int index) {
        // Running past the end raises IllegalArgumentException, so a list that stops before the
        // tagged content is rejected here.
        if (values.getCount() <= index) {
            throw new IllegalArgumentException("too few objects in input vector");
        }
        return values.get(index).create();
    }

    public ObjectId getDirectReference() {
        return firstElement;
    }

    public IntegerValue getIndirectReference() {
        return secondElement;
    }

    public Asn1Primitive getDataValueDescriptor() {
        return thirdElement;
    }

    /** 0 single-ASN1-type, 1 octet-aligned, 2 arbitrary. */
    public int getEncoding() {
        return tagNo;
    }

    public Asn1Primitive getExternalContent() {
        return taggedValue;
    }

    /** Writes the whole encoding (tag 8, length and contents). */
    abstract void writeContent(DerOutputStream out) throws IOException;

    @Override
    final void writeValue(DerOutputStream out) throws IOException {
        writeContent(out);
    }

    @Override
    int encodedLength() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The length is obtained by writing the whole encoding into a buffer, so each call
            // costs one full encode. A write failure becomes the unchecked DerObjectException.
            writeContent(new DerOutputStream(out));
            return out.size();
        } catch (IOException e) {
            throw new DerObjectException("cannot encode EXTERNAL: " + e.getMessage(), e);
        }
    }

    @Override
    boolean isConstructed() {
        return true;
    }

    @Override
    boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof EncodedContentBase)) {
            return false;
        }
        EncodedContentBase that = (EncodedContentBase) other;
        // The three optional components go through same because any of them may be null, and null
        // matches only null.
        return same(firstElement, that.firstElement) && same(secondElement, that.secondElement)
                && same(thirdElement, that.thirdElement) && tagNo == that.tagNo
                && taggedValue.equals(that.taggedValue);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Absent components add nothing to the hash. tagNo is left out, so values that differ only
        // in encoding share a hash, though asn1Equals still tells them apart.
        int hash = 0;
        if (firstElement != null) {
            hash = firstElement.hashCode();
        }
        if (secondElement != null) {
            hash ^= secondElement.hashCode();
        }
        if (thirdElement != null) {
            hash ^= thirdElement.hashCode();
        }
        return hash ^ taggedValue.hashCode();
    }
}
