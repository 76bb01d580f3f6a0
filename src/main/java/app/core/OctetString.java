/*
 * ASN.1 primitive holding a byte array taken through ArrayClear.copyOf; it is written with tag
 * value 21, is never constructed, and compares and hashes by content.
 */
package app.core;

import java.io.IOException;

public final class OctetString extends Asn1Primitive implements ValueMarker {
    private final byte[] octets;

    public OctetString(byte[] data) {
        this.octets = ArrayClear.copyOf(data);
    }

    @Override
    public final String getString() {
        return PdfStrings.bytesToLatin1String(this.octets);
    }

    @Override
    public final int hashCode() {
        return ArrayClear.hash(this.octets);
    }

    @Override
    final int encodedLength() {
        // Encoded size is the content length, plus ByteSizes.integerByteCount of that length, plus
        // one more byte.
        return ((ByteSizes.integerByteCount(this.octets.length) + 1) + this.octets.length);
    }

    @Override
    final boolean isConstructed() {
        return false;
    }

    @Override
    final void writeValue(DerOutputStream out) throws IOException {
        out.writeEncoded(21, this.octets);
    }

    @Override
    final boolean asn1Equals(Asn1Primitive other) {
        if (other instanceof OctetString) {
            // Only another OctetString with the same bytes is equal, consistent with the content
            // hash.
            return ArrayClear.areEqual(this.octets, ((OctetString) other).octets);
        }
        return false;
    }
}
