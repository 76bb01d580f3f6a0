package app.core;

/**
 * Encodes a field value as an octet string of fixed length.
 */
public final class OctetStringWrapper extends AbstractEncodable
{
	protected FieldElement source;

	public OctetStringWrapper(FieldElement source) {
		this.source = source;
	}

	@Override
	public final Asn1Primitive create() {
		// The byte length comes from the source, so the octet string always has that fixed length.
		int l = BigIntegerBytes2.byteLength(source);
		byte[] octets = BigIntegerBytes2.toFixedBytes(source.toBigInteger(), l);
		return new EncodedSetValue(octets);
	}
}
