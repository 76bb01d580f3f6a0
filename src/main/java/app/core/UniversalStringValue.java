/*
 * A primitive of tag 28 holding raw content bytes. Equality and hash use the content only.
 * getString, which toString also uses, encodes the whole object, identifier and length octets
 * included, as hex after a leading '#'.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class UniversalStringValue extends Asn1Primitive implements ValueMarker {
	private final byte[] content;

	public UniversalStringValue(byte[] bytes) {
		content = ArrayClear.copy(bytes);
	}

	/**
	 * Return a hex encoded String object representing this object's value.
	 *
	 * @return a hex encoded String representing the value.
	 */
	@Override
	public final String getString() {
		// An IOException from encoding is rethrown as DerObjectException.
		StringBuffer buffer = new StringBuffer("#");
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DerOutputStream aOut = new DerOutputStream(bOut);

		try {
			aOut.writeDerObject(this);
		} catch (IOException e) {
			throw new DerObjectException("internal error encoding UniversalString");
		}

		byte[] string2 = bOut.toByteArray();
		// Two uppercase hex digits per byte, high nibble first: the byte 0x5A gives "5A".
		for (int i = 0; i != string2.length; i++) {
			buffer.append(HEX_DIGITS[(string2[i] >>> 4) & 0xf]);
			buffer.append(HEX_DIGITS[string2[i] & 0xf]);
		}

		return buffer.toString();
	}

	@Override
	public final int hashCode() {
		return ArrayClear.hash(content);
	}

	@Override
	final int encodedLength() {
		// One identifier octet, then the length octets, then the content.
		return ByteSizes.integerByteCount(content.length) + 1 + content.length;
	}

	@Override
	final boolean isConstructed() {
		return false;
	}

	@Override
	final void writeValue(DerOutputStream out) throws IOException {
		// 28 is the tag number passed along with the content to writeEncoded.
		out.writeEncoded(28, ArrayClear.copy(content));
	}

	@Override
	final boolean asn1Equals(Asn1Primitive o) {
		if (!(o instanceof UniversalStringValue)) {
			return false;
		}
		return ArrayClear.areEqual(content, ((UniversalStringValue) o).content);
	}

	@Override
	public final String toString() {
		return getString();
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
			'F' };
}
