/*
 * Wraps an encoded two-element sequence holding an algorithm spec followed by a bit-string
 * parameters value. getInstance converts other objects through EncodedReader, create re-encodes
 * both fields in the same order, and parseParameters decodes the bit string's bytes as a
 * primitive.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;

public final class AlgorithmEntry extends AbstractEncodable {
	private AlgorithmSpec algorithm;
	private BitStringValue parameters;

	private AlgorithmEntry(EncodedReader seq) {
		// Any other element count is rejected, so the two nextElement calls below always have an
		// element to read.
		if (seq.size() != 2) {
			throw new IllegalArgumentException("Bad sequence size: " + seq.size());
		}
		Enumeration e = seq.getObjects();
		algorithm = AlgorithmSpec.getInstance(e.nextElement());
		parameters = BitStringValue.getInstance(e.nextElement());
	}

	public static AlgorithmEntry getInstance(Object obj) {
		if (obj instanceof AlgorithmEntry) {
			return (AlgorithmEntry) obj;
		} else if (obj != null) {
			// Null input yields null rather than an exception.
			return new AlgorithmEntry(EncodedReader.getInstance(obj));
		}
		return null;
	}

	@Override
	public final Asn1Primitive create() {
		ItemList4 v = new ItemList4();
		v.add(algorithm);
		v.add(parameters);
		return new CachedLengthSequence(v);
	}

	public final BitStringValue getParameters() {
		return parameters;
	}

	public final Asn1Primitive parseParameters() throws IOException {
		return Asn1Primitive.fromByteArray(parameters.getBytes());
	}

	public final AlgorithmSpec getAlgorithm() {
		return algorithm;
	}
}
