/*
 * Holds the members of an ASN.1 SET as factories, kept in the order they were added. Equality and
 * hashing both work position by position on the created values, so two sets with the same members
 * in different orders count as unequal.
 */
package app.core;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ASN.1 SET: an unordered collection of values; subclasses give the encoding.
 */
public abstract class SetOfValue extends Asn1Primitive {

    protected final Vector<ResultFactory> elements = new Vector<>();

    protected SetOfValue() {
    }

    protected SetOfValue(ItemList4 list) {
        for (int i = 0; i < list.getCount(); i++) {
            this.elements.addElement(list.get(i));
        }
    }

    public Enumeration getObjects() {
        return this.elements.elements();
    }

    public int size() {
        return this.elements.size();
    }

    @Override
    boolean isConstructed() {
        return true;
    }

    /**
     * Equal when both hold equal values in the same order (DER sets are kept sorted).
     */
    @Override
    boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof SetOfValue)) {
            return false;
        }
        SetOfValue that = (SetOfValue) other;
        if (size() != that.size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            Asn1Primitive a = this.elements.elementAt(i).create();
            Asn1Primitive b = that.elements.elementAt(i).create();
            // The identity check a != b skips equals for the same object.
            if (a != b && !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Seeding with the size and multiplying by 17 before each XOR makes the hash depend on
        // order: two elements hashing to h1 and h2 give ((2*17)^h1)*17^h2.
        int hash = size();
        for (ResultFactory element : this.elements) {
            hash *= 17;
            hash ^= element.create().hashCode();
        }
        return hash;
    }
}
