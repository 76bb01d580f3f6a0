package app.core;

public final class OidAndParams extends AbstractEncodable
{
	private ObjectId oid;
	private ResultFactory parameters;

	private OidAndParams(EncodedReader el) {
		// Element 0 must be an ObjectId or the cast throws. Element 1 is kept as given.
		oid = (ObjectId) el.getObjectAt(0);
		parameters = el.getObjectAt(1);
	}

	/**
	 * Returns an OidAndParams object for the given object.
	 *
	 * @param obj the object we want converted.
	 * @return an OidAndParams instance.
	 * @throws IllegalArgumentException if obj is null.
	 */
	public static OidAndParams getInstance2(Object obj) {
		// An existing instance is returned unchanged. Null is rejected only after that check.
		if (obj instanceof OidAndParams) {
			return (OidAndParams) obj;
		}
		if (obj == null) {
			throw new IllegalArgumentException("null value in getInstance()");
		}
		return new OidAndParams(EncodedReader.fromObject(obj));
	}

	@Override
	public final Asn1Primitive create() {
		ItemList4 v = new ItemList4();
		// Written in the same order the constructor reads: OID first, then parameters.
		v.add(oid);
		v.add(parameters);
		return new CachedLengthSequence(v);
	}

	/**
	 * Returns the parameters.
	 *
	 * @return ResultFactory representing the type of the parameters attribute
	 */
	public final ResultFactory getParameters() {
		return parameters;
	}

	public final ObjectId getOid() {
		return oid;
	}

}
