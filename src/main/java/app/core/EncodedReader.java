package app.core;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ASN.1 SEQUENCE: an ordered list of values. Subclasses give the encoding (definite length in
 * CachedLengthSequence, indefinite length in ConstructedSequence).
 */
public abstract class EncodedReader extends Asn1Primitive {

    /**
     * The elements in order.
     */
    protected final Vector<ResultFactory> elements = new Vector<>();

    /**
     * The value as a sequence: the value itself, or the primitive form of an encodable that is one.
     */
    public static EncodedReader getInstance(Object obj) {
        if (obj == null || obj instanceof EncodedReader) {
            return (EncodedReader) obj;
        }
        if (obj instanceof ResultFactory) {
            Asn1Primitive primitive = ((ResultFactory) obj).create();
            if (primitive instanceof EncodedReader) {
                return (EncodedReader) primitive;
            }
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Same as {@link #getInstance(Object)}.
     */
    public static EncodedReader fromObject(Object obj) {
        return getInstance(obj);
    }

    /**
     * An empty sequence.
     */
    protected EncodedReader() {
    }

    /**
     * A sequence of one element.
     */
    protected EncodedReader(ResultFactory element) {
        this.elements.addElement(element);
    }

    /**
     * A sequence of the list's entries, in order.
     */
    protected EncodedReader(ItemList4 list) {
        for (int i = 0; i < list.getCount(); i++) {
            this.elements.addElement(list.get(i));
        }
    }

    /**
     * A sequence of the array's entries, in order.
     */
    protected EncodedReader(ResultFactory[] array) {
        for (ResultFactory element : array) {
            this.elements.addElement(element);
        }
    }

    public Enumeration getObjects() {
        return this.elements.elements();
    }

    public ResultFactory getObjectAt(int index) {
        return this.elements.elementAt(index);
    }

    public int size() {
        return this.elements.size();
    }

    @Override
    boolean isConstructed() {
        return true;
    }

    /**
     * The definite-length (DER) form: the same elements in a CachedLengthSequence.
     */
    @Override
    Asn1Primitive toDerObject() {
        if (this instanceof CachedLengthSequence) {
            return this;
        }
        CachedLengthSequence der = new CachedLengthSequence();
        der.elements.addAll(this.elements);
        return der;
    }

    @Override
    Asn1Primitive toDLObject() {
        return toDerObject();
    }

    @Override
    boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof EncodedReader)) {
            return false;
        }
        EncodedReader that = (EncodedReader) other;
        if (size() != that.size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            Asn1Primitive a = getObjectAt(i).create();
            Asn1Primitive b = that.getObjectAt(i).create();
            if (a != b && !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = size();
        for (ResultFactory element : this.elements) {
            hash *= 17;
            hash ^= element.create().hashCode();
        }
        return hash;
    }
}
