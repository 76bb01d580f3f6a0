/*
 * Holds raw bytes as a primitive value that reads back as Latin-1 text and writes itself as one
 * tagged primitive. It hashes and compares by byte content, so hashCode agrees with asn1Equals.
 */
package app.core;

import java.io.IOException;

/**
 * Represents a string.
 */


public class ByteStringValue extends Asn1Primitive implements ValueMarker {
	/**
	 * Stored as passed, not copied, so later changes the caller makes to the array show in the
	 * text, the hash and equality.
	 */
	private final byte[] data;

    ByteStringValue(byte[] data)
    {
        this.data = data;
    }

    @Override
	public final String getString() {
        return PdfStrings.bytesToLatin1String(this.data);
	}

    @Override
    public int hashCode() {
        return ArrayClear.hash(data);
    }

    @Override
    final int encodedLength() {
        int dataLen = data.length;
        // One tag byte, then the length field, then the data. This must stay in step with
        // writeValue.
        return 1 + ByteSizes.integerByteCount(dataLen) + dataLen;
    }

    @Override
    final boolean isConstructed() {
        return false;
    }

    @Override
    final void writeValue(DerOutputStream out) throws IOException {
        out.writeEncoded(22, this.data);
    }

    @Override
    final boolean asn1Equals(Asn1Primitive primitive) {
        // Null or any other primitive type gives false.
        if (!(primitive instanceof ByteStringValue)) {
            return false;
        }

        ByteStringValue other = (ByteStringValue) primitive;

        return ArrayClear.equalsBytes(this.data, other.data);
    }

    @Override
    public String toString() {
        return getString();
    }
}
