/*
 * Wraps a byte array as a primitive encodable value that reads back as a Latin-1 string, hashes
 * and compares by array content, and writes its bytes under a fixed tag through DerOutputStream.
 */
package app.core;

import java.io.IOException;

public final class Asn1OctetString extends Asn1Primitive implements ValueMarker {
	private final byte[] data;
	Asn1OctetString(byte[] data) {
		this.data = data;
	}
	@Override
	public final String getString() {
		return PdfStrings.bytesToLatin1String(this.data);
	}
	@Override
	public final int hashCode() {
		return ArrayClear.hashCodeOf(this.data);
	}
	@Override
	final int encodedLength() {
		// Size of the length field for the content length, plus one more byte, plus the content
		// bytes themselves.
		return ByteSizes.integerByteCount(this.data.length) + 1 + this.data.length;
	}
	@Override
	final boolean isConstructed() {
		return false;
	}
	@Override
	final void writeValue(DerOutputStream out) throws IOException {
		out.writeEncoded(19, this.data);
	}
	@Override
	final boolean asn1Equals(Asn1Primitive other) {
		// Only another Asn1OctetString can match.
		if (!(other instanceof Asn1OctetString)) {
			return false;
		} else {
			Asn1OctetString that = (Asn1OctetString) other;
			return ArrayClear.areEqual(this.data, that.data);
		}
	}
	@Override
	public final String toString() {
		return this.getString();
	}
}
