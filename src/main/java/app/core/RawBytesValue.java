/*
 * An ASN.1 primitive wrapping a byte array, written as a non-constructed value with tag 27 and
 * compared and hashed by its content.
 */
package app.core;

import java.io.IOException;

public final class RawBytesValue extends Asn1Primitive implements ValueMarker {
    private final byte[] bytes;

    RawBytesValue(byte[] data) {
        this.bytes = data;
    }

    @Override
    public final String getString() {
        return PdfStrings.bytesToLatin1String(bytes);
    }

    /**
     * Content-based, to stay consistent with asn1Equals.
     */
    @Override
    public final int hashCode() {
        return ArrayClear.hash(bytes);
    }

    /**
     * Counts one tag byte, then the bytes ByteSizes.integerByteCount gives for the content length,
     * then the content itself.
     */
    @Override
    final int encodedLength() {
        return 1 + ByteSizes.integerByteCount(bytes.length) + bytes.length;
    }

    @Override
    final boolean isConstructed() {
        return false;
    }

    @Override
    final void writeValue(DerOutputStream out) throws IOException {
        out.writeEncoded(27, bytes);
    }

    /**
     * Only another RawBytesValue can be equal, and only when its content is identical.
     */
    @Override
    final boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof RawBytesValue)) {
            return false;
        }

        RawBytesValue that = (RawBytesValue) other;

        return ArrayClear.areEqual(this.bytes, that.bytes);
    }

    @Override
    public final String toString() {
        return getString();
    }
}
