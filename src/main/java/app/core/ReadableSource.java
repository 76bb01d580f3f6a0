/*
 * Adapts a stream parser to a primitive source: openStream wraps a vector read from the parser in
 * a ConstructedSequence, and create rethrows any IOException as DerObjectException with the
 * original as cause.
 */
package app.core;

import java.io.IOException;

public final class ReadableSource implements PrimitiveSource {
	private Asn1StreamParser source;

	ReadableSource(final Asn1StreamParser parser) {
		this.source = parser;
	}

	@Override
	public final Asn1Primitive create() {
		try {
			return this.openStream();
		}
		catch (IOException ex) {
			throw new DerObjectException(ex.getMessage(), ex);
		}
	}

	@Override
	public final Asn1Primitive openStream() throws IOException {
		return new ConstructedSequence(this.source.readVector());
	}
}
