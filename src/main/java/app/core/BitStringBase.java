package app.core;

import java.io.IOException;

/**
 * An ASN.1 BIT STRING: the bytes and the number of unused (pad) bits in the last byte.
 * Subclasses give the encoding through encode and getEncodedLength (DER in BitStringValue, plain
 * definite-length in PrefixedBitString).
 */
public abstract class BitStringBase extends Asn1Primitive {

    protected final byte[] data;
    protected final int padBits;

    protected BitStringBase(byte[] data, int padBits) {
        if (data == null) {
            throw new NullPointerException("'data' cannot be null");
        }
        if (data.length == 0 && padBits != 0) {
            throw new IllegalArgumentException("zero length data with non-zero pad bits");
        }
        if (padBits > 7 || padBits < 0) {
            throw new IllegalArgumentException("pad bits cannot be greater than 7 or less than 0");
        }
        this.data = ArrayClear.copyOf(data);
        this.padBits = padBits;
    }

    /**
     * The data with the pad bits of the last byte cleared, as DER requires (a copy when any had to
     * be cleared).
     */
    static byte[] applyPadding(byte[] data, int padBits) {
        if (data.length == 0 || padBits == 0) {
            return data;
        }
        byte[] rv = ArrayClear.copyOf(data);
        rv[data.length - 1] &= (byte) (0xFF << padBits);
        return rv;
    }

    public int getPadBits() {
        return this.padBits;
    }

    /**
     * The bytes (a copy), pad bits cleared.
     */
    public byte[] getBytes() {
        return applyPadding(ArrayClear.copyOf(this.data), this.padBits);
    }

    /**
     * Writes the whole encoding (tag 03, length, pad-bit count, bytes).
     */
    abstract void encode(DerOutputStream out) throws IOException;

    /**
     * The number of bytes encode writes.
     */
    abstract int getEncodedLength();

    @Override
    final void writeValue(DerOutputStream out) throws IOException {
        encode(out);
    }

    @Override
    final int encodedLength() {
        return getEncodedLength();
    }

    @Override
    Asn1Primitive toDerObject() {
        return this instanceof BitStringValue ? this : new BitStringValue(this.data, this.padBits);
    }

    @Override
    Asn1Primitive toDLObject() {
        return this instanceof PrefixedBitString ? this : new PrefixedBitString(this.data, this.padBits);
    }

    @Override
    boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof BitStringBase)) {
            return false;
        }
        BitStringBase that = (BitStringBase) other;
        return this.padBits == that.padBits && ArrayClear.areEqual(getBytes(), that.getBytes());
    }

    @Override
    public int hashCode() {
        return this.padBits ^ ArrayClear.hash(getBytes());
    }
}
