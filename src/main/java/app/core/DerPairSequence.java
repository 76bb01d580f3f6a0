/*
 * Holds a sequence's entries converted to RepeatSpan and hands hashing, equality and text form to
 * a NameStyle, the static default in every constructed instance. create re-encodes the entries as
 * a CachedLengthSequence, and equals compares those encodings before asking the NameStyle.
 */
package app.core;

import java.util.Enumeration;

public final class DerPairSequence extends AbstractEncodable
        implements MarkerInterface2 {
    /**
     * hashComputed tells a cached hash of 0 apart from one not yet computed; the hash is filled on
     * the first hashCode call.
     */
    private boolean hashComputed;
    private int cachedHash;
    private NameStyle algorithm;
    private RepeatSpan[] elements;

    private static NameStyle defaultAlgorithm = StandardNameStyle.INSTANCE;

    private DerPairSequence(NameStyle alg, EncodedReader seq) {
        this.algorithm = alg;
        this.elements = new RepeatSpan[seq.size()];
        int i = 0;
        for (Enumeration e = seq.getObjects(); e.hasMoreElements(); ) {
            elements[i++] = RepeatSpan.getInstance(e.nextElement());
        }
    }

    private DerPairSequence(EncodedReader sequence) {
        this(defaultAlgorithm, sequence);
    }

    /**
     * Returns a new array so callers cannot replace entries of the stored one; the RepeatSpan
     * objects themselves are shared.
     */
    public final RepeatSpan[] getElements() {
        RepeatSpan[] a = this.elements;
        RepeatSpan[] tmp = new RepeatSpan[a.length];
        System.arraycopy(a, 0, tmp, 0, a.length);
        return tmp;
    }

    /**
     * Returns the argument unchanged if already this type, null for null, and otherwise parses it
     * through EncodedReader.getInstance.
     */
    public static DerPairSequence getInstance(Object obj) {
        if (obj instanceof DerPairSequence) {
            return (DerPairSequence) obj;
        } else if (obj != null) {
            return new DerPairSequence(EncodedReader.getInstance(obj));
        } else {
            return null;
        }
    }

    @Override
    public final int hashCode() {
        if (hashComputed) {
            return cachedHash;
        }
        hashComputed = true;
        cachedHash = algorithm.calculateHashCode(this);
        return cachedHash;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // A plain EncodedReader is accepted too; if encodings differ, the other is rebuilt as a
        // DerPairSequence for the NameStyle comparison, and any exception while doing so means not
        // equal.
        if ((other instanceof DerPairSequence) || (other instanceof EncodedReader)) {
            Asn1Primitive otherPrimitive = ((ResultFactory) other).create();
            if (this.create().equals(otherPrimitive)) {
                return true;
            }
            try {
                DerPairSequence other2 = new DerPairSequence(EncodedReader.getInstance(((ResultFactory) other).create()));
                return this.algorithm.areEqual(this, other2);
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        return this.algorithm.toString(this);
    }

    @Override
    public final Asn1Primitive create() {
        return new CachedLengthSequence(this.elements);
    }
}
