/*
 * Builds an elliptic curve field identifier in one of three ways: from a prime, from a
 * characteristic-two degree with one or three basis exponents, or by reading an existing encoded
 * sequence. create() always rebuilds a two-element sequence of oid then params.
 */
package app.core;

import java.math.BigInteger;

/**
 * The identifier of an elliptic curve's underlying field: the field type (prime or
 * characteristic two) with its parameters, encoded as a sequence.
 */
public final class CurveFieldId extends AbstractEncodable implements HashAlgorithmOids {
	private ObjectId oid;
	private Asn1Primitive params;
	public CurveFieldId(int degree, int k1) {
		this(degree, k1, 0, 0);
	}
	public CurveFieldId(int degree, int k1, int k2, int k3) {
		this.oid = HashAlgorithmOids.CHARACTERISTIC_TWO_FIELD;
		ItemList4 v = new ItemList4();
		v.add(new IntegerValue(degree));
		// A zero k2 selects the trinomial basis, so k3 must be zero too; for example, (233, 74)
		// encodes degree 233 with a single exponent 74.
		if (k2 == 0) {
			if (k3 != 0) {
				throw new IllegalArgumentException("inconsistent k values");
			}
			v.add(HashAlgorithmOids.TRINOMIAL_BASIS);
			v.add(new IntegerValue(k1));
		} else {
			// Pentanomial exponents must strictly increase: (163, 3, 6, 7) is accepted, while
			// (163, 7, 6, 3) throws because k2 <= k1.
			if (k2 <= k1 || k3 <= k2) {
				throw new IllegalArgumentException("inconsistent k values");
			}
			v.add(HashAlgorithmOids.PENTANOMIAL_BASIS);
			ItemList4 v2 = new ItemList4();
			v2.add(new IntegerValue(k1));
			v2.add(new IntegerValue(k2));
			v2.add(new IntegerValue(k3));
			v.add(new CachedLengthSequence(v2));
		}

		this.params = new CachedLengthSequence(v);
	}
	private CurveFieldId(EncodedReader sequence) {
		// Expects the oid at index 0 and the field parameters at index 1.
		this.oid = ObjectId.getInstance(sequence.getObjectAt(0));
		this.params = sequence.getObjectAt(1).create();
	}
	public CurveFieldId(BigInteger prime) {
		this.oid = HashAlgorithmOids.PRIME_FIELD;
		this.params = new IntegerValue(prime);
	}
	public static CurveFieldId getInstance(Object obj) {
		if (obj instanceof CurveFieldId) {
			return (CurveFieldId) obj;
		} else {
			// Null gives null, and an existing instance is returned as is.
			return obj != null ? new CurveFieldId(EncodedReader.getInstance(obj)) : null;
		}
	}
	@Override
	public final Asn1Primitive create() {
		ItemList4 v = new ItemList4();
		v.add(this.oid);
		v.add(this.params);
		return new CachedLengthSequence(v);
	}
	public final ObjectId getCurveType() {
		return this.oid;
	}
	public final Asn1Primitive getParams() {
		return this.params;
	}
}
