package app.core;

import java.io.IOException;

/**
 * An ASN.1 value in its primitive (encodable) form. Subclasses give the encoded length, whether
 * the encoding is constructed, the DER bytes themselves and value equality.
 */
public abstract class Asn1Primitive extends AbstractEncodable {

    Asn1Primitive() {
    }

    /**
     * The value encoded in bytes (definite-length encodings; see DerParser for the types read).
     *
     * @throws IOException when the bytes are not one complete encoding of a supported type
     */
    public static Asn1Primitive fromByteArray(byte[] bytes) throws IOException {
        return DerParser.parse(bytes);
    }

    /** Same as {@link #fromByteArray(byte[])}. */
    public static Asn1Primitive parse(byte[] bytes) throws IOException {
        return DerParser.parse(bytes);
    }

    /** A primitive is its own primitive form. */
    @Override
    public final Asn1Primitive create() {
        return this;
    }

    /** The DER form of this value; the same object unless a subclass re-encodes. */
    Asn1Primitive toDerObject() {
        return this;
    }

    /** The definite-length form of this value; the same object unless a subclass re-encodes. */
    Asn1Primitive toDLObject() {
        return this;
    }

    /** The number of bytes the whole encoding (tag, length and contents) takes. */
    abstract int encodedLength();

    abstract boolean isConstructed();

    /** Writes the whole encoding (tag, length and contents) to the stream. */
    abstract void writeValue(DerOutputStream out) throws IOException;

    abstract boolean asn1Equals(Asn1Primitive other);

    @Override
    public abstract int hashCode();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ResultFactory && asn1Equals(((ResultFactory) o).create());
    }
}
