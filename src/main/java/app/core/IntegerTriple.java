/*
 * A sequence of exactly three integers, parsed from an encoded reader and rebuilt in the same
 * order by create.
 */
package app.core;

import java.math.BigInteger;
import java.util.Enumeration;

public final class IntegerTriple extends AbstractEncodable {
	IntegerValue first, second, third;

	/**
	 * Throws IllegalArgumentException unless the sequence has exactly three elements.
	 */
	private IntegerTriple(EncodedReader seq) {
		if (seq.size() != 3)
			throw new IllegalArgumentException("Bad sequence size: " + seq.size());
		Enumeration e = seq.getObjects();
		first = IntegerValue.fromObject(e.nextElement());
		second = IntegerValue.fromObject(e.nextElement());
		third = IntegerValue.fromObject(e.nextElement());
	}

	/**
	 * An instance is returned as it is and null yields null. Any other object is parsed as a
	 * sequence.
	 */
	public static IntegerTriple fromObject(Object obj) {
		if (obj instanceof IntegerTriple) {
			return (IntegerTriple) obj;
		}
		if (obj != null) {
			return new IntegerTriple(EncodedReader.fromObject(obj));
		}
		return null;
	}

	/**
	 * The element order first, second, third must match the parsing order in the constructor.
	 */
	@Override
	public final Asn1Primitive create() {
		ItemList4 v = new ItemList4();
		v.add(first);
		v.add(second);
		v.add(third);
		return new CachedLengthSequence(v);
	}

	public final BigInteger getThird() {
		return third.getValue();
	}

	public final BigInteger getFirst() {
		return first.getValue();
	}

	public final BigInteger getSecond() {
		return second.getValue();
	}

}
