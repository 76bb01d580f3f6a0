package app.core;

/**
 * An ASN.1 OCTET STRING: the value is its bytes. EncodedSetValue writes it in DER (primitive,
 * definite length).
 */
public abstract class SetValue extends Asn1Primitive {

    final byte[] string;

    SetValue(byte[] string) {
        if (string == null) {
            throw new NullPointerException("'string' cannot be null");
        }
        this.string = string;
    }

    /**
     * The octets (the array itself).
     */
    public byte[] getBytes() {
        return this.string;
    }

    /**
     * Same as {@link #getBytes()}.
     */
    public byte[] getOctets() {
        return this.string;
    }

    @Override
    Asn1Primitive toDerObject() {
        return this instanceof EncodedSetValue ? this : new EncodedSetValue(this.string);
    }

    @Override
    Asn1Primitive toDLObject() {
        return toDerObject();
    }

    @Override
    boolean asn1Equals(Asn1Primitive other) {
        return other instanceof SetValue && ArrayClear.areEqual(this.string, ((SetValue) other).string);
    }

    @Override
    public int hashCode() {
        return ArrayClear.hash(this.string);
    }
}
